/*
 * Builds and opens CMS-style enveloped data, and wraps or unwraps private keys, passing every key
 * generation, encryption and decryption to the provider given to the constructor. encodeEnvelop
 * generates a fresh symmetric key and encrypts the data with it. It then encrypts that key with
 * the public key from a Base64 certificate and assembles a ContentInfo DER sequence. decodeEnvelop
 * reverses this using the first recipient entry. The SM2 key-wrapping pair uses an SM4 key in ECB
 * mode inside a four-element sequence, and two parsers split length-prefixed binary layouts:
 * two-byte big-endian fields for SM2, four-byte little-endian fields for RSA.
 */
package cn.org.bjca.gaia.assemb.util;

import cn.org.bjca.gaia.asn1.ASN1Encodable;
import cn.org.bjca.gaia.asn1.ASN1EncodableVector;
import cn.org.bjca.gaia.asn1.ASN1InputStream;
import cn.org.bjca.gaia.asn1.ASN1Integer;
import cn.org.bjca.gaia.asn1.ASN1Object;
import cn.org.bjca.gaia.asn1.ASN1ObjectIdentifier;
import cn.org.bjca.gaia.asn1.ASN1OctetString;
import cn.org.bjca.gaia.asn1.ASN1Sequence;
import cn.org.bjca.gaia.asn1.ASN1Set;
import cn.org.bjca.gaia.asn1.BERTaggedObject;
import cn.org.bjca.gaia.asn1.DERBitString;
import cn.org.bjca.gaia.asn1.DERNull;
import cn.org.bjca.gaia.asn1.DEROctetString;
import cn.org.bjca.gaia.asn1.DERSequence;
import cn.org.bjca.gaia.asn1.DERSet;
import cn.org.bjca.gaia.asn1.DERTaggedObject;
import cn.org.bjca.gaia.asn1.DLSequence;
import cn.org.bjca.gaia.asn1.cms.ContentInfo;
import cn.org.bjca.gaia.asn1.cms.EncryptedContentInfo;
import cn.org.bjca.gaia.asn1.cms.EnvelopedData;
import cn.org.bjca.gaia.asn1.cms.KeyTransRecipientInfo;
import cn.org.bjca.gaia.asn1.cms.RecipientInfo;
import cn.org.bjca.gaia.asn1.gm.GMObjectIdentifiers;
import cn.org.bjca.gaia.asn1.pkcs.IssuerAndSerialNumber;
import cn.org.bjca.gaia.asn1.x509.AlgorithmIdentifier;
import cn.org.bjca.gaia.asn1.x509.Certificate;
import cn.org.bjca.gaia.assemb.base.GaiaProvider;
import cn.org.bjca.gaia.assemb.constant.AlgConstant;
import cn.org.bjca.gaia.assemb.exception.PkiException;
import cn.org.bjca.gaia.assemb.param.AlgPolicy;
import cn.org.bjca.gaia.assemb.param.BjcaKey;
import cn.org.bjca.gaia.assemb.param.BjcaKeyPair;
import cn.org.bjca.gaia.assemb.param.IVParam;
import cn.org.bjca.gaia.assemb.param.SymmCipherParam;
import cn.org.bjca.gaia.assemb.structure.BjcaEnvelop;
import cn.org.bjca.gaia.util.Pack;
import cn.org.bjca.gaia.util.encoders.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Enumeration;

/**
 * 信封工具
 */
public class EnvelopUtil {

    /**
     * Every cryptographic call in the instance methods goes through this provider, and the
     * constructor is the only place that assigns it.
     */
    private GaiaProvider provider = null;

    /**
     * 构造器
     */
    public EnvelopUtil(GaiaProvider provider) {
        this.provider = provider;
    }

