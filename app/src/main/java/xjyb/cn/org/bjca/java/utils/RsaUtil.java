/*
 * RSA encryption, decryption, signing and verification for callers that hold X.509 certificates,
 * JCE keys or a token handle. Encryption and most verification use the JCE: a public key is read
 * from a certificate and a Signature or Cipher does the work. Decryption and signing branch on an
 * integer mode: 4 or 6 use WrapCard or an in-process key, 5 uses the P11Interface token with a
 * container name and a numeric key type. Verifiers take SHA1 or SHA256 from HashUtil.getHashAlg
 * and may retry once with the other digest. Most methods log failures through errorlog and
 * debuglog and return null or false instead of throwing.
 */
package xjyb.cn.org.bjca.java.utils;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.Cipher;

import xjyb.cn.org.bjca.exception.Base64Exception;
import xjyb.cn.org.bjca.exception.GetCertInfoException;
import xjyb.cn.org.bjca.exception.HashException;
import xjyb.cn.org.bjca.exception.RsaDecryptException;
import xjyb.cn.org.bjca.exception.RsaEncryptException;
import xjyb.cn.org.bjca.exception.RsaSignException;
import xjyb.cn.org.bjca.exception.RsaVerifySignException;
import xjyb.cn.org.bjca.exception.VerifySignDataException;
import xjyb.cn.org.bjca.framework.SuperUtil;
import xjyb.cn.org.bjca.utils.Base64Util;
import xjyb.cn.org.bjca.utils.HashUtil;
import xjyb.com.sansec.device.local.WrapCard;
import xjyb.org.bjca.asn1.ASN1InputStream;
import xjyb.org.bjca.asn1.ASN1Sequence;
import xjyb.org.bjca.asn1.x509.RSAPublicKeyStructure;
import xjyb.org.bjca.asn1.x509.X509CertificateStructure;
import xjyb.org.bjca.crypto.CryptoException;
import xjyb.org.bjca.crypto.DataLengthException;
import xjyb.org.bjca.crypto.digests.SHA1Digest;
import xjyb.org.bjca.crypto.digests.SHA256Digest;
import xjyb.org.bjca.crypto.params.RSAKeyParameters;
import xjyb.org.bjca.crypto.params.RSAPrivateCrtKeyParameters;
import xjyb.org.bjca.crypto.signers.BJCASigner;
import xjyb.org.bjca.jce.exception.P11ConnectException;
import xjyb.org.bjca.jce.interfaces.P11Interface;
import xjyb.org.bjca.sm2soft.SM2Algorithm;
import xjyb.org.bjca.util.ByteArrayUtil;

/**
 * Keeps no state of its own; applicationName, inherited from SuperUtil, goes to every helper and
 * to HashUtil.getHashAlg, so the hash algorithm follows the name given at construction.
 */
public class RsaUtil extends SuperUtil {

	public RsaUtil(String appName) {
		super(appName);
	}

	/**
	 * Parses cert with CertificateFactory, takes its public key and encrypts in a single doFinal
	 * with PKCS#1 v1.5 padding, so the input must fit one RSA block. A malformed certificate, an
	 * oversize input or any other exception is logged and gives null.
	 */
	public byte[] BJK_RsaEncrypt(byte[] toBeEncryptedBlob, byte[] cert)
			throws GetCertInfoException, RsaEncryptException, Base64Exception {

		// get the public key from certificate
		try {
			CertificateFactory oCf = CertificateFactory.getInstance("X.509");
			InputStream ois = new ByteArrayInputStream(cert);
			X509Certificate oCert = (X509Certificate) oCf.generateCertificate(ois);
			PublicKey publickey = oCert.getPublicKey();

			// With a 2048-bit key the ciphertext is 256 bytes and the largest accepted input is
			// 256 - 11 = 245 bytes.
			Cipher cpher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cpher.init(Cipher.ENCRYPT_MODE, publickey);
			// RSA pubkey encrypt
			// 数据长度应小于rsa公钥的模A/8(A为密钥长度)-11
			byte[] enData = cpher.doFinal(toBeEncryptedBlob);

			return enData;
		} catch (Exception e) {
			errorlog("Exception in asymmetric encryption of RSA", e);
			debuglog("Exception in asymmetric encryption of RSA");
			return null;
		}
	}

