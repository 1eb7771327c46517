/*
 * Builds and checks PKCS#7 SignedData signatures, either over raw data or over a precomputed
 * digest. Hashing and the raw sign and verify steps go to the GaiaProvider passed to the
 * constructor, and DER assembly goes to Pkcs7Generator. Signing methods accept only SM3WithSM2,
 * SHA256WithRSA or SHA1WithRSA, and embed the Base64-decoded signer certificate as the only
 * certificate. For signing outside this class, assembPlainText yields the encoded
 * contentType/signingTime/messageDigest set to sign, and assembPkcs7SignDigest rebuilds the
 * attributes from those bytes. Verifiers use the first certificate and first SignerInfo, and
 * return the certificate's encoding on success or null otherwise.
 */
package cn.org.bjca.gaia.assemb.util;

import cn.org.bjca.gaia.asn1.ASN1Encodable;
import cn.org.bjca.gaia.asn1.ASN1EncodableVector;
import cn.org.bjca.gaia.asn1.ASN1Object;
import cn.org.bjca.gaia.asn1.ASN1ObjectIdentifier;
import cn.org.bjca.gaia.asn1.ASN1Sequence;
import cn.org.bjca.gaia.asn1.ASN1Set;
import cn.org.bjca.gaia.asn1.DEROctetString;
import cn.org.bjca.gaia.asn1.DERSet;
import cn.org.bjca.gaia.asn1.cms.CMSAttributes;
import cn.org.bjca.gaia.asn1.cms.ContentInfo;
import cn.org.bjca.gaia.asn1.cms.SignedData;
import cn.org.bjca.gaia.asn1.cms.Time;
import cn.org.bjca.gaia.asn1.pkcs.Attribute;
import cn.org.bjca.gaia.asn1.pkcs.SignerInfo;
import cn.org.bjca.gaia.asn1.x509.Certificate;
import cn.org.bjca.gaia.assemb.base.GaiaProvider;
import cn.org.bjca.gaia.assemb.cert.BjcaCert;
import cn.org.bjca.gaia.assemb.constant.AlgConstant;
import cn.org.bjca.gaia.assemb.exception.PkiException;
import cn.org.bjca.gaia.assemb.generator.Pkcs7Generator;
import cn.org.bjca.gaia.assemb.param.AlgPolicy;
import cn.org.bjca.gaia.assemb.param.BjcaKey;
import cn.org.bjca.gaia.assemb.param.SM3Param;
import cn.org.bjca.gaia.assemb.structure.BjcaPkcs7Sign;
import cn.org.bjca.gaia.util.encoders.Base64;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;

/**
 * @Description: pkcs7工具类
 */
public class Pkcs7Util {
	
	//运算提供者对象
	private GaiaProvider provider = null;
	
	/**
	 * 
	 * @param provider 运算提供者对象
	 */
	public Pkcs7Util(GaiaProvider provider) {
		// Every hash, sign and verify operation in this class goes through this provider.
		this.provider = provider;
	}
	
	/**
	 * 使用默认的签名填充服务p7sign值
	 * @param algPolicy 签名算法采用的算法描述
	 * @param bjcaKey  签名私钥
	 * @param signCert 签名证书（base64）
	 * @param dataInput 原文（二进制）
	 * @param isAttach 是否添加原文
	 * @return byte[] 签名值
	 * @throws PkiException
	 */
	public byte[] pkcs7Sign(AlgPolicy algPolicy, BjcaKey bjcaKey, String signCert, byte[] dataInput, boolean isAttach)
			throws PkiException {
		//验证算法策略
		String policyType = algPolicy.getPolicyType();
		// The policy check runs before the try block, so this error reaches the caller unwrapped
		// and names the rejected policy.
		if (!policyType.equals("SM3WithSM2") && !policyType.equals("SHA256WithRSA")
				&& !policyType.equals("SHA1WithRSA")) {
			throw new PkiException("11008001",
					"pkcs7签名失败 模块不支持此种操作 " + policyType);
		}
		// 返回变量
		byte[] p7SignData = null;
		try {
			//解析签名证书
			byte[] signCertBytes = Base64.decode(signCert);
			ASN1Object signCertPkcs = ASN1Util.checkAndGetASN1Object(signCertBytes);// 验证格式正确的pkcs asn1instance
			Certificate signCertOb = Certificate.getInstance(signCertPkcs);
			// Only the signer's own certificate goes into the certificate set, with no chain.
			Certificate[] certs = new Certificate[1];
			certs[0] = signCertOb;
			// 签名摘要算法策略构造
			AlgPolicy hashPolicy = getHashPolicy(policyType, signCertBytes);
			//对原文进行摘要hash
			byte[] hash = provider.hash(hashPolicy, dataInput);
			//对摘要进行签名值计算
			byte[] signedBuf = provider.signHashedData(algPolicy, hash, bjcaKey);
			//pkcs7对象生成签名值对象
			Pkcs7Generator pkcs7Generator = new Pkcs7Generator();
			// Attached mode embeds dataInput as the encapsulated content. Detached mode passes
			// null, so a verifier must be given the data separately.
			if (isAttach) {
				p7SignData = pkcs7Generator.getEncoded(algPolicy, certs, null, signedBuf, dataInput);
			} else {
				p7SignData = pkcs7Generator.getEncoded(algPolicy, certs, null, signedBuf, null);
			}
		} catch (Exception e) {
			// Any failure in decoding, ASN.1 parsing, hashing or signing becomes a single 11008001
			// error, with the cause kept.
			throw new PkiException("11008001", "pkcs7签名失败 ", e);
		}
		return p7SignData;
	}

