/*
 * Builds, parses and verifies PKCS#7 signed data, envelopes and signed-and-enveloped data for RSA
 * and SM2 keys. Most entry points take an integer model: 4, 5 and 6 select RSA paths, with 5 going
 * through P11Interface, and 7 and 8 select SM2 paths; unlisted models mostly yield null.
 * Verification runs through verifyP7CompAttr_detach, which picks SM2 or RSA from the content-type
 * OID. It then calls the verifyPkcs7ByHash helpers, which check either a bare signature or a
 * signature over signed attributes plus the messageDigest value. Timestamp and counter-signature
 * checks reuse these helpers and report integer codes.
 */
package xjyb.cn.org.bjca.java.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.tsp.TSPValidationException;
import org.bouncycastle.util.Store;

import xjyb.cn.org.bjca.exception.Base64Exception;
import xjyb.cn.org.bjca.exception.GetCertInfoException;
import xjyb.cn.org.bjca.exception.HashException;
import xjyb.cn.org.bjca.exception.Pkcs7DecodeEnvelopeException;
import xjyb.cn.org.bjca.exception.Pkcs7DecodeException;
import xjyb.cn.org.bjca.exception.Pkcs7EncodeEnvelopeException;
import xjyb.cn.org.bjca.exception.Pkcs7EncodeException;
import xjyb.cn.org.bjca.exception.Pkcs7SignException;
import xjyb.cn.org.bjca.exception.Pkcs7VerifySignException;
import xjyb.cn.org.bjca.exception.TsException;
import xjyb.cn.org.bjca.framework.SuperUtil;
import xjyb.cn.org.bjca.java.utils.pdf.BouncyCastleDigest;
import xjyb.cn.org.bjca.java.utils.pdf.ExternalDigest;
import xjyb.cn.org.bjca.java.utils.pdf.ExternalSignature;
import xjyb.cn.org.bjca.java.utils.pdf.MakeSignature;
import xjyb.cn.org.bjca.java.utils.pdf.PrivateKeySignature;
import xjyb.cn.org.bjca.java.utils.pdf.TSAClient;
import xjyb.cn.org.bjca.java.utils.pdf.TSAClientBouncyCastle;
import xjyb.cn.org.bjca.security.SecurityUtil;
import xjyb.cn.org.bjca.utils.Base64Util;
import xjyb.cn.org.bjca.utils.CertificateUtil;
import xjyb.cn.org.bjca.utils.HashUtil;
import xjyb.cn.org.bjca.valuebean.Copyright;
import xjyb.com.sansec.device.local.Card;
import xjyb.com.sansec.device.local.WrapCard;
import xjyb.org.bjca.asn1.ASN1EncodableVector;
import xjyb.org.bjca.asn1.ASN1InputStream;
import xjyb.org.bjca.asn1.ASN1Sequence;
import xjyb.org.bjca.asn1.DERBitString;
import xjyb.org.bjca.asn1.DERConstructedSequence;
import xjyb.org.bjca.asn1.DERConstructedSet;
import xjyb.org.bjca.asn1.DERInputStream;
import xjyb.org.bjca.asn1.DERObjectIdentifier;
import xjyb.org.bjca.asn1.DEROctetString;
import xjyb.org.bjca.asn1.DEROutputStream;
import xjyb.org.bjca.asn1.DERSequence;
import xjyb.org.bjca.asn1.DERSet;
import xjyb.org.bjca.asn1.DERTaggedObject;
import xjyb.org.bjca.asn1.DERUTCTime;
import xjyb.org.bjca.asn1.cms.CMSAttributes;
import xjyb.org.bjca.asn1.cms.Time;
import xjyb.org.bjca.asn1.pkcs.Attribute;
import xjyb.org.bjca.asn1.x509.RSAPublicKeyStructure;
import xjyb.org.bjca.asn1.x509.SubjectPublicKeyInfo;
import xjyb.org.bjca.asn1.x509.X509CertificateStructure;
import xjyb.org.bjca.crypto.digests.SHA1Digest;
import xjyb.org.bjca.crypto.digests.SHA256Digest;
import xjyb.org.bjca.crypto.params.RSAKeyParameters;
import xjyb.org.bjca.crypto.params.RSAPrivateCrtKeyParameters;
import xjyb.org.bjca.crypto.signers.BJCASigner;
import xjyb.org.bjca.jce.CNEnvelopedData;
import xjyb.org.bjca.jce.CNPKCS7SignedData;
import xjyb.org.bjca.jce.PKCS7EnvelopedData;
import xjyb.org.bjca.jce.PKCS7SignedAndEnvelopedData;
import xjyb.org.bjca.jce.PKCS7SignedData;
import xjyb.org.bjca.jce.exception.P11ConnectException;
import xjyb.org.bjca.jce.fastparser.DerUtil;
import xjyb.org.bjca.jce.interfaces.P11Interface;
import xjyb.org.bjca.util.ByteArrayUtil;
import xjyb.org.bjca.util.GetP7InfoUtil;

public class Pkcs7Util extends SuperUtil{
	public Pkcs7Util(String appName){
		super(appName);
	}
	/**
	 * 按DER长度字段截取有效的pkcs7数据，去掉其后多余的字节。
	 * @param p7
	 * @return
	 */
	public byte[] getValidP7Length(byte[] p7) {
		byte[] validP7 = null;
		// Null input or input of four bytes or fewer yields null. Otherwise p7[1] is read as a
		// long-form DER length byte whose low four bits count the length bytes that follow. Those
		// bytes are right-aligned in a four-byte buffer and read as the content length. The size
		// kept is that length plus the tag byte, the initial length byte and the length bytes. For
		// a header 30 82 01 2C, two length bytes give 0x012C = 300, so 304 bytes are kept and
		// anything after them is dropped. The scheme assumes a long-form length of at most four
		// bytes.
		if (p7 != null && p7.length > 4) {
			byte[] lengthByte = { 0x00, 0x00, 0x00, 0x00 };
			lengthByte[3] = p7[1];
			int lengthLen = 0x0F & ByteArrayUtil.byteToInt(lengthByte);
			byte[] actLengthByte = new byte[lengthLen];
			System.arraycopy(p7, 2, actLengthByte, 0, lengthLen);
			byte[] actcontextLengthByte = { 0x00, 0x00, 0x00, 0x00 };
			for (int i = 0; i < lengthLen; i++) {
				actcontextLengthByte[3 - i] = actLengthByte[lengthLen - i - 1];
			}
			int actcontextLength = ByteArrayUtil
					.byteToInt(actcontextLengthByte);
			validP7 = new byte[actcontextLength + 2 + lengthLen];
			System.arraycopy(p7, 0, validP7, 0, validP7.length);
		}
		return validP7;
	}
	
	/**
	 * 待签摘要数据pkcs7_detach_sign
	 * 
	 * @param hashedData：原文数据摘要值
	 * @return 通过P7签名证书分离原文pkcs7签名数据
	 * @throws Pkcs7SignException
	 */
	public byte[] signHashedDataByP7Detach(byte[] hashedData, int m_Iinitmodel,
			byte[] m_signCertBytes, String m_keyType, String m_container,
			RSAPrivateCrtKeyParameters privateCrtKey, byte[] SM2PrivateKeyByte)
			throws Pkcs7SignException {
		try {
			byte[] p7SignData = null;
			byte[] signedBuf = null;
			// Models 4 and 6 sign through WrapCard.externalSign with the RSA CRT parameters and
			// wrap the result in PKCS7SignedData. Models 7 and 8 sign with SM2 and wrap the result
			// in CNPKCS7SignedData labelled SM3. Any other model returns null.
			if (m_Iinitmodel == 4 || m_Iinitmodel == 6) {
				CertificateFactory oCf = CertificateFactory.getInstance("X.509");
				InputStream ois = new ByteArrayInputStream(m_signCertBytes);
				X509Certificate oCert = (X509Certificate) oCf
						.generateCertificate(ois);
				Certificate[] certs = new Certificate[1];
				certs[0] = oCert;
				WrapCard wrapCard = new WrapCard(m_Iinitmodel);
				signedBuf = wrapCard.externalSign(privateCrtKey, hashedData,
						SM2PrivateKeyByte);
				// The digest label follows the digest length: 20 bytes gives SHA1 and 32 bytes
				// gives SHA256. Any other length, or null, keeps SHA1.
				String hashAlg = "SHA1";
				if (hashedData != null && hashedData.length == 20) {
					hashAlg = "SHA1";
				} else if (hashedData != null && hashedData.length == 32) {
					hashAlg = "SHA256";
				}
				PKCS7SignedData p7sign = new PKCS7SignedData(certs, null,
						hashAlg, "");
				// A null content argument keeps the structure detached.
				p7SignData = p7sign.getEncoded(signedBuf, null);
			} else if (m_Iinitmodel == 7 || m_Iinitmodel == 8) {
				X509CertificateStructure x509Cert = new X509CertificateStructure(
						(ASN1Sequence) DerUtil.getDerObject(m_signCertBytes));
				X509CertificateStructure x509Certs[] = new X509CertificateStructure[1];
				x509Certs[0] = x509Cert;
				WrapCard wCard = new WrapCard(m_Iinitmodel);
				/**
				 * sm2数字签名
				 */
				byte[] signedData = wCard.sm2SignWithHashedData(hashedData,
						SM2PrivateKeyByte);
				CNPKCS7SignedData cnP7sign = new CNPKCS7SignedData(x509Certs,
						null, "SM3", "");
				/**
				 * sm2 pkcs7获得
				 */
				p7SignData = cnP7sign.getEncoded(signedData, null);
			}
			return p7SignData;
		} catch (Exception e) {
			errorlog("Exception in signing data by pkcs7!", e);
			throw new Pkcs7SignException("Exception in signing data by pkcs7!");
		}
	}

	/**
	 * 待签摘要数据 签名attribute数据
	 * 
	 * @param hashedData
	 * @return
	 * @throws Pkcs7SignException
	 */
	public byte[] signAttributeP7(byte[] hashedData, int m_Iinitmodel,
			byte[] m_signCertBytes, String m_keyType, String m_container,
			PrivateKey privateCrtKey, byte[] privateKeyByte,
			RSAPrivateCrtKeyParameters privateCrtKeyParameters)
			throws Pkcs7SignException {
		try {
			byte[] p7SignData = null;
			// Routes by model to the RSA or SM2 attribute builder. Any other model returns null,
			// and builder failures are rethrown as a new Pkcs7SignException.
			if (m_Iinitmodel == 4 || m_Iinitmodel == 6) {
				p7SignData = signAttributeP7RSA(hashedData, m_signCertBytes,
						privateCrtKeyParameters, privateKeyByte);
			} else if (m_Iinitmodel == 7 || m_Iinitmodel == 8) {
				p7SignData = signAttributeP7SM2(hashedData, m_signCertBytes,
						privateKeyByte);
			}
			return p7SignData;
		} catch (Exception e) {
			errorlog("Exception in signAttributeP7!", e);
			throw new Pkcs7SignException("Exception in signAttributeP7!");
		}
	}

	/**
	 * 服务端使用签章证书对签名原文的摘要值进行rsa签名，并组装pkcs7签名数据，包括属性
	 * 
	 * @param hashedData
	 *            签名原文的摘要值
	 * @return 带属性的签名pkcs7数据
	 * @throws Pkcs7SignException
	 */
	public byte[] signAttributeP7RSA(byte[] hashedData, byte[] m_signCertBytes,
			RSAPrivateCrtKeyParameters privateCrtKey, byte[] privateKeyByte)
			throws Pkcs7SignException {
		try {
			// Builds three signed attributes in a fixed order: the PKCS#7 data content type, a
			// signing time taken from the current clock, and a messageDigest holding the caller's
			// digest unchanged.
			ASN1EncodableVector attributeVector = new ASN1EncodableVector();
			Attribute[] attributes = new Attribute[3];

			attributes[0] = new Attribute(CMSAttributes.contentType, new DERSet(
					new DERObjectIdentifier("1.2.840.113549.1.7.1")));
			attributes[1] = new Attribute(CMSAttributes.signingTime, new DERSet(
					new Time(new Date())));
			attributes[2] = new Attribute(CMSAttributes.messageDigest,
					new DERSet(new DEROctetString(hashedData)));

			attributeVector.add(attributes[0]);
			attributeVector.add(attributes[1]);
			attributeVector.add(attributes[2]);

			// The same attribute vector is encoded two ways. The DER SET form supplies the bytes
			// that are hashed and signed, which is how CMS signs signed attributes. The implicit
			// [0] sequence is embedded in the signer info.
			DERSet derRSet = new DERSet(attributeVector);
			DERSequence attributeSequence = new DERSequence(attributeVector);
			DERTaggedObject derTaggedObject = new DERTaggedObject(false, 0,
					attributeSequence);

			byte[] attributesByte = derRSet.getEncoded();
			CertificateFactory oCf = CertificateFactory.getInstance("X.509");
			InputStream ois = new ByteArrayInputStream(m_signCertBytes);
			X509Certificate oCert = (X509Certificate) oCf
					.generateCertificate(ois);
			Certificate[] certs = new Certificate[1];
			certs[0] = oCert;

			WrapCard wrapCard = new WrapCard();

			// The attribute bytes are digested with the hash algorithm configured for this
			// application name, and externalSign signs that digest rather than the attributes. The
			// same name labels the PKCS7SignedData, so a verifier knows which algorithm to use.
			byte[] hashAttr = HashUtil.hash(HashUtil.getHashAlg(applicationName), attributesByte, null);
			byte[] signedBuf = wrapCard.externalSign(privateCrtKey, hashAttr,
					privateKeyByte);

			PKCS7SignedData p7sign = new PKCS7SignedData(certs, null,
					HashUtil.getHashAlg(applicationName), "");

			byte[] p7SignData = p7sign.getEncoded(signedBuf, null,
					derTaggedObject);
			return p7SignData;
		} catch (Exception e) {
			errorlog("Exception in signAttributeP7RSA!", e);
			throw new Pkcs7SignException("Exception in signAttributeP7RSA!");
		}
	}

	/**
	 * 服务端使用签章证书对签名原文进行sm2签名，并组装pkcs7签名数据，包括属性
	 * 
	 * @param hashedData
	 *            签名原文数据
	 * @return 带属性的签名pkcs7数据
	 * @throws Pkcs7SignException
	 */
	public byte[] signAttributeP7SM2(byte[] hashedData, byte[] m_signCertBytes,
			byte[] privateKeyByte) throws Pkcs7SignException {
		byte[] p7SignData = null;
		byte[] signedBuf = null;
		try {
			// Same attribute layout as the RSA builder, but the content type is the OID that
			// hashByteByContentType and verifyPkcs7CounterSign treat as SM2.
			ASN1EncodableVector attributeVector = new ASN1EncodableVector();
			Attribute[] attributes = new Attribute[3];
			attributes[0] = new Attribute(CMSAttributes.contentType, new DERSet(
					new DERObjectIdentifier("1.2.156.10197.6.1.4.2.1")));
			attributes[1] = new Attribute(CMSAttributes.signingTime, new DERSet(
					new Time(new Date())));
			attributes[2] = new Attribute(CMSAttributes.messageDigest,
					new DERSet(new DEROctetString(hashedData)));
			attributeVector.add(attributes[0]);
			attributeVector.add(attributes[1]);
			attributeVector.add(attributes[2]);
			DERSet derRSet = new DERSet(attributeVector);
			DERSequence attributeSequence = new DERSequence(attributeVector);
			DERTaggedObject derTaggedObject = new DERTaggedObject(false, 0,
					attributeSequence);
			byte[] attributesByte = derRSet.getEncoded();

			CertificateUtil certU = new CertificateUtil(applicationName);
			X509CertificateStructure strcSignCert = certU
					.getX509CertStrc(m_signCertBytes);
			X509CertificateStructure x509Certs[] = new X509CertificateStructure[1];
			x509Certs[0] = strcSignCert;

			SubjectPublicKeyInfo spki = strcSignCert.getSubjectPublicKeyInfo();
			byte[] bPubKey = spki.getPublicKeyData().getBytes();
			byte[] publicKey = new byte[64];
			System.arraycopy(bPubKey, 1, publicKey, 0, publicKey.length);
			WrapCard wCard = new WrapCard();
			try {
				// sm3WithSM2Sign receives the raw attribute bytes and the certificate, so hashing
				// happens inside WrapCard. A failure at this step is logged and returns null
				// instead of throwing, unlike every other failure in this method.
				signedBuf = wCard.sm3WithSM2Sign(attributesByte,
						strcSignCert, privateKeyByte);
			} catch (Exception e1) {
				errorlog("Exception in sm2 signature !", e1);
				return null;
			}
			CNPKCS7SignedData cnpkcs7SignedData = new CNPKCS7SignedData(
					x509Certs, null, "SM3", "");
			p7SignData = cnpkcs7SignedData.getEncoded(signedBuf, null,
					derTaggedObject);
			return p7SignData;
		} catch (Exception e) {
			errorlog("Exception in signAttributeP7SM2!", e);
			throw new Pkcs7SignException("Exception in signAttributeP7SM2!");
		}
	}