	/**
	 * Same certificate path as BJK_RsaEncrypt, but with OAEP padding (SHA-1, MGF1), and the
	 * ciphertext is returned Base64-encoded; BJK_RsaDecrypt_OAEP expects this Base64 form.
	 */
	public String BJK_RsaEncrypt_OAEP(byte[] toBeEncryptedBlob, byte[] cert)
			throws GetCertInfoException, RsaEncryptException, Base64Exception {
		Base64Util base64Util = new Base64Util(applicationName);

		// get the public key from certificate
		try {
			CertificateFactory oCf = CertificateFactory.getInstance("X.509");
			InputStream ois = new ByteArrayInputStream(cert);
			X509Certificate oCert = (X509Certificate) oCf.generateCertificate(ois);
			PublicKey publickey = oCert.getPublicKey();

			// RSA pubkey encrypt
			Cipher cpher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
			// OAEP with SHA-1 costs 2 * 20 + 2 = 42 bytes of padding, so a 2048-bit key takes at
			// most 256 - 42 = 214 input bytes.
			cpher.init(Cipher.ENCRYPT_MODE, publickey);
			byte[] enData = cpher.doFinal(toBeEncryptedBlob);
			return base64Util.BJS_EncodeBase64(enData);
		} catch (Exception e) {
			errorlog("Exception in asymmetric encryption of RSA", e);
			debuglog("Exception in asymmetric encryption of RSA");
			return null;
		}
	}

	/**
	 * Raw ciphertext in, raw plaintext out. Mode 4 or 6 hands the PrivateKey and data to
	 * WrapCard.rsaExternalDecrypt, mode 5 sends them to the token's priKeyDecryptByRsa, and any
	 * other mode returns null.
	 */
	public byte[] BJK_RsaDecrypt(byte[] encryptedBlob, int m_Iinitmodel, String m_keyType, String m_container,
			byte[] m_encryptPfx, PrivateKey privateKey, P11Interface p11Impl) throws Base64Exception, RsaDecryptException {

		debuglog("start RSA decrypt ...");
		try {
			byte[] randByte = null;

			if (m_Iinitmodel == 4 || m_Iinitmodel == 6) {
				WrapCard wrapCard = new WrapCard();
				randByte = wrapCard.rsaExternalDecrypt(privateKey, encryptedBlob);
			} else if (m_Iinitmodel == 5) {
				try {
					// m_keyType must be a decimal integer string; a NumberFormatException is not
					// caught by the inner catch, reaches the outer one and gives null.
					randByte = p11Impl.priKeyDecryptByRsa(m_container, Integer.parseInt(m_keyType), encryptedBlob);
				} catch (P11ConnectException e) {
					// A token connection failure is only logged: randByte stays null and the
					// method returns null through its normal path.
					System.out.println("Exception in p11 connection !");
					errorlog("Exception in p11 connection !", e);
					debuglog("Exception in p11 connection !");
				}
			}

			debuglog("RSA decrypt end...");
			debuglog("decrypt result length == " + (randByte == null ? 0 : randByte.length));
			return randByte;
		} catch (Exception e) {
			errorlog("Exception in asymmetric decryption of RSA", e);
			debuglog("Exception in asymmetric decryption of RSA");
			return null;
		}
	}

