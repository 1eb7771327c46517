// Stand-in for the vendor's RFC 3161 timestamp class (RSA): builds requests, issues a token for a request or a hash
// with the given key and certificate, verifies and reads tokens. BouncyCastle's TSP does the work.
package xjyb.org.bjca.jce;

import java.io.IOException;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.tsp.Accuracy;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.SignerInformationVerifier;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.bouncycastle.util.CollectionStore;

import xjyb.org.bjca.jce.interfaces.TimeStampInterface;

public class TimeStamp implements TimeStampInterface {

	private static final SecureRandom RANDOM = new SecureRandom();

	/** the policy of the issued tokens */
	private static final ASN1ObjectIdentifier POLICY = new ASN1ObjectIdentifier("1.2");

	protected final List<X509CertificateHolder> certs = new ArrayList<>();

	protected ASN1ObjectIdentifier hashAlg = TSPAlgorithms.SHA1;

	protected TimeStampRequest request;

	protected TimeStampToken token;

	private PrivateKey privateKey;

	private String signAlg;

	public TimeStamp() {
	}

	/** a timestamp server: its key, certificate chain (the first signs) and hash algorithm "SHA1" or "SHA256" */
	public TimeStamp(PrivateKey privateKey, Certificate[] certs, String hashAlg) throws CertificateEncodingException,
			IOException {
		this.privateKey = privateKey;
		for (Certificate cert : certs) {
			this.certs.add(new X509CertificateHolder(cert.getEncoded()));
		}
		this.signAlg = hashAlg + "withRSA";
		this.hashAlg = "SHA256".equals(hashAlg) ? TSPAlgorithms.SHA256 : TSPAlgorithms.SHA1;
	}

	/** a token (DER ContentInfo) to verify or read */
	public TimeStamp(byte[] token) throws Exception {
		this.token = new TimeStampToken(ContentInfo.getInstance(token));
	}

	/** @param alg 2 SHA256, otherwise SHA1 */
	public byte[] createRequest(byte[] hash, long alg) throws IOException {
		return request(alg == 2 ? TSPAlgorithms.SHA256 : TSPAlgorithms.SHA1, hash, true).getEncoded();
	}

	protected static TimeStampRequest request(ASN1ObjectIdentifier alg, byte[] hash, boolean certReq) {
		TimeStampRequestGenerator generator = new TimeStampRequestGenerator();
		generator.setCertReq(certReq);
		return generator.generate(alg, hash, BigInteger.valueOf(System.currentTimeMillis()));
	}

	public void updateRequest(byte[] request) throws IOException {
		this.request = new TimeStampRequest(request);
	}

	/** the hash to issue a token for, instead of a request */
	public void update(byte[] hash, int offset, int length) {
		byte[] data = new byte[length];
		System.arraycopy(hash, offset, data, 0, length);
		request = request(hashAlg, data, true);
	}

	/** @return the token (DER ContentInfo) for the request or hash given */
	public byte[] getEncoded(boolean attachCert) throws Exception {
		return token(signer(), attachCert);
	}

	protected byte[] token(SignerInfoGenerator signer, boolean attachCert) throws Exception {
		return generator(signer, attachCert).generate(request, serialNumber(), new Date()).toCMSSignedData()
				.toASN1Structure().getEncoded("DER");
	}

	private SignerInfoGenerator signer() throws Exception {
		return new JcaSimpleSignerInfoGeneratorBuilder().setProvider("BC").build(signAlg, privateKey, certs.get(0));
	}

	/** ESS certificate identifier hash: SHA-1 */
	protected AlgorithmIdentifier certIdHash() {
		return new AlgorithmIdentifier(TSPAlgorithms.SHA1);
	}

	private TimeStampTokenGenerator generator(SignerInfoGenerator signer, boolean attachCert) throws Exception {
		DigestCalculator certId = new JcaDigestCalculatorProviderBuilder().setProvider("BC").build().get(certIdHash());
		TimeStampTokenGenerator generator = new TimeStampTokenGenerator(signer, certId, POLICY);
		if (attachCert) {
			generator.addCertificates(new CollectionStore<>(certs));
		}
		return generator;
	}

	/** @return the whole TimeStampResp (status and token), with an accuracy of one second */
	protected byte[] response(SignerInfoGenerator signer, boolean attachCert) throws Exception {
		TimeStampTokenGenerator generator = generator(signer, attachCert);
		generator.setAccuracySeconds(1);
		return new TimeStampResponseGenerator(generator, TSPAlgorithms.ALLOWED)
				.generate(request, serialNumber(), new Date()).getEncoded();
	}

	private static BigInteger serialNumber() {
		return new BigInteger(63, RANDOM);
	}

	/** @param cert the signing certificate (DER); null: the one in the token */
	public boolean verify(byte[] cert) {
		try {
			X509CertificateHolder holder = cert != null ? new X509CertificateHolder(cert) : signCert();
			token.validate(verifier(holder));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	protected SignerInformationVerifier verifier(X509CertificateHolder cert) throws Exception {
		return new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(cert);
	}

	@SuppressWarnings("unchecked")
	private X509CertificateHolder signCert() {
		Collection<X509CertificateHolder> found = token.getCertificates().getMatches(token.getSID());
		return found.isEmpty() ? null : found.iterator().next();
	}

	public byte[] getTimeByte() {
		return token.getTimeStampInfo().toASN1Structure().getGenTime().getTimeString().getBytes();
	}

	public byte[] getOriginalHashByte() {
		return token.getTimeStampInfo().getMessageImprintDigest();
	}

	public byte[] getSignCertByte() {
		try {
			X509CertificateHolder cert = signCert();
			return cert == null ? null : cert.getEncoded();
		} catch (IOException e) {
			return null;
		}
	}

	public String getSerialNumber() {
		return token.getSID().getSerialNumber().toString(16);
	}

	public byte[] getAccuracy() {
		Accuracy accuracy = token.getTimeStampInfo().toASN1Structure().getAccuracy();
		try {
			return accuracy == null ? new byte[0] : accuracy.getEncoded("DER");
		} catch (IOException e) {
			return new byte[0];
		}
	}
}