	/**
	 * 待签数据pkcs7_sign
	 * 
	 * @param toBeSignedBlob
	 *            ： 待签名的数据
	 * 
	 * @return 通过P7签名证书对待签名数据生成包含P7签名证书的pkcs7签名数据
	 * @throws Pkcs7SignException
	 */
	public byte[] BJE_Pkcs7Sign(byte[] toBeSignedBlob, long signMethod,
			int m_Iinitmodel, byte[] m_signPfx, byte[] m_signCertBytes,
			String m_keyType, String m_container, PrivateKey privateKey,
			P11Interface p11Impl, byte[] privateKeyByte, boolean isAttach,
			RSAPrivateCrtKeyParameters privateCrtKey)
			throws Pkcs7SignException {
		try {
			byte[] signedBuf = null;
			byte[] p7SignData = null;
			// The RSA models share the certificate parsing and PKCS7SignedData packaging and
			// differ only in how signedBuf is produced.
			if (m_Iinitmodel == 4 || m_Iinitmodel == 5 || m_Iinitmodel == 6) {
				CertificateFactory oCf = CertificateFactory.getInstance("X.509");
				InputStream ois = new ByteArrayInputStream(m_signCertBytes);
				X509Certificate oCert = (X509Certificate) oCf
						.generateCertificate(ois);
				Certificate[] certs = new Certificate[1];
				certs[0] = oCert;
				if (m_Iinitmodel == 4) {
					WrapCard wrapCard = new WrapCard(m_Iinitmodel);
					// Model 4 hashes the data with the configured algorithm and has WrapCard sign
					// that digest with the CRT parameters.
					byte[] inputText = HashUtil.hash(HashUtil.getHashAlg(applicationName), toBeSignedBlob, null);
					signedBuf = wrapCard.externalSign(privateCrtKey, inputText, privateKeyByte);
				} else if (m_Iinitmodel == 5) {
					try {
						// Model 5 signs on the P11Interface device, with m_keyType parsed as an
						// int. A connection failure is printed and logged, signedBuf stays null
						// and packaging still runs.
						signedBuf = p11Impl.signByRsaSha1(toBeSignedBlob,
								m_container, Integer.parseInt(m_keyType));
					} catch (P11ConnectException e) {
						System.out.println("Exception in p11 connection !");
						errorlog("Exception in p11 connection !", e);
					}
				} else if (m_Iinitmodel == 6) {
					// Model 6 hashes through HashUtil using the numeric form of the configured
					// algorithm and signs on Card. The returned buffer starts with a four-byte
					// status, 0 meaning success, followed by the signature. A 260-byte buffer with
					// status 0 yields a 256-byte signature. A non-zero status logs the value in
					// hex and returns null.
					HashUtil hashU = new HashUtil("");
					byte[] hashedData = hashU.BJS_HashBytes(HashUtil
							.getHashAlgLong(applicationName), toBeSignedBlob);
					Card card = Card.getInstance();
					byte[] buffer = card.externalSign(1, hashedData,
							privateKeyByte);
					int rv = ByteArrayUtil.getFirstIntFromByteArray(buffer, 0);
					if (rv != 0) {
						errorlog("external sign failed, rv[0x" + Integer.toHexString(rv)
								+ "]");
						return null;
					}

					signedBuf = new byte[buffer.length - 4];
					System.arraycopy(buffer, 4, signedBuf, 0, buffer.length - 4);
				}

				PKCS7SignedData p7sign = new PKCS7SignedData(certs, null,
						HashUtil.getHashAlg(applicationName), "");
				// Attached output embeds the original data, while detached output leaves it out.
				if (isAttach) {
					p7SignData = p7sign.getEncoded(signedBuf, toBeSignedBlob);
				} else {
					p7SignData = p7sign.getEncoded(signedBuf, null);
				}
			} else if (m_Iinitmodel == 7 || m_Iinitmodel == 8) {
				// The SM2 models sign the raw data with SM3-with-SM2 using the parsed certificate,
				// so no separate hashing step is needed.
				X509CertificateStructure x509Cert = new X509CertificateStructure(
						(ASN1Sequence) DerUtil.getDerObject(m_signCertBytes));
				X509CertificateStructure x509Certs[] = new X509CertificateStructure[1];
				x509Certs[0] = x509Cert;
				WrapCard wCard = new WrapCard(m_Iinitmodel);
				/**
				 * SM2签名生成
				 */
				byte[] signedData = wCard.sm3WithSM2Sign(toBeSignedBlob,
						x509Cert, privateKeyByte);
				CNPKCS7SignedData cnP7sign = new CNPKCS7SignedData(x509Certs,
						null, "SM3", "");
				if (isAttach) {
					p7SignData = cnP7sign.getEncoded(signedData, toBeSignedBlob);
				} else {
					p7SignData = cnP7sign.getEncoded(signedData, null);
				}
			}
			return p7SignData;
		} catch (Exception e) {
			errorlog("Exception in signing data by pkcs7!", e);
			throw new Pkcs7SignException("Exception in signing data by pkcs7!");
		}
	}

	/**
	 * jit数据适配
	 * 
	 * @param toBeSignedBlob
	 * @param signMethod
	 * @param m_Iinitmodel
	 * @param m_signPfx
	 * @param m_signCertBytes
	 * @param m_keyType
	 * @param m_container
	 * @param privateKey
	 * @param p11Impl
	 * @param privateKeyByte
	 * @param isAttach
	 * @return
	 * @throws Pkcs7SignException
	 */
	public byte[] BJE_Pkcs7SignForJit(byte[] toBeSignedBlob, long signMethod,
			int m_Iinitmodel, byte[] m_signPfx, byte[] m_signCertBytes,
			String m_keyType, String m_container, PrivateKey privateKey,
			P11Interface p11Impl, byte[] privateKeyByte, boolean isAttach,
			RSAPrivateCrtKeyParameters privateCrtKey)
			throws Pkcs7SignException {
		// Mirrors BJE_Pkcs7Sign step by step. For models 4, 7 and 8, WrapCard is built without the
		// model number. SM2 output uses the five-argument CNPKCS7SignedData constructor and
		// getEncoded4Jit.
		try {
			byte[] signedBuf = null;
			byte[] p7SignData = null;
			if (m_Iinitmodel == 4 || m_Iinitmodel == 5 || m_Iinitmodel == 6) {
				CertificateFactory oCf = CertificateFactory.getInstance("X.509");
				InputStream ois = new ByteArrayInputStream(m_signCertBytes);
				X509Certificate oCert = (X509Certificate) oCf
						.generateCertificate(ois);
				Certificate[] certs = new Certificate[1];
				certs[0] = oCert;
				if (m_Iinitmodel == 4) {
					WrapCard wrapCard = new WrapCard();
					byte[] inputText = HashUtil.hash(HashUtil.getHashAlg(applicationName), toBeSignedBlob, null);
					signedBuf = wrapCard.externalSign(privateCrtKey, inputText, privateKeyByte);
				} else if (m_Iinitmodel == 5) {
					try {
						signedBuf = p11Impl.signByRsaSha1(toBeSignedBlob,
								m_container, Integer.parseInt(m_keyType));
					} catch (P11ConnectException e) {
						System.out.println("Exception in p11 connection !");
						errorlog("Exception in p11 connection !", e);
					}
				} else if (m_Iinitmodel == 6) {
					HashUtil hashU = new HashUtil("");
					byte[] hashedData = hashU.BJS_HashBytes(HashUtil
							.getHashAlgLong(applicationName), toBeSignedBlob);
					Card card = Card.getInstance();
					byte[] buffer = card.externalSign(1, hashedData,
							privateKeyByte);
					int rv = ByteArrayUtil.getFirstIntFromByteArray(buffer, 0);
					if (rv != 0) {
						errorlog("external sign failed, rv[0x" + Integer.toHexString(rv)
								+ "]");
						return null;
					}

					signedBuf = new byte[buffer.length - 4];
					System.arraycopy(buffer, 4, signedBuf, 0, buffer.length - 4);
				}

				PKCS7SignedData p7sign = new PKCS7SignedData(certs, null,
						HashUtil.getHashAlg(applicationName), "");
				if (isAttach) {
					p7SignData = p7sign.getEncoded(signedBuf, toBeSignedBlob);
				} else {
					p7SignData = p7sign.getEncoded(signedBuf, null);
				}
			} else if (m_Iinitmodel == 7 || m_Iinitmodel == 8) {
				X509CertificateStructure x509Cert = new X509CertificateStructure(
						(ASN1Sequence) DerUtil.getDerObject(m_signCertBytes));
				X509CertificateStructure x509Certs[] = new X509CertificateStructure[1];
				x509Certs[0] = x509Cert;
				WrapCard wCard = new WrapCard();
				/**
				 * SM2签名生成
				 */
				byte[] signedData = wCard.sm3WithSM2Sign(toBeSignedBlob,
						x509Cert, privateKeyByte);
				CNPKCS7SignedData cnP7sign = new CNPKCS7SignedData(x509Certs,
						null, "SM3", "", "");
				if (isAttach) {
					p7SignData = cnP7sign.getEncoded4Jit(signedData, toBeSignedBlob);
				} else {
					p7SignData = cnP7sign.getEncoded4Jit(signedData, null);
				}
			}
			return p7SignData;
		} catch (Exception e) {
			errorlog("Exception in signing data by pkcs7!", e);
			throw new Pkcs7SignException("Exception in signing data by pkcs7!");
		}
	}

	/**
	 * pkcs7数据编码
	 * 
	 * @param cert
	 * @param signedData
	 * @param originalData
	 * @return
	 * @throws Pkcs7SignException
	 */
	public byte[] encodePkcs7Data(byte[] cert, byte[] signedData,
			byte[] originalData) throws Pkcs7SignException {
		// Wraps an already computed signature and a single certificate into PKCS7SignedData
		// labelled SHA1. A null originalData gives the detached form, as elsewhere in this class.
		try {
			CertificateFactory oCf = CertificateFactory.getInstance("X.509");
			InputStream ois = new ByteArrayInputStream(cert);
			X509Certificate oCert = (X509Certificate) oCf
					.generateCertificate(ois);
			Certificate[] certs = new Certificate[1];
			certs[0] = oCert;
			PKCS7SignedData p7sign = new PKCS7SignedData(certs, null, "SHA1",
					"");
			byte[] p7SignData = p7sign.getEncoded(signedData, originalData);
			return p7SignData;
		} catch (Exception e) {
			errorlog("Exception in signing data by pkcs7!", e);
			throw new Pkcs7SignException("Exception in signing data by pkcs7!");
		}
	}

	/**
	 * 大文件分离式签名pkcs7生成
	 * 
	 * @param sFilePath
	 * @param signMethod
	 * @param m_Iinitmodel
	 * @param m_signPfx
	 * @param m_signCertBytes
	 * @param m_keyType
	 * @param m_container
	 * @param privateKey
	 * @param p11Impl
	 * @param privateKeyByte
	 * @return
	 * @throws Pkcs7SignException
	 */
	public String BJE_Pkcs7Sign_file_detach(String sFilePath, long signMethod,
			int m_Iinitmodel, byte[] m_signPfx, byte[] m_signCertBytes,
			String m_keyType, String m_container, PrivateKey privateKey,
			P11Interface p11Impl, byte[] privateKeyByte)
			throws Pkcs7SignException {
		try {
			Base64Util base64Util = new Base64Util(applicationName);
			CertificateFactory oCf = CertificateFactory.getInstance("X.509");
			InputStream ois = new ByteArrayInputStream(m_signCertBytes);
			X509Certificate oCert = (X509Certificate) oCf
					.generateCertificate(ois);

			Certificate[] certs = new Certificate[1];
			certs[0] = oCert;
			String base64P7Sign = null;
			byte[] signedBuf = null;
			Signature oSign = null;
			// The signature algorithm comes from the configured hash: SHA1 gives SHA1withRSA and
			// SHA256 gives SHA256withRSA. The same name labels the output, so models 4 and 6 need
			// one of those two values.
			String hashTypeString = HashUtil.getHashAlg(applicationName);
			if ("SHA1".equals(hashTypeString)) {
				oSign = Signature.getInstance("SHA1withRSA");
			} else if ("SHA256".equals(hashTypeString)) {
				oSign = Signature.getInstance("SHA256withRSA");
			}

			// Models 4 and 6 run the same code. The file is fed to the Signature in 128 KiB blocks
			// (131072 bytes), so large files are never loaded whole. Any other model leaves
			// signedBuf null.
			switch (m_Iinitmodel) {
			case 4:
				oSign.initSign(privateKey);
				InputStream in = new FileInputStream(sFilePath);
				int blockSize = 128 * 1024;
				byte inBytes[] = new byte[blockSize];
				for (;;) {
					int len = in.read(inBytes);
					if (len == -1)
						break;
					oSign.update(inBytes, 0, len);
				}
				signedBuf = oSign.sign();
				in.close();
				break;
			case 6:
				oSign.initSign(privateKey);
				InputStream in_Jwk = new FileInputStream(sFilePath);
				int blockSizeJwk = 128 * 1024;
				byte inBytesJwk[] = new byte[blockSizeJwk];
				for (;;) {
					int len = in_Jwk.read(inBytesJwk);
					if (len == -1)
						break;
					oSign.update(inBytesJwk, 0, len);
				}
				signedBuf = oSign.sign();
				in_Jwk.close();
				break;
			default:
				break;
			}

			PKCS7SignedData p7sign = new PKCS7SignedData(certs, null,
					hashTypeString, "");
			// The result is detached and is returned Base64-encoded.
			byte[] p7SignData = p7sign.getEncoded(signedBuf, null);
			base64P7Sign = base64Util.BJS_EncodeBase64(p7SignData);
			return base64P7Sign;
		} catch (Exception e) {
			errorlog("Exception in signing data by pkcs7!", e);
			throw new Pkcs7SignException("Exception in signing data by pkcs7!");
		}
	}

	/**
	 * 验证待签数据pkcs7_detach_sign数据
	 * 
	 * @param inData
	 *            ： 原文数据
	 * @param beSignedBlob
	 *            ：签名数据
	 * @return 验证签名是否通过
	 * @throws Pkcs7VerifySignException
	 */
	public boolean BJE_Pkcs7Verify(byte[] inData, String beSignedBlob)
			throws Pkcs7VerifySignException {
		try{
			// Returns true only when BJE_Pkcs7Verify_reCert returns a signing certificate. A
			// failed check gives false, while parsing or crypto errors surface as
			// Pkcs7VerifySignException.
			byte[] signCert = BJE_Pkcs7Verify_reCert(inData, beSignedBlob);
			if (signCert != null) {
				return true;
			}
			return false;
		}catch(Exception e)
		{
			errorlog("Exception in verify sign data by pkcs7!", e);
			throw new Pkcs7VerifySignException("Exception in verify sign data by pkcs7!");
		}
	}

	/**
	 * 验证待签数据pkcs7_detach_sign数据
	 * 
	 * @param inData
	 *            ： 原文数据
	 * @param beSignedBlob
	 *            ：签名数据
	 * @return 验证签名是否通过
	 * @throws Pkcs7VerifySignException
	 */
	public boolean BJE_Pkcs7Verify(byte[] inData, byte[] beSignedBlob)
			throws Pkcs7VerifySignException {
		try {
			// Byte-array twin of the method above: the signature arrives as raw DER instead of
			// Base64.
			byte[] signCert = BJE_Pkcs7Verify_reCert(inData, beSignedBlob);
			if (signCert != null) {
				return true;
			}
			return false;
		} catch (Exception e) {
			errorlog("Exception in verify sign data by pkcs7!", e);
			throw new Pkcs7VerifySignException(
					"Exception in verify sign data by pkcs7!");
		}
	}

	/**
	 * 大文件分离式验签，不剥离原文摘要数据
	 * 
	 * @param sFilePath
	 * @param beSignedBlob
	 * @return
	 * @throws Pkcs7VerifySignException
	 */
	public boolean BJE_Pkcs7_file_Verify(String sFilePath, String beSignedBlob)
			throws Pkcs7VerifySignException {
		try {

			Base64Util base64Util = new Base64Util(applicationName);
			byte[] signData = base64Util.BJS_DecodeBase64(beSignedBlob);

			// The detached content is streamed into the parser in 128 KiB blocks before verify().
			// With a null path nothing is fed, and verify() runs on the structure alone.
			PKCS7SignedData pkcs7 = new PKCS7SignedData(signData);
			if (sFilePath != null) {
				InputStream in = new FileInputStream(sFilePath);
				int blockSize = 128 * 1024;
				byte inBytes[] = new byte[blockSize];
				for (;;) {
					int len = in.read(inBytes);
					if (len == -1)
						break;
					pkcs7.update(inBytes, 0, len);
				}
				in.close();
			}
			boolean verified = pkcs7.verify();
			return verified;
		} catch (Exception e) {
			errorlog("Exception in verify sign data by pkcs7!", e);
			throw new Pkcs7VerifySignException(
					"Exception in verify sign data by pkcs7!");
		}
	}

	/**
	 * 验证待签数据pkcs7_detach_sign数据
	 * 
	 * @param inData
	 *            ： 原文数据
	 * @param beSignedBlob
	 *            ：签名数据
	 * @return 验证签名是否通过 和 签名证书
	 * @throws Pkcs7VerifySignException
	 */
	public byte[] BJE_Pkcs7Verify_reCert(byte[] inData, String beSignedBlob)
			throws Pkcs7VerifySignException {
		byte[] signCert = null;
		try {
			/**
			 * 电子签名.Base64
			 */
			Base64Util base64Util = new Base64Util(applicationName);
			byte[] signedData = base64Util.BJS_DecodeBase64(beSignedBlob);

			// isHash false tells verifyP7CompAttr_detach that inData is original content, which it
			// must hash itself.
			signCert = verifyP7CompAttr_detach(inData, signedData, false);

			return signCert;
		} catch (Exception e) {
			e.printStackTrace();
			errorlog("Exception in verify sign data by pkcs7!", e);
			throw new Pkcs7VerifySignException(
					"Exception in verify sign data by pkcs7!");
		}
	}

