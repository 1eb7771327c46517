/*
 * Builds and opens PKCS#7-style signed-and-enveloped messages in DER. Each encrypt method makes a
 * random content key and wraps it for one recipient certificate, using RSA through the JCE or a
 * P11Interface, or SM2 through WrapCard. It then encrypts the data with DESede/CBC or SM4, signs
 * the plaintext, and nests recipient info, encrypted content, signer certificates and one signer
 * info under a content-type OID. The decrypt methods walk the same layout through the fastparser
 * classes, unwrap the key, decrypt, check the signer serial and verify the signature over the
 * recovered plaintext before returning it. Encrypt calls overwrite the instance fields, and the
 * RSA decrypt methods reuse one FastPkcs7 parser, so an instance carries state between calls.
 */
package xjyb.org.bjca.jce;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import xjyb.com.sansec.device.local.WrapCard;
import xjyb.org.bjca.asn1.ASN1InputStream;
import xjyb.org.bjca.asn1.ASN1Sequence;
import xjyb.org.bjca.asn1.DERConstructedSequence;
import xjyb.org.bjca.asn1.DERConstructedSet;
import xjyb.org.bjca.asn1.DERInputStream;
import xjyb.org.bjca.asn1.DERInteger;
import xjyb.org.bjca.asn1.DERObject;
import xjyb.org.bjca.asn1.DERObjectIdentifier;
import xjyb.org.bjca.asn1.DEROctetString;
import xjyb.org.bjca.asn1.DEROctetString_;
import xjyb.org.bjca.asn1.DEROutputStream;
import xjyb.org.bjca.asn1.DERSet;
import xjyb.org.bjca.asn1.DERTaggedObject;
import xjyb.org.bjca.asn1.pkcs.IssuerAndSerialNumber;
import xjyb.org.bjca.asn1.pkcs.PKCSObjectIdentifiers;
import xjyb.org.bjca.asn1.x509.AlgorithmIdentifier;
import xjyb.org.bjca.asn1.x509.SubjectPublicKeyInfo;
import xjyb.org.bjca.asn1.x509.X509CertificateStructure;
import xjyb.org.bjca.asn1.x509.X509Name;
import xjyb.org.bjca.jce.exception.AlgorithmNotFoundException;
import xjyb.org.bjca.jce.exception.CertificateNotMatchException;
import xjyb.org.bjca.jce.exception.DecryptDataException;
import xjyb.org.bjca.jce.exception.DecryptKeyException;
import xjyb.org.bjca.jce.exception.EncryptAlgException;
import xjyb.org.bjca.jce.exception.EncryptDataException;
import xjyb.org.bjca.jce.exception.EncryptKeyException;
import xjyb.org.bjca.jce.exception.WriteEnvDataException;
import xjyb.org.bjca.jce.fastparser.DerUtil;
import xjyb.org.bjca.jce.fastparser.EncryptedContentInfo;
import xjyb.org.bjca.jce.fastparser.FastPkcs7;
import xjyb.org.bjca.jce.fastparser.Item;
import xjyb.org.bjca.jce.fastparser.RecipientInfo;
import xjyb.org.bjca.jce.fastparser.SignedAndEnvelopedData;
import xjyb.org.bjca.jce.fastparser.SignerInfo;
import xjyb.org.bjca.jce.interfaces.P11Interface;
import xjyb.org.bjca.sm4soft.crypto.SM4Crypto;

/**
 * 这是一个数字信封类，完成数字信封的加密，验证解密，签名及验签名.
 * <br>加解密过程只要调用<tt>encrypt</tt>
 * 和<tt>decrypt</tt>方法即可.<br>
 * <br>
 * 用法如下
 * <pre>
 * <br>   ......
 * <br>   PrivateKey signPriKey = .... ;           //签名私钥
 * <br>   Certificate signCert = .....  ;          //签名证书
 * <br>   CRL crl = .....   ;                      //CRL
 * <br>   PublicKey encPK = ...... ;               //加密公钥
 * <br>   Certificate encCert = ..... ;            //加密证书
 * <br>   ......
 * <br>
 * <br>   byte[] data = "hello,数字信封测试".getBytes();  //待加密数据
 * <br>   byte[] encData = null;
 * <br>   PKCS7SignedAndEnvelopedData seme = new PKCS7SignedAndEnvelopedData();
 * <br>
 * <br>   //加密
 * <br>   encData = seme.encrypt(signPriKey, new Certificate[]{signCert}, new CRL[]{crl}, data, encCert, encPK);
 * <br>   ........
 * <br>   //解密
 * <br>   PrivateKey encPriKey = ...... ;            //加密私钥
 * <br>   byte[] decData = seme.decrypt(encData, encCert, encPriKey);
 * <br>
 * </pre>
 */

public class PKCS7SignedAndEnvelopedData implements PKCSObjectIdentifiers {
    /**
     * The RSA encrypt methods write this OID as the key-encryption algorithm of the recipient info
     * and as the digest-encryption algorithm of the signer info. getAlgorithmNameByOid maps the
     * same string to "RSA", which the RSA decrypt methods require before they verify.
     */
    private final String OID_RSA_ECB_PKCS1PADDING = "1.2.840.113549.1.1.1";

    /**
     * Outer content-type OID, written first in the top-level sequence by both RSA encrypt methods,
     * ahead of the tagged body.
     */
    private final String ID_PKCS7_SIGNED_AND_ENVELOPE_DATA = "1.2.840.113549.1.7.4";

    /**
     * Content type stored inside the encrypted-content info of the RSA envelopes, ahead of the
     * algorithm identifier and ciphertext.
     */
    private static final String OID_ENCRYPTCONTENT = "1.2.840.113549.1.7.1";
    /**
     * Digest-algorithm OID. It goes into both the digest-algorithm set and the signer info, and
     * getAlgorithmNameByOid maps it back to "SHA1" during verification.
     */
    private static final String ID_SHA1 = "1.3.14.3.2.26";

    /**
     * Length in bytes of the random IV made by getAlgorithmIdentifier_bjca. Eight bytes is the
     * block size of the DES and DESede ciphers chosen by codes 11 and 12.
     */
    private static final int IV_LENGTH = 8;

    /**
     * Each RSA encrypt call sets this to signCerts[0] and reads it within that call for the
     * signer's issuer and serial. The value stays on the instance after the call returns.
     */
    private X509Certificate signCert; // 签名证书

    /**
     * Each RSA encrypt call replaces this with a new list holding every entry of signCerts in
     * array order. Each entry is cast to X509Certificate when its encoding is written into the
     * certificate set.
     */
    private Collection certs; // 保存签名者证书

    /**
     * Each RSA encrypt call replaces this with a new list and fills it from crlList when that
     * array is non-null.
     */
    private Collection crls; // 保存证书撤消列表

    /**
     * Each RSA encrypt call rebuilds this set holding only ID_SHA1, and then turns it into the
     * envelope's digest-algorithm set.
     */
    private Set digestalgos; // 保存摘要算法

    /**
     * Parser used by the two RSA decrypt methods, which call pkcs7Data on the input before
     * getSignedAndEnvelopedData. The SM2 decrypt methods walk offsets themselves and touch this
     * object only when building an error message.
     */
    private FastPkcs7 fxPKCS7 = null; // 解析 PKCS7 的类

    /**
     * 构造时完成FastPkcs7类的构造.
     */
    public PKCS7SignedAndEnvelopedData() {
        // The parser is created once here, so every decrypt call on this instance goes through the
        // same FastPkcs7 object.
        fxPKCS7 = new FastPkcs7();
    }


