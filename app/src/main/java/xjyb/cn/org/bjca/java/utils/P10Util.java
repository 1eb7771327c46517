/*
 * Builds and checks PKCS#10 certificate requests. For RSA, a subject parsed from a DN string, a
 * signature algorithm name, the key pair and an optional attribute set go into
 * PKCS10CertificationRequest. Its DER encoding is returned raw or Base64-encoded through a
 * Base64Util made with the inherited application name. SM2 requests are handed whole to WrapCard
 * together with a DeviceKeyPair. On the reading side, DER requests are parsed to verify an SM2
 * signature through SecurityUtil, or to extract the public key as raw bytes or as an RSA
 * PublicKey.
 */
package xjyb.cn.org.bjca.java.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import xjyb.cn.org.bjca.exception.Base64Exception;
import xjyb.cn.org.bjca.framework.SuperUtil;
import xjyb.cn.org.bjca.security.SecurityUtil;
import xjyb.cn.org.bjca.utils.Base64Util;
import xjyb.com.sansec.device.local.WrapCard;
import xjyb.org.bjca.asn1.ASN1Sequence;
import xjyb.org.bjca.asn1.ASN1Set;
import xjyb.org.bjca.asn1.DERBitString;
import xjyb.org.bjca.asn1.DERConstructedSequence;
import xjyb.org.bjca.asn1.DERInputStream;
import xjyb.org.bjca.asn1.pkcs.CertificationRequest;
import xjyb.org.bjca.asn1.x509.SubjectPublicKeyInfo;
import xjyb.org.bjca.asn1.x509.X5094JitRSAEntryConverter;
import xjyb.org.bjca.asn1.x509.X509Name;
import xjyb.org.bjca.jce.PKCS10CertificationRequest;
import xjyb.org.bjca.jce.fastparser.DerUtil;
import xjyb.org.bjca.jce.valuebean.DeviceKeyPair;

public class P10Util extends SuperUtil {
	/**
	 * 
	 * 调用父类构造方法，传递应用名称
	 */
	public  P10Util(String appName) {
		// The name is kept by SuperUtil as applicationName, which the Base64-producing methods
		// pass to each Base64Util they create.
		super(appName);
	}

	/**
	 * 该接口实现了生成P10的功能，返回二进制格式。
	 *
	 * 
	 * @param dn
	 *            用户dn信息
	 * @param pubKey
	 *            用户公钥
	 * @param privateKey
	 *            用户私钥
	 * @return p10byte
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws SignatureException
	 * @throws NoSuchProviderException
	 */
	public  byte[] p10GeneratorByte(String dn, PublicKey pubKey, PrivateKey privateKey)
			throws InvalidKeyException, NoSuchAlgorithmException,

			NoSuchProviderException, SignatureException {

		// The DN string is parsed into an X509Name in its default form; p10GeneratorStringForJit
		// builds the subject differently.
		X509Name subject = new X509Name(dn);

		// The signature algorithm is fixed to SHA1WITHRSA and the attribute set is null here. The
		// private key signs the request info, and the public key is embedded in it.
		PKCS10CertificationRequest p10CertReq = new PKCS10CertificationRequest(

				"SHA1WITHRSA", subject, pubKey, null, privateKey);

		// getEncoded yields the DER form of the whole signed request; p10GeneratorString returns
		// these same bytes Base64-encoded.
		byte[] p10 = p10CertReq.getEncoded();
		return p10;
	}

	/**
	 *
	 * 该接口实现了生成P10的功能，返回为BASE64编码的结果。
	 * 
	 * @param dn
	 *            用户dn信息
	 * @param pubKey
	 *            用户公钥
	 * @param privateKey
	 *            用户私钥
	 * @return p10base64字符串
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws SignatureException
	 * @throws NoSuchProviderException
	 * @throws Base64Exception
	 */
	public  String p10GeneratorString(String dn, PublicKey pubKey, PrivateKey privateKey)
			throws InvalidKeyException, NoSuchAlgorithmException,