	public byte[] BJE_Pkcs7Verify_reCert(byte[] inData, byte[] beSignedBlob)
			throws Pkcs7VerifySignException {
		byte[] signCert = null;
		try {

			/**
			 * 电子签名(RSA->PKCS7,SM2->电子签名值)
			 */
			Base64Util base64Util = new Base64Util(applicationName);

			// Here beSignedBlob is already DER, so no Base64 decoding is done.
			signCert = verifyP7CompAttr_detach(inData, beSignedBlob, false);

			return signCert;
		} catch (Exception e) {
			e.printStackTrace();
			errorlog("Exception in verify sign data by pkcs7!", e);
			throw new Pkcs7VerifySignException(
					"Exception in verify sign data by pkcs7!");
		}
	}

	/**
	 * jit数据适配
	 * 
	 * @param inData
	 * @param beSignedBlob
	 * @return
	 * @throws Pkcs7VerifySignException
	 */
	public byte[] BJE_Pkcs7Verify_reCert_ForJit(byte[] inData,
			String beSignedBlob) throws Pkcs7VerifySignException {
		byte[] signCert = null;
		try {
			/**
			 * 电子签名.Base64
			 */
			Base64Util base64Util = new Base64Util(applicationName);
			byte[] signedData = base64Util.BJS_DecodeBase64(beSignedBlob);

			// Goes to the SM2-only verifier, which never looks at signed attributes.
			signCert = verifyP7CompAttr_detach_ForJit(inData, signedData, false);

			return signCert;
		} catch (Exception e) {
			e.printStackTrace();
			errorlog("Exception in verify sign data by pkcs7!", e);
			throw new Pkcs7VerifySignException(
					"Exception in verify sign data by pkcs7!");
		}
	}

	/**
	 * 验证pkcs7_detach_sign数据且不含属性值，示例如下:检查不含属性值的pkcs7数据
	 * 
	 * @param signedData
	 * @return
	 */
	private byte[] verifyPkcs7ByHashNotContainAttrSM2(byte[] signedData,
			byte[] hashedData) throws Exception {
		byte[] signCert = null;
		// Checks the signature value directly against the caller's digest, using the certificate
		// carried in the structure. Returns that certificate's DER encoding only when the check
		// passes, and null otherwise.
		CNPKCS7SignedData pkcs7 = new CNPKCS7SignedData(signedData);
		X509CertificateStructure cert = pkcs7.getSigningCertificate();
		byte[] signValue = pkcs7.getSignValue();
		WrapCard wCard = new WrapCard();
		boolean verified = wCard.vefiySm2SignWithHashedData(hashedData, cert,
				signValue);
		if (verified) {
			signCert = pkcs7.getSigningCertificate().getDEREncoded();
		}
		return signCert;
	}

	/**
	 * 验证pkcs7_detach_sign数据且含属性值，示例如下:检查含属性值的pkcs7数据
	 * 
	 * @param signedData
	 * @return
	 * @throws IOException
	 */
	private byte[] verifyPkcs7ByHashContainAttrSM2(
			byte[][] certAndsignedValueAndContentDAttrHashValueAndAttr,
			byte[] contentData, byte[] hashedData) throws IOException {
		byte[] signCert = null;
		// Slot 0 holds the certificate, slot 1 the signature value and slot 3 the messageDigest
		// attribute value. This matches both the array from GetP7InfoUtil and the one
		// verifyPkcs7CounterSign builds.
		byte[] cert = certAndsignedValueAndContentDAttrHashValueAndAttr[0];
		byte[] signedValue = certAndsignedValueAndContentDAttrHashValueAndAttr[1];
		byte[] hashData = certAndsignedValueAndContentDAttrHashValueAndAttr[3];
		X509CertificateStructure x509Cert = null;
		WrapCard wCard = new WrapCard();
		boolean verified = false;
		x509Cert = new X509CertificateStructure(
				(ASN1Sequence) DerUtil.writeBytesToDERObj(cert));
		/**
		 * sm2验签
		 */
		verified = wCard.vefiySM3WithSM2Sign(contentData, x509Cert,
				signedValue);
		// Both checks must pass. The signature over contentData, the encoded signed attributes,
		// must verify, and the caller's digest must equal the messageDigest value. Without the
		// second check, the attributes would verify without being tied to the content.
		boolean contentEqual = Arrays.equals(hashedData, hashData);
		if (verified && contentEqual) {
			signCert = cert;
		}
		return signCert;
	}

	private byte[] verifyPkcs7ByHashSM2(
			byte[][] certAndsignedValueAndContentDAttrHashValueAndAttr,
			byte[] contentData, byte[] signedData, byte[] hashedData)
			throws Exception {
		byte[] signCert = null;
		// A null contentData means the structure has no signed attributes, so the bare-signature
		// check runs on the whole signed data. Otherwise the attribute check uses the pre-parsed
		// array.
		if (contentData == null) {
			signCert = verifyPkcs7ByHashNotContainAttrSM2(signedData,
					hashedData);
		} else {
			signCert = verifyPkcs7ByHashContainAttrSM2(
					certAndsignedValueAndContentDAttrHashValueAndAttr,
					contentData, hashedData);
		}
		return signCert;
	}

	/**
	 * jit sm2数据适配
	 * 
	 * @param signedData
	 * @param hashedData
	 * @return
	 * @throws Exception
	 */
	private byte[] verifyPkcs7ByHashSM2Forjit(byte[] signedData,
			byte[] hashedData) throws Exception {
		byte[] signCert = null;
		// Always treats the data as having no signed attributes.
		signCert = verifyPkcs7ByHashNotContainAttrSM2(signedData, hashedData);
		return signCert;
	}

	/**
	 * 验证pkcs7_detach_sign数据且不含属性值，示例如下:检查不含属性值的pkcs7数据
	 * 
	 * @param signedData
	 * @return
	 */
	private byte[] verifyPkcs7ByHashNotContainAttrRSA(byte[] signedData,
			byte[] hashedData) throws Exception {
		byte[] signCert = null;
		CertificateUtil certU = new CertificateUtil(applicationName);
		PKCS7SignedData pkcs7 = new PKCS7SignedData(signedData);
		byte[] signedValue = pkcs7.getSignValue();
		X509Certificate x509SignCert = pkcs7.getSigningCertificate();
		X509CertificateStructure strcCert = certU.getX509CertStrc(x509SignCert
				.getEncoded()); // 转换成strcCert
		// The RSA public key sits in the certificate's SubjectPublicKeyInfo bit string as a DER
		// sequence of modulus and public exponent, which is decoded into verification parameters.
		byte[] pubKey = strcCert.getSubjectPublicKeyInfo().getPublicKeyData()
				.getBytes();
		ByteArrayInputStream bin = new ByteArrayInputStream(pubKey);
		ASN1InputStream aIn = new ASN1InputStream(bin);
		ASN1Sequence seq = (ASN1Sequence) aIn.readObject();
		RSAPublicKeyStructure rSAPublicKeyStructure = new RSAPublicKeyStructure(
				seq);

		BigInteger modulus = rSAPublicKeyStructure.getModulus();
		BigInteger exponents = rSAPublicKeyStructure.getPublicExponent();
		RSAKeyParameters RSApubKey = new RSAKeyParameters(false, modulus,
				exponents);
		BJCASigner bjcaSigner = null;
		// The digest algorithm is chosen by digest length: 20 bytes for SHA-1 and 32 for SHA-256.
		// hashedData must have one of those lengths for a signer to be created.
		if (hashedData != null && hashedData.length == 20) {
			bjcaSigner = new BJCASigner(new SHA1Digest());
		} else if (hashedData != null && hashedData.length == 32) {
			bjcaSigner = new BJCASigner(new SHA256Digest());
		}
		// init(false, ...) puts BJCASigner into verify mode with the public key.
		bjcaSigner.init(false, RSApubKey);
		bjcaSigner.update(hashedData, 0, hashedData.length);
		boolean verified = bjcaSigner.verifySignature(signedValue);
		if (verified) {
			signCert = pkcs7.getSigningCertificate().getEncoded();
		}
		return signCert;
	}

	/**
	 * 验证pkcs7_detach_sign数据且含属性值，示例如下:检查含属性值的pkcs7数据
	 * 
	 * @param signedData
	 * @return
	 * @throws GetCertInfoException
	 */
	private byte[] verifyPkcs7ByHashContainAttrRSA(
			byte[][] certAndsignedValueAndContentDAttrHashValueAndAttr,
			byte[] contentData, byte[] hashedData) throws GetCertInfoException {
		byte[] signCert = null;
		byte[] cert = certAndsignedValueAndContentDAttrHashValueAndAttr[0];
		byte[] signedValue = certAndsignedValueAndContentDAttrHashValueAndAttr[1];
		byte[] hashData = certAndsignedValueAndContentDAttrHashValueAndAttr[3];
		// RSA counterpart of the attribute check. contentData is checked against the signature
		// through BJK_RsaVerifyNoHash with the certificate from slot 0, and the messageDigest
		// value in slot 3 must equal the caller's digest.
		RsaUtil rsaUtil = new RsaUtil(applicationName);
		boolean verified = rsaUtil.BJK_RsaVerifyNoHash(contentData,
				signedValue, cert, 0L);
		boolean contentEqual = Arrays.equals(hashedData, hashData);
		if (verified && contentEqual) {
			signCert = cert;
		}
		return signCert;
	}

	/**
	 * Lookup table indexed by a nibble value from 0 to 15.
	 */
	private static String hexStr = "0123456789ABCDEF";

	public static String BinaryToHexString(byte[] bytes) {
		String result = "";
		String hex = "";
		// Each byte becomes two upper-case hex digits followed by a space. {0x1F, 0xA0} gives "1F
		// A0 " with a trailing space, and an empty array gives an empty string.
		for (int i = 0; i < bytes.length; i++) {
			// 字节高4位
			hex = String.valueOf(hexStr.charAt((bytes[i] & 0xF0) >> 4));
			// 字节低4位
			hex += String.valueOf(hexStr.charAt(bytes[i] & 0x0F));
			result += hex + " ";
		}
		return result;
	}

	/**
	 * 摘要接口验证rsa——pkcs7sign
	 * 
	 * @param certAndsignedValueAndContentDAttrHashValueAndAttr
	 * @param contentData
	 * @param signedData
	 * @param hashedData
	 * @return
	 * @throws Exception
	 */
	private byte[] verifyPkcs7ByHashRSA(
			byte[][] certAndsignedValueAndContentDAttrHashValueAndAttr,
			byte[] contentData, byte[] signedData, byte[] hashedData)
			throws Exception {
		byte[] signCert = null;
		// Same dispatch as the SM2 helper: a null contentData means a signature without signed
		// attributes.
		if (contentData == null) {
			signCert = verifyPkcs7ByHashNotContainAttrRSA(signedData,
					hashedData);
		} else {
			signCert = verifyPkcs7ByHashContainAttrRSA(
					certAndsignedValueAndContentDAttrHashValueAndAttr,
					contentData, hashedData);
		}
		return signCert;
	}

	/**
	 * 验证pkcs7_detach_sign数据
	 * 
	 * @param hashedDataOrInData
	 * @param p7Sign
	 * @param isHash
	 * @return 签名证书
	 * @throws Pkcs7VerifySignException
	 */
	public byte[] verifyP7CompAttr_detach(byte[] hashedDataOrInData,
			byte[] p7Sign, boolean isHash) throws Pkcs7VerifySignException {
		byte[] signCert = null;

		// The outer structure is decoded before the main try. Undecodable input, or input that is
		// not a sequence, therefore surfaces as IllegalArgumentException rather than
		// Pkcs7VerifySignException.
		org.bouncycastle.asn1.ASN1InputStream din = new org.bouncycastle.asn1.ASN1InputStream(
				new ByteArrayInputStream(p7Sign));

		ASN1Primitive pkcs;

		try {
			pkcs = din.readObject();
		} catch (IOException e) {
			throw new IllegalArgumentException("can.t.decode.pkcs7signeddata.object");
		}

		if (!(pkcs instanceof org.bouncycastle.asn1.ASN1Sequence)) {
			throw new IllegalArgumentException("not.a.valid.pkcs.7.object.not.a.sequence");
		}

		org.bouncycastle.asn1.ASN1Sequence signedP7Data = (org.bouncycastle.asn1.ASN1Sequence) pkcs;

		// Element 0 is the content-type OID that selects the SM2 or RSA branch. Any other OID
		// returns null.
		ASN1ObjectIdentifier objId = (ASN1ObjectIdentifier) signedP7Data
				.getObjectAt(0);
		PKCS7SignedData pdf_pkcs7 = new PKCS7SignedData();
		byte[] hashedData = null;

		try {
			// The parsed array supplies the certificate, the signature, the signed-attribute bytes
			// in slot 2 (null when absent) and the messageDigest value in slot 3.
			byte[][] certAndsignedValueAndContentDAttrHashValueAndAttr = GetP7InfoUtil
					.getAttributeSignValueAndCert(p7Sign);
			byte[] contentData = certAndsignedValueAndContentDAttrHashValueAndAttr[2];
			// A null input falls back to slot 4 of the parsed array.
			if (hashedDataOrInData == null) {
				hashedDataOrInData = certAndsignedValueAndContentDAttrHashValueAndAttr[4];
			}
			if (objId.getId().equals("1.2.156.10197.6.1.4.2.2")) {
				// Without isHash, the SM2 digest is SM3 over the input with the signer certificate
				// passed to the hash, so the certificate takes part in the digest. With isHash,
				// the caller's bytes are used as the digest directly.
				if (!isHash) {
					CNPKCS7SignedData pkcs7 = new CNPKCS7SignedData(p7Sign);
					X509CertificateStructure cert = pkcs7
							.getSigningCertificate();
					hashedData = HashUtil.hash("SM3", hashedDataOrInData,
							cert);
				} else {
					hashedData = hashedDataOrInData;
				}
				signCert = verifyPkcs7ByHashSM2(
						certAndsignedValueAndContentDAttrHashValueAndAttr,
						contentData, p7Sign, hashedData);
			} else if (objId.getId().equals("1.2.840.113549.1.7.2")) {
				ASN1ObjectIdentifier hashAlg = null;
				/**
				 * 获取电子签名摘要算法类型
				 */
				if (!isHash) {
					// For RSA, the digest algorithm is read from the first entry of the
					// digestAlgorithms set, which is element 1 of the [0]-tagged body. The SHA-1
					// OID 1.3.14.3.2.26 selects SHA1, and anything else selects SHA256.
					ASN1TaggedObject tagObj = (ASN1TaggedObject) signedP7Data
							.getObjectAt(1);

					org.bouncycastle.asn1.ASN1Sequence body = (org.bouncycastle.asn1.ASN1Sequence) tagObj
							.getObject();
					ASN1Set hashAlgSet = (ASN1Set) body.getObjectAt(1);
					org.bouncycastle.asn1.ASN1Sequence hashAlgSeq = (org.bouncycastle.asn1.ASN1Sequence) hashAlgSet
							.getObjectAt(0);
					hashAlg = (ASN1ObjectIdentifier) hashAlgSeq.getObjectAt(0);

					if (hashAlg.getId().equals("1.3.14.3.2.26")) {
						hashedData = HashUtil.hash("SHA1",
								hashedDataOrInData, null);
					} else {
						hashedData = HashUtil.hash("SHA256",
								hashedDataOrInData, null);
					}
				} else {
					hashedData = hashedDataOrInData;
				}
				/**
				 * 签名验证
				 */
				signCert = verifyPkcs7ByHashRSA(
						certAndsignedValueAndContentDAttrHashValueAndAttr,
						contentData, p7Sign, hashedData);
				// If the first RSA check fails on content the caller passed unhashed, the other
				// digest algorithm is tried once. A signature made with a different digest than
				// the declared one can therefore still verify. With isHash true there is no retry,
				// and hashAlg stays null.
				if (!isHash && null == signCert) {
					if (hashAlg.getId().equals("1.3.14.3.2.26")) {
						hashedData = HashUtil.hash("SHA256",
								hashedDataOrInData, null);
					} else {
						hashedData = HashUtil.hash("SHA1",
								hashedDataOrInData, null);
					}
					signCert = verifyPkcs7ByHashRSA(
							certAndsignedValueAndContentDAttrHashValueAndAttr,
							contentData, p7Sign, hashedData);
				}
			}
			return signCert;
		} catch (Exception e) {
			errorlog("Exception in verify sign data by pkcs7!", e);
			throw new Pkcs7VerifySignException(
					"Exception in verify sign data by pkcs7!");
		}
	}