	/**
	 * Inverse of BJK_RsaEncrypt_OAEP: Base64-decodes the input, then mode 4 or 6 decrypts
	 * in-process with a JCE OAEP Cipher (not WrapCard as in BJK_RsaDecrypt), while mode 5 passes
	 * the bytes to the token. The plaintext becomes a String in the platform default charset, so
	 * only text that charset can encode round-trips intact.
	 */
	public String BJK_RsaDecrypt_OAEP(String encryptedBlob, int m_Iinitmodel, String m_keyType, String m_container,
			byte[] m_encryptPfx, PrivateKey privateKey, P11Interface p11Impl) throws Base64Exception, RsaDecryptException {
		Base64Util base64Util = new Base64Util(applicationName);

		debuglog("start RSA decrypt ...");
		try {

			byte[] indataByte = base64Util.BJS_DecodeBase64(encryptedBlob);

			String randString = null;

			if (m_Iinitmodel == 4 || m_Iinitmodel == 6) {
				Cipher cpher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
				cpher.init(Cipher.DECRYPT_MODE, privateKey);
				byte[] rand = cpher.doFinal(indataByte);
				randString = new String(rand);
			} else if (m_Iinitmodel == 5) {
				try {
					byte[] rand = p11Impl.priKeyDecryptByRsa(m_container, Integer.parseInt(m_keyType), indataByte);
					randString = new String(rand);
				} catch (P11ConnectException e) {
					System.out.println("Exception in p11 connection !");
					errorlog("Exception in p11 connection !", e);
					debuglog("Exception in p11 connection !");
				}
			}

			debuglog("RSA decrypt end...");
			// The logged length counts characters, which can differ from the decrypted byte count
			// for multibyte text.
			debuglog("decrypt result length == " + (randString == null ? 0 : randString.length()));
			return randString;
		} catch (Exception e) {
			errorlog("Exception in asymmetric decryption of RSA", e);
			debuglog("Exception in asymmetric decryption of RSA");
			return null;
		}
	}

	/**
	 * Verifies a signature over the raw data: Signature hashes toBeSignedBlob itself with the
	 * configured digest. If that returns false or throws, the finally block verifies once more
	 * with the other of SHA1withRSA and SHA256withRSA, so a signature made with either digest
	 * passes.
	 */
	public boolean BJK_RsaVerifyNoHash(byte[] toBeSignedBlob, byte[] beSignedBlob, byte[] cert, long signMethod)
			throws GetCertInfoException {

		X509Certificate oCert = null;
		// Starts true so that the finally block retries only when the try path produced false or
		// failed.
		boolean verifyRet = true;

		Signature oSign = null;
		String hashTypeString = "";

		try {
			CertificateFactory oCf = CertificateFactory.getInstance("X.509");
			InputStream ois = new ByteArrayInputStream(cert);
			oCert = (X509Certificate) oCf.generateCertificate(ois);

			hashTypeString = HashUtil.getHashAlg(applicationName);
			if ("SHA1".equals(hashTypeString)) {
				oSign = Signature.getInstance("SHA1withRSA");
			} else if ("SHA256".equals(hashTypeString)) {
				oSign = Signature.getInstance("SHA256withRSA");
			}

			// If getHashAlg returned neither SHA1 nor SHA256, oSign is still null here and the
			// exception goes to the catch below, which sets verifyRet to false.
			oSign.initVerify(oCert);
			oSign.update(toBeSignedBlob);
			verifyRet = oSign.verify(beSignedBlob);

			ois.close();
		} catch (Exception e) {
			verifyRet = false;
			debuglog("Exception in verifying signature,RsaVerifyNoHash");
			errorlog("Exception in verifying signature,RsaVerifyNoHash", e);
		} finally {
			try {
				if (!verifyRet) // 验证不成功，尝试其他哈希
				{
					// Example: configured SHA256 and a SHA1withRSA signature; the first verify
					// returns false, this block builds SHA1withRSA and the second verify returns
					// true. With any other configured value no Signature is built, the retry
					// throws into the inner catch and false is kept.
					oSign = null;
					if ("SHA1".equals(hashTypeString)) {
						oSign = Signature.getInstance("SHA256withRSA");
					} else if ("SHA256".equals(hashTypeString)) {
						oSign = Signature.getInstance("SHA1withRSA");
					}
					oSign.initVerify(oCert);
					oSign.update(toBeSignedBlob);
					verifyRet = oSign.verify(beSignedBlob);
				}
			} catch (Exception e) {
				errorlog("Exception in verifying signature,RsaVerifyNoHash", e);
			}
		}

		return verifyRet;
	}