    /**
     * 构造数字信封
     *
     * @param asymPolicy  非对称加密算法策略
     * @param symmPolicy  对称加密算法策略， SymmCipherParam 是使用对称加密算法时的必要参数。
     * @param userCert    对方证书的base64编码
     * @param dataInput     原文
     * @return 返回信封结果 二进制格式
     * @throws PkiException 构造数字信封异常
     */
    public byte[] encodeEnvelop(AlgPolicy asymPolicy, AlgPolicy symmPolicy, String userCert, byte[] dataInput)
            throws PkiException {
        // Both algorithm names must pass the envelope checks before any key is generated, so an
        // unsupported pair fails with code 11013001 without touching the provider.
        if (!(AlgConstant.checkEnvelopSymmEncDecAlg(symmPolicy.getPolicyType()) && AlgConstant.checkAsymEncDecAlg
                (asymPolicy.getPolicyType()))) {
            throw new PkiException("11013001",
                    "数字信封加密失败 不支持的算法类型 asymPolicy= " + asymPolicy.getPolicyType() + " symmPolicy= " + symmPolicy
                            .getPolicyType());
        }
        byte[] p7Envelop = null;
        try {
            // This check sits inside the try, so the catch below wraps its exception in the
            // generic 11013001 error, with this one as the cause.
            if (symmPolicy.getParam() == null) {
                throw new PkiException("11013001", "数字信封加密失败 缺少操作参数错误 SymmCipherParam is null");
            }
            // The cast assumes the symmetric policy's parameter is a SymmCipherParam; it supplies
            // the key-generation parameter, the key length and the IV used in the steps below.
            SymmCipherParam symmCipherParam =  (SymmCipherParam) symmPolicy.getParam();
            //1. 生成对称密钥
            String symmKeyAlg = AlgConstant.convertSymmAlgToSymmKeyAlg(symmPolicy.getPolicyType());
            // Key generation uses the key algorithm name derived from the cipher name, not the
            // cipher name itself.
            AlgPolicy genKey = new AlgPolicy(symmKeyAlg, symmCipherParam.getGenKeyParam());
            BjcaKey symmKey = provider.genSymmKey(genKey, symmCipherParam.getKeyLen());

            //2. 使用对称密钥加密数据
            AlgPolicy encryptPolicy = new AlgPolicy(symmPolicy.getPolicyType(), symmCipherParam.getIvParam());
            // The IV from the same SymmCipherParam is used here and is also written into the
            // algorithm identifier below, so the decoder can recover it.
            byte[] encdata = provider.encrypt(encryptPolicy, symmKey, dataInput);

            //3. 使用用户证书中的公钥加密对称密钥
            BjcaKey publicKey = KeyPairUtil.certToKey(Base64.decode(userCert));
            // Only the raw symmetric key bytes are encrypted with the recipient's public key; the
            // data ciphertext from step 2 stays under the symmetric key.
            byte[] encKey = provider.encrypt(asymPolicy, publicKey, symmKey.getKey());

            //4. 生成数字信封全部数据结构
            ASN1Integer version = new ASN1Integer(0);
            // Version 0 goes with the issuer-and-serial-number form of recipient identifier built
            // on the next lines.
            ASN1Integer recpientver = new ASN1Integer(0);
            Certificate certOb = CertificateUtil.convertToCertificate(Base64.decode(userCert));
            // The recipient is named by the issuer and positive serial number of the same
            // certificate whose public key encrypted the symmetric key.
            IssuerAndSerialNumber isAndSN = new IssuerAndSerialNumber(certOb.getIssuer(), certOb.getSerialNumber().getPositiveValue());

            //加密密钥算法类别
            AlgorithmIdentifier derAlgEncKey = new AlgorithmIdentifier(AlgConstant
                    .convertAlgNameToEncryptOid(asymPolicy.getPolicyType()), DERNull.INSTANCE);

            DEROctetString derEncKey = new DEROctetString(encKey);
            // Fields are added in KeyTransRecipientInfo order: version, recipient identifier,
            // key-encryption algorithm, encrypted key.
            ASN1EncodableVector recipientVector = new ASN1EncodableVector();
            recipientVector.add(recpientver);
            recipientVector.add(isAndSN);
            recipientVector.add(derAlgEncKey);
            recipientVector.add(derEncKey);
            ASN1Sequence recipientInfo = new DERSequence(recipientVector);

            //对称算法参数，CBC模式时为IV
            ASN1Object sIV = DERNull.INSTANCE;
            // Only algorithm names containing CBC carry the IV as an OCTET STRING parameter; other
            // modes get NULL. decodeEnvelop applies the same CBC substring test when reading it
            // back.
            if (symmPolicy.getPolicyType().contains("CBC")) {
                sIV = new DEROctetString(symmCipherParam.getIvParam().getIv());
            }
            //数字信封算法类别
            AlgorithmIdentifier derAlg = new AlgorithmIdentifier(AlgConstant.convertAlgNameToOid(symmPolicy.getPolicyType()), sIV);

            // 下面构造RecpientInfos
            DERSet recipientInfos = new DERSet(recipientInfo);

            // 构造EncryptedContentInfo
            ASN1ObjectIdentifier contentType = AlgConstant.convertAlgToPkcs7DataOid(asymPolicy.getPolicyType());
            ASN1OctetString encContent = new DEROctetString(encdata);
            // The ciphertext goes under an implicit [0] tag, the form of the encryptedContent
            // field of EncryptedContentInfo.
            BERTaggedObject berTag = new BERTaggedObject(false, 0, encContent);

            // Content type, algorithm identifier and tagged ciphertext form the
            // EncryptedContentInfo, and the content-type OID is chosen from the asymmetric
            // algorithm name.
            ASN1EncodableVector contVector = new ASN1EncodableVector();
            contVector.add(contentType);
            contVector.add(derAlg);
            contVector.add(berTag);
            DERSequence cont = new DERSequence(contVector);

            // 下面构造EnvelopeData
            ASN1EncodableVector envVector = new ASN1EncodableVector();
            // EnvelopedData is written as version, recipient set and encrypted content info, in
            // that order, with no originator info or unprotected attributes.
            envVector.add(version);
            envVector.add(recipientInfos);
            envVector.add(cont);
            DERSequence env = new DERSequence(envVector);

            // 最后构造ContentInfo
            ASN1EncodableVector p7Vector = new ASN1EncodableVector();
            // The outer content-type OID also depends on the asymmetric algorithm name, so the
            // wrapper's OID follows the key-encryption algorithm.
            p7Vector.add(AlgConstant.convertAlgToEnvelopedDataOid(asymPolicy.getPolicyType()));
            // Explicit [0] tagging places the EnvelopedData as the content field of ContentInfo.
            DERTaggedObject dtCont = new DERTaggedObject(true, 0, env);
            p7Vector.add(dtCont);

            DERSequence p7 = new DERSequence(p7Vector);
            p7Envelop = p7.getEncoded();
        } catch (Exception e) {
            // Any failure in the steps above, including the missing-parameter error, surfaces as
            // 11013001 with the original exception as its cause.
            throw new PkiException("11013001", "数字信封加密失败", e);
        }
        return p7Envelop;
    }