	/**
	 * 使用默认的服务验证p7sign，返回验证通过之后签名信息中的证书
	 * @param signValue 签名值
	 * @param inputData 原文信息
	 * @return byte[] 签名中提取的证书
	 * @throws PkiException
	 */
	public byte[] verifyPkcs7Sign(byte[] signValue, byte[] inputData) throws PkiException {
		// 返回的证书明文
		byte[] retCert = null;
		try {
			//解析签名值
			ContentInfo info = ContentInfo.getInstance(ASN1Util.checkAndGetASN1Object(signValue));
			SignedData sData = SignedData.getInstance(info.getContent());
			//获取签名证书
			Enumeration certEnum = sData.getCertificates().getObjects();
			// Only the first certificate in the set is used as the signer certificate.
			ASN1Sequence certSeq = (ASN1Sequence) certEnum.nextElement();
			Certificate signCert = Certificate.getInstance(certSeq);
			// 获得证书中的公钥值
			BjcaCert signCertOb = new BjcaCert(signCert);
			// 获取签名算法
			Enumeration signerInfoEnum = sData.getSignerInfos().getObjects();
			// Only the first SignerInfo is checked, so any further signers are ignored.
			ASN1Sequence signerInfoSeq = (ASN1Sequence) signerInfoEnum.nextElement();
			SignerInfo signerInfo = SignerInfo.getInstance(signerInfoSeq);
			ASN1ObjectIdentifier digestOid = signerInfo.getDigestAlgorithm().getAlgorithm();
			String hashAlg = AlgConstant.convertOidToAlgName(digestOid);
			// A digest OID whose name is HMac-SM3 is handled as plain SM3, so it takes the SM2 key
			// path below.
			if (hashAlg.equals("HMac-SM3")) {
				hashAlg = "SM3";
			}
			// The signature algorithm is derived from the digest name, not read from the
			// SignerInfo's signature algorithm field.
			String signAlg = AlgConstant.convertHashAlgToSignAlg(hashAlg);
			// 解析签名证书公钥和签名值
			byte[] pubKey = signCertOb.getPublicKeyData();
			byte[] sign = signerInfo.getEncryptedDigest().getOctets();
			// 解析签名原文明文
			byte[] ori = null;
			ASN1Encodable content = sData.getEncapContentInfo().getContent();
			// Detached signature with no caller data: the exception is thrown inside the try and
			// rewrapped under the same code 11008002.
			if (content == null) {
				if (inputData == null) {
					throw new PkiException("11008002",
							"pkcs7验证签名失败 缺少操作参数错误 p7detachSign need content！");
				}
				// 操作入参为原文
				ori = inputData;
			} else {
				DEROctetString contentOct = (DEROctetString) content;
				ori = contentOct.getOctets();
				// If the signature is attached and the caller also supplies data, the two must be
				// byte-equal. A mismatch returns null before any cryptographic check.
				if (inputData != null && !Arrays.equals(inputData, ori)) {
					// 验签错误，外部原文不等于签名中的原文
					return null;
				}
			}
			//验签 构造摘要算法描述和验签算法描述
			AlgPolicy hashPolicy = null;
			AlgPolicy algPolicy = new AlgPolicy(signAlg);
			BjcaKey bjcaKey = null;
			// SM3 mirrors the signing side: the public key goes into SM3Param and is used as an
			// SM2 key. Any other digest treats the key as RSA.
			if ("SM3".equals(hashAlg)) {
				SM3Param sm3Param = new SM3Param(pubKey);
				hashPolicy = new AlgPolicy(hashAlg, sm3Param);
				bjcaKey = new BjcaKey("SM2_Public", pubKey);
			} else {
				hashPolicy = new AlgPolicy(hashAlg);
				bjcaKey = new BjcaKey("RSA_Public", pubKey);
			}

			// 传入原文，验签之前做一次hash
			byte[] hash = provider.hash(hashPolicy, ori);
			// 调用provider验签方法验证
			boolean ret = provider.verifySignHashedData(algPolicy, hash, sign, bjcaKey);
			// A failed check leaves retCert null, so callers see null for both a bad signature and
			// a content mismatch.
			if (ret) {
				// 验签通过
				retCert = signCert.getEncoded();
			}
		} catch (Exception e) {
			throw new PkiException("11008002", "pkcs7验证签名失败 ", e);
		}
		return retCert;
	}
	