			NoSuchProviderException, SignatureException, Base64Exception {

		// Base64编码类
		Base64Util base64 = new Base64Util(applicationName);

		X509Name subject = new X509Name(dn);

		PKCS10CertificationRequest p10CertReq = new PKCS10CertificationRequest(

				"SHA1WITHRSA", subject, pubKey, null, privateKey);

		byte[] p10 = p10CertReq.getEncoded();
		// This Base64 step is the only difference from p10GeneratorByte.
		String p10String = base64.BJS_EncodeBase64(p10);

		return p10String;
	}

	/**
	 * alg names the signature algorithm given to PKCS10CertificationRequest, with the bare key
	 * type RSA accepted as a shorthand; extension is placed where the fixed-algorithm overloads
	 * pass null.
	 */
	public  String p10GeneratorString(String alg,String dn, ASN1Set extension,PublicKey pubKey, PrivateKey privateKey)
			throws InvalidKeyException, NoSuchAlgorithmException,

			NoSuchProviderException, SignatureException, Base64Exception {
		// Base64编码类
		Base64Util base64 = new Base64Util(applicationName);
		X509Name subject = new X509Name(dn);
		// 算法为RSA时使用SHA1WITHRSA签名
		if("RSA".equals(alg)){
			// Example: RSA becomes SHA1WITHRSA, while SHA256WITHRSA or any other value passes
			// through unchanged, so callers must supply a name the request builder accepts.
			alg = "SHA1WITHRSA";
		}
		PKCS10CertificationRequest p10CertReq = new PKCS10CertificationRequest(

				alg, subject, pubKey, extension, privateKey);

		byte[] p10 = p10CertReq.getEncoded();
		String p10String = base64.BJS_EncodeBase64(p10);

		return p10String;
	}

	/**
	 * 生成带扩展项的SM2 p10
	 * 
	 * @param dn
	 * @param extension
	 * @param deviceKeyPair
	 * @return
	 * @throws Exception
	 */
	public  String p10GeneratorString_sm2(String dn, ASN1Set extension, DeviceKeyPair deviceKeyPair) throws Exception {
		// SM2 requests are not assembled in this class. WrapCard builds, signs and returns the
		// request string from the DN, the extension set and the DeviceKeyPair bytes.
		WrapCard wc = new WrapCard();
		String p10 = wc.p10GeneratorString_SM2ForDZHT(dn, extension, deviceKeyPair);
		return p10;
	}

	public  String p10GeneratorStringForJit(String dn, PublicKey pubKey, PrivateKey privateKey)
			throws InvalidKeyException, NoSuchAlgorithmException,

			NoSuchProviderException, SignatureException, Base64Exception {

		// Base64编码类
		Base64Util base64 = new Base64Util(applicationName);

		// Unlike the other RSA builders, the subject is parsed with a flag and
		// X5094JitRSAEntryConverter, which governs how the DN entries are converted; the signature
		// also moves up to SHA256WITHRSA.
		X509Name subject = new X509Name(true, dn, new X5094JitRSAEntryConverter());
		PKCS10CertificationRequest p10CertReq = new PKCS10CertificationRequest(

				"SHA256WITHRSA", subject, pubKey, null, privateKey);
		byte[] p10 = p10CertReq.getEncoded();
		String p10String = base64.BJS_EncodeBase64(p10);

		return p10String;
	}

	/**
	 * 生成p10，SM2算法
	 * 
	 * @param dn
	 * @param keyPair
	 * @return
	 * @throws Exception
	 */
	public String p10GeneratorString_sm2(String dn, DeviceKeyPair keyPair) throws Exception {
		// This is the plain SM2 variant without attributes; the DN and key pair go to WrapCard
		// unchanged.
		WrapCard wc = new WrapCard();
		String p10 = wc.p10GeneratorString_SM2(dn, keyPair);
		return p10;

	}