    /**
     * 解密数字信封
     *
     * @param privateKey 私钥
     * @param envelop   数字信封
     * @return 解密原文
     * @throws PkiException 解密数字信封异常
     */

    public byte[] decodeEnvelop(BjcaKey privateKey, byte[] envelop) throws PkiException {

        // The outer ContentInfo is read, the symmetric key is decrypted with the given private
        // key, and that key then decrypts the content. Both algorithm names come from OIDs inside
        // the envelope, not from caller input.
        byte[] ori = null;
        try {
            ASN1InputStream aIn = new ASN1InputStream(new ByteArrayInputStream(envelop));
            ContentInfo info = ContentInfo.getInstance(aIn.readObject());
            EnvelopedData envData = EnvelopedData.getInstance(info.getContent());
            ASN1Set recipientInfoSet = envData.getRecipientInfos();
            Enumeration recipientInfoEnum = recipientInfoSet.getObjects();
            // Only the first entry of the recipient set is read; an empty set makes nextElement
            // throw, which the catch turns into 11013002.
            RecipientInfo recipientInfo = RecipientInfo.getInstance(recipientInfoEnum.nextElement());
            // The cast requires a key-transport recipient; any other recipient kind fails here
            // with a ClassCastException, reported as 11013002.
            KeyTransRecipientInfo keyTransRecipientInfo = (KeyTransRecipientInfo) recipientInfo.getInfo();
            ASN1ObjectIdentifier algorithm = keyTransRecipientInfo.getKeyEncryptionAlgorithm().getAlgorithm();
            String asymAlg = AlgConstant.convertOidToAlgName(algorithm);

            AlgPolicy asymAlgPolicy = new AlgPolicy(asymAlg);
            byte[] kek = keyTransRecipientInfo.getEncryptedKey().getOctets();
            //1. 使用私钥解密对称密钥
            byte[] key = provider.decrypt(asymAlgPolicy, privateKey, kek);
            EncryptedContentInfo encryptedContentInfo = envData.getEncryptedContentInfo();
            AlgorithmIdentifier algorithmIdentifier = encryptedContentInfo.getContentEncryptionAlgorithm();
            String symmEncAlg = AlgConstant.convertOidToAlgName(algorithmIdentifier.getAlgorithm());
            AlgPolicy decPolicy = new AlgPolicy(symmEncAlg);
            ASN1Encodable encParam = algorithmIdentifier.getParameters();
            // Mirrors the encoder: a CBC algorithm needs the IV from the algorithm parameters, and
            // the cast below requires it to be an OCTET STRING.
            if (symmEncAlg.contains("CBC")) {
                // Thrown inside the try, so the caller receives it wrapped in the generic 11013002
                // error.
                if (encParam == null) {
                    throw new PkiException("11013002", "数字信封解密失败 缺少操作参数错误 CBC Mode lack Iv param");
                }
                DEROctetString ivDer = (DEROctetString) encParam;
                IVParam ivParam = new IVParam();
                ivParam.setIv(ivDer.getOctets());
                decPolicy.setParam(ivParam);
            }
            // The decrypted bytes are labelled with the key type derived from the cipher name, the
            // same derivation encodeEnvelop used when generating the key.
            String keyTpye = AlgConstant.convertSymmAlgToSymmKeyAlg(symmEncAlg);
            //2. 生成对称密钥
            BjcaKey symmKey = new BjcaKey(keyTpye, key);

            //3. 使用对称密钥解密原文
            byte[] encContent = encryptedContentInfo.getEncryptedContent().getOctets();
            ori = provider.decrypt(decPolicy, symmKey, encContent);
        } catch (Exception e) {
            throw new PkiException("11013002", "数字信封解密失败", e);
        }
        return ori;
    }
    