	/**
	 * jit数据适配
	 * 
	 * @param hashedDataOrInData
	 * @param p7Sign
	 * @param isHash
	 * @return
	 * @throws Pkcs7VerifySignException
	 */
	public byte[] verifyP7CompAttr_detach_ForJit(byte[] hashedDataOrInData,
			byte[] p7Sign, boolean isHash) throws Pkcs7VerifySignException {
		byte[] signCert = null;

		byte[] hashedData = null;
		try {
			// SM2 only. The input is hashed with SM3 and the signer certificate unless isHash is
			// set, then the bare signature is checked and any signed attributes are ignored.
			if (!isHash) {
				CNPKCS7SignedData pkcs7 = new CNPKCS7SignedData(p7Sign);
				X509CertificateStructure cert = pkcs7.getSigningCertificate();
				hashedData = HashUtil.hash("SM3", hashedDataOrInData,
						cert);
			} else {
				hashedData = hashedDataOrInData;
			}
			signCert = verifyPkcs7ByHashSM2(null, null, p7Sign, hashedData);
			return signCert;
		} catch (Exception e) {
			errorlog("Exception in verify sign data by pkcs7!", e);
			throw new Pkcs7VerifySignException(
					"Exception in verify sign data by pkcs7!");
		}
	}

	/**
	 * ph7验签，剥离指定长度数据摘要值
	 * 
	 * @param hashedData
	 * @param beSignedBlob
	 * @return 和签名证书
	 * @throws Pkcs7VerifySignException
	 */
	public String BJE_Pkcs7Verify_byHash_reCert(byte[] hashedData,
			String beSignedBlob) throws Pkcs7VerifySignException {
		try {
			/**
			 * 电子签名.Base64
			 */

			Base64Util base64Util = new Base64Util(applicationName);
			// The decoded bytes are first trimmed to the length in their DER header, so trailing
			// bytes after the structure do not break parsing. The caller's digest is used as is
			// because isHash is true.
			byte[] signedDataTmp = base64Util.BJS_DecodeBase64(beSignedBlob);

			byte[] signedData = getValidP7Length(signedDataTmp);

			String certStr = null;

			byte[] signCert = verifyP7CompAttr_detach(hashedData, signedData,
					true);

			// Returns the signer certificate in Base64 on success, and null when the signature
			// does not verify.
			if (signCert == null) {
				return null;
			} else {
				certStr = base64Util.BJS_EncodeBase64(signCert);
				return certStr;
			}
		} catch (Exception e) {
			errorlog("Exception in verify sign data by pkcs7!", e);
			throw new Pkcs7VerifySignException(
					"Exception in verify sign data by pkcs7!");
		}
	}

	/**
	 * ph7验签，不剥离指定长度数据摘要值
	 * 
	 * @param hashedData
	 * @param beSignedBlob
	 * @return 和签名证书
	 * @throws Pkcs7VerifySignException
	 */
	public String BJE_Pkcs7Verify_byHash_reCert(byte[] hashedData,
			byte[] beSignedBlob) throws Pkcs7VerifySignException {
		try {

			/**
			 * 电子签名(RSA->PKCS7,SM2->电子签名值)
			 */
			Base64Util base64Util = new Base64Util(applicationName);
			// Same as the method above, without Base64 decoding of the input.
			byte[] signedData = getValidP7Length(beSignedBlob);
			String certStr = null;
			byte[] signCert = verifyP7CompAttr_detach(hashedData, signedData,
					true);
			if (signCert == null) {
				return null;
			}else {
				certStr = base64Util.BJS_EncodeBase64(signCert);
				return certStr;
			}
		} catch (Exception e) {
			errorlog("Exception in verify sign data by pkcs7!", e);
			throw new Pkcs7VerifySignException(
					"Exception in verify sign data by pkcs7!");
		}
	}

	public String BJE_Pkcs7Verify_byHash_reCertForCPIC(byte[] hashedData,
			byte[] beSignedBlob) throws Pkcs7VerifySignException {
		try {
			Base64Util base64Util = new Base64Util(applicationName);
			CertificateUtil certU = new CertificateUtil(applicationName);

			String certStr = null;
			byte[] signCert = null;
			// Registers Bouncy Castle on every call. Security.addProvider leaves the provider list
			// unchanged when a provider with that name is already installed.
			Security.addProvider(new BouncyCastleProvider());

			CMSSignedData sign = new CMSSignedData(beSignedBlob);
			Store certStore = sign.getCertificates();
			SignerInformationStore signers = sign.getSignerInfos();
			Collection c = signers.getSigners();
			Iterator it = c.iterator();
			// Each signer is checked against the first certificate matching its identifier, using
			// a raw RSA check over the caller's digest (20 bytes for SHA-1, 32 for SHA-256).
			// signCert keeps the certificate of the last signer that verified, so a later signer
			// that fails does not clear an earlier success.
			while (it.hasNext()) {
				SignerInformation signer = (SignerInformation) it.next();
				Collection certCollection = certStore.getMatches(signer
						.getSID());

				Iterator certIt = certCollection.iterator();
				X509CertificateHolder cert = (X509CertificateHolder) certIt
						.next();

				X509CertificateStructure strcCert = certU.getX509CertStrc(cert
						.getEncoded());
				byte[] pubKey = strcCert.getSubjectPublicKeyInfo()
						.getPublicKeyData().getBytes();
				ByteArrayInputStream bin = new ByteArrayInputStream(pubKey);
				ASN1InputStream aIn = new ASN1InputStream(bin);
				ASN1Sequence seq = (ASN1Sequence) aIn.readObject();
				RSAPublicKeyStructure rSAPublicKeyStructure = new RSAPublicKeyStructure(
						seq);

				BigInteger modulus = rSAPublicKeyStructure.getModulus();
				BigInteger exponents = rSAPublicKeyStructure
						.getPublicExponent();
				RSAKeyParameters RSApubKey = new RSAKeyParameters(false,
						modulus, exponents);
				BJCASigner bjcaSigner = null;
				if (hashedData != null && hashedData.length == 20) {
					bjcaSigner = new BJCASigner(new SHA1Digest());
				} else if (hashedData != null && hashedData.length == 32) {
					bjcaSigner = new BJCASigner(new SHA256Digest());
				}
				bjcaSigner.init(false, RSApubKey);
				bjcaSigner.update(hashedData, 0, hashedData.length);
				boolean verified = bjcaSigner.verifySignature(signer
						.getSignature());
				if (verified) {
					signCert = cert.getEncoded();
				}
			}
			if (signCert == null) {
				return null;
			} else {
				certStr = base64Util.BJS_EncodeBase64(signCert);
				return certStr;
			}
		} catch (Exception e) {
			errorlog("Exception in verify sign data by pkcs7!", e);
			throw new Pkcs7VerifySignException(
					"Exception in verify sign data by pkcs7!");
		}
	}

	/**
	 * 验证P7电子签名带时间戳的数据，返回字符串拼接序列
	 * 
	 * @param hashedData
	 * @param beSignedBlob
	 * @return
	 * @throws Pkcs7VerifySignException
	 */

	public String BJE_Pkcs7TsVerify_byHash_reCert(byte[] hashedData,
			String beSignedBlob) throws Pkcs7VerifySignException {
		try {

			/**
			 * 电子签名.Base64
			 */

			Base64Util base64Util = new Base64Util(applicationName);
			byte[] signedDataTmp = base64Util.BJS_DecodeBase64(beSignedBlob);

			byte[] signedData = getValidP7Length(signedDataTmp);
			org.bouncycastle.asn1.ASN1InputStream din = new org.bouncycastle.asn1.ASN1InputStream(
					new ByteArrayInputStream(signedData));

			ASN1Primitive pkcs;

			try {
				pkcs = din.readObject();
			} catch (IOException e) {
				throw new IllegalArgumentException(
						"can.t.decode.pkcs7signeddata.object", e);
			}

			if (!(pkcs instanceof org.bouncycastle.asn1.ASN1Sequence)) {
				throw new IllegalArgumentException(
						"not.a.valid.pkcs.7.object.not.a.sequence");
			}

			org.bouncycastle.asn1.ASN1Sequence signedP7Data = (org.bouncycastle.asn1.ASN1Sequence) pkcs;

			ASN1ObjectIdentifier objId = (ASN1ObjectIdentifier) signedP7Data
					.getObjectAt(0);

			int verifyRet = 0;
			// The SM2 signed-data OID sends the data to the SM2 timestamp check and reports model
			// 8. Every other OID is treated as RSA and reported with model 4. assembleP7TsSignInfo
			// then turns the integer result into a string.
			if (objId.getId().equals("1.2.156.10197.6.1.4.2.2")) {
				verifyRet = verifyPkcs7TsByHashSM2(signedData, hashedData);
				return assembleP7TsSignInfo(signedData, verifyRet, 8);
			} else {
				verifyRet = verifyPkcs7TsByHashRSA(signedData, hashedData);
				return assembleP7TsSignInfo(signedData, verifyRet, 4);
			}
		} catch (Exception e) {
			errorlog("Exception in verify sign data by pkcs7!", e);
			throw new Pkcs7VerifySignException(
					"Exception in verify sign data by pkcs7!", e);
		}
	}

	/**
	 * 组装签名验证信息序列
	 * 
	 * @param signedData
	 * @param verifyRet
	 * @param m_Iinitmodel
	 * @return
	 * @throws Exception
	 */
	public String assembleP7TsSignInfo(byte[] signedData, int verifyRet,
			int m_Iinitmodel) throws Exception {
		byte[][] certAndsignedValueAndContentDAttrHashValueAndAttr = GetP7InfoUtil
				.getAttributeSignValueAndCert(signedData);
		String preInfoList = assembleCounterSignInfoList(
				certAndsignedValueAndContentDAttrHashValueAndAttr, m_Iinitmodel);
		boolean veryStatus = false;
		if (1 == verifyRet) {
			veryStatus = true;
		}
		return SecurityUtil.getInstance().jointVerifyCounterSignRetStr(null, verifyRet,
				preInfoList, veryStatus);
	}

	/**
	 * 组装签名证书有效期、版权证信息以及签名证书ISSUERDN、SUBJECTDN的json数组串
	 * 
	 * @param certAndsignedValueAndContentDAttrHashValueAndAttr
	 * @param m_Iinitmodel
	 * @return
	 * @throws Base64Exception
	 * @throws GetCertInfoException
	 * @throws ParseException
	 * @throws TsException
	 * @throws IOException
	 */
	String assembleCounterSignInfoList(
			byte[][] certAndsignedValueAndContentDAttrHashValueAndAttr,
			int m_Iinitmodel) throws Base64Exception, GetCertInfoException,
			ParseException, TsException, IOException {
		byte[] attributes = certAndsignedValueAndContentDAttrHashValueAndAttr[2];
		ASN1InputStream derInputStream = new ASN1InputStream(
				new ByteArrayInputStream(attributes));
		DERSet derSetObject = (DERSet) derInputStream.readObject();
		DERSequence allAttribute = (DERSequence) derSetObject.getObjectAt(1);
		DERSet copyrightSet = (DERSet) allAttribute.getObjectAt(1);
		DERSequence copyrightAttribute = (DERSequence) copyrightSet
				.getObjectAt(0);
		Copyright copyright = new Copyright(copyrightAttribute);
		byte[] cert = certAndsignedValueAndContentDAttrHashValueAndAttr[0];
		CertificateUtil certificateUtil = new CertificateUtil(applicationName);

		StringBuilder sb = new StringBuilder();
		sb.append("[");
		// Certificate dates arrive from BJC_GetBasicCertInfo in yyyy/MM/dd form and are rewritten
		// as yyyy-MM-dd. The numeric codes passed to it select which certificate field fills
		// beforeDate, endDate, issueDN and subjectDN.
		String beforeDate = convertFormat(certificateUtil
				.BJC_GetBasicCertInfo(cert, 11L), "yyyy/MM/dd",
				"yyyy-MM-dd");
		String endDate = convertFormat(certificateUtil.BJC_GetBasicCertInfo(
				cert, 12L), "yyyy/MM/dd", "yyyy-MM-dd");
		// Builds a JSON array holding one object, with each value appended verbatim between
		// quotes.
		sb.append("{\"beforeDate\":")
				.append("\"")
				.append(beforeDate)
				.append("\",")
				.append("\"endDate\":")
				.append("\"")
				.append(endDate)
				.append("\",")
				.append("\"dci\":")
				.append("\"")
				.append(copyright.getDci())
				.append("\",")
				.append("\"appName\":")
				.append("\"")
				.append(copyright.getAppName())
				.append("\",")
				.append("\"version\":")
				.append("\"")
				.append(copyright.getVersion())
				.append("\",")
				.append("\"author\":")
				.append("\"")
				.append(copyright.getAuthor())
				.append("\",")
				.append("\"developTime\":")
				.append("\"")
				.append(copyright.getDevelopTimeString())
				.append("\",")
				.append("\"issueTime\":")
				.append("\"")
				.append(copyright.getIssueTimeString())
				.append("\",")
				.append("\"publicTime\":")
				.append("\"")
				.append(copyright.getPublicTimeString())
				.append("\",")
				.append("\"pdfHash\":")
				.append("\"")
				.append(copyright.getPdfHash())
				.append("\",")
				.append("\"issueDN\":")
				.append("\"")
				.append(certificateUtil.BJC_GetBasicCertInfo(cert, 20L))
				.append("\",")
				.append("\"subjectDN\":")
				.append("\"")
				.append(certificateUtil.BJC_GetBasicCertInfo(cert, 21L))
				.append("\"}");
		sb.append("]");
		return sb.toString();
	}

	/**
	 * 调整日期格式
	 * 
	 * @param time
	 * @param oriFormat
	 * @param desFormat
	 * @return
	 * @throws ParseException
	 */
	String convertFormat(String time, String oriFormat, String desFormat)
			throws ParseException {
		// Parses with the source pattern and prints with the target pattern. Both formatters use
		// the default time zone, so the calendar day does not shift. Text that does not match the
		// source pattern throws ParseException.
		SimpleDateFormat in = new SimpleDateFormat(oriFormat);
		SimpleDateFormat out = new SimpleDateFormat(desFormat);
		String desTime = out.format(in.parse(time));
		return desTime;
	}

	/**
	 * 验证带时间戳的SM2 P7电子签名数据，返回验证结果码
	 * 
	 * @param p7TimestampSignData
	 * @param hashedData
	 * @return 1: 验证通过 1400: 签名验证不通过 1401: 时间戳验证不通过 1402: 时间戳中摘要值不一致
	 * @throws Pkcs7VerifySignException
	 */

	public int verifyPkcs7TsByHashSM2(byte[] p7TimestampSignData,
			byte[] hashedData) throws Pkcs7VerifySignException {
		try {
			byte[][] certAndsignedValueAndContentDAttrHashValueAndAttr = GetP7InfoUtil
					.getAttributeSignValueAndCert(p7TimestampSignData);
			byte[] contentData = certAndsignedValueAndContentDAttrHashValueAndAttr[2];

			// The signature is checked first. A missing signing certificate gives 1400 before the
			// timestamp is looked at.
			byte[] signCert = verifyPkcs7ByHashSM2(
					certAndsignedValueAndContentDAttrHashValueAndAttr,
					contentData, p7TimestampSignData, hashedData);
			if (signCert == null) {
				return 1400;
			} else {
				// Slot 5 holds the timestamp token. When it is absent, a valid signature alone
				// gives 1.
				byte[] timestamp = certAndsignedValueAndContentDAttrHashValueAndAttr[5];
				if (null == timestamp) {
					return 1;
				} else {
					TimeStampUtil timeStampUtil = new TimeStampUtil(
							applicationName);
					boolean veryTsRet = timeStampUtil.verifyTimeStamp(timestamp,
							certAndsignedValueAndContentDAttrHashValueAndAttr[0], 8);
					if (veryTsRet) {
						ArrayList timestampList = timeStampUtil
								.getTimeStampInfo(timestamp, 8);
						Base64Util base64Util = new Base64Util(applicationName);
						byte[] hashBytes = null;
						WrapCard wCard = new WrapCard();
						// The timestamp must cover the signature: the SM3 hash of the signature
						// value in slot 1 must equal the digest at index 1 of the timestamp info,
						// which arrives Base64-encoded.
						hashBytes = wCard.sm3(
								certAndsignedValueAndContentDAttrHashValueAndAttr[1],
								null, null);
						/**
						 * 比较解析ts中摘要值与原文摘要值是否一致
						 */
						byte[] hashedDataInTs = base64Util
								.BJS_DecodeBase64((String) timestampList.get(1));
						boolean contentEqual = Arrays.equals(hashBytes,
								hashedDataInTs);
						if (contentEqual) {
							return 1;
						} else {
							return 1402;
						}
					} else {
						return 1401;
					}
				}
			}
		} catch (Exception e) {
			throw new Pkcs7VerifySignException(
					"Exception in verify sign data by sm2_pkcs7_ts !", e);
		}
	}