	public String p10GeneratorString_sm2ForJit(String dn, DeviceKeyPair keyPair) throws Exception {
		// Same inputs as the two-argument SM2 method, but routed to WrapCard's Jit entry point.
		WrapCard wc = new WrapCard();
		String p10 = wc.p10GeneratorString_SM2ForJit(dn, keyPair);
		return p10;
	}
	/**
	 * 验证SM2 p10的签名和内容
	 * 
	 * @param P10
	 * @return
	 * @throws Exception
	 */
	public  boolean verifyP10_sm2(byte[] P10) throws Exception {
		// P10 must be a DER-encoded PKCS#10 request, whose top level is a sequence of request
		// info, signature algorithm and signature bit string.
		DERInputStream derInputStream = new DERInputStream(new ByteArrayInputStream(P10));
		if (derInputStream == null) {
			errorlog("in verifyP10_sm2,construct DERInputStream fail");
			return false;
		}
		// An element of a different type at any step throws ClassCastException out of the method
		// instead of returning false.
		DERConstructedSequence dercs = (DERConstructedSequence) derInputStream.readObject();
		if (dercs == null) {
			errorlog("in verifyP10_sm2,construct DERConstructedSequence fail");
			return false;
		}
		// Element 0 is the request info, the part the signature covers.
		DERConstructedSequence inDataObj = (DERConstructedSequence) dercs.getObjectAt(0);
		if (inDataObj == null) {
			errorlog("in verifyP10_sm2,get inDataObject fail");
			return false;
		}
		// Re-encoding the info must reproduce the exact bytes the signer signed, or verification
		// fails.
		byte[] inData = inDataObj.getEncoded();
		if (inData == null) {
			errorlog("in verifyP10_sm2,get inData fail");
			return false;
		}
		// Element 2 of the info is SubjectPublicKeyInfo, and element 1 of that is the public key
		// bit string.
		DERConstructedSequence pubKeyObj = (DERConstructedSequence) inDataObj.getObjectAt(2);
		if (pubKeyObj == null) {
			errorlog("in verifyP10_sm2,get pubKeyObj fail");
			return false;
		}
		DERBitString pubKeyConstruct = (DERBitString) pubKeyObj.getObjectAt(1);
		if (pubKeyConstruct == null) {
			errorlog("in verifyP10_sm2,get pubKeyConstruct fail");
			return false;
		}
		byte[] pubKeyTmp = pubKeyConstruct.getBytes();
		if (pubKeyTmp == null) {
			errorlog("in verifyP10_sm2,get pubKeyTmp fail");
			return false;
		}
		// 去掉公钥数据的首字节
		byte[] pubKey = new byte[pubKeyTmp.length - 1];
		// Example: a 65-byte bit string gives a 64-byte key. An empty one makes the array length
		// negative and throws.
		System.arraycopy(pubKeyTmp, 1, pubKey, 0, pubKeyTmp.length - 1);

		// The signature is element 2 of the outer sequence. Element 1, the algorithm identifier,
		// is never read, so the check relies on SecurityUtil alone.
		DERBitString signValueBitString = (DERBitString) dercs.getObjectAt(2);
		if (signValueBitString == null) {
			errorlog("in verifyP10_sm2,get signValueBitString fail");
			return false;
		}
		byte[] signValue = signValueBitString.getBytes();
		if (signValue == null) {
			errorlog("in verifyP10_sm2,get signValue fail");
			return false;
		}

		SecurityUtil securityUtil = SecurityUtil.getInstance();
		// SecurityUtil's verdict on inData, signValue and the trimmed key is returned as is.
		boolean ret = securityUtil.verifySignedDataByPubKey(pubKey, inData, signValue);

		return ret;
	}