	/**
	 * 摘要P7签名
	 * @param algPolicy 签名算法采用的算法描述
	 * @param bjcaKey  签名私钥
	 * @param signCert 签名证书（base64）
	 * @param hashedData 摘要数据(二进制)
	 * @param isAttributeSign 是否采用签名属性模式
	 * @return byte[] 签名值
	 * @throws PkiException
	 */
	public byte[] pkcs7SignDigest(AlgPolicy algPolicy, BjcaKey bjcaKey, String signCert, byte[] hashedData,
			boolean isAttributeSign) throws PkiException {
		//验证算法策略
		String policyType = algPolicy.getPolicyType();
		if (!policyType.equals("SM3WithSM2") && !policyType.equals("SHA256WithRSA")
				&& !policyType.equals("SHA1WithRSA")) {
			throw new PkiException("11008001",
					"pkcs7签名失败 模块不支持此种操作 " + policyType);
		}
		// 返回变量
		byte[] p7SignData = null;
		try {
			//解析签名证书
			byte[] signCertBytes = Base64.decode(signCert);
			ASN1Object signCertPkcs = ASN1Util.checkAndGetASN1Object(signCertBytes);// 验证格式正确的pkcs asn1instance
			Certificate signCertOb = Certificate.getInstance(signCertPkcs);
			Certificate[] certs = new Certificate[1];
			certs[0] = signCertOb;
			byte[] signedBuf = null;
			Pkcs7Generator pkcs7Generator = new Pkcs7Generator();
			// In attribute mode, hashedData becomes the messageDigest attribute, and the signature
			// covers a digest of the DER-encoded attribute SET. Otherwise hashedData itself is
			// signed as the digest.
			if (isAttributeSign) {
				// 构造签名属性V
				// 获取数据摘要oid
				ASN1ObjectIdentifier dataOid = AlgConstant.convertAlgToPkcs7DataOid(policyType);
				// signingTime is taken from the current clock, so two calls with equal input
				// produce different signatures.
				ASN1EncodableVector attributeVector = getAttrV(dataOid, hashedData);
				DERSet derRSet = new DERSet(attributeVector);
				byte[] attributesByte = derRSet.getEncoded();
				// 签名摘要算法策略构造
				AlgPolicy hashPolicy = getHashPolicy(policyType, signCertBytes);
				//对签名属性进行摘要hash
				byte[] hash = provider.hash(hashPolicy, attributesByte);
				//对摘要进行签名值计算
				signedBuf = provider.signHashedData(algPolicy, hash, bjcaKey);
				// 生成签名属性模式的p7签名值
				p7SignData = pkcs7Generator.getAttributeEncoded(algPolicy, certs, null, signedBuf, attributeVector);
			} else {
				//对摘要进行签名值计算
				signedBuf = provider.signHashedData(algPolicy, hashedData, bjcaKey);
				//pkcs7对象生成签名值对象
				p7SignData = pkcs7Generator.getEncoded(algPolicy, certs, null, signedBuf, null);
			}
		} catch (Exception e) {
			throw new PkiException("11008001", "pkcs7签名失败 ", e);
		}
		return p7SignData;
	}