	/**
	 * rsa 签名验证
	 * 
	 * @param p7TimestampSignData
	 * @param hashedData
	 * @return
	 * @throws Pkcs7VerifySignException
	 */
	public int verifyPkcs7TsByHashRSA(byte[] p7TimestampSignData,
			byte[] hashedData) throws Pkcs7VerifySignException {
		try {
			byte[][] certAndsignedValueAndContentDAttrHashValueAndAttr = GetP7InfoUtil
					.getAttributeSignValueAndCert(p7TimestampSignData);
			byte[] contentData = certAndsignedValueAndContentDAttrHashValueAndAttr[2];
			// Same flow and result codes as the SM2 variant, using the RSA signature helper.
			byte[] signCert = verifyPkcs7ByHashRSA(
					certAndsignedValueAndContentDAttrHashValueAndAttr,
					contentData, p7TimestampSignData, hashedData);
			if (signCert == null) {
				return 1400;
			} else {
				byte[] timestamp = certAndsignedValueAndContentDAttrHashValueAndAttr[5];
				if (null == timestamp) {
					return 1;
				} else {
					TimeStampUtil timeStampUtil = new TimeStampUtil(
							applicationName);
					boolean veryTsRet = timeStampUtil.verifyTimeStamp(timestamp,
							certAndsignedValueAndContentDAttrHashValueAndAttr[0], 4);
					if (veryTsRet) {
						/**
						 * 验证时间戳对于摘要信息
						 */
						ArrayList timestampList = timeStampUtil
								.getTimeStampInfo(timestamp, 8);
						InputStream inputStream = new ByteArrayInputStream(
								certAndsignedValueAndContentDAttrHashValueAndAttr[1]);
						HashUtil hashUtil = new HashUtil(applicationName);
						byte[] hashBytes = null;
						// Here the signature value is hashed with HashUtil's stream digest for
						// this application before it is compared with the timestamp's digest.
						hashBytes = hashUtil.hashByInputStream(inputStream);
						Base64Util base64Util = new Base64Util(applicationName);
						byte[] hashedDataInTs = base64Util
								.BJS_DecodeBase64((String) timestampList.get(1));
						boolean contentEqual = Arrays.equals(hashBytes,
								hashedDataInTs);
						if (contentEqual) {
							return 1;
						} else {
							return 1402;
						}
					} else {
						return 1401;
					}
				}
			}
		} catch (Exception e) {
			throw new Pkcs7VerifySignException(
					"Exception in verify sign data by sm2_pkcs7_ts !", e);
		}
	}

	/**
	 * 从smsignedData中获取签名证书
	 * 
	 * @param p7sign
	 * @return
	 */
	private byte[] getCertFromPKCS7SM2(CNPKCS7SignedData p7sign) {
		X509CertificateStructure cert = p7sign.getSigningCertificate();
		return cert.getDEREncoded();
	}

	/**
	 * pkcs7数据获取证书
	 * 
	 * @param p7sign
	 * @return
	 * @throws Exception
	 */
	private byte[] getCertFromPKCS7RSA(PKCS7SignedData p7sign) throws Exception {
		X509Certificate cert = p7sign.getSigningCertificate();
		return cert.getEncoded();
	}

	/**
	 * 获取pkcs7中包含的信息
	 * 
	 * @param pkcs7SignData
	 * @return
	 * @throws Pkcs7DecodeException
	 */
	public ArrayList getP7SignDataInfo(byte[] pkcs7SignData)
			throws Pkcs7DecodeException {
		try {
			ArrayList infoList = new ArrayList();
			byte[] inData = null;
			byte[] signCert = null;
			byte[] signValue = null;

			// The trimmed copy is parsed only to read the content-type OID. The parsers below
			// receive the original bytes.
			byte[] validP7 = getValidP7Length(pkcs7SignData);
			org.bouncycastle.asn1.ASN1InputStream din = new org.bouncycastle.asn1.ASN1InputStream(
					new ByteArrayInputStream(validP7));

			ASN1Primitive pkcs;

			try {
				pkcs = din.readObject();
			} catch (IOException e) {
				throw new IllegalArgumentException(
						"can.t.decode.pkcs7signeddata.object");
			}

			if (!(pkcs instanceof org.bouncycastle.asn1.ASN1Sequence)) {
				throw new IllegalArgumentException(
						"not.a.valid.pkcs.7.object.not.a.sequence");
			}

			org.bouncycastle.asn1.ASN1Sequence signedP7Data = (org.bouncycastle.asn1.ASN1Sequence) pkcs;

			ASN1ObjectIdentifier objId = (ASN1ObjectIdentifier) signedP7Data
					.getObjectAt(0);

			// The list holds three entries in order: content, signing certificate and signature
			// value. An unrecognised OID returns an empty list.
			if (objId.getId().equals("1.2.156.10197.6.1.4.2.2")) {
				CNPKCS7SignedData p7sign = new CNPKCS7SignedData(pkcs7SignData);
				inData = p7sign.getPlainFromP7SignatureInfo(pkcs7SignData);
				infoList.add(inData);
				signCert = getCertFromPKCS7SM2(p7sign);
				infoList.add(signCert);
				signValue = p7sign.getSignValue();
				infoList.add(signValue);
			} else if (objId.getId().equals("1.2.840.113549.1.7.2")) {
				PKCS7SignedData p7sign = new PKCS7SignedData(pkcs7SignData);
				inData = p7sign.getContentData();
				infoList.add(inData);
				signCert = getCertFromPKCS7RSA(p7sign);
				infoList.add(signCert);
				signValue = p7sign.getSignValue();
				infoList.add(signValue);
			}

			return infoList;
		} catch (Exception e) {
			errorlog("Exception in decoding sign data by pkcs7!", e);
			throw new Pkcs7DecodeException(
					"Exception in decoding sign data by pkcs7!", e);
		}
	}

	/**
	 * 待签数据pkcs7_envelope
	 * 
	 * @param toBeEncryptedBlob
	 *            ： 待加密的数据
	 * @param cert
	 *            ： 加密证书
	 * @param encryptMethod
	 * @return 使用给入的加密证书公钥加密原文生成的加密pkcs7数据
	 * @throws Pkcs7EncodeEnvelopeException
	 */

	public byte[] BJE_Pkcs7EncodeEnvelope(byte[] toBeEncryptedBlob,
			byte[] cert, long encryptMethod) throws Pkcs7EncodeEnvelopeException {
		try {
			CertificateUtil certUtil = new CertificateUtil(applicationName);
			// Encrypts with 3DES through the BC provider, for the public key taken from the
			// recipient certificate.
			PKCS7EnvelopedData pkcs7Envelope = new PKCS7EnvelopedData();
			PublicKey pubKey = certUtil.getCertPublicKey(cert);
			byte[] p7Envelop = pkcs7Envelope.encrypt(toBeEncryptedBlob, cert,
					"3DES", "BC", pubKey);

			return p7Envelop;
		} catch (Exception e) {
			errorlog("Exception in envelope data encode by pkcs7!", e);
			throw new Pkcs7EncodeEnvelopeException(
					"Exception in envelope data encode by pkcs7!");
		}

	}

	public byte[] BJE_Pkcs7EncodeEnvelope(long toBeEncryptedBlobLen,
			byte[] cert, byte[] key, byte[] iv)
			throws Pkcs7EncodeEnvelopeException {
		// Variant that takes the content length plus a caller-supplied key and IV instead of the
		// content itself.
		byte[] outData = null;
		CertificateUtil certUtil = new CertificateUtil("");
		PKCS7EnvelopedData pkcs7Envelope = new PKCS7EnvelopedData();
		try {
			PublicKey pubKey = certUtil.getCertPublicKey(cert);
			outData = pkcs7Envelope.encrypt(toBeEncryptedBlobLen, cert,
					"3DES", "BC", pubKey, key, iv);
		} catch (Exception e) {
			errorlog("Exception in envelope data encode by pkcs7!", e);
			throw new Pkcs7EncodeEnvelopeException(
					"Exception in envelope data encode by pkcs7!");
		}

		return outData;

	}

	/**
	 * sm2待签数据pkcs7_envelope
	 * 
	 * @param toBeEncryptedBlob
	 *            ： 待加密的数据
	 * @param cert
	 *            ： 加密证书
	 * @return 使用给入的加密证书公钥加密原文生成的加密pkcs7数据
	 * @throws Pkcs7EncodeEnvelopeException
	 */

	public byte[] pkcs7EncodeEnvelope_sm2(byte[] toBeEncryptedBlob, byte[] cert)
			throws Pkcs7EncodeEnvelopeException {
		try {
			// SM2 envelope built by CNEnvelopedData for the recipient certificate.
			CNEnvelopedData pkcs7Envelope = new CNEnvelopedData();
			CertificateUtil certU = new CertificateUtil(applicationName);
			X509CertificateStructure strcCert = certU.getX509CertStrc(cert);
			byte[] p7Envelop = pkcs7Envelope.encrypt(toBeEncryptedBlob,
					strcCert);
			return p7Envelop;
		} catch (Exception e) {
			errorlog("Exception in envelope data encode by pkcs7_sm2!", e);
			throw new Pkcs7EncodeEnvelopeException(
					"Exception in envelope data encode by pkcs7_sm2!");
		}

	}

	/**
	 * jit数据适配
	 * 
	 * @param toBeEncryptedBlob
	 * @param cert
	 * @return
	 * @throws Pkcs7EncodeEnvelopeException
	 */
	public byte[] pkcs7EncodeEnvelope_sm24Jit(byte[] toBeEncryptedBlob,
			byte[] cert) throws Pkcs7EncodeEnvelopeException {
		try {
			CNEnvelopedData pkcs7Envelope = new CNEnvelopedData();
			CertificateUtil certU = new CertificateUtil(applicationName);
			X509CertificateStructure strcCert = certU.getX509CertStrc(cert);
			// Same as pkcs7EncodeEnvelope_sm2, but passes the extra argument 1 to encrypt.
			byte[] p7Envelop = pkcs7Envelope.encrypt(toBeEncryptedBlob,
					strcCert, 1);
			return p7Envelop;
		} catch (Exception e) {
			errorlog("Exception in envelope data encode by pkcs7_sm2!", e);
			throw new Pkcs7EncodeEnvelopeException(
					"Exception in envelope data encode by pkcs7_sm2!");
		}

	}

	/**
	 * sm2
	 * 
	 * @param toBeEncryptedBlobLen
	 * @param cert
	 * @param key
	 * @param iv
	 * @return
	 * @throws Pkcs7EncodeEnvelopeException
	 */
	public byte[] pkcs7EncodeEnvelope_sm2(long toBeEncryptedBlobLen,
			byte[] cert, byte[] key, byte[] iv)
			throws Pkcs7EncodeEnvelopeException {
		try {
			CNEnvelopedData pkcs7Envelope = new CNEnvelopedData();
			CertificateUtil certU = new CertificateUtil(applicationName);
			X509CertificateStructure strcCert = certU.getX509CertStrc(cert);
			// Length-based SM2 variant with a caller-supplied key and IV.
			byte[] p7Envelop = pkcs7Envelope.encrypt(toBeEncryptedBlobLen,
					strcCert, key, iv);
			return p7Envelop;
		} catch (Exception e) {
			errorlog("Exception in envelope data encode by pkcs7_sm2!", e);
			throw new Pkcs7EncodeEnvelopeException(
					"Exception in envelope data encode by pkcs7_sm2!");
		}
	}

	/**
	 * pkcs7_envelope数据解密
	 * 
	 * @param beEncryptedBlob
	 *            ： 待解密的数据
	 * @param cert
	 *            ： 加密证书
	 * @return 解密出的原文数据
	 * @throws Pkcs7DecodeEnvelopeException
	 */
	public byte[] BJE_Pkcs7DecodeEnvelope(byte[] beEncryptedBlob,
			int m_Iinitmodel, byte[] m_encryptPfx, String m_keyType,
			String m_container, PrivateKey privateKey, P11Interface p11Impl,
			byte[] cert) throws Pkcs7DecodeEnvelopeException {
		try {
			CertificateFactory oCf = CertificateFactory.getInstance("X.509");
			InputStream ois = new ByteArrayInputStream(cert);
			X509Certificate oCert = (X509Certificate) oCf
					.generateCertificate(ois);
			PKCS7EnvelopedData pkcs7Envelope = new PKCS7EnvelopedData();
			byte[] outData = null;
			// Models 4 and 6 decrypt with the given private key, and model 5 decrypts through the
			// P11Interface device. A device connection failure is logged and returns null, as does
			// any other model. Other errors are rethrown carrying the original message.
			if (m_Iinitmodel == 4 || m_Iinitmodel == 6) {
				outData = pkcs7Envelope.decrypt(beEncryptedBlob, oCert,
						privateKey);
			} else if (m_Iinitmodel == 5) {
				try {
					outData = pkcs7Envelope.decrypt(beEncryptedBlob, oCert,
							p11Impl, m_keyType, m_container);
				} catch (P11ConnectException e) {
					System.out.println("Exception in p11 connection !");
					errorlog("Exception in p11 connection !", e);
				}
			}
			return outData;
		} catch (Exception e) {
			errorlog("Exception in decoding envelope data by pkcs7!", e);
			throw new Pkcs7DecodeEnvelopeException(e.getMessage());
		}

	}

	/**
	 * sm2 pkcs7_envelope数据解密
	 * 
	 * @param encryptedBlob
	 *            ： 待解密的数据
	 * @param privateKey
	 * @param cert
	 *            ： 加密证书
	 * @return 解密出的原文数据
	 * @throws Pkcs7DecodeEnvelopeException
	 */

	public byte[] pkcs7DecodeEnvelope_sm2(byte[] encryptedBlob,
			byte[] privateKey, byte[] cert) throws Pkcs7DecodeEnvelopeException {
		try {
			CNEnvelopedData pkcs7Envelope = new CNEnvelopedData();
			CertificateUtil certU = new CertificateUtil(applicationName);
			X509CertificateStructure strcCert = certU.getX509CertStrc(cert);
			// SM2 decryption needs both the raw private key and the recipient certificate.
			byte[] outData = pkcs7Envelope.decrypt(encryptedBlob, privateKey,
					strcCert);
			return outData;
		} catch (Exception e) {
			errorlog("Exception in decoding envelope data by pkcs7_sm2!", e);
			throw new Pkcs7DecodeEnvelopeException(
					"Exception in decoding envelope data by pkcs7_sm2!");
		}

	}

	/**
	 * jit数据适配
	 * 
	 * @param encryptedBlob
	 * @param privateKey
	 * @param cert
	 * @return
	 * @throws Pkcs7DecodeEnvelopeException
	 */
	public byte[] pkcs7DecodeEnvelope_sm24Jit(byte[] encryptedBlob,
			byte[] privateKey, byte[] cert) throws Pkcs7DecodeEnvelopeException {
		try {
			byte[] outData = null;
			CNEnvelopedData pkcs7Envelope = new CNEnvelopedData();
			CertificateUtil certU = new CertificateUtil(applicationName);
			X509CertificateStructure strcCert = certU.getX509CertStrc(cert);
			// Same as pkcs7DecodeEnvelope_sm2, with the extra argument 1.
			outData = pkcs7Envelope
					.decrypt(encryptedBlob, privateKey, strcCert, 1);
			return outData;
		} catch (Exception e) {
			errorlog("Exception in decoding envelope data by pkcs7_sm2!", e);
			throw new Pkcs7DecodeEnvelopeException(
					"Exception in decoding envelope data by pkcs7_sm2!");
		}

	}

	/**
	 * 待签数据pkcs7_SignAndenvelope
	 * 
	 * @param inData
	 *            ： 待签名和加密的数据
	 * @param receiveCertByte
	 *            ： 接收方加密证书
	 * @return 使用给入的加密证书公钥加密后且带有私钥签名的原文的pkcs7数据
	 * @throws Pkcs7EncodeException
	 */
	public String BJE_Pkcs7EncodeSignAndEnvelope_SM2(byte[] inData,
			byte[] m_signCertBytes, byte[] privateKeyByte, byte[] receiveCertByte)
			throws Pkcs7EncodeException {
		try {
			CertificateUtil certU = new CertificateUtil(applicationName);
			X509CertificateStructure strcSignCert = certU
					.getX509CertStrc(m_signCertBytes);
			X509CertificateStructure x509Certs[] = new X509CertificateStructure[1];
			x509Certs[0] = strcSignCert;
			X509CertificateStructure receiveX509Cert = certU
					.getX509CertStrc(receiveCertByte);
			PKCS7SignedAndEnvelopedData signedAndEnvelop = new PKCS7SignedAndEnvelopedData();
			// One call signs with the raw SM2 key and encrypts for the receiver certificate. The
			// result is returned in Base64, which is the form the matching decode methods expect.
			byte[] signedData = signedAndEnvelop.encrypt_sm2(privateKeyByte,
					x509Certs, null, inData, receiveX509Cert);
			Base64Util base64Util = new Base64Util(applicationName);
			String base64P7Sign = base64Util.BJS_EncodeBase64(signedData);
			return base64P7Sign;
		} catch (Exception e) {
			errorlog("Exception in encode sign and envelope data by pkcs7!", e);
			throw new Pkcs7EncodeException(
					"Exception in encode sign and envelope data by pkcs7!");
		}
	}

	/**
	 * sm2待签数据pkcs7_SignAndenvelope解密
	 * 
	 * @param beEncryptedBlob
	 *            ： 签名和加密后的数据
	 * @param receiveCertByte
	 *            ： 接收方加密证书
	 * @return 解密出的原文数据
	 * @throws Pkcs7DecodeException
	 */
	public byte[] BJE_Pkcs7DecodeSignAndEnvelope_SM2(String beEncryptedBlob,
			byte[] privateKeyByte, byte[] receiveCertByte)
			throws Pkcs7DecodeException {
		try {
			CertificateUtil certU = new CertificateUtil(applicationName);
			Base64Util base64Util = new Base64Util(applicationName);

			X509CertificateStructure receiveX509Cert = certU
					.getX509CertStrc(receiveCertByte);
			PKCS7SignedAndEnvelopedData signedAndEnvelop = new PKCS7SignedAndEnvelopedData();

			// The input is Base64 and is decoded before decryption with the receiver's key and
			// certificate.
			byte[] signedData = signedAndEnvelop.decrypt_sm2(
					base64Util.BJS_DecodeBase64(beEncryptedBlob),
					receiveX509Cert, privateKeyByte);

			return signedData;
		} catch (Exception e) {
			errorlog("Exception in decode sign and envelope data by pkcs7!", e);
			throw new Pkcs7DecodeException(
					"Exception in decode sign and envelope data by pkcs7!", e);
		}
	}

