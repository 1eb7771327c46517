// Stand-in for the vendor's variant of iText's PdfPKCS7 (same package as Pkcs7Util): detached PKCS#7 RSA signatures
// with signed attributes (content type, signing time, message digest), assembled as PKCS7SignedData assembles, and
// RFC 3161 timestamp tokens over the signature value as unsigned attribute, read and checked with BouncyCastle. A
// TSAClientBouncyCastle made with an empty URL asks the timestamp server of the tsa.url setting (TimeStampServer.url).
package xjyb.cn.org.bjca.java.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DLSequence;
import org.bouncycastle.asn1.DLSet;
import org.bouncycastle.asn1.DLTaggedObject;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.tsp.TimeStampTokenInfo;

import standin.tsa.TimeStampServer;

import xjyb.cn.org.bjca.java.utils.pdf.DigestAlgorithms;
import xjyb.cn.org.bjca.java.utils.pdf.ExternalDigest;
import xjyb.cn.org.bjca.java.utils.pdf.MakeSignature.CryptoStandard;
import xjyb.cn.org.bjca.java.utils.pdf.TSAClient;
import xjyb.cn.org.bjca.java.utils.pdf.TSAClientBouncyCastle;
import xjyb.org.bjca.jce.PKCS7SignedData;
import xjyb.org.bjca.util.GetP7InfoUtil;

public class PdfPKCS7 {

	private Certificate[] chain;

	private String digestOid;

	private byte[] signature;

	private byte[][] info;

	public PdfPKCS7() {
	}

	/** to sign (the key signs outside, see setExternalDigest); hashAlgorithm e.g. "SHA1", "SHA-256" */
	public PdfPKCS7(PrivateKey key, Certificate[] chain, String hashAlgorithm, String provider, ExternalDigest digest,
			boolean hasRSAdata) {
		this.chain = chain;
		digestOid = DigestAlgorithms.getAllowedDigests(hashAlgorithm);
	}

	/** to read and check a signature */
	public PdfPKCS7(byte[] p7, boolean isTsp, String provider) throws IOException {
		info = GetP7InfoUtil.getAttributeSignValueAndCert(p7);
		digestOid = GetP7InfoUtil.getDigestAlgorithm(p7);
	}