	/**
	 * 验证摘要P7签名
	 * @param signValue 签名值
	 * @param hashedData 摘要数据
	 * @return byte[] 返回签名信息中的证书
	 * @throws PkiException
	 */
	public byte[] verifyPkcs7SignDigest(byte[] signValue, byte[] hashedData) throws PkiException {
		// 返回的证书明文
		byte[] retCert = null;
		try {
			//解析签名值
			ContentInfo info = ContentInfo.getInstance(ASN1Util.checkAndGetASN1Object(signValue));
			SignedData sData = SignedData.getInstance(info.getContent());
			//获取签名证书
			Enumeration certEnum = sData.getCertificates().getObjects();
			ASN1Sequence certSeq = (ASN1Sequence) certEnum.nextElement();
			Certificate signCert = Certificate.getInstance(certSeq);
			// 获得证书中的公钥值
			BjcaCert signCertOb = new BjcaCert(signCert);
			// 获取签名算法
			Enumeration signerInfoEnum = sData.getSignerInfos().getObjects();
			ASN1Sequence signerInfoSeq = (ASN1Sequence) signerInfoEnum.nextElement();
			SignerInfo signerInfo = SignerInfo.getInstance(signerInfoSeq);
			ASN1ObjectIdentifier digestOid = signerInfo.getDigestAlgorithm().getAlgorithm();
			String hashAlg = AlgConstant.convertOidToAlgName(digestOid);
			if (hashAlg.equals("HMac-SM3")) {
				hashAlg = "SM3";
			}
			String signAlg = AlgConstant.convertHashAlgToSignAlg(hashAlg);
			// 解析签名证书公钥和签名值
			byte[] pubKey = signCertOb.getPublicKeyData();
			byte[] sign = signerInfo.getEncryptedDigest().getOctets();
			//验签 获取验签参数
			byte[] ori = null;
			AlgPolicy algPolicy = new AlgPolicy(signAlg);
			BjcaKey bjcaKey = null;
			if ("SM3".equals(hashAlg)) {
				bjcaKey = new BjcaKey("SM2_Public", pubKey);
			} else {
				bjcaKey = new BjcaKey("RSA_Public", pubKey);
			}
			// 解析签名原文签名属性
			ASN1Set attriSet = signerInfo.getAuthenticatedAttributes();
			// With attributes, the caller's digest is compared with the messageDigest attribute,
			// and the signature is checked against a hash of the attribute SET encoding. Without
			// attributes, the caller's digest is checked directly.
			if (attriSet != null) {
				// 判定摘要是否和签名属性的摘要一致
				byte[] hash = null;
				Enumeration atrrEnum = attriSet.getObjects();
				// If several messageDigest attributes appear, the last one wins. If none appears,
				// hash stays null, so a non-null hashedData never matches.
				while (atrrEnum.hasMoreElements()) {
					ASN1Sequence atrrSeq = (ASN1Sequence) atrrEnum.nextElement();
					Attribute atrrOb = Attribute.getInstance(atrrSeq);
					if (atrrOb.getAttrType().getId().equals(CMSAttributes.messageDigest.getId())) {
						ASN1Set attriValueSet = atrrOb.getAttrValues();
						Enumeration atrrValueEnum = attriValueSet.getObjects();
						DEROctetString atrrValue = (DEROctetString) atrrValueEnum.nextElement();
						hash = atrrValue.getOctets();
					}
				}
				if (!Arrays.equals(hashedData, hash)) {
					// 验签错误，外部摘要不等于签名中的摘要
					return null;
				}
				// 解析签名属性并验签
				byte[] atrri = attriSet.getEncoded();
				// 验签原文摘要信息
				AlgPolicy hashPolicy = null;
				if ("SM3".equals(hashAlg)) {
					SM3Param sm3Param = new SM3Param(pubKey);
					hashPolicy = new AlgPolicy(hashAlg, sm3Param);
				} else {
					hashPolicy = new AlgPolicy(hashAlg);
				}
				// 验签之前对签名属性做一次hash
				ori = provider.hash(hashPolicy, atrri);
			} else {
				ori = hashedData;
			}
			// 签名值为空的情况
			if (sign != null && sign.length == 0) {
			}
			// 调用provider验签方法验证
			boolean ret = provider.verifySignHashedData(algPolicy, ori, sign, bjcaKey);
			if (ret) {
				// 验签通过
				retCert = signCert.getEncoded();
			}
		} catch (Exception e) {
			throw new PkiException("11008002", "pkcs7验证签名失败 ", e);
		}
		return retCert;
	}