    public BjcaEnvelop parseEnvelopStructure(byte[] envelop) throws PkiException {
    	// All parsing happens in the envelope structure's constructor; this method only returns
    	// the result.
    	BjcaEnvelop bjcaEnvelop = new BjcaEnvelop(envelop);
    	return bjcaEnvelop;
    }

    /**
     * 使用sm2封装SM4密钥，SM4密钥加密私钥
     *
     * @param publicKey 公钥
     * @param privateKey 需要保护的私钥
     * @return 加密后的密钥
     * @throws PkiException
     */
    public byte[] sm2EnvelopedKey(PublicKey publicKey, PrivateKey privateKey) throws PkiException {
    	// The JDK keys are converted into provider key objects, the public key from its
    	// SubjectPublicKeyInfo encoding and the private key through the SM2 conversion, before the
    	// overload below is called.
    	BjcaKey pubKey = KeyPairUtil.subjectPubKeyInfo2Key(publicKey.getEncoded());
    	BjcaKey priKey = KeyPairUtil.convertSm2Prikey(privateKey);
    	return sm2EnvelopedKey(pubKey, priKey);
    }
    public byte[] sm2EnvelopedKey(BjcaKey publicKey, BjcaKey privateKey) throws PkiException {
    	try {
			// A fresh 128-bit SM4 key is generated on each call, so wrapping the same private key
			// twice gives different output.
			BjcaKey sm4Key = provider.genSymmKey(new AlgPolicy("SM4"), 128);
			byte[] realKey = privateKey.getKey();
			// ECB with no padding adds no length, so a 32-byte private key gives 32 bytes of
			// ciphertext as two 16-byte SM4 blocks.
			byte[] encPri = provider.encrypt(new AlgPolicy("SM4/ECB/NoPadding"), sm4Key, realKey);
			byte[] encSm4Key = provider.encrypt(new AlgPolicy("SM2"), publicKey, sm4Key.getKey());
			// build result
			ASN1ObjectIdentifier oid = GMObjectIdentifiers.sms4_ecb;
			// The layout in order is the SM4-ECB algorithm identifier, the SM2-encrypted SM4 key,
			// the public key as a BIT STRING and the encrypted private key as a BIT STRING.
			// decodeSM2EnvelopedKey reads them by position 0 to 3.
			ASN1EncodableVector vector = new ASN1EncodableVector();
			vector.add(new AlgorithmIdentifier(oid, DERNull.INSTANCE).toASN1Primitive());
			// The SM2 ciphertext is parsed and embedded as a DER structure rather than as an octet
			// string; the decoder re-encodes it before decrypting.
			vector.add(DLSequence.fromByteArray(encSm4Key));
			vector.add(new DERBitString(publicKey.getKey()));
			vector.add(new DERBitString(encPri));
			return new DERSequence(vector).getEncoded();
		} catch (IOException e) {
            // Only IOException is caught here; other exceptions, including those from the
            // provider, propagate unchanged.
            throw new PkiException("11013005", "SM2保护密钥解析失败", e);
		}
    }