	/** @return the DER SET of the signed attributes, the input of the signature */
	public byte[] getAuthenticatedAttributeBytes(byte[] hash, Calendar signingTime, byte[] ocsp, Collection<byte[]> crls,
			CryptoStandard standard) {
		try {
			return attributes(hash, signingTime).getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static DERSet attributes(byte[] hash, Calendar signingTime) {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(new Attribute(CMSAttributes.contentType, new DERSet(PKCSObjectIdentifiers.data)));
		v.add(new Attribute(CMSAttributes.signingTime, new DERSet(new Time(signingTime.getTime()))));
		v.add(new Attribute(CMSAttributes.messageDigest, new DERSet(new DEROctetString(hash))));
		return new DERSet(v);
	}

	/** @param digest the RSA signature of the signed attributes */
	public void setExternalDigest(byte[] digest, byte[] rsaData, String encryptionAlgorithm) {
		signature = digest;
	}

	/** the detached SignedData, with the timestamp server's token when a client is given */
	public byte[] getEncodedPKCS7(byte[] hash, Calendar signingTime, TSAClient tsaClient, byte[] ocsp,
			Collection<byte[]> crls, CryptoStandard standard) throws GeneralSecurityException {
		byte[][] certs = new byte[chain.length][];
		for (int i = 0; i < certs.length; i++) {
			certs[i] = chain[i].getEncoded();
		}
		byte[] p7;
		try {
			p7 = PKCS7SignedData.encode(PKCS7SignedData.SIGNED_DATA, PKCS7SignedData.DATA, digestOid,
					PKCS7SignedData.RSA, certs, signature, null,
					new DERTaggedObject(false, 0, attributes(hash, signingTime)).getEncoded(ASN1Encoding.DER));
		} catch (IOException e) {
			throw new GeneralSecurityException("cannot encode the signature: " + e, e);
		}
		return tsaClient == null ? p7 : addTimeStamp(p7, hash, tsaClient);
	}

	/**
	 * Asks the timestamp server for a token over the signature value of the p7 and adds it (see addTimeStamp).
	 * @param hash the original's digest, which the signature already covers
	 */
	public byte[] addTimeStamp(byte[] p7, byte[] hash, TSAClient tsaClient) throws GeneralSecurityException {
		try {
			byte[] imprint = tsaClient.getMessageDigest().digest(GetP7InfoUtil.getAttributeSignValueAndCert(p7)[1]);
			byte[] token;
			try {
				token = tsaClient.getTimeStampToken(imprint);
			} catch (MalformedURLException e) { // made without a URL
				token = new TSAClientBouncyCastle(TimeStampServer.url()).getTimeStampToken(imprint);
			}
			return addTimeStamp(p7, token);
		} catch (GeneralSecurityException e) {
			throw e;
		} catch (Exception e) {
			throw new GeneralSecurityException("no timestamp: " + e, e);
		}
	}

	/** adds the timestamp token to the (first) signer of a p7 that has no unsigned attributes yet */
	public byte[] addTimeStamp(byte[] p7, byte[] tsToken) throws GeneralSecurityException {
		try {
			ASN1Sequence contentInfo = ASN1Sequence.getInstance(p7);
			ASN1Sequence signedData = ASN1Sequence.getInstance(((ASN1TaggedObject) contentInfo.getObjectAt(1)).getObject());
			ASN1EncodableVector signer = new ASN1EncodableVector();
			for (ASN1Encodable part : ASN1Sequence.getInstance(
					ASN1Set.getInstance(signedData.getObjectAt(signedData.size() - 1)).getObjectAt(0))) {
				signer.add(part);
			}
			signer.add(new DLTaggedObject(false, 1, new DLSet(new Attribute(
					PKCSObjectIdentifiers.id_aa_signatureTimeStampToken, new DLSet(ASN1Primitive.fromByteArray(tsToken))))));
			ASN1EncodableVector body = new ASN1EncodableVector();
			for (int i = 0; i < signedData.size() - 1; i++) {
				body.add(signedData.getObjectAt(i));
			}
			body.add(new DLSet(new DLSequence(signer)));
			return new DLSequence(new ASN1Encodable[] { contentInfo.getObjectAt(0),
					new DLTaggedObject(true, 0, new DLSequence(body)) }).getEncoded();
		} catch (IOException | RuntimeException e) {
			throw new GeneralSecurityException("not a PKCS#7 signature or timestamp token: " + e, e);
		}
	}

	/** @return the signer's certificate, the messageDigest attribute and the timestamp token (each null if absent) */
	public byte[][] getTimeStampAndCertAndDigestAttrFromPKCS7(byte[] p7) throws IOException {
		byte[][] p7Info = GetP7InfoUtil.getAttributeSignValueAndCert(p7);
		return new byte[][] { p7Info[0], p7Info[3], p7Info[5] };
	}

	/** checks the signature of the signed attributes; throws SignatureException when it does not verify */
	public boolean verify() throws GeneralSecurityException {
		Signature check = Signature.getInstance(DigestAlgorithms.getDigest(digestOid) + "withRSA");
		check.initVerify(CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(info[0])));
		if (info[2] == null) {
			throw new SignatureException("no signed attributes to check");
		}
		check.update(info[2]);
		if (!check.verify(info[1])) {
			throw new SignatureException("the signature does not verify");
		}
		return true;
	}

	/**
	 * Checks the timestamp token with its timestamping certificate (TSPValidationException when it fails).
	 * @return whether it stamps the signature value; false without a token
	 */
	public boolean verifyTimestampImprint() throws GeneralSecurityException, IOException, TSPException {
		if (info[5] == null) {
			return false;
		}
		TimeStampToken token = new TimeStampToken(ContentInfo.getInstance(info[5]));
		X509CertificateHolder tsa = (X509CertificateHolder) token.getCertificates().getMatches(token.getSID()).iterator()
				.next();
		try {
			token.validate(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(tsa));
		} catch (OperatorCreationException e) {
			throw new TSPException("cannot check the timestamp: " + e, e);
		}
		TimeStampTokenInfo tstInfo = token.getTimeStampInfo();
		return Arrays.equals(MessageDigest.getInstance(tstInfo.getMessageImprintAlgOID().getId()).digest(info[1]),
				tstInfo.getMessageImprintDigest());
	}
}
