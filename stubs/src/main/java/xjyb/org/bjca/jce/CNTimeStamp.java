// Stand-in for the vendor's SM2/SM3 timestamp class: RFC 3161 requests and tokens with SM3 hashes and SM2 signatures
// (GM/T 0033 form: the whole response, with accuracy). BouncyCastle's TSP builds and reads the structures; the software
// SM2Algorithm signs and SecurityUtil verifies.
package xjyb.org.bjca.jce;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.DefaultCMSSignatureAlgorithmNameGenerator;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.SignerInfoGeneratorBuilder;
import org.bouncycastle.cms.SignerInformationVerifier;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.ContentVerifier;
import org.bouncycastle.operator.ContentVerifierProvider;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import xjyb.cn.org.bjca.security.SecurityUtil;
import xjyb.org.bjca.asn1.x509.X509CertificateStructure;
import xjyb.org.bjca.sm2soft.SM2Algorithm;

public class CNTimeStamp extends TimeStamp {

	private static final AlgorithmIdentifier SM3_WITH_SM2 = new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign_with_sm3);

	public CNTimeStamp() {
		hashAlg = GMObjectIdentifiers.sm3;
	}

	/** a timestamp server: its certificate chain, the first signs */
	public CNTimeStamp(X509CertificateStructure[] certs) throws IOException {
		this();
		for (X509CertificateStructure cert : certs) {
			this.certs.add(new X509CertificateHolder(cert.getEncoded()));
		}
	}

	/** a token (DER ContentInfo) to verify or read */
	public CNTimeStamp(byte[] token) throws Exception {
		super(token);
	}

	public byte[] createRequest(byte[] hash, boolean certReq) throws IOException {
		return request(hashAlg, hash, certReq).getEncoded();
	}

	public void updateRequest0033(byte[] request) throws IOException {
		updateRequest(request);
	}

	public void update(byte[] hash) {
		update(hash, 0, hash.length);
	}

	/** @param sm2Key the private key: d (32 bytes) or its PKCS#8 form; @return the token (DER ContentInfo) */
	public byte[] getEncoded(byte[] sm2Key, boolean attachCert) throws Exception {
		return token(signer(sm2Key), attachCert);
	}

	/** @return the whole TimeStampResp (status and token, with accuracy) */
	public byte[] getEncoded0033(byte[] sm2Key, boolean attachCert) throws Exception {
		return response(signer(sm2Key), attachCert);
	}

	@Override
	protected AlgorithmIdentifier certIdHash() {
		return new AlgorithmIdentifier(GMObjectIdentifiers.sm3);
	}

	private SignerInfoGenerator signer(byte[] sm2Key) throws Exception {
		byte[] publicKey = publicKey(certs.get(0));
		ContentSigner signer = new ContentSigner() {
			private final ByteArrayOutputStream signed = new ByteArrayOutputStream();

			public AlgorithmIdentifier getAlgorithmIdentifier() {
				return SM3_WITH_SM2;
			}

			public OutputStream getOutputStream() {
				return signed;
			}

			public byte[] getSignature() {
				SM2Algorithm sm2 = SM2Algorithm.getInstance();
				try {
					return sm2.sign(sm2.sm3(signed.toByteArray(), publicKey, SM2Algorithm.DEFAULT_ID), sm2Key);
				} catch (IOException e) {
					throw new IllegalArgumentException("SM2 private key unreadable", e);
				}
			}
		};
		return new SignerInfoGeneratorBuilder(digests()).build(signer, certs.get(0));
	}

	@Override
	protected SignerInformationVerifier verifier(X509CertificateHolder cert) throws Exception {
		byte[] publicKey = publicKey(cert);
		ContentVerifierProvider provider = new ContentVerifierProvider() {
			public boolean hasAssociatedCertificate() {
				return true;
			}

			public X509CertificateHolder getAssociatedCertificate() {
				return cert;
			}

			public ContentVerifier get(AlgorithmIdentifier algorithm) {
				ByteArrayOutputStream signed = new ByteArrayOutputStream();
				return new ContentVerifier() {
					public AlgorithmIdentifier getAlgorithmIdentifier() {
						return algorithm;
					}

					public OutputStream getOutputStream() {
						return signed;
					}

					public boolean verify(byte[] signature) {
						return SecurityUtil.getInstance().verifySignedDataByPubKey(publicKey, signed.toByteArray(),
								signature);
					}
				};
			}
		};
		return new SignerInformationVerifier(new DefaultCMSSignatureAlgorithmNameGenerator(),
				new DefaultSignatureAlgorithmIdentifierFinder(), provider, digests());
	}

	private static DigestCalculatorProvider digests() throws Exception {
		return new JcaDigestCalculatorProviderBuilder().setProvider("BC").build();
	}

	/** the SM2 public key X||Y of a certificate */
	private static byte[] publicKey(X509CertificateHolder cert) {
		byte[] point = cert.getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
		return java.util.Arrays.copyOfRange(point, 1, point.length);
	}
}
