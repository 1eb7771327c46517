/*
 * Singleton that checks an attached PKCS#7 signature. SignatureUtil extracts the embedded original
 * and the signature value, the first signer's certificate supplies the public key, and the
 * signer's digest OID chooses between SM3withSM2 and SHA256withRSA. It uses its own
 * BouncyCastleProvider instance, passed directly to each factory and Signature call.
 */
package com.hc.service;

import com.hc.util.SignatureUtil;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.util.Collection;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.util.encoders.Base64;

/**
 * PKCS#7带原文签名验证（GM/T 0010 SM3withSM2，其他按SHA256withRSA）
 */
public class PKSC7VerifyService {

	private static final PKSC7VerifyService INSTANCE = new PKSC7VerifyService();

	private static final BouncyCastleProvider BC = new BouncyCastleProvider();

	private static final String OID_SM3 = "1.2.156.10197.1.401";

	public static PKSC7VerifyService getInstance() {
		return INSTANCE;
	}

	/**
	 * 验证带原文的PKCS#7签名：用签名者证书公钥验证原文的签名值
	 * @param p7 PKCS#7签名数据
	 * @return 验签通过返回true
	 */
	public boolean verifyAttach(byte[] p7) throws Exception {
		SignatureUtil signatureUtil = new SignatureUtil(p7);
		// With no embedded original, the result is false without any signature check.
		if (signatureUtil.getSrc() == null) {
			return false;
		}
		// 与SignatureUtil一致，取第一个签名者及其证书
		SignerInformation signer = signatureUtil.getCmsSignedData().getSignerInfos().getSigners().iterator().next();
		@SuppressWarnings("unchecked")
		Collection<X509CertificateHolder> certs = signatureUtil.getCmsSignedData().getCertificates().getMatches(signer.getSID());
		// If the bundle holds no certificate matching the signer's ID, the result is false.
		if (certs.isEmpty()) {
			return false;
		}
		PublicKey publicKey = CertificateFactory.getInstance("X.509", BC)
				.generateCertificate(new ByteArrayInputStream(certs.iterator().next().getEncoded())).getPublicKey();
		// A prefix match, so 1.2.156.10197.1.401 and any longer OID under it count as SM3; every
		// other digest OID goes to SHA256withRSA.
		String algorithm = signer.getDigestAlgOID().startsWith(OID_SM3) ? "SM3withSM2" : "SHA256withRSA";
		Signature signature = Signature.getInstance(algorithm, BC);
		signature.initVerify(publicKey);
		signature.update(signatureUtil.getSrc());
		// getSign returns Base64 text, which is decoded to raw signature bytes before verify.
		return signature.verify(Base64.decode(signatureUtil.getSign()));
	}
}