    /**
     * 使用sm2解密SM4密钥
     *
     * @param envelopedKey 密钥封装结构
     * @param privateKey 加密秘钥的私钥，用于加密SM4封装密钥的密钥
     * @return 加密之前的密钥
     * @throws PkiException
     */
    public BjcaKeyPair decodeSM2EnvelopedKey(byte[] envelopedKey, BjcaKey privateKey) throws PkiException {
    	try {
    		// parse
    		DLSequence data = (DLSequence)DLSequence.fromByteArray(envelopedKey);
    		AlgorithmIdentifier oid = AlgorithmIdentifier.getInstance(data.getObjectAt(0));
    		// A different algorithm OID stops decoding before any decryption. The try catches only
    		// IOException, so this 11013007 error reaches the caller as is.
    		if (!oid.getAlgorithm().equals(GMObjectIdentifiers.sms4_ecb)) {
                throw new PkiException("11013007", "SM2保护密钥算法标识不匹配");
    		}
    		ASN1Encodable encSm4Key = data.getObjectAt(1);
    		DERBitString sm2Pub = (DERBitString) data.getObjectAt(2);
    		DERBitString encSm2Pri = (DERBitString) data.getObjectAt(3);
    		// decrypt
    		byte[] sm4Key = provider.decrypt(new AlgPolicy("SM2"), privateKey, encSm4Key.toASN1Primitive().getEncoded());
    		// The embedded SM2 ciphertext was re-encoded to DER just above, so SM2 decryption gets
    		// bytes; the recovered SM4 key then decrypts the private key bits.
    		byte[] realPri = provider.decrypt(new AlgPolicy("SM4/ECB/NoPadding"), new BjcaKey("SM4", sm4Key), encSm2Pri.getOctets());
    		// build keypair
    		BjcaKey pubKey = new BjcaKey("SM2_Public", sm2Pub.getOctets());
    		// Both keys get fixed SM2 type names, and the public half is taken as stored in the
    		// BIT STRING rather than derived from the recovered private key.
    		BjcaKey priKey = new BjcaKey("SM2_Private", realPri);
    		return new BjcaKeyPair(pubKey, priKey);
		} catch (IOException e) {
			throw new PkiException("11013006", "SM2保护密钥解析失败", e);
		}
    }

    /**
     * 使用sm2解密SM4密钥
     *
     * @param envelopedKey 密钥封装结构
     * @param privateKey 加密秘钥的私钥，用于加密SM4封装密钥的密钥
     * @return 加密之前的秘钥
     * @throws PkiException
     */
    public KeyPair decodeSM2EnvelopedKey(byte[] envelopedKey, PrivateKey privateKey) throws PkiException {
    	// The JDK private key is converted for the provider, unwrapped through the overload above,
    	// and both recovered keys are converted back to JDK types.
    	BjcaKeyPair bjcaKeyPair = decodeSM2EnvelopedKey(envelopedKey, KeyPairUtil.convertSm2Prikey(privateKey));
    	PublicKey pubKey = KeyPairUtil.convertPublicKey(bjcaKeyPair.getPublicKey());
    	PrivateKey priKey = KeyPairUtil.convertPrivateKey(bjcaKeyPair.getPrivateKey());
    	return new KeyPair(pubKey, priKey);
    }