	/**
	 * Same verify-then-retry rule as the certificate overload, but against a PublicKey and without
	 * a finally block, so an exception in the first attempt skips the retry and returns false. A
	 * null or empty configured algorithm starts with SHA1.
	 */
	public boolean BJK_RsaVerifyNoHash(byte[] toBeSignedBlob, byte[] beSignedBlob, PublicKey publicKey)
			throws GetCertInfoException {

		boolean verifyRet = true;

		try {
			Signature oSign = null;
			String hashType = HashUtil.getHashAlg(applicationName);

			if (null == hashType || hashType.equals("")) {
				hashType = "SHA1";
			}

			if ("SHA1".equals(hashType)) {
				oSign = Signature.getInstance("SHA1withRSA");
			} else if ("SHA256".equals(hashType)) {
				oSign = Signature.getInstance("SHA256withRSA");
			}
			oSign.initVerify(publicKey);
			oSign.update(toBeSignedBlob);
			verifyRet = oSign.verify(beSignedBlob);

			if (!verifyRet) // 验证不通过，尝试其它哈希算法
			{
				if ("SHA1".equals(hashType)) {
					oSign = Signature.getInstance("SHA256withRSA");
				} else if ("SHA256".equals(hashType)) {
					oSign = Signature.getInstance("SHA1withRSA");
				}
				oSign.initVerify(publicKey);
				oSign.update(toBeSignedBlob);
				verifyRet = oSign.verify(beSignedBlob);
			}

		} catch (Exception e) {
			verifyRet = false;
			debuglog("Exception in verifying signature,RsaVerifyNoHash");
			errorlog("Exception in verifying signature,RsaVerifyNoHash", e);
		}
		return verifyRet;
	}

	/*
	 * 签名的输入数据是已经HASH后的散列值。
	 */
	public byte[] signHashedData(byte[] hashedContent, int m_Iinitmodel, String m_keyType, String m_container,
			RSAPrivateCrtKeyParameters privateCrtKey, P11Interface p11Impl, byte[] privateKeyByte) {
		// Signs the given bytes without hashing them again. Mode 4 or 6 uses WrapCard.externalSign
		// with the CRT key parameters and the encoded key bytes, mode 5 the token's signByRsa; any
		// other mode, or a token connection failure, returns null.
		byte[] signedData = null;

		try {
			if (m_Iinitmodel == 4 || m_Iinitmodel == 6) { // 硬件模式下由WrapCard提供外部签名功能
				WrapCard wrapCard = new WrapCard(m_Iinitmodel);
				signedData = wrapCard.externalSign(privateCrtKey, hashedContent, privateKeyByte);
			} else if (m_Iinitmodel == 5) { // TOKEN模式下由P11接口提供签名功能
				try {
					signedData = p11Impl.signByRsa(hashedContent, m_container, Integer.parseInt(m_keyType));
				} catch (P11ConnectException e) {
					System.out.println("Exception in p11 connection !");
					errorlog("Exception in p11 connection !", e);
					debuglog("Exception in p11 connection !");
				}
			}
		} catch (Exception e) {
			debuglog("Exception in signature,signHashData", e);
			errorlog("Exception in signature,signHashData", e);
			return null;
		}

		return signedData;
	}

	/*
	 * 验证签名的输入数据是已经HASH后的散列值。
	 */
	public boolean verifySignHashedData(byte[] toBeSignedHashedData, byte[] beSignedBlob,
			X509CertificateStructure strcCert) throws VerifySignDataException {
		// Unlike the JCE verifiers, rebuilds the RSA key by hand: the subjectPublicKeyInfo bit
		// string is parsed as an ASN.1 SEQUENCE holding modulus and public exponent. Any
		// exception, including an unsupported hash length, is rethrown as VerifySignDataException,
		// while a clean mismatch returns false.
		try {
			byte[] pubKey = strcCert.getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
			ByteArrayInputStream bin = new ByteArrayInputStream(pubKey);
			ASN1InputStream aIn = new ASN1InputStream(bin);
			ASN1Sequence seq = (ASN1Sequence) aIn.readObject();
			RSAPublicKeyStructure rSAPublicKeyStructure = new RSAPublicKeyStructure(seq);

			BigInteger modulus = rSAPublicKeyStructure.getModulus();
			BigInteger exponents = rSAPublicKeyStructure.getPublicExponent();
			// false marks these parameters as a public key, matching init(false, ...) below, which
			// puts the signer in verify mode.
			RSAKeyParameters RSApubKey = new RSAKeyParameters(false, modulus, exponents);
			BJCASigner bjcaSigner = null;

			// 根据输入数据判定为哪种Hash算法
			if (toBeSignedHashedData != null && toBeSignedHashedData.length == 20) {
				// The digest is chosen from the length alone: 20 bytes is a SHA-1 output and 32
				// bytes a SHA-256 output. Any other length, or null input, leaves bjcaSigner null,
				// so init throws and the catch turns it into VerifySignDataException.
				bjcaSigner = new BJCASigner(new SHA1Digest());
			} else if (toBeSignedHashedData != null && toBeSignedHashedData.length == 32) {
				bjcaSigner = new BJCASigner(new SHA256Digest());
			}
			bjcaSigner.init(false, RSApubKey);
			bjcaSigner.update(toBeSignedHashedData, 0, toBeSignedHashedData.length);
			boolean isSuccess = bjcaSigner.verifySignature(beSignedBlob);

			return isSuccess;
		} catch (Exception e) {
			debuglog("Exception in verify signature, verifySignHashedData", e);
			errorlog("Exception in verify signature, verifySignHashedData", e);
			throw new VerifySignDataException("Exception in verify signature, verifySignHashedData");
		}
	}