	/**
	 * jit数据适配
	 * 
	 * @param beEncryptedBlob
	 * @param privateKeyByte
	 * @param receiveCertByte
	 * @return
	 * @throws Pkcs7DecodeException
	 */
	public byte[] BJE_Pkcs7DecodeSignAndEnvelope_SM2_Jit(String beEncryptedBlob,
			byte[] privateKeyByte, byte[] receiveCertByte)
			throws Pkcs7DecodeException {
		try {
			CertificateUtil certU = new CertificateUtil(applicationName);
			Base64Util base64Util = new Base64Util(applicationName);

			X509CertificateStructure receiveX509Cert = certU
					.getX509CertStrc(receiveCertByte);
			PKCS7SignedAndEnvelopedData signedAndEnvelop = new PKCS7SignedAndEnvelopedData();

			// Identical to the method above apart from calling decrypt_sm2ForJit.
			byte[] signedData = signedAndEnvelop.decrypt_sm2ForJit(
					base64Util.BJS_DecodeBase64(beEncryptedBlob),
					receiveX509Cert, privateKeyByte);

			return signedData;
		} catch (Exception e) {
			errorlog("Exception in decode sign and envelope data by pkcs7!", e);
			throw new Pkcs7DecodeException(
					"Exception in decode sign and envelope data by pkcs7!", e);
		}
	}

	/**
	 * RSA待签数据pkcs7_SignAndenvelope
	 * 
	 * @param inData
	 *            ： 待签名和加密的数据
	 * @param m_signCertBytes
	 *            ： 签名证书
	 * @param m_keyType
	 * @param p11Impl
	 * @param receiveCertByte
	 *            ： 接收方加密证书
	 * 
	 * @return 使用给入的加密证书公钥加密后且带有私钥签名的原文的pkcs7数据
	 * @throws Pkcs7EncodeException
	 */
	public String BJE_Pkcs7EncodeSignAndEnvelope(byte[] inData,
			int m_Iinitmodel, byte[] m_signCertBytes, String m_keyType,
			String m_container, PrivateKey privateKey, P11Interface p11Impl,
			byte[] receiveCertByte) throws Pkcs7EncodeException {
		try {
			CertificateUtil certUtil = new CertificateUtil(applicationName);
			Base64Util base64Util = new Base64Util(applicationName);
			CertificateFactory oCf = CertificateFactory
					.getInstance("X.509");
			InputStream ois = new ByteArrayInputStream(m_signCertBytes);
			X509Certificate oCert = (X509Certificate) oCf
					.generateCertificate(ois);

			Certificate[] certs = new Certificate[1];
			certs[0] = oCert;
			PublicKey pubKey = certUtil.getCertPublicKey(receiveCertByte);

			InputStream receiveOis = new ByteArrayInputStream(receiveCertByte);
			X509Certificate receiveCert = (X509Certificate) oCf
					.generateCertificate(receiveOis);

			PKCS7SignedAndEnvelopedData signedAndEnvelop = new PKCS7SignedAndEnvelopedData();
			String base64P7Sign = null;
			// Models 4 and 6 sign with the PrivateKey and model 5 signs on the P11Interface
			// device; both encrypt for the receiver's public key. A device connection failure, or
			// any other model, returns null.
			if (m_Iinitmodel == 4 || m_Iinitmodel == 6) {
				byte[] p7SignAndEnvelopData = signedAndEnvelop.encrypt(
						privateKey, certs, null, inData, receiveCert, pubKey);
				base64P7Sign = base64Util.BJS_EncodeBase64(p7SignAndEnvelopData);
			} else if (m_Iinitmodel == 5) {
				try {
					byte[] p7SignAndEnvelopData = signedAndEnvelop.encrypt(p11Impl,
							m_keyType, m_container, certs, null, inData,
							receiveCert, pubKey);
					base64P7Sign = base64Util.BJS_EncodeBase64(p7SignAndEnvelopData);
				} catch (P11ConnectException e) {
					System.out.println("Exception in p11 connection !");
					errorlog("Exception in p11 connection !", e);
				}
			}
			return base64P7Sign;
		} catch (Exception e) {
			errorlog("Exception in encode sign and envelope data by pkcs7!", e);
			throw new Pkcs7EncodeException(
					"Exception in encode sign and envelope data by pkcs7!");
		}
	}

	/**
	 * RSA pkcs7_SignAndenvelope数据解密
	 * 
	 * @param beEncryptedBlob
	 *            ： 签名和加密后的数据
	 * @param m_keyType
	 * @param p11Impl
	 * @param cert
	 *            ： 加密证书
	 * 
	 * @return 解密出的原文数据
	 * @throws Pkcs7DecodeException
	 */
	public byte[] BJE_Pkcs7DecodeSignAndEnvelope(String beEncryptedBlob,
			int m_Iinitmodel, String m_keyType, String m_container,
			PrivateKey privateKey, P11Interface p11Impl, byte[] cert)
			throws Pkcs7DecodeException {
		try {
			Base64Util base64Util = new Base64Util(applicationName);
			CertificateFactory oCf = CertificateFactory
					.getInstance("X.509");
			InputStream ois = new ByteArrayInputStream(cert);
			X509Certificate oCert = (X509Certificate) oCf
					.generateCertificate(ois);
			PKCS7SignedAndEnvelopedData pkcs7Envelope = new PKCS7SignedAndEnvelopedData();
			byte[] outData = null;
			byte[] encryptedData = base64Util.BJS_DecodeBase64(beEncryptedBlob);
			// Decrypts the decoded Base64 input with the private key for models 4 and 6, or
			// through the device for model 5. Other models and device connection failures return
			// null.
			if (m_Iinitmodel == 4 || m_Iinitmodel == 6) {

				outData = pkcs7Envelope.decrypt(encryptedData, oCert,
						privateKey);
			} else if (m_Iinitmodel == 5) {
				try {
					outData = pkcs7Envelope.decrypt(encryptedData, oCert,
							p11Impl, m_keyType, m_container);
				} catch (P11ConnectException e) {
					System.out.println("Exception in p11 connection !");
					errorlog("Exception in p11 connection !", e);
				}
			}
			return outData;
		} catch (Exception e) {
			errorlog("Exception in decoding sign and envelope data by pkcs7!", e);
			throw new Pkcs7DecodeException(
					"Exception in decoding sign and envelope data by pkcs7!");
		}
	}

	/**
	 * 生成detach-p7和时间戳复合数据pkcs7_signAndtimestamp;
	 * 
	 * @param hashedOriginalData
	 *            ： 待签原文的摘要数据
	 * @param m_signCertBytes
	 *            ： 签名证书
	 * @return 带有私钥签名的pkcs7数据以及时间戳数据
	 * @throws GeneralSecurityException
	 */
	public byte[] createP7DetachedAndTimeStampedData(
			byte[] hashedOriginalData, byte[] m_signCertBytes,
			PrivateKey privateKey) throws GeneralSecurityException {
		CertificateFactory oCf = CertificateFactory.getInstance("X.509");
		InputStream ois = new ByteArrayInputStream(m_signCertBytes);
		X509Certificate oCert = (X509Certificate) oCf.generateCertificate(ois);
		Certificate[] certs = new Certificate[1];
		certs[0] = oCert;
		Certificate[] certsChain = new Certificate[1];
		certsChain[0] = oCert;
		// Constructor of TSAClientBouncyCastle needs tsa url
		TSAClient tsaClient = new TSAClientBouncyCastle("");

		// The signing digest follows the configured hash: SHA1 selects SHA-1 and any other value
		// selects SHA-256, both through the BC provider.
		ExternalSignature externalSignature = null;
		String hashTypeString = HashUtil.getHashAlg(applicationName);
		if ("SHA1".equals(hashTypeString)) {
			externalSignature = new PrivateKeySignature(privateKey, "SHA-1",
					"BC");
		} else {
			externalSignature = new PrivateKeySignature(privateKey, "SHA-256",
					"BC");
		}

		String hashAlgorithm = externalSignature.getHashAlgorithm();

		ExternalDigest externalDigest = new BouncyCastleDigest();

		PdfPKCS7 sgn = new PdfPKCS7(null, certsChain, hashAlgorithm, null,
				externalDigest, false);

		Calendar cal = Calendar.getInstance();
		byte[] ocsp = null;
		Collection<byte[]> crlBytes = null;

		// The authenticated attributes are built from the caller's digest and the current
		// calendar, then signed externally. The same digest, calendar, OCSP and CRL values are
		// passed again to getEncodedPKCS7 so that the embedded attributes match the signed bytes;
		// the TSA client is then used to add the timestamp.
		byte[] sh = sgn.getAuthenticatedAttributeBytes(hashedOriginalData,
				cal, ocsp, crlBytes, MakeSignature.CryptoStandard.CMS);
		byte[] extSignature = externalSignature.sign(sh);
		sgn.setExternalDigest(extSignature, null,
				externalSignature.getEncryptionAlgorithm());
		byte[] encodedSig = sgn.getEncodedPKCS7(hashedOriginalData, cal,
				tsaClient, ocsp, crlBytes, MakeSignature.CryptoStandard.CMS);
		return encodedSig;
	}

	/**
	 * 生成旧p7加时间戳数据，该时间戳信息是基于旧p7构造规则，
	 * 
	 * @param p7sign
	 *            : p7数据 hashedOriginalData : 待签原文的摘要数据
	 * @return
	 * @throws GeneralSecurityException
	 */
	public byte[] createP7DetachedAndTimeStampedData_ts(byte[] p7sign,
			byte[] hashedOriginalData) throws GeneralSecurityException {
		// Constructor of TSAClientBouncyCastle needs tsa url
		TSAClient tsaClient = new TSAClientBouncyCastle("");
		// Adds a timestamp, obtained for the given digest through the TSA client, to an existing
		// p7 structure.
		PdfPKCS7 sgn = new PdfPKCS7();
		byte[] encodedSig = sgn.addTimeStamp(p7sign, hashedOriginalData,
				tsaClient);
		return encodedSig;
	}

	/**
	 * 生成一个完整的P7Detached文件
	 * 
	 * @param p7sign
	 *            : p7数据
	 * @param timeStamp
	 *            : 时间戳数据
	 * @return
	 * @throws GeneralSecurityException
	 */
	public byte[] generateP7DetachedByP7AndTimeStampedData(byte[] p7sign,
			byte[] timeStamp) throws GeneralSecurityException {
		// Merges an existing timestamp token into an existing p7 structure without contacting a
		// TSA.
		PdfPKCS7 sgn = new PdfPKCS7();
		byte[] encodedSig = sgn.addTimeStamp(p7sign, timeStamp);
		return encodedSig;
	}

	/**
	 * 验证带时间戳属性的数据或者基于旧p7构造的自带时间戳的数据
	 * 
	 * @param p7DetachedAndTsData
	 *            ： 待验证带时间戳属性的数据或者基于旧p7构造的自带时间戳的数据
	 * @return 1: 验证通过 -1: p7签名验证不通过 -2：时间戳中摘要值不一致 -3：时间戳验证不通过 -4：其他错误
	 */
	public int verifyP7DetachedAndTimeStampedData(byte[] p7DetachedAndTsData) {
		int verifyP7TsRet = -4;
		try {
			// The info array is read from the input as given, while the OID check uses the copy
			// trimmed to its DER length.
			byte[][] certAndsignedValueAndContentDAttrHashValueAndAttr = GetP7InfoUtil.getAttributeSignValueAndCert(p7DetachedAndTsData);
			byte[] signedData = getValidP7Length(p7DetachedAndTsData);
			org.bouncycastle.asn1.ASN1InputStream din = new org.bouncycastle.asn1.ASN1InputStream(new ByteArrayInputStream(signedData));
			ASN1Primitive pkcs;
			try {
				pkcs = din.readObject();
			} catch (IOException e) {
				errorlog("can.t.decode.pkcs7signeddata.object!", e);
				return -4;
			}
			if (!(pkcs instanceof org.bouncycastle.asn1.ASN1Sequence)) {
				errorlog("not.a.valid.pkcs.7.object.not.a.sequence!");
				return -4;
			}
			org.bouncycastle.asn1.ASN1Sequence signedP7Data = (org.bouncycastle.asn1.ASN1Sequence) pkcs;
			ASN1ObjectIdentifier objId = (ASN1ObjectIdentifier) signedP7Data.getObjectAt(0);
			int verifyRet = 0;
			if (objId.getId().equals("1.2.156.10197.6.1.4.2.2")) {
				try {
					// For SM2, the digest checked is the messageDigest value in slot 3 of the data
					// itself. The check therefore ties signature, attributes and timestamp
					// together but not any outside content. Codes 1, 1400, 1401 and 1402 map to 1,
					// -1, -3 and -2, and anything else maps to -4.
					verifyRet = verifyPkcs7TsByHashSM2(signedData,certAndsignedValueAndContentDAttrHashValueAndAttr[3]);
				} catch (Pkcs7VerifySignException e) {
					errorlog("Pkcs7VerifySignException in verify P7Detached and TimeStamped!",e);
					return -4;
				}
				if (1 == verifyRet) {
					// 通过
					verifyP7TsRet = 1;
				} else if (1400 == verifyRet) {
					// p7签名验证不通过
					verifyP7TsRet = -1;
				} else if (1401 == verifyRet) {
					// 时间戳验证不通过
					verifyP7TsRet = -3;
				} else if (1402 == verifyRet) {
					// 时间戳中包含的摘要值和传进来的摘要信息不一致
					verifyP7TsRet = -2;
				} else {
					verifyP7TsRet = -4;
				}
				return verifyP7TsRet;
			} else {
				// Non-SM2 data is handed to PdfPKCS7. A SignatureException gives -1, a timestamp
				// validation exception -3 and a false imprint check -2. Any other exception from
				// the imprint check leaves -4.
				PdfPKCS7 pdfP7 = new PdfPKCS7(p7DetachedAndTsData, false, null);
				try {
					pdfP7.verify();
				} catch (SignatureException e) {
					errorlog("SignatureException in verify P7Detached!",e);
					return -1;
				}//签名验证不通过
				try {
					boolean isSuccess = pdfP7.verifyTimestampImprint();// 时间戳验证
					if (isSuccess) {
						verifyP7TsRet = 1;
					} else {
						verifyP7TsRet = -2;// 时间戳中包含的摘要值和传进来的摘要信息不一致
					}
				} catch (TSPValidationException e) {
					errorlog("TSPValidationException in verify timestamp by P7DetachedTimestamp!",e);
					return -3;
				} catch (Exception e) {
					errorlog("Exception in verify timestamp by P7DetachedTimestamp!",e);
				}
				return verifyP7TsRet;
			}
		} catch (Exception e) {
			errorlog("Exception in verify P7Detached and TimeStamped!", e);
		}
		return -4;
	}

	/**
	 * 获得时间戳中包含的信息
	 * 
	 * @param timeStamp
	 * @param m_Iinitmodel
	 * @param type
	 *            为要获得的信息的标识，为1时获得时间戳生成时间，为3时获得时间戳信息摘要值（SM2的X，Y值串）
	 * @return type值对应的信息
	 */
	private String getInfoFromTimeStamp(byte[] timeStamp, int m_Iinitmodel,
			int type) {
		TimeStampUtil tsUtil = new TimeStampUtil(applicationName);
		ArrayList tsInfoList = new ArrayList();
		try {
			// A null timestamp or a TsException leaves the list empty, so every type returns null.
			// Type 1 reads index 0 and type 3 reads index 2; other types return null.
			if (timeStamp != null) {
				tsInfoList = tsUtil.getTimeStampInfo(timeStamp,
						m_Iinitmodel);
			}
		} catch (TsException e) {
			errorlog("Exception in getTimeStampInfo!", e);
		}
		if (type == 1 && tsInfoList != null && tsInfoList.size() > 0) {
			return (String) tsInfoList.get(0);
		} else if (type == 3 && tsInfoList != null && tsInfoList.size() > 2) {
			return (String) tsInfoList.get(2);
		} else {
			return null;
		}
	}

	/**
	 * 获取detach-p7和时间戳复合数据包含的信息
	 * 
	 * @param p7DetachedAndTsData
	 * @param m_Iinitmodel
	 * @return
	 * @throws IOException
	 * @throws CertificateEncodingException
	 */
	public ArrayList getP7DetachedAndTimeStampedDataInfo(
			byte[] p7DetachedAndTsData, int m_Iinitmodel) throws IOException,
			CertificateEncodingException {
		Base64Util base64Util = new Base64Util(applicationName);
		ArrayList infoList = new ArrayList();
		PdfPKCS7 pdfPKCS7 = new PdfPKCS7();
		// rets holds the certificate at index 0, the digest attribute at index 1 and the timestamp
		// at index 2. Missing entries leave empty strings or null.
		byte[][] rets = pdfPKCS7.getTimeStampAndCertAndDigestAttrFromPKCS7(p7DetachedAndTsData);
		byte[] timeStamp = null;
		//提取时间戳数据	
		if (rets != null && rets.length > 2 && rets[2] != null)
			timeStamp = rets[2];
		// Five entries in fixed order: timestamp time, Base64 digest attribute, Base64
		// certificate, timestamp digest and the Base64 timestamp.
		infoList.add(getInfoFromTimeStamp(timeStamp, m_Iinitmodel, 1));//添加时间戳生成时间信息
		String digestAttr = "";
		//时间戳中包含的摘要值（原文签名摘要对应的签名值及P7数据中摘要属性） 
		//提取P7摘要属性信息
		if (rets != null && rets.length > 1 && rets[1] != null)
			digestAttr = base64Util.BJS_EncodeBase64(rets[1]);
		infoList.add(digestAttr);//添加P7摘要属性信息
		String signCertString = "";//提取签名证书
		if (rets != null && rets.length > 0 && rets[0] != null)
			signCertString = base64Util.BJS_EncodeBase64(rets[0]);//转换为Base64格式
		infoList.add(signCertString);//添加签名证书
		infoList.add(getInfoFromTimeStamp(timeStamp, m_Iinitmodel, 3));//添加签名摘要信息
		infoList.add(base64Util.BJS_EncodeBase64(timeStamp));//添加时间戳数据
		return infoList;

	}