    /**
     * 解析CA返回的SM2私钥信封
     */
    public byte[][] parseCASm2PriKeyEnvelop(byte[] data) throws Exception {

        // The input is a run of two-byte big-endian fields: total length, version, algorithm id
        // and bits, then the private-key length and bytes and the public-key length and bytes. A
        // cipher length follows, then X, Y, M and C, each after its own length. Each offset adds
        // the fixed fields read so far to the variable lengths already decoded.
        final int BASELENTH = 2;

        byte[] totalLen = new byte[BASELENTH];
        byte[] version = new byte[BASELENTH];
        byte[] algID = new byte[BASELENTH];
        byte[] bits = new byte[BASELENTH];
        byte[] prikeyLen = new byte[BASELENTH];
        byte[] pubkeyLen = new byte[BASELENTH];
        byte[] cipherLen = new byte[BASELENTH];
        byte[] XLen = new byte[BASELENTH];
        byte[] YLen = new byte[BASELENTH];
        byte[] MLen = new byte[BASELENTH];
        byte[] CLen = new byte[BASELENTH];

        // Total length, version and bits are copied but not used further; algID is the only one of
        // these returned.
        System.arraycopy(data, 0, totalLen, 0, BASELENTH);
        System.arraycopy(data, BASELENTH, version, 0, BASELENTH);
        System.arraycopy(data, BASELENTH * 2, algID, 0, BASELENTH);
        System.arraycopy(data, BASELENTH * 3, bits, 0, BASELENTH);

        System.arraycopy(data, BASELENTH * 4, prikeyLen, 0, BASELENTH);
        int prikeyLen10 = bigEndianByteToInt(prikeyLen);

        byte[] cipherPrikey = new byte[prikeyLen10];
        // Example: if the private-key length bytes are 0x00 0x30, the length is 48, the key
        // occupies bytes 10 to 57, and the public-key length field starts at 58.
        System.arraycopy(data, BASELENTH * 5, cipherPrikey, 0, prikeyLen10);

        System.arraycopy(data, BASELENTH * 5 + prikeyLen10, pubkeyLen, 0, BASELENTH);
        int pubkeyLen10 = bigEndianByteToInt(pubkeyLen);

        byte[] pubkey = new byte[pubkeyLen10];
        System.arraycopy(data, BASELENTH * 6 + prikeyLen10, pubkey, 0, pubkeyLen10);

        // The cipher length field is copied but its value is not used; X, Y, M and C each carry
        // their own lengths.
        System.arraycopy(data, BASELENTH * 6 + prikeyLen10 + pubkeyLen10, cipherLen, 0, BASELENTH);

        System.arraycopy(data, BASELENTH * 7 + prikeyLen10 + pubkeyLen10, XLen, 0, BASELENTH);
        int XLen10 = bigEndianByteToInt(XLen);

        byte[] X = new byte[XLen10];
        System.arraycopy(data, BASELENTH * 8 + prikeyLen10 + pubkeyLen10, X, 0, XLen10);

        System.arraycopy(data, BASELENTH * 8 + prikeyLen10 + pubkeyLen10 + XLen10, YLen, 0, BASELENTH);
        int YLen10 = bigEndianByteToInt(YLen);

        byte[] Y = new byte[YLen10];
        System.arraycopy(data, BASELENTH * 9 + prikeyLen10 + pubkeyLen10 + XLen10, Y, 0, YLen10);

        System.arraycopy(data, BASELENTH * 9 + prikeyLen10 + pubkeyLen10 + XLen10 + YLen10, MLen, 0, BASELENTH);
        int MLen10 = bigEndianByteToInt(MLen);

        byte[] M = new byte[MLen10];
        System.arraycopy(data, BASELENTH * 10 + prikeyLen10 + pubkeyLen10 + XLen10 + YLen10, M, 0, MLen10);

        System.arraycopy(data, BASELENTH * 10 + prikeyLen10 + pubkeyLen10 + XLen10 + YLen10 + MLen10, CLen, 0,
                BASELENTH);
        int CLen10 = bigEndianByteToInt(CLen);

        byte[] C = new byte[CLen10];
        System.arraycopy(data, BASELENTH * 11 + prikeyLen10 + pubkeyLen10 + XLen10 + YLen10 + MLen10, C, 0,
                CLen10);

        //重构SM2密文的DER编码
        ASN1EncodableVector enVector = new ASN1EncodableVector();
        // X and Y become INTEGERs and M and C become OCTET STRINGs, rebuilding the four-part
        // SEQUENCE form of an SM2 ciphertext.
        ASN1Integer x = new ASN1Integer(ByteArrayUtil.byteArray2BigInteger(X));
        ASN1Integer y = new ASN1Integer(ByteArrayUtil.byteArray2BigInteger(Y));
        DEROctetString hashOctStr = new DEROctetString(M);
        DEROctetString enOctStr = new DEROctetString(C);
        enVector.add(x);
        enVector.add(y);
        enVector.add(hashOctStr);
        enVector.add(enOctStr);
        byte[] derBytes = new DERSequence(enVector).getEncoded();

        // Index 0 holds the still-encrypted private key, index 1 the DER-encoded SM2 ciphertext,
        // and index 2 the two raw algorithm-id bytes.
        byte[][] retBytes = new byte[3][];
        retBytes[0] = cipherPrikey;
        retBytes[1] = derBytes;
        retBytes[2] = algID;

        return retBytes;
    }