	/**
	 * 组装签名值为P7签名
	 * @param algPolicy 签名算法描述
	 * @param p1Sign P1签名值
	 * @param signCert 签名证书
	 * @param dataInput 原文
	 * @param isAttach 是否附加原文
	 * @return byte[] P7签名值
	 * @throws PkiException
	 */
	public byte[] assembPkcs7Sign(AlgPolicy algPolicy, byte[] p1Sign, String signCert, byte[] dataInput, boolean isAttach)
			throws PkiException {
		//验证算法策略
		String policyType = algPolicy.getPolicyType();
		if (!policyType.equals("SM3WithSM2") && !policyType.equals("SHA256WithRSA")
				&& !policyType.equals("SHA1WithRSA")) {
			throw new PkiException("11008001",
					"pkcs7签名失败 模块不支持此种操作 " + policyType);
		}
		// 返回变量
		byte[] p7SignData = null;
		try {
			//解析签名证书
			byte[] signCertBytes = Base64.decode(signCert);
			ASN1Object signCertPkcs = ASN1Util.checkAndGetASN1Object(signCertBytes);// 验证格式正确的pkcs asn1instance
			Certificate signCertOb = Certificate.getInstance(signCertPkcs);
			Certificate[] certs = new Certificate[1];
			certs[0] = signCertOb;
			//p7Sign生成签名值对象
			Pkcs7Generator pkcs7Generator = new Pkcs7Generator();
			// p1Sign is inserted as the signature value exactly as given; nothing is hashed or
			// signed here.
			if (isAttach) {
				p7SignData = pkcs7Generator.getEncoded(algPolicy, certs, null, p1Sign, dataInput);
			} else {
				p7SignData = pkcs7Generator.getEncoded(algPolicy, certs, null, p1Sign, null);
			}
		} catch (Exception e) {
			throw new PkiException("11008001", "pkcs7签名失败 ", e);
		}
		return p7SignData;
	}

	/**
	 * 组装P7摘要签名值
	 * @param algPolicy 签名算法描述
	 * @param signCert 签名证书
	 * @param p1Sign P1签名值
	 * @param assembPlainText 组装P1时的PlainText信息
	 * @param isAttributeSign 是否包含签名属性
	 * @return byte[] P7签名值
	 * @throws PkiException
	 */
	public byte[] assembPkcs7SignDigest(AlgPolicy algPolicy, String signCert, byte[] p1Sign, byte[] assembPlainText,
			boolean isAttributeSign) throws PkiException {
		//验证算法策略
		String policyType = algPolicy.getPolicyType();
		if (!policyType.equals("SM3WithSM2") && !policyType.equals("SHA256WithRSA")
				&& !policyType.equals("SHA1WithRSA")) {
			throw new PkiException("11008001",
					"pkcs7签名失败 模块不支持此种操作 " + policyType);
		}
		// 返回变量
		byte[] p7SignData = null;
		try {
			//解析签名证书
			byte[] signCertBytes = Base64.decode(signCert);
			ASN1Object signCertPkcs = ASN1Util.checkAndGetASN1Object(signCertBytes);// 验证格式正确的pkcs asn1instance
			Certificate signCertOb = Certificate.getInstance(signCertPkcs);
			Certificate[] certs = new Certificate[1];
			certs[0] = signCertOb;
			//p7Sign生成签名值对象
			Pkcs7Generator pkcs7Generator = new Pkcs7Generator();
			if (isAttributeSign) {
				// Attributes are rebuilt from the exact bytes the external signer signed, so
				// signingTime and messageDigest match that signature.
				ASN1EncodableVector attributeVector = getAttrVFromAssembPlainText(assembPlainText);
				p7SignData = pkcs7Generator.getAttributeEncoded(algPolicy, certs, null, p1Sign, attributeVector);
			} else {
				p7SignData = pkcs7Generator.getEncoded(algPolicy, certs, null, p1Sign, null);
			}
		} catch (Exception e) {
			throw new PkiException("11008001", "pkcs7签名失败 ", e);
		}
		return p7SignData;
	}

	/**
	 * 解析P7签名值为P7结构体
	 * @param signValue 签名值
	 * @return BjcaPkcs7Sign 解析后的P7结构
	 * @throws PkiException
	 */
	public BjcaPkcs7Sign parseP7Structure(byte[] signValue) throws PkiException {
		// All parsing and validation happen in the BjcaPkcs7Sign constructor.
		BjcaPkcs7Sign bjcaPkcs7Sign = new BjcaPkcs7Sign(signValue);
		return bjcaPkcs7Sign;
	}