	/**
	 * 对已有的pkcs7 实现新的证书叠加的countersign数据构建
	 * 
	 * @param p7SignData
	 * @param p7ConterSignData
	 * @param m_Iinitmodel
	 * @param signCertBytes
	 * @return
	 * @throws Pkcs7SignException
	 * @throws IOException
	 * @throws CertificateException
	 * @throws InvalidKeyException
	 * @throws SecurityException
	 * @throws NoSuchProviderException
	 * @throws NoSuchAlgorithmException
	 */
	public byte[] pkcs7CounterSign(byte[] p7SignData, byte[] p7ConterSignData,
			int m_Iinitmodel, byte[] signCertBytes) throws Pkcs7SignException,
			IOException, CertificateException, InvalidKeyException,
			SecurityException, NoSuchProviderException,
			NoSuchAlgorithmException {
		// Adds a counter signature and its certificate to an existing signed-data structure and
		// re-encodes it. The counter signature is the first signer info of p7ConterSignData, so
		// that input must be a complete signed-data structure whose signer infos sit at body index
		// 4.
		DERInputStream CertTempstream = new DERInputStream(
				new ByteArrayInputStream(signCertBytes));
		try {
			DERInputStream derInputStream = new DERInputStream(
					new ByteArrayInputStream(p7SignData));
			if (derInputStream == null)
				return null;
			DERConstructedSequence whole = (DERConstructedSequence) derInputStream
					.readObject();
			if (whole == null)
				return null;
			// Element 1 of the outer sequence is the [0] wrapper, its object is the signed-data
			// body, and body element 3 holds the certificates.
			DERTaggedObject tagObj = (DERTaggedObject) whole.getObjectAt(1);
			if (tagObj == null)
				return null;
			DERConstructedSequence body = (DERConstructedSequence) tagObj
					.getObject();
			if (body == null)
				return null;

			DERTaggedObject newDercertificates = null;
			DERTaggedObject certObj = ((DERTaggedObject) body.getObjectAt(3));
			DERConstructedSequence oriDercertificates = (DERConstructedSequence) certObj
					.getObject();
			// A third element that is a bit string means the container holds the fields of a
			// single certificate (to-be-signed part, algorithm, signature) rather than a list. In
			// that case the certificate is wrapped as a whole beside the new one; otherwise the
			// new certificate is appended to the existing list.
			if (oriDercertificates.size() > 2) { // 存在摘要证书位
				if (oriDercertificates.getObjectAt(2) instanceof DERBitString) {
					DERConstructedSet counterDercertificates = new DERConstructedSet();
					counterDercertificates.addObject(oriDercertificates);
					counterDercertificates
							.addObject(CertTempstream.readObject());
					newDercertificates = new DERTaggedObject(false, 0,
							counterDercertificates);

				} else {
					oriDercertificates.addObject(CertTempstream.readObject());
					newDercertificates = new DERTaggedObject(false, 0,
							oriDercertificates);
				}
			} else {
				oriDercertificates.addObject(CertTempstream.readObject());
				newDercertificates = new DERTaggedObject(false, 0,
						oriDercertificates);
			}

			DERConstructedSet signerinfos = null;
			// Signer infos sit at index 5 when the body has six elements, and at index 4
			// otherwise.
			if (body.size() == 6) { // 存在摘要证书位
				signerinfos = (DERConstructedSet) body.getObjectAt(5);
			} else {
				signerinfos = (DERConstructedSet) body.getObjectAt(4);
			}

			if (signerinfos == null)
				return null;
			DERConstructedSequence signerinfo = (DERConstructedSequence) signerinfos
					.getObjectAt(0);
			if (signerinfo == null)
				return null;

			// 获取countersign数据
			DERInputStream counterSignInputStream = new DERInputStream(
					new ByteArrayInputStream(p7ConterSignData));
			if (derInputStream == null)
				return null;
			DERConstructedSequence counterSignWhole = (DERConstructedSequence) counterSignInputStream
					.readObject();
			if (counterSignWhole == null)
				return null;
			DERTaggedObject counterSignTagObj = (DERTaggedObject) counterSignWhole
					.getObjectAt(1);
			if (counterSignTagObj == null)
				return null;
			DERConstructedSequence counterSignBody = (DERConstructedSequence) counterSignTagObj
					.getObject();
			if (counterSignBody == null)
				return null;
			DERConstructedSet counterSignSignerinfos = (DERConstructedSet) counterSignBody
					.getObjectAt(4);
			if (counterSignSignerinfos == null)
				return null;
			DERConstructedSequence counterSignSignerinfo = (DERConstructedSequence) counterSignSignerinfos
					.getObjectAt(0);
			if (counterSignSignerinfo == null)
				return null;

			// The counter signer's signer info becomes the value of a counterSignature attribute.
			Attribute[] attributes = new Attribute[1];
			attributes[0] = new Attribute(CMSAttributes.counterSignature,
					new DERSet(counterSignSignerinfo));

			// A signer info with six or more elements is taken to end with [1] unauthenticated
			// attributes. If the first element there is an OID, the container holds one
			// attribute's fields, so a new set holds that attribute plus the new one. The signer
			// info is then rebuilt without its old last element. Otherwise the new attribute is
			// appended in place.
			if (signerinfo.getSize() >= 6) {
				DERTaggedObject signerinfoObj = (DERTaggedObject) signerinfo
						.getObjectAt(signerinfo.getSize() - 1);
				DERConstructedSequence unauthenticatedAttributes = (DERConstructedSequence) signerinfoObj
						.getObject();

				if (unauthenticatedAttributes.getObjectAt(0) instanceof DERObjectIdentifier) {
					DERConstructedSet counterSignatures = new DERConstructedSet();
					counterSignatures.addObject(unauthenticatedAttributes);
					counterSignatures.addObject(attributes[0]);

					signerinfos = new DERConstructedSet();
					DERConstructedSequence newSignerinfo = new DERConstructedSequence();
					for (int i = 0; i < signerinfo.getSize() - 1; i++) {
						newSignerinfo.addObject(signerinfo.getObjectAt(i));
					}

					newSignerinfo.addObject(new DERTaggedObject(false, 1,
							counterSignatures));
					signerinfos.addObject(newSignerinfo);
				} else {
					unauthenticatedAttributes.addObject(attributes[0]);
				}
			} else {
				// With no unauthenticated attributes yet, a [1] set containing only the counter
				// signature is appended. The signer info is changed in place, so signerinfos
				// already holds the update.
				DERConstructedSet counterSignatures = new DERConstructedSet();
				counterSignatures.addObject(attributes[0]);
				signerinfo.addObject(new DERTaggedObject(false, 1,
						counterSignatures));
			}

			// The body is rebuilt from its first three elements, the new certificates and the
			// signer infos. It is then wrapped with the PKCS#7 signed-data OID under an explicit
			// [0] tag.
			DERConstructedSequence newWhole = new DERConstructedSequence();
			DERConstructedSequence newBody = new DERConstructedSequence();
			newBody.addObject(body.getObjectAt(0));
			newBody.addObject(body.getObjectAt(1));
			newBody.addObject(body.getObjectAt(2));
			newBody.addObject(newDercertificates);
			newBody.addObject(signerinfos);
			newWhole.addObject(new DERObjectIdentifier("1.2.840.113549.1.7.2"));
			newWhole.addObject(new DERTaggedObject(0, newBody));

			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			DEROutputStream dout = new DEROutputStream(bOut);
			dout.writeObject(newWhole);
			// Closing the DER stream flushes it before the bytes are read out.
			dout.close();
			return bOut.toByteArray();

		} catch (Exception e) {
			errorlog("Exception in BJE_Pkcs7CounterSign!", e);
			throw new Pkcs7SignException("Exception in BJE_Pkcs7CounterSign!");
		}
	}

	/**
	 * 获取pkcs7Countersign数据中附加证书，原文摘要信息
	 * 
	 * rets中下标0 countersign证书序列 下标1 countersign待签摘要信息 下标2 countersign内容属性集合 下标3
	 * countersign签名时间集合 下标4 countersign摘要属性值集合 下标5 countersign签名值集合 下标6
	 * countersign签名属性值集合 和序一一对应
	 * 
	 * @param beSignedBlob
	 * @throws Pkcs7DecodeException
	 */
	public Object[] getP7CounterSignDataInfo(byte[] beSignedBlob)
			throws Pkcs7DecodeException {
		// Slots 2 to 6 are parallel lists with one entry per counter signer, so index i in each
		// list describes the same signer. verifyPkcs7CounterSign relies on this.
		Object[] rets = new Object[7];
		try {
			DERInputStream derInputStream = new DERInputStream(
					new ByteArrayInputStream(beSignedBlob));
			if (derInputStream == null)
				return null;
			DERConstructedSequence whole = (DERConstructedSequence) derInputStream
					.readObject();
			if (whole == null)
				return null;
			DERTaggedObject tagObj = (DERTaggedObject) whole.getObjectAt(1);
			if (tagObj == null)
				return null;
			DERConstructedSequence body = (DERConstructedSequence) tagObj
					.getObject();
			if (body == null)
				return null;
			DERTaggedObject certObj = ((DERTaggedObject) body.getObjectAt(3));

			DERConstructedSequence dercertificates = (DERConstructedSequence) certObj
					.getObject();

			// A single-certificate container means there are no counter signers, so null is
			// returned. Otherwise index 0 is the original signer's certificate, and each later
			// certificate is taken, in order, as a counter signer's.
			ArrayList certList = new ArrayList();
			// 存在摘要证书位，则为节点数据
			if ((dercertificates.size() == 3)
					&& (dercertificates.getObjectAt(2) instanceof DERBitString)) {
				return null;
			}
			for (int i = 1; i < dercertificates.size(); i++) {
				DERConstructedSequence cert = (DERConstructedSequence) dercertificates
						.getObjectAt(i);
				certList.add(cert.getEncoded());
			}
			rets[0] = certList;

			DERConstructedSet signerinfos = (DERConstructedSet) body
					.getObjectAt(4);
			if (signerinfos == null)
				return null;
			DERConstructedSequence signerinfo = (DERConstructedSequence) signerinfos
					.getObjectAt(0);
			if (signerinfo == null)
				return null;
			// Element 4 of the first signer info goes into slot 1. verifyPkcs7CounterSign hashes
			// this value as the data the counter signatures cover.
			DEROctetString digest = (DEROctetString) signerinfo.getObjectAt(4);
			if (digest == null)
				return null;
			rets[1] = digest.getOctets();

			ArrayList contentTypeList = new ArrayList();
			ArrayList signingTimeList = new ArrayList();
			ArrayList messageDigestList = new ArrayList();
			ArrayList counterSignValueList = new ArrayList();
			ArrayList attributeSetBinaryList = new ArrayList();
			// Counter signer infos are read from the last unauthenticated-attribute container. It
			// holds one attribute when its first element is an OID, and otherwise a sequence of
			// counterSignature attributes. In each counter signer info, element 3 is the [0]
			// signed attributes and element 5 the signature value.
			if (signerinfo.size() >= 6) {
				DERTaggedObject signerinfoObj = (DERTaggedObject) signerinfo
						.getObjectAt(signerinfo.getSize() - 1);
				DERConstructedSequence unauthenticatedAttributes = (DERConstructedSequence) signerinfoObj
						.getObject();
				if (unauthenticatedAttributes != null) {
					if (unauthenticatedAttributes.getObjectAt(0) instanceof DERObjectIdentifier) {
						DERConstructedSet counterSignerinfos = (DERConstructedSet) unauthenticatedAttributes
								.getObjectAt(1);
						DERConstructedSequence counterSignerinfo = (DERConstructedSequence) counterSignerinfos
								.getObjectAt(0);
						DEROctetString counterSignValue = (DEROctetString) counterSignerinfo
								.getObjectAt(5);
						counterSignValueList.add(counterSignValue.getOctets());

						// 获取属性值
						DERTaggedObject atrributesObj = (DERTaggedObject) counterSignerinfo
								.getObjectAt(3);
						DERConstructedSequence atrributes = (DERConstructedSequence) atrributesObj
								.getObject();
						// The implicit [0] attributes are re-read as a SET and encoded, which
						// gives the bytes the counter signer actually signed.
						attributeSetBinaryList.add(DERSet.getInstance(atrributesObj, false).getEncoded());

						// Attributes are read by position: content type, signing time, message
						// digest. This is the order signAttributeP7RSA and signAttributeP7SM2
						// write them in.
						DERConstructedSequence contentTypeAtrribute = (DERConstructedSequence) atrributes
								.getObjectAt(0);
						DERConstructedSet contentTypeSet = (DERConstructedSet) contentTypeAtrribute
								.getObjectAt(1);
						DERObjectIdentifier contentType = (DERObjectIdentifier) contentTypeSet
								.getObjectAt(0);
						contentTypeList.add(contentType.toString());

						DERConstructedSequence signingTimeAtrribute = (DERConstructedSequence) atrributes
								.getObjectAt(1);
						DERConstructedSet signingTimeSet = (DERConstructedSet) signingTimeAtrribute
								.getObjectAt(1);
						DERUTCTime signingTime = (DERUTCTime) signingTimeSet.getObjectAt(0);
						// The signing time is reduced to yyyy-MM-dd in GMT+8, dropping the time of
						// day.
						SimpleDateFormat dbDateFormat = new SimpleDateFormat(
								"yyyy-MM-dd");
						dbDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
						String strOptDate = dbDateFormat.format(signingTime
								.getDate());
						signingTimeList.add(strOptDate);

						DERConstructedSequence messageDigestAtrribute = (DERConstructedSequence) atrributes
								.getObjectAt(2);
						DERConstructedSet messageDigestSet = (DERConstructedSet) messageDigestAtrribute
								.getObjectAt(1);
						DEROctetString messageDigest = (DEROctetString) messageDigestSet
								.getObjectAt(0);
						messageDigestList.add(messageDigest.getOctets());

					} else {
						// Repeats the same extraction for each counterSignature attribute in the
						// sequence.
						for (int i = 0; i < unauthenticatedAttributes.size(); i++) {
							DERConstructedSequence counterSignerinfos = (DERConstructedSequence) unauthenticatedAttributes
									.getObjectAt(i);
							DERConstructedSet counterSignerinfoSet = (DERConstructedSet) counterSignerinfos
									.getObjectAt(1);
							DERConstructedSequence counterSignerinfo = (DERConstructedSequence) counterSignerinfoSet
									.getObjectAt(0);
							DEROctetString counterSignValue = (DEROctetString) counterSignerinfo
									.getObjectAt(5);
							counterSignValueList
									.add(counterSignValue.getOctets());

							// 获取属性值
							DERTaggedObject atrributesObj = (DERTaggedObject) counterSignerinfo
									.getObjectAt(3);
							DERConstructedSequence atrributes = (DERConstructedSequence) atrributesObj
									.getObject();
							attributeSetBinaryList.add(DERSet.getInstance(atrributesObj, false).getEncoded());

							DERConstructedSequence contentTypeAtrribute = (DERConstructedSequence) atrributes
									.getObjectAt(0);
							DERConstructedSet contentTypeSet = (DERConstructedSet) contentTypeAtrribute
									.getObjectAt(1);
							DERObjectIdentifier contentType = (DERObjectIdentifier) contentTypeSet
									.getObjectAt(0);
							contentTypeList.add(contentType.toString());

							DERConstructedSequence signingTimeAtrribute = (DERConstructedSequence) atrributes
									.getObjectAt(1);
							DERConstructedSet signingTimeSet = (DERConstructedSet) signingTimeAtrribute
									.getObjectAt(1);
							DERUTCTime signingTime = (DERUTCTime) signingTimeSet.getObjectAt(0);
							SimpleDateFormat dbDateFormat = new SimpleDateFormat("yyyy-MM-dd");
							dbDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
							String strOptDate = dbDateFormat.format(signingTime.getDate());
							signingTimeList.add(strOptDate);

							DERConstructedSequence messageDigestAtrribute = (DERConstructedSequence) atrributes
									.getObjectAt(2);
							DERConstructedSet messageDigestSet = (DERConstructedSet) messageDigestAtrribute
									.getObjectAt(1);
							DEROctetString messageDigest = (DEROctetString) messageDigestSet
									.getObjectAt(0);
							messageDigestList.add(messageDigest.getOctets());

						}
					}
				}
			}
			rets[2] = contentTypeList;
			rets[3] = signingTimeList;
			rets[4] = messageDigestList;
			rets[5] = counterSignValueList;
			rets[6] = attributeSetBinaryList;
			return rets;
		} catch (Exception e) {
			errorlog("Exception in get Pkcs7 CounterSignData Info!", e);
			throw new Pkcs7DecodeException(
					"Exception in get Pkcs7 CounterSignData Info!");
		}
	}