	/**
	 * Signs a whole file and returns the signature in Base64. Mode 4 or 6 streams the file through
	 * a JCE Signature with the configured digest, so memory use stays at one buffer whatever the
	 * file size; mode 5 hashes the file with HashUtil.BJS_HashFile and gives only the digest to
	 * the token. Any exception returns null.
	 */
	public String BJK_RsaSign_File(String sFilePath, long signMethod, int m_Iinitmodel, byte[] m_signPfx,
			String m_keyType, String m_container, PrivateKey privateKey, P11Interface p11Impl) throws HashException,
			RsaSignException, Base64Exception {
		Base64Util base64Util = new Base64Util(applicationName);
		HashUtil hashUtil = new HashUtil(applicationName);
		String sdata = null;
		byte[] signResult = null;
		try {
			if (m_Iinitmodel == 4 || m_Iinitmodel == 6) {
				Signature oSign = null;
				String hashTypeString = HashUtil.getHashAlg(applicationName);
				if ("SHA1".equals(hashTypeString)) {
					oSign = Signature.getInstance("SHA1withRSA");
				} else if ("SHA256".equals(hashTypeString)) {
					oSign = Signature.getInstance("SHA256withRSA");
				}
				oSign.initSign(privateKey);

				InputStream in = new FileInputStream(sFilePath);
				// 131072 = 128 * 1024. read can return fewer bytes than the buffer holds, so only
				// len bytes go to update.
				int blockSize = 131072; // 128K
				byte[] inBytes = new byte[blockSize];
				while (true) {
					int len = in.read(inBytes);
					if (len == -1) {
						break;
					}
					oSign.update(inBytes, 0, len);
				}
				signResult = oSign.sign();
				in.close();

			} else if (m_Iinitmodel == 5) {
				byte[] hashValue = hashUtil.BJS_HashFile(0L, sFilePath);
				try {
					signResult = p11Impl.signByRsa(hashValue, m_container, Integer.parseInt(m_keyType));
				} catch (P11ConnectException e) {
					System.out.println("Exception in p11 connection !");
					errorlog("Exception in p11 connection !", e);
					debuglog("Exception in p11 connection !");
				}
			}

			// If neither mode branch ran, or the token connection failed, signResult is still null
			// here and the result depends on how BJS_EncodeBase64 handles null.
			sdata = base64Util.BJS_EncodeBase64(signResult);

		} catch (Exception e) {
			errorlog("Exception in BJK_RsaSign_File!", e);
			debuglog("Exception in BJK_RsaSign_File!");
			return null;
		}
		return sdata;
	}