    /**
     * @param rsaEnvelop rsa信封结构
     * @return byte[][] byte[] 0: 保护私钥结果; byte[]
     * 1: rsa保护对称密钥结果
     */
    public byte[][] parseCARsaPriKeyEnvelop(byte[] rsaEnvelop) throws PkiException {
        // Four-byte little-endian fields: the first gives the length of everything after itself,
        // and the second gives the encrypted symmetric key length. The remaining bytes are the
        // encrypted private key.
        int baseLen = 4;
        byte[] littleEndiaKeyLen = new byte[baseLen];
        System.arraycopy(rsaEnvelop, 0, littleEndiaKeyLen, 0, baseLen);
        int totalLength = Pack.littleEndianToInt(littleEndiaKeyLen, 0);
        // Example: a 300-byte input must start with total length 296; with a key length of 128,
        // the private key part is 296 - 128 - 4 = 164 bytes starting at offset 136.
        if (totalLength + baseLen != rsaEnvelop.length) {
            throw new PkiException("11013002", "数字信封解密失败");
        }
        // The same four-byte buffer is reused for the second length field.
        System.arraycopy(rsaEnvelop, baseLen, littleEndiaKeyLen, 0, baseLen);
        int encSymmKeyLen = Pack.littleEndianToInt(littleEndiaKeyLen, 0);
        byte[] encSymmKey = new byte[encSymmKeyLen];
        System.arraycopy(rsaEnvelop, baseLen * 2, encSymmKey, 0, encSymmKeyLen);

        int encPriKeyLen = totalLength - encSymmKeyLen - baseLen;
        byte[] encPriKey = new byte[encPriKeyLen];
        System.arraycopy(rsaEnvelop, baseLen * 2 + encSymmKeyLen, encPriKey, 0, encPriKeyLen);
        byte[][] retBytes = new byte[2][];
        retBytes[0] = encPriKey;
        retBytes[1] = encSymmKey;
        return retBytes;
    }

    //BigEndian
    private static int bigEndianByteToInt(byte[] bytes) {
        // Reversing the bytes lets the little-endian reader decode big-endian input: 0x01 0x02
        // becomes 0x02 0x01, read as 2 + 1 * 256 = 258.
        return ByteToInt(back(bytes));
    }

    //LittleEndian
    public static int ByteToInt(byte[] bytes) {
        // bytes[0] is the least significant byte. Two bytes are always read and a third and fourth
        // only if present, so an array shorter than two throws. Masking with 0xFF stops negative
        // bytes from sign-extending, so 0xFF 0xFF reads as 65535.
        int num = 0;
        int temp;
        temp = (0x000000FF & (bytes[0])) << 0;
        num = num | temp;
        temp = (0x000000FF & (bytes[1])) << 8;
        num = num | temp;
        if (bytes.length > 2) {
            temp = (0x000000FF & (bytes[2])) << 16;
            num = num | temp;
        }
        if (bytes.length > 3) {
            temp = (0x000000FF & (bytes[3])) << 24;
            num = num | temp;
        }
        return num;
    }

    //倒序
    private static byte[] back(byte[] in) {
        byte[] out = new byte[in.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = in[out.length - i - 1];
        }
        return out;
    }

}