	/**
	 * 获取pkcs7中包含摘要信息
	 * 
	 * @param beSignedBlob
	 * @throws Pkcs7DecodeException
	 */
	public byte[] getP7SignDataInfoR(byte[] beSignedBlob)
			throws Pkcs7DecodeException {
		try {
			DERInputStream derInputStream = new DERInputStream(
					new ByteArrayInputStream(beSignedBlob));
			if (derInputStream == null)
				return null;
			DERConstructedSequence whole = (DERConstructedSequence) derInputStream
					.readObject();
			if (whole == null)
				return null;
			DERTaggedObject tagObj = (DERTaggedObject) whole.getObjectAt(1);
			if (tagObj == null)
				return null;
			DERConstructedSequence body = (DERConstructedSequence) tagObj
					.getObject();
			if (body == null)
				return null;

			DERConstructedSet signerinfos = (DERConstructedSet) body
					.getObjectAt(4);
			if (signerinfos == null)
				return null;
			DERConstructedSequence signerinfo = (DERConstructedSequence) signerinfos
					.getObjectAt(0);
			if (signerinfo == null)
				return null;
			// Returns the octet string at index 4 of the first signer info, the same value
			// getP7CounterSignDataInfo stores in slot 1. Body index 4 is assumed to hold the
			// signer infos.
			DEROctetString digest = (DEROctetString) signerinfo.getObjectAt(4);
			if (digest == null)
				return null;
			return digest.getOctets();

		} catch (Exception e) {
			errorlog("Exception in get Pkcs7 CounterSignData Info!", e);
			throw new Pkcs7DecodeException(
					"Exception in get Pkcs7 CounterSignData Info!");
		}
	}

	/**
	 * 解析出来的对应元素组合为一组，便于对应验证 infolist中包括7个元素
	 * 下标0 countersign证书序列 下标1 countersign待签摘要信息 下标2 countersign内容属性集合
	 * 下标3 countersign签名时间集合 下标4 countersign摘要属性值集合 下标5 countersign签名值集合
	 * 下标6 countersign签名属性值集合 和序一一对应
	 * 
	 * @param infoList
	 * @throws IOException
	 * @throws GetCertInfoException
	 * @throws HashException
	 */
	public int verifyPkcs7CounterSign(Object[] infoList) throws HashException,
			IOException, GetCertInfoException {
		Base64Util base64Util = new Base64Util(applicationName);
		CertificateUtil certUtil = new CertificateUtil(applicationName);
		ArrayList certs = (ArrayList) infoList[0];
		byte[] oriSignValue = (byte[]) infoList[1];
		ArrayList contentTypeList = (ArrayList) infoList[2];
		ArrayList signingTimeList = (ArrayList) infoList[3];
		ArrayList messageDigestList = (ArrayList) infoList[4];
		ArrayList counterSignValueList = (ArrayList) infoList[5];
		ArrayList attributeSetBinaryList = (ArrayList) infoList[6];

		// All six lists must have the same size; otherwise -2 is returned before any check runs.
		if ((certs.size() != contentTypeList.size())
				|| (certs.size() != signingTimeList.size())
				|| (certs.size() != messageDigestList.size())
				|| (certs.size() != counterSignValueList.size())
				|| (certs.size() != attributeSetBinaryList.size()))
			return -2;

		byte[] signCert = null;
		// Each counter signer is checked in turn. The loop builds the four-slot array the helpers
		// expect, leaving slot 2 unused, and hashes the original signature value according to the
		// content type. It stops at the first failure.
		for (int i = 0; i < certs.size(); i++) {
			byte[][] certAndsignedValueAndContentDAttrHashValueAndAttr = new byte[4][];
			byte[] cert = (byte[]) certs.get(i);
			byte[] signedValue = (byte[]) counterSignValueList.get(i);
			certAndsignedValueAndContentDAttrHashValueAndAttr[0] = cert;
			certAndsignedValueAndContentDAttrHashValueAndAttr[1] = signedValue;
			byte[] hashData = (byte[]) messageDigestList.get(i);
			certAndsignedValueAndContentDAttrHashValueAndAttr[3] = hashData;
			X509CertificateStructure counterSignCert = certUtil
					.getX509CertStrc(cert);
			String contentType = (String) contentTypeList.get(i);
			byte[] hashedData = hashByteByContentType(oriSignValue,
					counterSignCert, contentType);
			byte[] attributeSetBinary = (byte[]) attributeSetBinaryList.get(i);
			signCert = null;
			// The content-type OID chooses the SM2 or RSA attribute check. Any other type leaves
			// signCert null and so fails.
			if (contentType.equals("1.2.156.10197.6.1.4.2.1")) {
				signCert = verifyPkcs7ByHashContainAttrSM2(
						certAndsignedValueAndContentDAttrHashValueAndAttr,
						attributeSetBinary, hashedData);
			} else if (contentType.equals("1.2.840.113549.1.7.1")) {
				signCert = verifyPkcs7ByHashContainAttrRSA(
						certAndsignedValueAndContentDAttrHashValueAndAttr,
						attributeSetBinary, hashedData);
			}
			if (signCert == null) {
				break;
			}
		}
		// 1 means every counter signature verified. An empty list also ends with signCert null and
		// so gives -1.
		if (signCert != null) {
			return 1;
		} else {
			return -1;
		}
	}

	/**
	 * 根据原文属性进行摘要数据构建
	 * 
	 * @param inData
	 * @param strucCert
	 * @param contentType
	 * @return
	 * @throws HashException
	 */
	public byte[] hashByteByContentType(byte[] inData,
			X509CertificateStructure strucCert, String contentType)
			throws HashException {
		byte[] hashedData = null;
		// For SM2, the public key is the 64 bytes after the leading point-format byte of the
		// certificate's key bit string, and it goes to sm3 together with the fixed id. With a null
		// certificate, both stay null. An SM3 failure is logged and returns null.
		if (contentType.equals("1.2.156.10197.6.1.4.2.1")) {// sm2
			byte[] publicKey = null;
			byte[] id = null;
			if (strucCert != null) {
				SubjectPublicKeyInfo spki = strucCert
						.getSubjectPublicKeyInfo();
				byte[] bPubKey = spki.getPublicKeyData().getBytes();
				publicKey = new byte[64];
				System.arraycopy(bPubKey, 1, publicKey, 0, publicKey.length);
				// 默认id
				id = "1234567812345678".getBytes();
			}
			try {
				WrapCard wCard = new WrapCard();
				hashedData = wCard.sm3(inData, publicKey, id);
			} catch (Exception e1) {
				errorlog("Exception in sm2 signature with hashed Data!", e1);
				return hashedData;
			}
		} else { // rsa
			HashUtil hashUtil = new HashUtil(applicationName);
			// Other content types are hashed by HashUtil with the numeric algorithm selector 1L.
			hashedData = hashUtil.BJS_HashBytes(1L, inData);
		}
		return hashedData;
	}

	/**
	 * 待签摘要数据：签名attribute数据，包含自定义属性
	 * 
	 * @param hashedData
	 * @param oids
	 *            other attribute
	 * @param m_Iinitmodel
	 * @param m_signCertBytes
	 * @param m_keyType
	 * @param m_container
	 * @param privateCrtKey
	 * @param privateKeyByte
	 * @return
	 * @throws Pkcs7SignException
	 */
	public byte[] signAttributeP7Ybq(byte[] hashedData, String oids,
			int m_Iinitmodel, byte[] m_signCertBytes, String m_keyType,
			String m_container, PrivateKey privateCrtKey, byte[] privateKeyByte)
			throws Pkcs7SignException {
		try {
			byte[] p7SignData = null;
			byte[] signedBuf = null;

			Map oidMap = null;
			// A null or empty oids string means no custom attributes; otherwise it is parsed into
			// OID-to-Base64 pairs. Models 4 and 6 use RSA, 7 and 8 use SM2, and any other model
			// returns null.
			if ("".equals(oids) || null == oids) {
				oidMap = new HashMap();
			} else {
				oidMap = getMapInfoFromJson(oids);
			}
			if (m_Iinitmodel == 4 || m_Iinitmodel == 6) {
				p7SignData = signAttributeP7RSAYbq(hashedData, oidMap,
						m_signCertBytes, privateCrtKey);
			} else if (m_Iinitmodel == 7 || m_Iinitmodel == 8) {
				p7SignData = signAttributeP7SM2Ybq(hashedData, oidMap,
						m_signCertBytes, privateKeyByte);
			}
			return p7SignData;
		} catch (Exception e) {
			errorlog("Exception in signAttributeP7Ybq!", e);
			throw new Pkcs7SignException("Exception in signAttributeP7Ybq!", e);
		}
	}

	/**
	 * 剥离json为map
	 * 
	 * @param json
	 * @return
	 */
	private Map getMapInfoFromJson(String json) {
		Map<String, String> oidValueMap = new HashMap<String, String>();
		// Parses a flat JSON object as text. Quotes and braces are removed, pairs are split on
		// commas, and each pair is split on colons into key and value. {"1.2.3":"v1","4.5":"v2"}
		// becomes 1.2.3→v1 and 4.5→v2. Keys and values must therefore contain no commas or colons,
		// and a repeated key keeps its last value.
		json = json.replaceAll("[\"{}]", "");
		String[] strarray = json.split(",");
		for (int i = 0; i < strarray.length; i++) {
			String[] strarray2 = strarray[i].split(":");
			for (int j = 0; j < strarray2.length; j++) {
				oidValueMap.put(strarray2[0], strarray2[1]);
			}
		}
		return oidValueMap;
	}

	/**
	 * 服务端使用签章证书对签名原文的摘要值进行rsa签名，并组装pkcs7签名数据，包括自定义属性
	 * 
	 * @param hashedData
	 *            签名原文的摘要值
	 * @return 带属性的签名pkcs7数据
	 * @throws Pkcs7SignException
	 */
	public byte[] signAttributeP7RSAYbq(byte[] hashedData, Map oids,
			byte[] m_signCertBytes, PrivateKey privateCrtKey)
			throws Pkcs7SignException {
		try {
			ASN1EncodableVector attributeVector = new ASN1EncodableVector();
			// Sized for the content type, one slot per custom attribute and the messageDigest. Two
			// custom entries give four slots, used at indices 0, 1, 2 and 3.
			Attribute[] attributes = new Attribute[2 + oids.size()];

			attributes[0] = new Attribute(CMSAttributes.contentType, new DERSet(
					new DERObjectIdentifier("1.2.840.113549.1.7.1")));
			attributeVector.add(attributes[0]);

			Set set = oids.keySet();
			int attributesOidNum = 0;
			int attributesOidLength = 0;

			Base64Util base64Util = new Base64Util(applicationName);
			for (Iterator iter = set.iterator(); iter.hasNext();) {
				attributesOidNum++;
				String key = (String) iter.next();
				String value = (String) oids.get(key);
				// Each custom value is Base64-decoded and must parse as one DER sequence, which
				// becomes the single value of an attribute under the key OID. Attribute order
				// follows the map's iteration order.
				ASN1InputStream derInputStream = new ASN1InputStream(
						new ByteArrayInputStream(base64Util
								.BJS_DecodeBase64(value)));
				if (derInputStream == null)
					break;
				DERSequence whole = (DERSequence) derInputStream.readObject();

				attributes[attributesOidNum] = new Attribute(
						new DERObjectIdentifier(key), new DERSet(whole));
				attributeVector.add(attributes[attributesOidNum]);
				attributesOidLength += attributes[attributesOidNum]
						.getEncoded().length;
			}

			// 摘要属性放在最后一个位置
			attributes[attributesOidNum + 1] = new Attribute(CMSAttributes.messageDigest,
					new DERSet(new DEROctetString(hashedData)));
			attributeVector.add(attributes[attributesOidNum + 1]);

			DERSequence attributeSequence = new DERSequence(attributeVector);
			DERTaggedObject derTaggedObject = new DERTaggedObject(false, 0,
					attributeSequence);
			// The implicit [0] sequence is re-read as a SET, so the signed bytes are the SET
			// encoding while the tagged form goes into the signer info.
			DERSet derRSet = (DERSet) DERSet.getInstance(derTaggedObject, false);

			byte[] attributesByte = derRSet.getEncoded();
			CertificateFactory oCf = CertificateFactory.getInstance("X.509");
			InputStream ois = new ByteArrayInputStream(m_signCertBytes);

			X509Certificate oCert = (X509Certificate) oCf
					.generateCertificate(ois);

			Certificate[] certs = new Certificate[1];
			certs[0] = oCert;

			// Unlike signAttributeP7RSA, the attribute bytes go whole to a Signature that hashes
			// them itself, using SHA1withRSA or SHA256withRSA according to the configured hash.
			Signature oSign = null;
			String hashTypeString = HashUtil.getHashAlg(applicationName);

			if ("SHA1".equals(hashTypeString)) {
				oSign = Signature.getInstance("SHA1withRSA");
			} else if ("SHA256".equals(hashTypeString)) {
				oSign = Signature.getInstance("SHA256withRSA");
			}

			oSign.initSign(privateCrtKey);
			oSign.update(attributesByte);
			byte[] signedBuf = oSign.sign();
			PKCS7SignedData p7sign = new PKCS7SignedData(certs, null,
					hashTypeString, "");
			byte[] p7SignData = p7sign.getEncoded(signedBuf, null,
					derTaggedObject);
			return p7SignData;
		} catch (Exception e) {
			errorlog("Exception in signAttributeP7RSA!", e);
			throw new Pkcs7SignException("Exception in signAttributeP7RSA!", e);
		}
	}

	/**
	 * 服务端使用签章证书对签名原文进行sm2签名，并组装pkcs7签名数据，包括属性
	 * 
	 * @param hashedData
	 *            签名原文数据
	 * @return 带属性的签名pkcs7数据
	 * @throws Pkcs7SignException
	 */
	public byte[] signAttributeP7SM2Ybq(byte[] hashedData, Map oids,
			byte[] m_signCertBytes, byte[] privateKeyByte)
			throws Pkcs7SignException {
		byte[] p7SignData = null;
		byte[] signedBuf = null;
		try {
			ASN1EncodableVector attributeVector = new ASN1EncodableVector();
			Attribute[] attributes = new Attribute[3];
			// Attribute order is content type, then the custom attributes in map order, then
			// messageDigest. Slot 1 is reused for each custom attribute, but each one is added to
			// the vector before the next overwrites it.
			attributes[0] = new Attribute(CMSAttributes.contentType, new DERSet(
					new DERObjectIdentifier("1.2.156.10197.6.1.4.2.1")));
			attributeVector.add(attributes[0]);

			Set set = oids.keySet();
			int attributesOidNum = 0;
			int attributesOidLength = 0;

			Base64Util base64Util = new Base64Util(applicationName);
			for (Iterator iter = set.iterator(); iter.hasNext();) {
				attributesOidNum++;
				String key = (String) iter.next();
				String value = (String) oids.get(key);
				ASN1InputStream derInputStream = new ASN1InputStream(
						new ByteArrayInputStream(base64Util
								.BJS_DecodeBase64(value)));
				if (derInputStream == null)
					break;
				DERSequence whole = (DERSequence) derInputStream.readObject();

				attributes[1] = new Attribute(new DERObjectIdentifier(key),
						new DERSet(whole));
				attributeVector.add(attributes[1]);
			}

			attributes[2] = new Attribute(CMSAttributes.messageDigest,
					new DERSet(new DEROctetString(hashedData)));
			attributeVector.add(attributes[2]);

			CertificateUtil certU = new CertificateUtil(applicationName);
			X509CertificateStructure strcSignCert = certU
					.getX509CertStrc(m_signCertBytes);
			X509CertificateStructure x509Certs[] = new X509CertificateStructure[1];
			x509Certs[0] = strcSignCert;
			SubjectPublicKeyInfo spki = strcSignCert.getSubjectPublicKeyInfo();
			byte[] bPubKey = spki.getPublicKeyData().getBytes();
			byte[] publicKey = new byte[64];
			System.arraycopy(bPubKey, 1, publicKey, 0, publicKey.length);

			WrapCard wCard = new WrapCard();

			DERSequence attributeSequence = new DERSequence(attributeVector);
			DERTaggedObject derTaggedObject = new DERTaggedObject(false, 0,
					attributeSequence);
			// The signed bytes are the SET form of the implicit [0] sequence, and sm3WithSM2Sign
			// hashes them together with the certificate.
			DERSet derRSet = (DERSet) DERSet.getInstance(derTaggedObject, false);

			byte[] attributesByte = derRSet.getDEREncoded();

			signedBuf = wCard.sm3WithSM2Sign(attributesByte, strcSignCert,
					privateKeyByte);
			CNPKCS7SignedData cnpkcs7SignedData = new CNPKCS7SignedData(
					x509Certs, null, "SM3", "");
			p7SignData = cnpkcs7SignedData.getEncoded(signedBuf, null,
					derTaggedObject);

			return p7SignData;
		} catch (Exception e) {
			errorlog("Exception in signAttributeP7SM2!", e);
			throw new Pkcs7SignException("Exception in signAttributeP7SM2!", e);
		}
	}

}