	/**
	 * Verifies a Base64 signature over a file against a Base64-encoded certificate, streaming the
	 * file in 128 KiB blocks. On a false result the file is read a second time and checked with
	 * the other of SHA1withRSA and SHA256withRSA. Any exception gives false.
	 */
	public boolean BJK_RsaVerify_File(String sFilePath, String beSignedBlob, String cert, long signMethod)
			throws Base64Exception, HashException, GetCertInfoException {
		try {
			Base64Util base64Util = new Base64Util(applicationName);
			new FileUtil(applicationName);

			byte[] bedecodeBlob = base64Util.BJS_DecodeBase64(beSignedBlob);
			byte[] bcert = base64Util.BJS_DecodeBase64(cert);

			CertificateFactory oCf = CertificateFactory.getInstance("X.509");
			InputStream ois = new ByteArrayInputStream(bcert);
			X509Certificate oCert = (X509Certificate) oCf.generateCertificate(ois);
			Signature oSign = null;
			String hashTypeString = HashUtil.getHashAlg(applicationName);
			if ("SHA1".equals(hashTypeString)) {
				oSign = Signature.getInstance("SHA1withRSA");
			} else if ("SHA256".equals(hashTypeString)) {
				oSign = Signature.getInstance("SHA256withRSA");
			}
			oSign.initVerify(oCert);

			InputStream in = new FileInputStream(sFilePath);
			int blockSize = 131072; // 128K
			byte[] inBytes = new byte[blockSize];
			while (true) {
				int len = in.read(inBytes);
				if (len == -1) {
					break;
				}
				oSign.update(inBytes, 0, len);
			}

			boolean isSuccess = oSign.verify(bedecodeBlob);
			in.close();
			ois.close();

			if (!isSuccess) // 验证不成功
			{
				Signature oSignAg = null;
				if ("SHA1".equals(hashTypeString)) {
					oSignAg = Signature.getInstance("SHA256withRSA");
				} else if ("SHA256".equals(hashTypeString)) {
					oSignAg = Signature.getInstance("SHA1withRSA");
				}
				oSignAg.initVerify(oCert);

				// A new stream is opened because the first was read to its end and closed; a new
				// Signature is built because a JCE Signature's algorithm is fixed when getInstance
				// creates it.
				InputStream inAg = new FileInputStream(sFilePath);
				inBytes = new byte[blockSize];
				while (true) {
					int len = inAg.read(inBytes);
					if (len == -1) {
						break;
					}
					oSignAg.update(inBytes, 0, len);
				}
				inAg.close();

				isSuccess = oSignAg.verify(bedecodeBlob);
			}

			return isSuccess;
		} catch (Exception e) {
			errorlog("Exception in BJK_RsaSign_File!", e);
			debuglog("Exception in BJK_RsaSign_File!");
			return false;
		}
	}

	/**
	 * Stream version of the file signer with the same mode split. In mode 4 or 6 this method reads
	 * the stream to its end and closes it after signing; in mode 5 what happens to the stream
	 * depends on BJS_HashFile.
	 */
	public String BJK_RsaSign_File(InputStream inputStream, long signMethod, int m_Iinitmodel, byte[] m_signPfx,
			String m_keyType, String m_container, PrivateKey privateKey, P11Interface p11Impl) throws HashException,
			RsaSignException, Base64Exception {
		Base64Util base64Util = new Base64Util(applicationName);
		HashUtil hashUtil = new HashUtil(applicationName);
		String sdata = null;
		byte[] signResult = null;
		try {
			if (m_Iinitmodel == 4 || m_Iinitmodel == 6) {
				Signature oSign = null;
				String hashTypeString = HashUtil.getHashAlg(applicationName);
				if ("SHA1".equals(hashTypeString)) {
					oSign = Signature.getInstance("SHA1withRSA");
				} else if ("SHA256".equals(hashTypeString)) {
					oSign = Signature.getInstance("SHA256withRSA");
				}
				oSign.initSign(privateKey);

				int blockSize = 131072; // 128K
				byte[] inBytes = new byte[blockSize];
				while (true) {
					// Reads until end of stream, so the stream must be positioned at the start of
					// the data and cannot be reused afterwards.
					int len = inputStream.read(inBytes);
					if (len == -1) {
						break;
					}
					oSign.update(inBytes, 0, len);
				}
				signResult = oSign.sign();
				inputStream.close();

			} else if (m_Iinitmodel == 5) {
				byte[] hashValue = hashUtil.BJS_HashFile(0L, inputStream);
				try {
					signResult = p11Impl.signByRsa(hashValue, m_container, Integer.parseInt(m_keyType));
				} catch (P11ConnectException e) {
					System.out.println("Exception in p11 connection !");
					errorlog("Exception in p11 connection !", e);
					debuglog("Exception in p11 connection !");
				}
			}

			sdata = base64Util.BJS_EncodeBase64(signResult);

		} catch (Exception e) {
			errorlog("Exception in BJK_RsaSign_File!", e);
			debuglog("Exception in BJK_RsaSign_File!");
			return null;
		}
		return sdata;
	}