	/**
	 * 构造签名摘要算法策略，SM3时附带证书公钥参数
	 * @param policyType 签名算法
	 * @param signCertBytes 签名证书
	 * @return AlgPolicy 摘要算法策略
	 * @throws Exception
	 */
	private AlgPolicy getHashPolicy(String policyType, byte[] signCertBytes) throws Exception {
		// The digest name comes from the signing policy. Only SM3 needs the certificate, which is
		// parsed again to feed its public key into SM3Param.
		AlgPolicy hashPolicy = null;
		String hashAlg = AlgConstant.convertSignAlgToHashAlg(policyType);
		if ("SM3".equals(hashAlg)) {
			BjcaCert signCertOb = new BjcaCert(signCertBytes);
			byte[] pubkey = signCertOb.getPublicKeyData();
			SM3Param sm3Param = new SM3Param(pubkey);
			hashPolicy = new AlgPolicy(hashAlg, sm3Param);
		} else {
			hashPolicy = new AlgPolicy(hashAlg);
		}
		return hashPolicy;
	}

	/**
	 * 组装P1的原文信息，原文明文由ASN1编码组装，返回DerSet的Encode
	 * @param algPolicy 算法描述
	 * @param hashedData 摘要数据
	 * @return byte[] 编码后的签名属性
	 * @throws PkiException
	 */
	public byte[] assembPlainText(AlgPolicy algPolicy, byte[] hashedData) throws PkiException {
		// There is no policy whitelist here, so the accepted policies are whatever
		// convertAlgToPkcs7DataOid supports.
		String policyType = algPolicy.getPolicyType();
		// 构造签名属性V
		// 获取数据摘要oid
		ASN1ObjectIdentifier dataOid = AlgConstant.convertAlgToPkcs7DataOid(policyType);
		ASN1EncodableVector attributeVector = getAttrV(dataOid, hashedData);
		DERSet derRSet = new DERSet(attributeVector);
		// The empty initial value is always either overwritten by the encoding or abandoned when
		// the exception is thrown.
		byte[] attributesByte = new byte[0];
		try {
			attributesByte = derRSet.getEncoded();
		} catch (IOException e) {
			throw new PkiException("11008007",
					"构造p7属性签名原文失败 ", e);
		}
		return attributesByte;
	}

	/**
	 * 从组装P1的原文信息中，构造出派生的签名属性对象
	 * @param assembPlainText 组装P1的原文信息
	 * @return ASN1EncodableVector 签名属性
	 * @throws PkiException
	 */
	private ASN1EncodableVector getAttrVFromAssembPlainText(byte[] assembPlainText) throws PkiException {
		// The input is expected to be the DER SET returned by assembPlainText.
		ASN1Object asn1Object = ASN1Util.checkAndGetASN1Object(assembPlainText);// 验证格式正确的pkcs
		// asn1instance
		ASN1Set derRSet = new DERSet(asn1Object.toASN1Primitive());
		ASN1Set attributeSet = (ASN1Set) derRSet.getObjectAt(0);
		ASN1EncodableVector vector = new ASN1EncodableVector();
		// The first three attributes are copied in their encoded order, which DER set encoding may
		// sort differently from the order in getAttrV.
		vector.add(attributeSet.getObjectAt(0));
		vector.add(attributeSet.getObjectAt(1));
		vector.add(attributeSet.getObjectAt(2));
		return vector;
	}

	/**
	 * 	构造P7原文签名属性
	 * @param dataOid 数据类型标识
	 * @param hashedData 数据摘要
	 * @return ASN1EncodableVector 签名属性
	 */
	private ASN1EncodableVector getAttrV(ASN1ObjectIdentifier dataOid, byte[] hashedData) {
		// The three attributes are contentType (the given data OID), signingTime (now) and
		// messageDigest (hashedData wrapped in an octet string).
		ASN1EncodableVector attributeVector = new ASN1EncodableVector();
		Attribute[] attributes = new Attribute[3];
		attributes[0] = new Attribute(CMSAttributes.contentType, new DERSet(dataOid));
		attributes[1] = new Attribute(CMSAttributes.signingTime, new DERSet(new Time(new Date())));
		attributes[2] = new Attribute(CMSAttributes.messageDigest, new DERSet(new DEROctetString(hashedData)));
		attributeVector.add(attributes[0]);
		attributeVector.add(attributes[1]);
		attributeVector.add(attributes[2]);
		return attributeVector;
	}

}