	/**
	 * 解析出P10中的公钥数据
	 * 
	 * @param p10Der
	 * @return 公钥数据
	 * @throws IOException
	 */
	public byte[] getP10PublicKey(byte[] p10Der) throws IOException {
		byte[] bPubKey = null;
		// DerUtil turns the bytes into an ASN.1 object, which must be a sequence or the cast
		// fails.
		CertificationRequest certRequest = new CertificationRequest((ASN1Sequence) DerUtil.writeBytesToDERObj(p10Der));
		SubjectPublicKeyInfo subjectPublicKeyInfo = certRequest.getCertificationRequestInfo().getSubjectPublicKeyInfo();
		// Unlike verifyP10_sm2, the bit string bytes are returned whole, leading byte included.
		bPubKey = subjectPublicKeyInfo.getPublicKeyData().getBytes();
		return bPubKey;
	}

	/**
	 * 从P10中获取RSA公钥
	 * 
	 * @param p10Der
	 * @return
	 * @throws IOException
	 * @throws InvalidKeySpecException
	 * @throws NoSuchAlgorithmException
	 */
	public PublicKey getRsaPublicKeyFromP10(byte[] p10Der)
			throws IOException, InvalidKeySpecException, NoSuchAlgorithmException {
		CertificationRequest certRequest = new CertificationRequest((ASN1Sequence) DerUtil.writeBytesToDERObj(p10Der));
		SubjectPublicKeyInfo subjectPublicKeyInfo = certRequest.getCertificationRequestInfo().getSubjectPublicKeyInfo();

		KeyFactory kf = KeyFactory.getInstance("RSA");
		// The whole SubjectPublicKeyInfo, algorithm identifier included, is re-encoded because
		// X509EncodedKeySpec expects that structure. A non-RSA key makes generatePublic throw
		// InvalidKeySpecException.
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(subjectPublicKeyInfo.getEncoded());
		PublicKey publicKey = kf.generatePublic(keySpec);
		return publicKey;
	}

	public static void main(String[] args) {
		// This is a manual check: it verifies a sample request, then builds an SM2 request from
		// key files and verifies that one too.
		P10Util p10U = new P10Util("");

		try {
			Base64Util base64Util = new Base64Util("");
			String p10 = "MIHpMIGRAgEAMDExCzAJBgNVBAYTAkNOMQkwBwYDVQQKDAAxCTAHBgNVBAsMADEMMAoGA1UEAwwDc20yMFkwEwYHKoZIzj0CAQYIKoEcz1UBgi0DQgAEexes6hiTilQjcAL9hC2rFP7wE0hOIpgX4Gp95kwaAx7M3nY1rsOChNwdy+NYuZFvjGAjM8pW/xLrG5fOmphVrDAKBggqgRzPVQGDdQNHADBEAiD+Cdic4JyNYtXjMSacL6cHB6tvaeYD3ziPK8G3tkU3vAIgWysWFjiTJFeLOpuFR52CerUHz0TmVEwc5+UkiYlLP9M=";
			// The sample is Base64 text, so it is decoded first, because verifyP10_sm2 takes DER
			// bytes.
			System.out.println(p10U.verifyP10_sm2(base64Util.BJS_DecodeBase64(p10)));
			FileUtil fileUtil = new FileUtil("");
			byte[] pub = fileUtil.readFile("D:\\2018工作相关\\项目支持\\支持SM2p10\\pubAscii.txt");

			byte[] pri = fileUtil.readFile("D:\\2018工作相关\\项目支持\\支持SM2p10\\prvAscii.txt");

			DeviceKeyPair dKeyPair = new DeviceKeyPair();
			dKeyPair.setPublicKey(pub);
			// The file contents go into the DeviceKeyPair exactly as read, with no decoding.
			dKeyPair.setPrivateKey(pri);

			String dn = "c=cn,cn=testuser";
			String p10sm2 = p10U.p10GeneratorString_sm2(dn, dKeyPair);
			System.out.println(p10sm2);
			// Feeding the generated request back through verifyP10_sm2 tests that WrapCard's
			// output parses and verifies.
			System.out.println(p10U.verifyP10_sm2(base64Util.BJS_DecodeBase64(p10sm2)));
		} catch (Exception e) {
			// Any failure here, including parse and file errors, is only printed.
			e.printStackTrace();
		}
	}
}