	/**
	 * Stream version of the file verifier. It makes one attempt with the configured digest and has
	 * no retry with the other one, as the path version has. The stream is closed only when verify
	 * returns without throwing.
	 */
	public boolean BJK_RsaVerify_File(InputStream inputStream, String beSignedBlob, String cert, long signMethod)
			throws Base64Exception, HashException, GetCertInfoException, RsaVerifySignException {
		try {
			Base64Util base64Util = new Base64Util(applicationName);
			new FileUtil(applicationName);

			byte[] bedecodeBlob = base64Util.BJS_DecodeBase64(beSignedBlob);
			byte[] bcert = base64Util.BJS_DecodeBase64(cert);

			CertificateFactory oCf = CertificateFactory.getInstance("X.509");
			InputStream ois = new ByteArrayInputStream(bcert);
			X509Certificate oCert = (X509Certificate) oCf.generateCertificate(ois);
			Signature oSign = null;
			String hashTypeString = HashUtil.getHashAlg(applicationName);
			if ("SHA1".equals(hashTypeString)) {
				oSign = Signature.getInstance("SHA1withRSA");
			} else if ("SHA256".equals(hashTypeString)) {
				oSign = Signature.getInstance("SHA256withRSA");
			}
			oSign.initVerify(oCert);

			int blockSize = 131072; // 128K
			byte[] inBytes = new byte[blockSize];
			while (true) {
				int len = inputStream.read(inBytes);
				if (len == -1) {
					break;
				}
				oSign.update(inBytes, 0, len);
			}

			boolean isSuccess = oSign.verify(bedecodeBlob);
			inputStream.close();
			ois.close();

			return isSuccess;
		} catch (Exception e) {
			errorlog("Exception in BJK_RsaSign_File!", e);
			debuglog("Exception in BJK_RsaSign_File!");
			return false;
		}
	}

	/*
	 * java实现RSA签名操作
	 */
	byte[] signData_rsa_java(byte[] hashedContent, RSAPrivateCrtKeyParameters privateCrtKey)
			throws DataLengthException, CryptoException {
		// Signs in-process with a BJCASigner built by the no-argument constructor, so unlike
		// verifySignHashedData no digest is chosen from the input length. init(true, ...) selects
		// signing with the CRT private key, and DataLengthException and CryptoException reach the
		// caller unchanged.
		byte[] signedData = null;
		BJCASigner bjcaSigner = new BJCASigner();
		bjcaSigner.init(true, privateCrtKey);
		bjcaSigner.update(hashedContent, 0, hashedContent.length);
		signedData = bjcaSigner.generateSignature();

		return signedData;
	}

	/*
	 * 通过SM2Algorithm外部签名接口实现RSA签名
	 */
	byte[] signData_rsa_openssl(byte[] hashedContent, byte[] privateKeyByte) {
		// Hands the hash to SM2Algorithm.externalSign with selector 1 for a 20-byte input and 2
		// for a 32-byte input, the same length test as verifySignHashedData.
		byte[] signedData = null;
		SM2Algorithm soft = SM2Algorithm.getInstance();
		byte[] buffer = null;
		// 根据输入数据判定为哪种Hash算法
		if (hashedContent != null && hashedContent.length == 20) {
			buffer = soft.externalSign(1, hashedContent, privateKeyByte);
		} else if (hashedContent != null && hashedContent.length == 32) {
			buffer = soft.externalSign(2, hashedContent, privateKeyByte);
		}

		// 前4字节为返回码，其后为签名值
		int rv = ByteArrayUtil.getFirstIntFromByteArray(buffer, 0);
		// A nonzero code is logged in hex and null returned. Example: a 260-byte buffer whose
		// first four bytes read as 0 yields a 256-byte signature copied from offset 4.
		if (rv != 0) {
			errorlog("external sign failed, rv[0x" + Integer.toHexString(rv) + "]");
			debuglog("external sign failed, rv[0x" + Integer.toHexString(rv) + "]");
			return null;
		}
		signedData = new byte[buffer.length - 4];
		System.arraycopy(buffer, 4, signedData, 0, buffer.length - 4);

		return signedData;
	}
}