    /**
     * 数字信封加密方法(新).
     * @param privateKeyByte 签名私钥
     * @param signCerts      签名者证书号
     * @param crlList        证书撤消列表
     * @param inData         源数据
     * @param reciveCert     加密者证书
     * @return               经过数字信封处理后的数据
     * @exception            Exception 加解密异常
     */
    public byte[] encrypt_sm2(byte[] privateKeyByte, X509CertificateStructure[] signCerts, CRL[] crlList,
                              byte[] inData, X509CertificateStructure reciveCert) throws Exception {

        // Every Exception raised in this block ends in the outer catch, which rethrows it as
        // EncryptKeyException with the original message appended. That includes the
        // WriteEnvDataException and EncryptKeyException thrown inside, so an inner failure's
        // message carries the prefix twice.
        try {
            // Envelope version 0 here, whereas both RSA encrypt methods write version 1.
            DERObject version = new DERInteger(0);
            //Recipiet Info
            DERObject recpientver = new DERInteger(0);
            // The recipient is named by the issuer and serial taken straight from the certificate
            // structure. decrypt_sm2 later compares that serial with the certificate passed to it
            // before unwrapping any key.
            IssuerAndSerialNumber isAndSN = new IssuerAndSerialNumber(reciveCert.getIssuer(),
                    reciveCert.getSerialNumber());
            // Fixed OID recorded as the key-encryption algorithm. decrypt_sm2 takes the wrapped
            // key from the recipient info without reading this identifier.
            AlgorithmIdentifier derAlgEncKey = new AlgorithmIdentifier(
                    new DERObjectIdentifier("1.2.156.10197.1.301.3"), null);
            SecureRandom rand = new SecureRandom();
            // The content key is 16 random bytes. The same buffer is wrapped for the recipient by
            // sm2Encrypt and used as the SM4 key by encrypt_pkcs5.
            byte[] keyData = new byte[16];
            rand.nextBytes(keyData);
            Cipher c = null;
            //用接收者证书加密随机密钥
            byte[] encKey = null;
            // WrapCard.sm2Encrypt wraps keyData under the recipient certificate's key. On failure
            // the stack trace is printed and the error is rethrown as EncryptKeyException, which
            // the outer catch then wraps again.
            try {
                WrapCard wCard = new WrapCard();
                encKey = wCard.sm2Encrypt(reciveCert,keyData);
            } catch (Exception ex) {
                ex.printStackTrace();
                throw new EncryptKeyException("enc key exception ,"+ex.getMessage());
            }
            DEROctetString derEncKey = new DEROctetString(encKey);
            DERConstructedSequence recipientInfo = new DERConstructedSequence();
            recipientInfo.addObject(recpientver);
            recipientInfo.addObject(isAndSN);
            recipientInfo.addObject(derAlgEncKey);
            recipientInfo.addObject(derEncKey);
            // The set holds exactly one recipient info, and decrypt_sm2 reads only the first entry
            // of the recipient list.
            DERSet recipientInfos = new DERSet(recipientInfo);
            DERObjectIdentifier contentType = new DERObjectIdentifier("1.2.156.10197.6.1.4.2.1");

            // A separate random 16-byte IV for SM4. It is stored directly as the OCTET STRING
            // parameter of the algorithm identifier, not wrapped in a sequence as the DESede IV
            // is. That is why decrypt_sm2 copies the IV from offset 2 of the parameter bytes, past
            // one tag byte and one length byte.
            byte[] iv = new byte[16];
            SecureRandom ivRandom = new SecureRandom();
            ivRandom.nextBytes(iv);
            DERObject sIV = new DEROctetString(iv);
            AlgorithmIdentifier algID = new AlgorithmIdentifier(
                    new DERObjectIdentifier("1.2.156.10197.1.104"), sIV);
            DERObject derParam = (DERObject) algID.getParameters();
            IvParameterSpec param = null;
            if (derParam != null) {
                param = new IvParameterSpec(((DEROctetString) derParam).getOctets());
            }
            //加密
            SM4Crypto sm4C = new SM4Crypto();
            // Encrypts the plaintext with keyData and iv. The first argument 2 is passed to
            // SM4Crypto as is, and decrypt_sm2 passes the same value to decrypt_pkcs5.
            byte[] encdata = sm4C.encrypt_pkcs5(
                    2,keyData,iv,inData);

            DEROctetString_ encContent = new DEROctetString_(encdata);

            DERConstructedSequence cont = new DERConstructedSequence();
            cont.addObject(contentType);
            cont.addObject(algID);
            cont.addObject(encContent);

            // Digest-algorithm set holding one fixed OID, the same one written below as the
            // signer's digest algorithm.
            DERConstructedSet algos = new DERConstructedSet();
            AlgorithmIdentifier a = new AlgorithmIdentifier(
                    new DERObjectIdentifier("1.2.156.10197.1.401.2"), null);
            algos.addObject(a);

            //certs
            DERConstructedSet dercertificates = new DERConstructedSet();
            // Only signCerts[0] is re-read into a DER object and added; any further entries of
            // signCerts are not written. verifySignerInfo_sm2 treats the first certificate of this
            // set as the signer's.
            DERInputStream tempstream = new DERInputStream(
                    new ByteArrayInputStream(signCerts[0].getEncoded()));
            dercertificates.addObject(tempstream.readObject());

            //signedInfo
            byte[] publicKey = null;
            byte[] id = null;
            // signCerts[0] was already dereferenced by getEncoded above, so a null first entry
            // fails there, before this test.
            X509CertificateStructure strucCert = signCerts[0];
            if (strucCert != null) {
                SubjectPublicKeyInfo spki  = strucCert.getSubjectPublicKeyInfo();
                byte[] bPubKey = spki.getPublicKeyData().getBytes();

                // The SM3 input uses the signer's public key bit string without its first byte:
                // publicKey receives bytes 1 through 64. For example, a 65-byte key loses only
                // byte 0. A shorter key makes arraycopy throw, and that ends as
                // EncryptKeyException through the outer catch.
                publicKey = new byte[64];
                System.arraycopy(bPubKey,1,publicKey,0,publicKey.length);

                // Fixed 16-byte identifier handed to sm3 together with the 64-byte key and the
                // data. On the receiving side vefiySM3WithSM2Sign is given the certificate instead
                // of these values.
                id = "1234567812345678".getBytes();
            }

            byte[] hashedData = null;
            try {
                WrapCard wCard = new WrapCard();
                // sm3 returns hashedData, which sm2SignWithHashedData then signs with the raw
                // private key bytes. The signature therefore covers the plaintext, not the SM4
                // ciphertext.
                hashedData = wCard.sm3(inData,publicKey,id);
            } catch (Exception e) {
                e.printStackTrace();
                throw new EncryptKeyException("enc key exception ,"+e.getMessage());
            }
            WrapCard wCard = new WrapCard();
            // Signing has no try of its own, unlike the hash and the key wrap, so its failures go
            // straight to the outer catch.
            byte[] signedbuff = wCard.sm2SignWithHashedData(hashedData,privateKeyByte);


            DERConstructedSequence signerinfo = new DERConstructedSequence();
            // Signer-info elements are added in this order: version 1, issuer and serial, digest
            // algorithm OID, signature algorithm OID, then the signature bytes.
            signerinfo.addObject(new DERInteger(1));

            // The issuer goes out to its DER encoding and back into an ASN1Sequence, so that a
            // fresh X509Name is built for the signer's issuer and serial.
            byte[] bsIssuer = strucCert.getIssuer().getDEREncoded();
            ASN1InputStream ans = new ASN1InputStream(bsIssuer);
            ASN1Sequence issuer = (ASN1Sequence) ans.readObject();
            IssuerAndSerialNumber isAnds = new IssuerAndSerialNumber(new X509Name(issuer),
                    strucCert.getSerialNumber());
            signerinfo.addObject(isAnds);
            signerinfo.addObject(new AlgorithmIdentifier(
                    new DERObjectIdentifier("1.2.156.10197.1.401.2"), null));
            signerinfo.addObject(new AlgorithmIdentifier(
                    new DERObjectIdentifier("1.2.156.10197.1.301.1"), null));
            signerinfo.addObject(new DEROctetString(signedbuff));

            DERConstructedSet signerinfos = new DERConstructedSet();
            signerinfos.addObject(signerinfo);

            // Body order is version, recipient infos, digest algorithms, encrypted content,
            // certificates under tag [0], then signer infos. SignedAndEnvelopedData locates these
            // parts when the SM2 decrypt methods parse the envelope.
            DERConstructedSequence env = new DERConstructedSequence();
            env.addObject(version);
            env.addObject(recipientInfos);
            env.addObject(algos);
            env.addObject(cont);
            // The false flag makes tag [0] implicit, so the [0] tag replaces the certificate set's
            // own SET tag.
            env.addObject(new DERTaggedObject(false, 0, dercertificates));
            env.addObject(signerinfos);

            String envdatatype = "1.2.156.10197.6.1.4.2.4";
            DERConstructedSequence p7 = new DERConstructedSequence();
            p7.addObject(new DERObjectIdentifier(envdatatype));
            // The body sits under an explicit [0] after the content-type OID. decrypt_sm2 steps
            // past the OID and hands this tagged element to SignedAndEnvelopedData.
            DERTaggedObject dtCont = new DERTaggedObject(true, 0, env);
            p7.addObject(dtCont);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DEROutputStream dout = new DEROutputStream(baos);
            try {
                dout.writeObject(p7);
            } catch (java.io.IOException ex) {
                throw new WriteEnvDataException("write Envelop Data Error!");
            }
            // bs is taken before close; closing a ByteArrayOutputStream has no effect on bytes
            // already returned.
            byte[] bs = baos.toByteArray();
            try {
                baos.close();
                return bs;
            } catch (IOException e) {
                e.printStackTrace();
                throw new EncryptKeyException("enc key exception ,"+e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new EncryptKeyException("enc key exception ,"+e.getMessage());
        }
    }

    /**
     *数字信封加密方法.
     *@param   privKey  签名私钥
     *@param   signCerts 签名者证书号
     *@param   crlList  证书撤消列表
     *@param   inData   源数据
     *@param   reciveCert  加密者证书
     *@param   pubk    加密公钥
     *@return  经过数字信封处理后的数据
     *@exception  Exception 加解密异常
     */
    public byte[] encrypt(PrivateKey privKey, Certificate[] signCerts, CRL[] crlList,
                          byte[] inData, Certificate reciveCert, PublicKey pubk) throws Exception {
        // The final catch receives every Exception here, including the typed ones thrown by the
        // inner catches, and rethrows it as a RuntimeException carrying only e.toString(). Callers
        // therefore never receive EncryptKeyException or EncryptDataException directly from this
        // method.
        try {
            //Contain Info
            DERObject version = new DERInteger(1);
            //Recipiet Info
            DERObject recpientver = new DERInteger(0);
            // The recipient's issuer comes from getIssuerDN().toString() re-parsed by X509Name,
            // while the signer's issuer below is built from the encoded issuer bytes. Both decrypt
            // methods match certificates by serial only, so this string form does not affect
            // matching.
            IssuerAndSerialNumber isAndSN = new IssuerAndSerialNumber(
                    new X509Name(((X509Certificate) reciveCert).getIssuerDN().toString()),
                    new DERInteger(((X509Certificate) reciveCert).getSerialNumber()));
            AlgorithmIdentifier derAlgEncKey = new AlgorithmIdentifier(
                    new DERObjectIdentifier(OID_RSA_ECB_PKCS1PADDING), null);
            KeyGenerator kg = null;
            try {
                // A DESede key from the default KeyGenerator. Its encoded bytes are what RSA
                // wraps, and decrypt later rebuilds the key from those bytes with SecretKeySpec
                // under the name "DESede".
                kg = KeyGenerator.getInstance("DESede");
            } catch (NoSuchAlgorithmException ex) {
                throw new EncryptAlgException("AlgException");
            }
            SecretKey key = kg.generateKey();
            byte[] keyData = key.getEncoded();
            Cipher c = null;
            //利用pubkey加密key
            byte[] encKey = null;
            try {
                // The content key is wrapped under pubk with RSA/ECB/PKCS1Padding. reciveCert only
                // supplies issuer and serial, so pubk must be that certificate's key for decrypt,
                // which checks the serial against its certificate, to succeed with the matching
                // private key.
                c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                c.init(Cipher.ENCRYPT_MODE, pubk);
                encKey = c.doFinal(keyData);
            } catch (Exception ex) {
                throw new EncryptKeyException("enc key exception");
            }

            DEROctetString derEncKey = new DEROctetString(encKey);

            DERConstructedSequence recipientInfo = new DERConstructedSequence();
            recipientInfo.addObject(recpientver);
            recipientInfo.addObject(isAndSN);
            recipientInfo.addObject(derAlgEncKey);
            recipientInfo.addObject(derEncKey);
            //recipients
            DERSet recipientInfos = new DERSet(recipientInfo);
            //signature
            Signature oSign = Signature.getInstance("SHA1withRSA");
            oSign.initSign(privKey);
            oSign.update(inData);
            byte[] signedBuf = oSign.sign();
            //encrypt_signedBuf
            AlgorithmIdentifier derAlg_bjca = getAlgorithmIdentifier_bjca(12);
            DERObject derParam = (DERObject) derAlg_bjca.getParameters();
            IvParameterSpec param = null;
            if (derParam != null) {
                DERConstructedSequence ds = (DERConstructedSequence) derParam;
                param = new IvParameterSpec(((DEROctetString) ds.getObjectAt(0)).getOctets());
            }
            byte[] encSignedBuf = null;
            try {
                c = Cipher.getInstance("DESede/CBC/PKCS5Padding");
                c.init(Cipher.ENCRYPT_MODE, key, param);
                encSignedBuf = c.doFinal(signedBuf);
            } catch (Exception ex) {
                throw new EncryptDataException("encrypt data error");
            }
            //SignerInfos
            DERConstructedSet signerinfos = new DERConstructedSet();
            //SignerInfo
            DERConstructedSequence signerinfo = new DERConstructedSequence();
            signerinfo.addObject(new DERInteger(1));
            // signCerts[0] is the signer: its issuer and serial go into the signer info, and
            // decrypt verifies the signature with the first certificate of the set. This
            // certificate must therefore belong to privKey.
            signCert = (X509Certificate) signCerts[0];
            byte[] bsIssuer = signCert.getIssuerX500Principal().getEncoded();
            ASN1InputStream ans = new ASN1InputStream(bsIssuer);
            ASN1Sequence issuer = (ASN1Sequence) ans.readObject();
            signCert = (X509Certificate) signCerts[0];
            IssuerAndSerialNumber isAnds = new IssuerAndSerialNumber(new X509Name(issuer),
                    new DERInteger(signCert.getSerialNumber()));
            signerinfo.addObject(isAnds);
            // The digest OID and the signature OID written here map to "SHA1" and "RSA", the only
            // pair the decrypt methods accept.
            signerinfo
                    .addObject(new AlgorithmIdentifier(new DERObjectIdentifier(ID_SHA1), null));
            signerinfo.addObject(new AlgorithmIdentifier(new DERObjectIdentifier(
                    OID_RSA_ECB_PKCS1PADDING), null));
            // The signature bytes are stored as produced by oSign.sign(), and decrypt hands these
            // bytes straight to Signature.verify.
            signerinfo.addObject(new DEROctetString(signedBuf));
            signerinfos.addObject(signerinfo);
            //Content
            byte[] encInDataBuf = null;
            try {
                // The content is encrypted with the same key and param on a fresh Cipher. The IV
                // recorded in derAlg_bjca is therefore the one needed to decrypt it.
                c = Cipher.getInstance("DESede/CBC/PKCS5Padding");
                c.init(Cipher.ENCRYPT_MODE, key, param);
                encInDataBuf = c.doFinal(inData);
            } catch (Exception ex) {
                throw new EncryptDataException("encrypt data error");
            }
            // The encrypted-content info holds the content type, then the algorithm identifier
            // with its IV sequence, then the ciphertext.
            DERConstructedSequence encryptedContentInfo = new DERConstructedSequence();
            DERObjectIdentifier contentType = new DERObjectIdentifier(OID_ENCRYPTCONTENT);
            DEROctetString_ encContent = new DEROctetString_(encInDataBuf);
            encryptedContentInfo.addObject(contentType);
            encryptedContentInfo.addObject(derAlg_bjca);
            encryptedContentInfo.addObject(encContent);
            //EnvelopedData
            DERConstructedSequence body = new DERConstructedSequence();
            // The HashSet has one entry, so the loop below writes exactly one AlgorithmIdentifier;
            // a set keeps one identifier per distinct OID.
            digestalgos = new HashSet();
            digestalgos.add(ID_SHA1);
            DERConstructedSet algos = new DERConstructedSet();

            Iterator i = digestalgos.iterator();
            while (i.hasNext()) {
                AlgorithmIdentifier a = new AlgorithmIdentifier(new DERObjectIdentifier(
                        (String) i.next()), null);
                algos.addObject(a);
            }
            body.addObject(version);
            body.addObject(recipientInfos);
            body.addObject(algos);
            body.addObject(encryptedContentInfo);

            certs = new ArrayList();
            crls = new ArrayList();

            signCert = (X509Certificate) signCerts[0];
            // All of signCerts is written in array order, so signCerts[0] comes first in the set,
            // the position the decrypt methods read as the signer. An empty array has already
            // failed at signCerts[0] above.
            for (int i1 = 0; i1 < signCerts.length; i1++) {
                certs.add(signCerts[i1]);
            }

            DERConstructedSet dercertificates = new DERConstructedSet();
            Iterator i1 = certs.iterator();
            while (i1.hasNext()) {
                // Each certificate's encoding is re-read as a DER object, so it is embedded as a
                // structure rather than as an octet string.
                DERInputStream tempstream = new DERInputStream(new ByteArrayInputStream(
                        ((X509Certificate) i1.next()).getEncoded()));
                dercertificates.addObject(tempstream.readObject());
            }
            // Same implicit [0] tagging for the certificate set as in encrypt_sm2.
            body.addObject(new DERTaggedObject(false, 0, dercertificates));
            if (crlList != null) {
                for (int i2 = 0; i2 < crlList.length; i2++) {
                    crls.add(crlList[i2]);
                }
            }
            /* add signerinfos */
            body.addObject(signerinfos);
            //ASN.1 Tag Content
            DERConstructedSequence whole = new DERConstructedSequence();
            whole.addObject(new DERObjectIdentifier(ID_PKCS7_SIGNED_AND_ENVELOPE_DATA));
            // The top-level sequence is the content-type OID followed by the body under tag [0].
            whole.addObject(new DERTaggedObject(0, body));

            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            DEROutputStream dout = new DEROutputStream(bOut);
            // The DER bytes go into bOut. toByteArray still works after close because a
            // ByteArrayOutputStream keeps its contents when closed.
            dout.writeObject(whole);
            dout.close();
            return bOut.toByteArray();

        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.toString());
        }

    }

    /**
     * Builds the same envelope as the PrivateKey encrypt, except that signByRsaSha1 on p11Impl
     * makes the signature from the m_container key, with m_keyType parsed as an int. There is no
     * outer catch here, so EncryptAlgException, EncryptKeyException and EncryptDataException reach
     * the caller unchanged. So does a NumberFormatException when m_keyType is not numeric.
     */
    public byte[] encrypt(P11Interface p11Impl,String m_keyType,String m_container, Certificate[] signCerts, CRL[] crlList,
                          byte[] inData, Certificate reciveCert, PublicKey pubk) throws Exception {
        //Contain Info
        DERObject version = new DERInteger(1);
        //Recipiet Info
        DERObject recpientver = new DERInteger(0);
        IssuerAndSerialNumber isAndSN = new IssuerAndSerialNumber(
                new X509Name(((X509Certificate) reciveCert).getIssuerDN().toString()),
                new DERInteger(((X509Certificate) reciveCert).getSerialNumber()));
        AlgorithmIdentifier derAlgEncKey = new AlgorithmIdentifier(new DERObjectIdentifier(
                OID_RSA_ECB_PKCS1PADDING), null);
        KeyGenerator kg = null;
        try {
            kg = KeyGenerator.getInstance("DESede");
        } catch (NoSuchAlgorithmException ex) {
            throw new EncryptAlgException("AlgException");
        }
        SecretKey key = kg.generateKey();
        byte[] keyData = key.getEncoded();
        Cipher c = null;
        //利用pubkey加密key
        byte[] encKey = null;
        try {
            c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.ENCRYPT_MODE, pubk);
            encKey = c.doFinal(keyData);
        } catch (Exception ex) {
            throw new EncryptKeyException("enc key exception");
        }
        DEROctetString derEncKey = new DEROctetString(encKey);

        DERConstructedSequence recipientInfo = new DERConstructedSequence();
        recipientInfo.addObject(recpientver);
        recipientInfo.addObject(isAndSN);
        recipientInfo.addObject(derAlgEncKey);
        recipientInfo.addObject(derEncKey);
        //recipients
        DERSet recipientInfos = new DERSet(recipientInfo);
        //signature
        byte[] signedBuf = p11Impl.signByRsaSha1(inData, m_container, Integer.parseInt(m_keyType));
        //encrypt_signedBuf
        AlgorithmIdentifier derAlg_bjca = getAlgorithmIdentifier_bjca(12);
        // As in the other RSA encrypt, the IV is taken from element 0 of the code-12 parameter
        // sequence, so content encryption uses the IV recorded in the envelope.
        DERObject derParam = (DERObject) derAlg_bjca.getParameters();
        IvParameterSpec param = null;
        if (derParam != null) {
            DERConstructedSequence ds = (DERConstructedSequence) derParam;
            param = new IvParameterSpec(((DEROctetString) ds.getObjectAt(0)).getOctets());
        }
        byte[] encSignedBuf = null;
        try {
            c = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, key, param);
            encSignedBuf = c.doFinal(signedBuf);
        } catch (Exception ex) {
            throw new EncryptDataException("encrypt data error");
        }
        //SignerInfos
        DERConstructedSet signerinfos = new DERConstructedSet();
        //SignerInfo
        DERConstructedSequence signerinfo = new DERConstructedSequence();
        signerinfo.addObject(new DERInteger(1));
        // signCerts[0] must hold the public key of the m_container key, because decrypt verifies
        // the signature with the first certificate of the set.
        signCert = (X509Certificate) signCerts[0];
        byte[] bsIssuer = signCert.getIssuerX500Principal().getEncoded();
        ASN1InputStream ans = new ASN1InputStream(bsIssuer);
        ASN1Sequence issuer = (ASN1Sequence) ans.readObject();
        signCert = (X509Certificate) signCerts[0];
        IssuerAndSerialNumber isAnds = new IssuerAndSerialNumber(new X509Name(issuer),
                new DERInteger(signCert.getSerialNumber()));
        signerinfo.addObject(isAnds);
        signerinfo.addObject(new AlgorithmIdentifier(new DERObjectIdentifier(ID_SHA1), null));
        signerinfo.addObject(new AlgorithmIdentifier(
                new DERObjectIdentifier(OID_RSA_ECB_PKCS1PADDING), null));
        signerinfo.addObject(new DEROctetString(signedBuf));
        signerinfos.addObject(signerinfo);
        //Content
        byte[] encInDataBuf = null;
        try {
            c = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, key, param);
            // Same key and IV as recorded in derAlg_bjca, so decrypt can rebuild the cipher from
            // the envelope alone.
            encInDataBuf = c.doFinal(inData);
        } catch (Exception ex) {
            throw new EncryptDataException("encrypt data error");
        }
        DERConstructedSequence encryptedContentInfo = new DERConstructedSequence();
        DERObjectIdentifier contentType = new DERObjectIdentifier(OID_ENCRYPTCONTENT);
        DEROctetString_ encContent = new DEROctetString_(encInDataBuf);
        encryptedContentInfo.addObject(contentType);
        encryptedContentInfo.addObject(derAlg_bjca);
        encryptedContentInfo.addObject(encContent);
        //EnvelopedData
        DERConstructedSequence body = new DERConstructedSequence();
        digestalgos = new HashSet();
        digestalgos.add(ID_SHA1);
        DERConstructedSet algos = new DERConstructedSet();

        Iterator i = digestalgos.iterator();
        while (i.hasNext()) {
            AlgorithmIdentifier a = new AlgorithmIdentifier(new DERObjectIdentifier(
                    (String) i.next()), null);
            algos.addObject(a);
        }
        body.addObject(version);
        body.addObject(recipientInfos);
        body.addObject(algos);
        body.addObject(encryptedContentInfo);
        // The certs and crls fields are replaced by this call, just as in the PrivateKey version.
        certs = new ArrayList();
        crls = new ArrayList();
        signCert = (X509Certificate) signCerts[0];
        for (int i1 = 0; i1 < signCerts.length; i1++) {
            certs.add(signCerts[i1]);
        }
        DERConstructedSet dercertificates = new DERConstructedSet();
        Iterator i1 = certs.iterator();
        while (i1.hasNext()) {
            DERInputStream tempstream = new DERInputStream(new ByteArrayInputStream(
                    ((X509Certificate) i1.next()).getEncoded()));
            dercertificates.addObject(tempstream.readObject());
        }
        body.addObject(new DERTaggedObject(false, 0, dercertificates));
        if (crlList != null) {
            for (int i2 = 0; i2 < crlList.length; i2++) {
                crls.add(crlList[i2]);
            }
        }
        /* add signerinfos */
        body.addObject(signerinfos);
        //ASN.1 Tag Content
        DERConstructedSequence whole = new DERConstructedSequence();
        whole.addObject(new DERObjectIdentifier(ID_PKCS7_SIGNED_AND_ENVELOPE_DATA));
        whole.addObject(new DERTaggedObject(0, body));
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        DEROutputStream dout = new DEROutputStream(bOut);
        dout.writeObject(whole);
        dout.close();
        return bOut.toByteArray();
    }

    /**
     *数字信封解密方法.(新)
     *@param   inData   待解密数据
     *@param   cert   X509CertificateStructure结构
     *@param   privateKey  签名证书私钥
     *@return  解密后的数据
     *@exception  Exception 解密异常
     */
    public byte[] decrypt_sm2(byte[] inData, X509CertificateStructure cert, byte[] privateKey)
            throws Exception {
        // Walks the DER by offsets instead of through fxPKCS7. The walk enters the outer sequence,
        // steps past the content-type OID, and reads the following tagged element, whose item is
        // given to SignedAndEnvelopedData. The OID value itself is not compared.
        Item tmpitem = new Item();
        int position = 0;
        DerUtil.computeOffset(inData, tmpitem, 0, position); //for conent
        position = tmpitem.offset;
        DerUtil.computeOffset(inData, tmpitem, 0, position); //for content identifier
        position = tmpitem.offset + tmpitem.length;
        DerUtil.computeOffset(inData, tmpitem, 0, position); //seqence
        Item contents = new Item(tmpitem);
        SignedAndEnvelopedData sed = new SignedAndEnvelopedData(inData, contents);
        if (sed == null){
            throw new SecurityException("Not a valid PKCS#7 envloped-data object - wrong header"+fxPKCS7.getContentType());
        }

        // Only the first recipient info is used. An empty list makes Vector.get throw
        // ArrayIndexOutOfBoundsException.
        Vector receivers = sed.getRecipientInfo();
        RecipientInfo receiver = (RecipientInfo) receivers.get(0);
        Item item = receiver.getIssuerAndSerialNumber();
        xjyb.org.bjca.jce.fastparser.IssuerAndSerialNumber iasn = new xjyb.org.bjca.jce.fastparser.IssuerAndSerialNumber(inData, item);
        item = iasn.getIssuer();
        // The issuer bytes, tag included, are decoded into an X509Name string. A parse error is
        // only printed and leaves issuer empty, and issuer takes no part in the checks that
        // follow.
        byte[] bs = new byte[item.length];
        bs = DerUtil.getItemDataAndTag(inData, item);
        ASN1InputStream in = new ASN1InputStream(bs);
        String issuer = "";
        try {
            DERObject obj = in.readObject();
            ASN1Sequence seq = ASN1Sequence.getInstance(obj);
            X509Name name = new X509Name(seq);
            issuer = name.toString();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //signerInfo Info

        Item signerInfoItem = sed.getSignerInfos();
        // The SignerInfo covers the signer-infos item's offset and length within inData. The same
        // object is checked again by verifySignerInfo_sm2 at the end.
        SignerInfo si = new SignerInfo(inData, signerInfoItem.offset, signerInfoItem.length);
        Item issAndSNItem = si.getIssuerAndSerialNumber();
        xjyb.org.bjca.jce.fastparser.IssuerAndSerialNumber issAndSn = new xjyb.org.bjca.jce.fastparser.IssuerAndSerialNumber(inData, issAndSNItem);
        Item issuerItem = issAndSn.getIssuer();
        byte[] issuerByte = new byte[issuerItem.length];
        issuerByte = DerUtil.getItemDataAndTag(inData, issuerItem);
        ASN1InputStream asn1Input = new ASN1InputStream(issuerByte);
        String signerIssuer = "";
        try {
            DERObject signerObj = asn1Input.readObject();
            ASN1Sequence signerSeq = ASN1Sequence.getInstance(signerObj);
            X509Name signerIssuerName = new X509Name(signerSeq);
            signerIssuer = signerIssuerName.toString();
            asn1Input.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The recipient serial becomes a decimal string and is compared with the string form of
        // the given certificate's serial. A mismatch throws CertificateNotMatchException before
        // any key is decrypted.
        String sn = iasn.getSerialNumber().getSerialNumber().toString();

        String certSN = cert.getSerialNumber().toString();
        if (!certSN.equals(sn)) {
            throw new CertificateNotMatchException("Certificate is not match, Cert SN should be "
                    + certSN + ",but now is " + sn);
        }

        //client decrypt pkcs7 
        byte[] encKey = receiver.getEncKey();

        // The content-encryption algorithm item is replaced right away by the IV item, so the SM4
        // algorithm OID is not compared.
        EncryptedContentInfo eci = sed.getEncryptedContentInfo();
        item = eci.getContentEncryptionAlgorithm();
        item = eci.getIvParameter();
        // bs holds the IV parameter with its tag. If bs is empty or is an ASN.1 NULL (bytes 5 and
        // 0), tmpIV keeps its initial contents. Otherwise 16 bytes are copied from offset 2. For
        // the 16-byte OCTET STRING that encrypt_sm2 writes, bs is 18 bytes long and tmpIV gets
        // bytes 2 through 17, the original iv.
        bs = DerUtil.getItemDataAndTag(inData, item);
        byte[] tmpIV = new byte[16];
        if (bs.length != 0) {
            if (!(bs[0] == 5 && bs[1] == 0)) {
                System.arraycopy(bs, 2, tmpIV, 0, tmpIV.length);
            }
        }
        item = eci.getEncryptedContent();
        // The ciphertext is copied from item.offset for item.length bytes, whereas the issuer and
        // IV bytes above go through getItemDataAndTag.
        byte[] encdata = new byte[item.length];
        System.arraycopy(inData, item.offset, encdata, 0, encdata.length);
        //利用私钥解密
        byte[] out = null;
        byte[] key = null;
        try {
            WrapCard wCard = new WrapCard();
            // sm2Decrypt recovers the SM4 key from the wrapped key using the raw private key
            // bytes. Any failure becomes DecryptKeyException with the original message.
            key = wCard.sm2Decrypt(privateKey,encKey);

        } catch (Exception ex) {
            throw new DecryptKeyException(ex.getMessage());
        }
        try {
            SM4Crypto sm4C = new SM4Crypto();
            // The first argument 2 is the same value encrypt_sm2 passes to encrypt_pkcs5. Failures
            // become DecryptDataException.
            out = sm4C.decrypt_pkcs5(2,key,tmpIV,encdata);

        } catch (Exception ex) {
            throw new DecryptDataException(ex.getMessage());
        }
        // Plaintext is returned only after verifySignerInfo_sm2 accepts the signer serial and the
        // signature. Any failure there throws, and out never reaches the caller.
        verifySignerInfo_sm2(inData, sed, si, out);
        return out;
    }

    /**
     *数字信封解密方法.(新)
     *@param   inData   待解密数据
     *@param   cert   X509CertificateStructure结构
     *@param   privateKey  签名证书私钥
     *@return  解密后的数据
     *@exception  Exception 解密异常
     */
    public byte[] decrypt_sm2ForJit(byte[] inData, X509CertificateStructure cert, byte[] privateKey)
            throws Exception {
        // Uses the same offset walk, first-recipient choice and recipient-serial check as
        // decrypt_sm2, with these differences: the serial string is made with toString(10), there
        // is no early parsing of the signer issuer, and SM4 decryption goes through
        // decrypt_pkcs5_forJit with first argument 1.
        Item tmpitem = new Item();
        int position = 0;
        DerUtil.computeOffset(inData, tmpitem, 0, position); //for conent
        position = tmpitem.offset;
        DerUtil.computeOffset(inData, tmpitem, 0, position); //for content identifier
        position = tmpitem.offset + tmpitem.length;
        DerUtil.computeOffset(inData, tmpitem, 0, position); //seqence
        Item contents = new Item(tmpitem);
        SignedAndEnvelopedData sed = new SignedAndEnvelopedData(inData, contents);
        if (sed == null){
            throw new SecurityException("Not a valid PKCS#7 envloped-data object - wrong header"+fxPKCS7.getContentType());
        }

        Vector receivers = sed.getRecipientInfo();
        RecipientInfo receiver = (RecipientInfo) receivers.get(0);
        Item item = receiver.getIssuerAndSerialNumber();
        xjyb.org.bjca.jce.fastparser.IssuerAndSerialNumber iasn = new xjyb.org.bjca.jce.fastparser.IssuerAndSerialNumber(inData, item);
        item = iasn.getIssuer();
        byte[] bs = new byte[item.length];
        bs = DerUtil.getItemDataAndTag(inData, item);
        ASN1InputStream in = new ASN1InputStream(bs);
        String issuer = "";
        try {
            DERObject obj = in.readObject();
            ASN1Sequence seq = ASN1Sequence.getInstance(obj);
            X509Name name = new X509Name(seq);
            issuer = name.toString();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String sn = iasn.getSerialNumber().getSerialNumber().toString(10);

        String certSN = cert.getSerialNumber().toString();
        if (!certSN.equals(sn)) {
            throw new CertificateNotMatchException("Certificate is not match, Cert SN should be "
                    + certSN + ",but now is " + sn);
        }

        //client decrypt pkcs7 
        byte[] encKey = receiver.getEncKey();

        EncryptedContentInfo eci = sed.getEncryptedContentInfo();
        item = eci.getContentEncryptionAlgorithm();
        item = eci.getIvParameter();
        bs = DerUtil.getItemDataAndTag(inData, item);
        // The IV is extracted as in decrypt_sm2: 16 bytes from offset 2 unless the parameter is
        // empty or an ASN.1 NULL.
        byte[] tmpIV = new byte[16];
        if (bs.length != 0) {
            if (!(bs[0] == 5 && bs[1] == 0)) {
                System.arraycopy(bs, 2, tmpIV, 0, tmpIV.length);
            }
        }
        item = eci.getEncryptedContent();
        byte[] encdata = new byte[item.length];
        System.arraycopy(inData, item.offset, encdata, 0, encdata.length);
        //利用私钥解密
        byte[] out = null;
        byte[] key = null;
        try {
            WrapCard wCard = new WrapCard();
            key = wCard.sm2Decrypt(privateKey,encKey);

        } catch (Exception ex) {
            throw new DecryptKeyException(ex.getMessage());
        }
        try {
            SM4Crypto sm4C = new SM4Crypto();
            out = sm4C.decrypt_pkcs5_forJit(1,key,tmpIV,encdata);

        } catch (Exception ex) {
            ex.printStackTrace();
            throw new DecryptDataException(ex.getMessage());
        }
        // The signer info is built only here, immediately before it is verified against the
        // decrypted plaintext.
        Item signerInfoItem = sed.getSignerInfos();
        verifySignerInfo_sm2(inData, sed, new SignerInfo(inData, signerInfoItem.offset, signerInfoItem.length), out);
        return out;
    }

    /**
     * 用信封中的签名证书验证解密出的原文的SM2签名.
     *@exception  Exception 签名者证书不符或签名不对
     */
    private static void verifySignerInfo_sm2(byte[] inData, SignedAndEnvelopedData sed, SignerInfo si, byte[] out)
            throws Exception {
        // Both SM2 decrypt methods share this check. The certificate set is split into items, and
        // the first item is decoded as the signer certificate. An empty set makes certs.get(0)
        // throw IndexOutOfBoundsException.
        List certs = new ArrayList();
        DerUtil.parseSequence(inData, sed.getCertificates(), certs);
        X509CertificateStructure oCert = new X509CertificateStructure(
                (ASN1Sequence) DerUtil.getDerObject(DerUtil.getItemDataAndTag(inData, (Item) certs.get(0))));
        xjyb.org.bjca.jce.fastparser.IssuerAndSerialNumber issAndSn = new xjyb.org.bjca.jce.fastparser.IssuerAndSerialNumber(inData, si.getIssuerAndSerialNumber());
        // The signer info's serial and the first certificate's serial are compared as number
        // values, not as strings.
        if (!issAndSn.getSerialNumber().getSerialNumber().equals(oCert.getSerialNumber().getValue())) {
            throw new CertificateNotMatchException("signer's Certificate is not match");
        }
        Item digestItem = si.getEncryptedDigest();
        byte[] signedDigest = new byte[digestItem.length];
        // The signature is copied from the encrypted-digest item's offset and length in inData.
        System.arraycopy(inData, digestItem.offset, signedDigest, 0, digestItem.length);
        // vefiySM3WithSM2Sign gets the plaintext, the certificate and the signature. A false
        // result throws a plain Exception rather than CertificateNotMatchException, so callers can
        // tell a bad signature from a serial mismatch by type.
        if (!new WrapCard().vefiySM3WithSM2Sign(out, oCert, signedDigest)) {
            throw new Exception("signer's Certificate is not right !");
        }
    }

    /**
     *数字信封解密方法.
     *@param   inData  待解密数据
     *@param   cert  Certificate结构
     *@param   prik  解密证书的私钥
     *@return  解密后的数据
     *@exception  Exception 解密异常
     */
    public byte[] decrypt(byte[] inData, Certificate cert, PrivateKey prik) throws Exception {
        //信封解析
        if (!fxPKCS7.pkcs7Data(inData)){
            throw new SecurityException("can't decode PKCS7EnvlopedData object");
        }

        // Relies on the call order pkcs7Data then getSignedAndEnvelopedData on the shared fxPKCS7.
        // Unlike the P11 variant, this method unwraps and decrypts before any serial comparison,
        // and it checks the recipient serial only at the end, together with the signer serial.
        SignedAndEnvelopedData sed = fxPKCS7.getSignedAndEnvelopedData();
        Vector receivers = sed.getRecipientInfo();
        // Only the first recipient's wrapped key is used; an empty list makes Vector.get throw.
        RecipientInfo receiver = (RecipientInfo) receivers.get(0);
        Item receiverItem = receiver.getIssuerAndSerialNumber();
        xjyb.org.bjca.jce.fastparser.IssuerAndSerialNumber iasn = new xjyb.org.bjca.jce.fastparser.IssuerAndSerialNumber(inData, receiverItem);
        receiverItem = iasn.getIssuer();
        byte[] receiverIssuer = new byte[receiverItem.length];
        receiverIssuer = DerUtil.getItemDataAndTag(inData, receiverItem);
        ASN1InputStream in = new ASN1InputStream(receiverIssuer);
        String issuer = "";
        try {
            DERObject obj = in.readObject();
            ASN1Sequence seq = ASN1Sequence.getInstance(obj);
            X509Name name = new X509Name(seq);
            issuer = name.toString();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Serials in this method are compared as lowercase hexadecimal strings from
        // BigInteger.toString(16); for example, serial 255 becomes "ff" on both sides. pri and
        // issuer are not used in any comparison.
        String sn = iasn.getSerialNumber().getSerialNumber().toString(16);
        String pri = ((X509Certificate) cert).getIssuerDN().toString();
        String certSN = ((X509Certificate) cert).getSerialNumber().toString(16);

        //client decrypt pkcs7 
        byte[] encKey = receiver.getEncKey();
        byte[] key = null;
        try {
            // Unwraps the DESede key with prik under RSA/ECB/PKCS1Padding. Failures become
            // DecryptKeyException with the original message.
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, prik);
            key = c.doFinal(encKey);
        } catch (Exception ex) {
            throw new DecryptKeyException(ex.getMessage());
        }
        EncryptedContentInfo encConInfo = sed.getEncryptedContentInfo();
        Item algorithmItem = encConInfo.getContentEncryptionAlgorithm();
        byte[] algorithmByte = new byte[algorithmItem.length];
        // The algorithm identifier is copied out and re-parsed to get its OID, and
        // getAlgorithmNameByOid turns that OID into a transformation such as
        // "DESede/CBC/PKCS5Padding". A failure is only printed and leaves algName empty.
        // Cipher.getInstance then fails inside the try below, which surfaces as
        // DecryptDataException.
        System.arraycopy(inData, algorithmItem.offset, algorithmByte, 0, algorithmByte.length);
        in = new ASN1InputStream(algorithmByte);
        String algName = "";
        try {
            AlgorithmIdentifier alg = AlgorithmIdentifier.getInstance(in.readObject());
            String algoid = alg.getObjectId().getId();
            algName = getAlgorithmNameByOid(algoid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Item ivItem = encConInfo.getIvParameter();
        // bs[2] and bs[3] are read as the tag and length of the first element inside the parameter
        // sequence, the layout getAlgorithmIdentifier_bjca writes. For code 12, bs is 0x30, 10,
        // 0x04, 8 and then the 8 IV bytes, so tmp gets 8 bytes starting at offset 4. A NULL
        // element (5 and 0) leaves param null.
        byte[] bs = DerUtil.getItemDataAndTag(inData, ivItem);
        IvParameterSpec param = null;
        if (bs.length != 0) {
            if (!(bs[2] == 5 && bs[3] == 0)) {
                byte[] tmp = new byte[bs[3]];
                System.arraycopy(bs, 4, tmp, 0, tmp.length);
                param = new IvParameterSpec(tmp);
            }
        }
        Item encConInfoItem = encConInfo.getEncryptedContent();
        byte[] encdata = new byte[encConInfoItem.length];
        System.arraycopy(inData, encConInfoItem.offset, encdata, 0, encdata.length);

        //利用私钥解密
        byte[] out = null;
        try {
            Cipher cd = Cipher.getInstance(algName);
            // The key algorithm for SecretKeySpec is the prefix of the transformation name, for
            // example "DESede" from "DESede/CBC/PKCS5Padding".
            SecretKey sk = new SecretKeySpec(key, getAlgorithmFromAllName(algName));
            cd.init(Cipher.DECRYPT_MODE, sk, param);
            out = cd.doFinal(encdata);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new DecryptDataException(ex.getMessage());
        }
        MessageDigest md = MessageDigest.getInstance("SHA1");
        md.update(out);
        byte[] digest = md.digest();

        Item certItem = sed.getCertificates();
        List certs = new ArrayList();
        DerUtil.parseSequence(inData, certItem, certs);
        // The first certificate in the set is taken as the signer's, matching the order encrypt
        // writes, and is decoded with the standard X.509 CertificateFactory.
        Item signerCertItem = (Item) certs.get(0);
        byte[] certByte = new byte[signerCertItem.length];
        System.arraycopy(inData, signerCertItem.offset, certByte, 0, signerCertItem.length);
        //求签名证书
        CertificateFactory oCf = CertificateFactory.getInstance("X.509");
        InputStream ois = new ByteArrayInputStream(certByte);
        X509Certificate oCert = (X509Certificate) oCf.generateCertificate(ois);
        //获取证书issuer

        String pri2 = oCert.getIssuerDN().getName();
        String serialNum = oCert.getSerialNumber().toString(16);

        //CRLSet
        Item crlset = sed.getCrls();

        //SignerInfoSet
        Item signerInfoItem = sed.getSignerInfos();
        // The signer info is built over the signer-infos item, and its issuer and serial are read
        // next.
        SignerInfo si = new SignerInfo(inData, signerInfoItem.offset, signerInfoItem.length);

        //issuerAndSerianNumber
        Item issAndSNItem = si.getIssuerAndSerialNumber();
        xjyb.org.bjca.jce.fastparser.IssuerAndSerialNumber issAndSn = new xjyb.org.bjca.jce.fastparser.IssuerAndSerialNumber(inData, issAndSNItem);
        Item issuerItem = issAndSn.getIssuer();
        byte[] issuerByte = new byte[issuerItem.length];
        issuerByte = DerUtil.getItemDataAndTag(inData, issuerItem);

        ASN1InputStream asn1Input = new ASN1InputStream(issuerByte);
        String signerIssuer = "";
        try {
            DERObject signerObj = asn1Input.readObject();
            ASN1Sequence signerSeq = ASN1Sequence.getInstance(signerObj);

            X509Name signerIssuerName = new X509Name(signerSeq);
            signerIssuer = signerIssuerName.toString();
            asn1Input.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String signerSN = issAndSn.getSerialNumber().getSerialNumber().toString(16);
        // Two conditions must hold. The signer info serial must equal the first certificate's
        // serial, and the recipient serial must equal the serial of the caller's cert. Either
        // mismatch throws CertificateNotMatchException, so no plaintext is returned.
        if (!signerSN.equals(serialNum) || !sn.equals(certSN)) {
            out = null;
            throw new CertificateNotMatchException("signer's Certificate is not match");
        }

        // getAlgorithmNameByOid throws AlgorithmNotFoundException on its own for any OID it does
        // not know, before the comparison below runs. A known but wrong OID, for example a DESede
        // OID given as the digest, reaches the explicit throw with both OIDs in the message.
        Item digestAlgorithmItem = si.getDigestAlgorithm();
        String digestAlgorithm = DerUtil
                .toDERObjectIdentifier(inData, digestAlgorithmItem.offset,
                        digestAlgorithmItem.length);
        Item digestEncryAlgorithmItem = si.getDigestEncryptionAlgorithm();
        String digestEncryptionAlgorithm = DerUtil.toDERObjectIdentifier(inData,
                digestEncryAlgorithmItem.offset, digestEncryAlgorithmItem.length);

        Item digestItem = si.getEncryptedDigest();
        byte[] signedDigest = new byte[digestItem.length];
        System.arraycopy(inData, digestItem.offset, signedDigest, 0, digestItem.length);
        //Check digestAlgorithm and Signature Encrypt Algorithm
        if (!"SHA1".equals(getAlgorithmNameByOid(digestAlgorithm))
                || !"RSA".equals(getAlgorithmNameByOid(digestEncryptionAlgorithm))) {
            //only SHA1 with RSA signatures are accepted
            out = null;
            throw new AlgorithmNotFoundException("暂时不支持此种签名算法" + " oid: " + digestAlgorithm
                    + ", " + digestEncryptionAlgorithm);
        } else {
            // The signature is checked with the public key of the embedded first certificate, not
            // of the caller's cert. A false result throws a plain Exception.
            Signature oSign = Signature.getInstance("SHA1withRSA");
            oSign.initVerify(oCert);
            oSign.update(out);
            boolean isSigner = oSign.verify(signedDigest);
            if (!isSigner) {
                throw new Exception("signer's Certificate is not right !");
            }
        }

        return out;
    }

    /**
     * 数字信封解密方法.
     * @param inData  待解密数据
     * @param cert    Certificate结构
     * @param p11Impl p11接口实现类
     * @param m_keyType 解密证书的类型
     * @param m_container 解密证书的私钥容器串
     * @return 解密后的数据
     * @exception Exception 解密异常
     */
    public byte[] decrypt(byte[] inData, Certificate cert, P11Interface p11Impl, String m_keyType,
                          String m_container) throws Exception {
        //信封解析
        if (!fxPKCS7.pkcs7Data(inData)){
            throw new SecurityException("can't decode PKCS7EnvlopedData object");
        }
        // Differs from the PrivateKey version in order. The recipient serial is checked right
        // after parsing, before the key is unwrapped, and the final check covers only the signer
        // serial.
        SignedAndEnvelopedData sed = fxPKCS7.getSignedAndEnvelopedData();

        Vector receivers = sed.getRecipientInfo();
        RecipientInfo receiver = (RecipientInfo) receivers.get(0);
        Item receiverItem = receiver.getIssuerAndSerialNumber();
        xjyb.org.bjca.jce.fastparser.IssuerAndSerialNumber iasn = new xjyb.org.bjca.jce.fastparser.IssuerAndSerialNumber(inData, receiverItem);
        receiverItem = iasn.getIssuer();
        byte[] receiverIssuer = new byte[receiverItem.length];
        receiverIssuer = DerUtil.getItemDataAndTag(inData, receiverItem);
        ASN1InputStream in = new ASN1InputStream(receiverIssuer);
        String issuer = "";
        try {
            DERObject obj = in.readObject();
            ASN1Sequence seq = ASN1Sequence.getInstance(obj);
            X509Name name = new X509Name(seq);
            issuer = name.toString();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String sn = iasn.getSerialNumber().getSerialNumber().toString(16);

        String pri = ((X509Certificate) cert).getIssuerDN().toString();
        String certSN = ((X509Certificate) cert).getSerialNumber().toString(16);
        // The hexadecimal serial strings must match before any private-key operation; for example,
        // both sides give "ff" for serial 255.
        if (!certSN.equals(sn)) {
            throw new CertificateNotMatchException("Certification is not match");
        }

        //client decrypt pkcs7 
        byte[] encKey = receiver.getEncKey();
        byte[] key = null;

        // The key is unwrapped through p11Impl with the container name and m_keyType parsed as an
        // int. This call has no try, so its exceptions and a NumberFormatException pass to the
        // caller unchanged.
        key = p11Impl.priKeyDecryptByRsa(m_container, Integer.parseInt(m_keyType), encKey);

        EncryptedContentInfo encConInfo = sed.getEncryptedContentInfo();
        Item algorithmItem = encConInfo.getContentEncryptionAlgorithm();
        byte[] algorithmByte = new byte[algorithmItem.length];
        System.arraycopy(inData, algorithmItem.offset, algorithmByte, 0, algorithmByte.length);
        in = new ASN1InputStream(algorithmByte);
        String algName = "";
        try {
            AlgorithmIdentifier alg = AlgorithmIdentifier.getInstance(in.readObject());
            String algoid = alg.getObjectId().getId();
            // An unknown content OID is only printed here, leaving algName empty, and then fails
            // as DecryptDataException below.
            algName = getAlgorithmNameByOid(algoid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Item ivItem = encConInfo.getIvParameter();
        byte[] bs = DerUtil.getItemDataAndTag(inData, ivItem);
        IvParameterSpec param = null;
        if (bs.length != 0) {
            // Same parameter layout as in the PrivateKey decrypt: tag and length of the inner
            // element at bs[2] and bs[3], with the IV bytes starting at offset 4.
            if (!(bs[2] == 5 && bs[3] == 0)) {
                byte[] tmp = new byte[bs[3]];
                System.arraycopy(bs, 4, tmp, 0, tmp.length);
                param = new IvParameterSpec(tmp);
            }
        }
        Item encConInfoItem = encConInfo.getEncryptedContent();
        byte[] encdata = new byte[encConInfoItem.length];
        System.arraycopy(inData, encConInfoItem.offset, encdata, 0, encdata.length);

        //利用私钥解密
        byte[] out = null;
        try {
            Cipher cd = Cipher.getInstance(algName);
            SecretKey sk = new SecretKeySpec(key, getAlgorithmFromAllName(algName));
            cd.init(Cipher.DECRYPT_MODE, sk, param);
            out = cd.doFinal(encdata);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new DecryptDataException(ex.getMessage());
        }
        MessageDigest md = MessageDigest.getInstance("SHA1");
        md.update(out);
        byte[] digest = md.digest();

        Item certItem = sed.getCertificates();

        List certs = new ArrayList();
        DerUtil.parseSequence(inData, certItem, certs);
        Item signerCertItem = (Item) certs.get(0);
        byte[] certByte = new byte[signerCertItem.length];
        System.arraycopy(inData, signerCertItem.offset, certByte, 0, signerCertItem.length);

        //求签名证书
        CertificateFactory oCf = CertificateFactory.getInstance("X.509");
        InputStream ois = new ByteArrayInputStream(certByte);
        X509Certificate oCert = (X509Certificate) oCf.generateCertificate(ois);
        //获取证书issuer

        String pri2 = oCert.getIssuerDN().getName();
        String serialNum = oCert.getSerialNumber().toString(16);

        //CRLSet
        Item crlset = sed.getCrls();

        //SignerInfoSet
        Item signerInfoItem = sed.getSignerInfos();
        SignerInfo si = new SignerInfo(inData, signerInfoItem.offset, signerInfoItem.length);

        //issuerAndSerianNumber
        Item issAndSNItem = si.getIssuerAndSerialNumber();
        xjyb.org.bjca.jce.fastparser.IssuerAndSerialNumber issAndSn = new xjyb.org.bjca.jce.fastparser.IssuerAndSerialNumber(inData, issAndSNItem);
        Item issuerItem = issAndSn.getIssuer();
        byte[] issuerByte = new byte[issuerItem.length];
        issuerByte = DerUtil.getItemDataAndTag(inData, issuerItem);

        ASN1InputStream asn1Input = new ASN1InputStream(issuerByte);
        String signerIssuer = "";
        try {
            DERObject signerObj = asn1Input.readObject();
            ASN1Sequence signerSeq = ASN1Sequence.getInstance(signerObj);

            X509Name signerIssuerName = new X509Name(signerSeq);
            signerIssuer = signerIssuerName.toString();
            asn1Input.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String signerSN = issAndSn.getSerialNumber().getSerialNumber().toString(16);
        // Only the signer serial is compared here, because the recipient serial was checked before
        // decryption.
        if (!signerSN.equals(serialNum)) {
            out = null;
            throw new CertificateNotMatchException("signer's Certificate is not match");
        } else {

            Item digestAlgorithmItem = si.getDigestAlgorithm();
            String digestAlgorithm = DerUtil.toDERObjectIdentifier(inData,
                    digestAlgorithmItem.offset, digestAlgorithmItem.length);
            Item digestEncryAlgorithmItem = si.getDigestEncryptionAlgorithm();
            String digestEncryptionAlgorithm = DerUtil.toDERObjectIdentifier(inData,
                    digestEncryAlgorithmItem.offset, digestEncryAlgorithmItem.length);

            Item digestItem = si.getEncryptedDigest();
            byte[] signedDigest = new byte[digestItem.length];
            System.arraycopy(inData, digestItem.offset, signedDigest, 0, digestItem.length);
            //Check digestAlgorithm and Signature Encrypt Algorithm
            if (!"SHA1".equals(getAlgorithmNameByOid(digestAlgorithm))
                    || !"RSA".equals(getAlgorithmNameByOid(digestEncryptionAlgorithm))) {
                //only SHA1 with RSA signatures are accepted
                out = null;
                throw new AlgorithmNotFoundException("暂时不支持此种签名算法" + " oid: " + digestAlgorithm
                        + ", " + digestEncryptionAlgorithm);
            } else {
                // Verifies SHA1withRSA over the decrypted plaintext with the embedded first
                // certificate. A false result throws a plain Exception.
                Signature oSign = Signature.getInstance("SHA1withRSA");
                oSign.initVerify(oCert);
                oSign.update(out);
                boolean isSigner = oSign.verify(signedDigest);
                if (!isSigner) {
                    throw new Exception("signer's Certificate is not right !");
                }
            }
        }
        return out;
    }

    /**
     * Maps the four OIDs this class writes or accepts to JCE names. The names serve both as Cipher
     * transformations and as the "SHA1" and "RSA" values the signature check compares. Whitespace
     * is trimmed first, so a null oid throws at trim, and any other OID throws
     * AlgorithmNotFoundException; for example, ID_SHA1 gives "SHA1".
     */
    private static String getAlgorithmNameByOid(String oid) throws AlgorithmNotFoundException {
        oid = oid.trim();
        if (oid.equals("1.2.840.113549.3.7")) {
            return "DESede/CBC/PKCS5Padding";
        } else if (oid.equals("1.3.14.3.2.7")) {
            return "DES/CBC/PKCS5Padding";
        } else if (oid.equals(ID_SHA1)) {
            return "SHA1";
        } else if (oid.equals("1.2.840.113549.1.1.1")) {
            return "RSA";
        } else {
            throw new AlgorithmNotFoundException("暂时不支持此种算法" + " oid: " + oid);
        }
    }

    /**
     * Builds an AlgorithmIdentifier from a numeric code, where 10 to 14 each choose an OID and
     * codes 11 to 14 also get a random IV_LENGTH-byte IV. The parameters are a sequence around the
     * IV octet string, which is why encrypt reads element 0 and decrypt reads the IV at byte
     * offset 4. Only code 12 is used in this class.
     */
    private static AlgorithmIdentifier getAlgorithmIdentifier_bjca(int alg) {
        String oid = null;
        DEROctetString sIV;
        boolean hasIV = false;
        if (alg == 10) {
            oid = "1.2.840.113549.3.4";
            hasIV = false;
        } else if (alg == 13) {
            oid = "1.2.840.113549.3.2";
            hasIV = true;
        } else if (alg == 12) {
            oid = "1.2.840.113549.3.7";
            hasIV = true;
        } else if (alg == 11) {
            oid = "1.3.14.3.2.7";
            hasIV = true;
        } else if (alg == 14) {
            oid = "2.16.840.1.101.3.4.2";
            hasIV = true;
        }
        DERObject sIV2 = null;

        // Each call creates its own SecureRandom and fills a new 8-byte IV, so every identifier
        // carries its own random IV.
        if (hasIV == true) {
            byte[] iv = new byte[IV_LENGTH];
            SecureRandom ivRandom = new SecureRandom();
            ivRandom.nextBytes(iv);
            sIV = new DEROctetString(iv);
            sIV2 = sIV;
        }
        DERConstructedSequence cont = new DERConstructedSequence();
        cont.addObject(sIV2);
        AlgorithmIdentifier algID = new AlgorithmIdentifier(new DERObjectIdentifier(oid), cont);
        return algID;
    }

    /**
     * Returns the text before the first "/", for example "DESede" from "DESede/CBC/PKCS5Padding"
     * and "DES" from "DES/CBC/PKCS5Padding". A name with no slash, such as "SHA1", makes indexOf
     * return -1, and substring then throws StringIndexOutOfBoundsException.
     */
    private static String getAlgorithmFromAllName(String allName) {
        int i = allName.indexOf("/");
        String algName = allName.substring(0, i);
        return algName;
    }
}
