/*
 * Builds, signs, checks and decodes time-stamp requests and tokens. It uses two paths: a
 * SHA1/SHA256 path built on Bouncy Castle or the TimeStamp class, and an SM3 path built on
 * CNTimeStamp with WrapCard hashing. When creating requests or tokens, m_Iinitmodel picks the
 * path: 7 and 8 go to CNTimeStamp, and 4 and 6 go to the SHA path. When verifying or decoding, the
 * path comes instead from the first digest OID inside the token's SignedData, read by
 * getTimeStampHash or an inline copy of that walk. The SHA hash algorithm comes from HashUtil's
 * setting for the applicationName that the class inherits from SuperUtil.
 */
package xjyb.cn.org.bjca.java.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.bouncycastle.util.Store;

import xjyb.cn.org.bjca.exception.HashException;
import xjyb.cn.org.bjca.exception.Pkcs7DecodeException;
import xjyb.cn.org.bjca.exception.TsException;
import xjyb.cn.org.bjca.framework.SuperUtil;
import xjyb.cn.org.bjca.utils.Base64Util;
import xjyb.cn.org.bjca.utils.HashUtil;
import xjyb.com.sansec.device.local.WrapCard;
import xjyb.org.bjca.asn1.ASN1InputStream;
import xjyb.org.bjca.asn1.ASN1Sequence;
import xjyb.org.bjca.asn1.ASN1Set;
import xjyb.org.bjca.asn1.DERObject;
import xjyb.org.bjca.asn1.DERObjectIdentifier;
import xjyb.org.bjca.asn1.DEROctetString;
import xjyb.org.bjca.asn1.DERTaggedObject;
import xjyb.org.bjca.asn1.x509.X509CertificateStructure;
import xjyb.org.bjca.jce.CNTimeStamp;
import xjyb.org.bjca.jce.TimeStamp;
import xjyb.org.bjca.jce.interfaces.P11Interface;
import xjyb.org.bjca.jce.interfaces.TimeStampInterface;

/**
 * Every HashUtil and Base64Util created inside is built from the application name passed to
 * SuperUtil, so one instance hashes and encodes by one application's settings.
 */
public class TimeStampUtil extends SuperUtil {
    public TimeStampUtil(String appName) {
        super(appName);
    }

    /**
     * 获取时间戳请求数据（原文未哈希）
     *
     * @param originalData
     * @param m_Iinitmodel：时间戳的加密算法类型
     * @param isAttachCert：是否添加证书
     * @return
     * @throws HashException
     */
    public byte[] createTimeStampRequest(byte[] originalData, int m_Iinitmodel, boolean isAttachCert) throws HashException {
        // Returns a DER request holding the digest of originalData. An IOException is logged and
        // returned as null rather than thrown, so callers must check for null.
        try {
            byte[] tsRequest = null;
            // Only 7 and 8 take the SM3 path. Every other value, including ones the response
            // methods turn away, builds a Bouncy Castle SHA request.
            if (m_Iinitmodel != 7 && m_Iinitmodel != 8) {
                HashUtil hashUtil = new HashUtil(applicationName);
                // The digest is computed with HashUtil's long algorithm setting, but the OID
                // written into the request comes from its string setting below. Both must name the
                // same algorithm, or the imprint will not match its declared OID. The nonce set
                // below is the clock in milliseconds, so requests made in the same millisecond
                // share it.
                byte[] hashBytes = hashUtil.BJS_HashBytes(HashUtil.getHashAlgLong(applicationName), originalData);
                //创建生成器
                TimeStampRequestGenerator tsqGenerator = new TimeStampRequestGenerator();
                //设置请求报文是否带证书的标识
                tsqGenerator.setCertReq(isAttachCert);
                //以当前时间作为nonce
                BigInteger nonce = BigInteger.valueOf(System.currentTimeMillis());
                //设定哈希算法
                ASN1ObjectIdentifier hashAlg = TSPAlgorithms.SHA1;
                // Only exactly "SHA256" switches the request OID. Any other setting, such as a
                // lower-case name, leaves SHA1.
                if (HashUtil.getHashAlg(applicationName).equals("SHA256")) {
                    hashAlg = TSPAlgorithms.SHA256;
                }
                //生成请求
                TimeStampRequest request = tsqGenerator.generate(hashAlg, hashBytes, nonce);
                //返回请求的编码形式
                tsRequest = request.getEncoded();
            } else {
                // The SM3 path hashes with WrapCard rather than HashUtil, so the application's
                // hash setting plays no part here.
                WrapCard wCard = new WrapCard();
                byte[] hashedData = wCard.sm3(originalData, null, null);
                CNTimeStamp ts = new CNTimeStamp();
                // isAttachCert is handed to CNTimeStamp so the request carries the certificate
                // flag on this path too.
                tsRequest = ts.createRequest(hashedData, isAttachCert);
            }
            return tsRequest;
        } catch (IOException e) {
            e.printStackTrace();
            errorlog("Exception in create time stamp request!", e);
            debuglog("Exception in create time stamp request!");
            return null;
        }
    }

    /**
     * 根据时间戳请求报文返回时间戳
     *
     * @param request：时间戳请求报文
     * @param m_Iinitmodel：时间戳的加密算法类型
     * @param strcSignCert：证书
     * @param privateKey：私钥 使用Bouncy Castle创建时间戳时，对该参数赋值
     * @param privateKeyByte：私钥 使用CNTimeStamp创建时间戳时，对该参数赋值
     * @return
     * @throws TsException
     */
    public byte[] timeStampResponseByRequest(byte[] request,
                                             int m_Iinitmodel, X509CertificateStructure strcSignCert, PrivateKey privateKey, byte[] privateKeyByte) throws TsException {
        // Signs a token for an encoded request and returns only the token, as CMS SignedData in
        // DER, not the full response with its status. Models other than 4, 6, 7 and 8 return null,
        // and any failure is logged and rethrown as TsException.
        try {
            byte[] p7SignedData = null;
            // This branch uses privateKey, and privateKeyByte is read only in the 7/8 branch.
            if (m_Iinitmodel == 4 || m_Iinitmodel == 6) {
                //获取时间戳的证书
                CertificateFactory oCf = CertificateFactory.getInstance("X.509");
                //将bytes数据流转换成为证书
                InputStream ois = new ByteArrayInputStream(strcSignCert.getEncoded());
                //将二进制形式的证书转成证书对象
                X509Certificate oCert = (X509Certificate) oCf.generateCertificate(ois);

                Certificate[] certs = new Certificate[1];
                certs[0] = oCert;
                //构造证书存储
                List certList = new ArrayList();
                certList.add(oCert);
                // The single signing certificate is placed in a store for the token. Bouncy
                // Castle's token generator copies it into the token only when the request sets
                // certReq.
                Store certStore = new JcaCertStore(certList);
                JcaSimpleSignerInfoGeneratorBuilder signerInfoGeneratorBuilder = new JcaSimpleSignerInfoGeneratorBuilder();
                SignerInfoGenerator signerInfoGenerator = null;
                String hashType = HashUtil.getHashAlg(applicationName);
                // Exactly "SHA1" selects SHA1withRSA. Any other name, or a null one, falls to
                // SHA256withRSA, and both need an RSA private key.
                if ("SHA1".equals(hashType))   //根据哈希算法类型来创建构造器
                {
                    signerInfoGenerator = signerInfoGeneratorBuilder.build("SHA1withRSA", privateKey, (X509Certificate) certs[0]);
                } else {
                    signerInfoGenerator = signerInfoGeneratorBuilder.build("SHA256withRSA", privateKey, (X509Certificate) certs[0]);
                }
                //创建token生成器
                TimeStampTokenGenerator tsTokenGen = new TimeStampTokenGenerator(signerInfoGenerator, new JcaDigestCalculatorProviderBuilder().build().get(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1)), new ASN1ObjectIdentifier("1.2"));
                // The generator on the line above fixes the ESS certificate-identifier digest to
                // SHA1 whatever the signature hash, and it records "1.2" as the policy identifier.
                tsTokenGen.addCertificates(certStore);
                //创建生成器
                TimeStampResponseGenerator tsRespGen = new TimeStampResponseGenerator(tsTokenGen, TSPAlgorithms.ALLOWED);
                //创建请求
                TimeStampRequest tsRequest = new TimeStampRequest(request);
                //返回时间戳
                TimeStampResponse tsResp = tsRespGen.generate(tsRequest, new BigInteger(64, new SecureRandom()), new Date());
                // The token serial is a fresh random value from 0 to 2^64−1, and the generation
                // time is the current clock. A request that Bouncy Castle rejects, for example one
                // whose digest algorithm is outside TSPAlgorithms.ALLOWED, yields a response
                // without a token, and the next call then ends in the catch.
                TimeStampToken tsToken = tsResp.getTimeStampToken();
                // This DER ContentInfo is the bare form that verifyTimeStamp and getTimeStampInfo
                // parse.
                p7SignedData = tsToken.toCMSSignedData().toASN1Structure().getEncoded("DER");
            } else if (m_Iinitmodel == 7 || m_Iinitmodel == 8) {
                // The SM3 path wraps the certificate structure directly and passes true to
                // getEncoded below, so the certificate is requested whatever the request said.
                X509CertificateStructure[] certs = new X509CertificateStructure[1];
                certs[0] = strcSignCert;
                CNTimeStamp cnTs = new CNTimeStamp(certs);
                cnTs.updateRequest(request);
                p7SignedData = cnTs.getEncoded(privateKeyByte, true);
            }
            // Null when the model matched neither branch.
            return p7SignedData;
        } catch (Exception e) {
            e.printStackTrace();
            errorlog("Exception in signing data by pkcs7!", e);
            debuglog("Exception in signing data by pkcs7!");
            // The cause is logged but not chained into the TsException, so callers see only the
            // message.
            throw new TsException("Exception in signing data by pkcs7!");
        }
    }

    /**
     * 根据时间戳请求报文返回完整的时间戳响应
     *
     * @param request：时间戳请求报文
     * @param m_Iinitmodel：时间戳的加密算法类型
     * @param strcSignCert：证书
     * @param privateKey：私钥 使用Bouncy Castle创建时间戳时，对该参数赋值
     * @param privateKeyByte：私钥 使用CNTimeStamp创建时间戳时，对该参数赋值
     * @return
     * @throws TsException
     */
    public byte[] timeStampResponseByRequest0033(byte[] request,
                                                 int m_Iinitmodel, X509CertificateStructure strcSignCert, PrivateKey privateKey, byte[] privateKeyByte) throws TsException {
        // Uses the same signing paths as timeStampResponseByRequest but returns the whole
        // time-stamp response with its status, and the SM3 branch uses the 0033 calls of
        // CNTimeStamp.
        try {
            byte[] p7SignedData = null;
            if (m_Iinitmodel == 4 || m_Iinitmodel == 6) {
                //获取时间戳的证书
                CertificateFactory oCf = CertificateFactory.getInstance("X.509");
                //将bytes数据流转换成为证书
                InputStream ois = new ByteArrayInputStream(strcSignCert.getEncoded());
                //将二进制形式的证书转成证书对象
                X509Certificate oCert = (X509Certificate) oCf.generateCertificate(ois);

                Certificate[] certs = new Certificate[1];
                certs[0] = oCert;
                //构造证书存储
                List certList = new ArrayList();
                certList.add(oCert);
                Store certStore = new JcaCertStore(certList);
                JcaSimpleSignerInfoGeneratorBuilder signerInfoGeneratorBuilder = new JcaSimpleSignerInfoGeneratorBuilder();
                SignerInfoGenerator signerInfoGenerator = null;
                String hashType = HashUtil.getHashAlg(applicationName);
                if ("SHA1".equals(hashType))   //根据哈希算法类型来创建构造器
                {
                    signerInfoGenerator = signerInfoGeneratorBuilder.build("SHA1withRSA", privateKey, (X509Certificate) certs[0]);
                } else {
                    signerInfoGenerator = signerInfoGeneratorBuilder.build("SHA256withRSA", privateKey, (X509Certificate) certs[0]);
                }
                //创建token生成器
                TimeStampTokenGenerator tsTokenGen = new TimeStampTokenGenerator(signerInfoGenerator, new JcaDigestCalculatorProviderBuilder().build().get(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1)), new ASN1ObjectIdentifier("1.2"));
                tsTokenGen.addCertificates(certStore);
                //创建生成器
                TimeStampResponseGenerator tsRespGen = new TimeStampResponseGenerator(tsTokenGen, TSPAlgorithms.ALLOWED);
                //创建请求
                TimeStampRequest tsRequest = new TimeStampRequest(request);
                //返回时间戳
                TimeStampResponse tsResp = tsRespGen.generate(tsRequest, new BigInteger(64, new SecureRandom()), new Date());
                TimeStampToken tsToken = tsResp.getTimeStampToken();
                // The encoding includes the status, so it is not a bare token; getTsResp can pull
                // the token out of it before it is passed to verifyTimeStamp or getTimeStampInfo.
                p7SignedData = tsResp.getEncoded();
            } else if (m_Iinitmodel == 7 || m_Iinitmodel == 8) {
                X509CertificateStructure[] certs = new X509CertificateStructure[1];
                certs[0] = strcSignCert;
                CNTimeStamp cnTs = new CNTimeStamp(certs);
                cnTs.updateRequest0033(request);
                // updateRequest0033 must run first to load the request that getEncoded0033 then
                // signs with privateKeyByte.
                p7SignedData = cnTs.getEncoded0033(privateKeyByte, true);
            }
            return p7SignedData;
        } catch (Exception e) {
            e.printStackTrace();
            errorlog("Exception in signing data by pkcs7!", e);
            debuglog("Exception in signing data by pkcs7!");
            throw new TsException("Exception in signing data by pkcs7!");
        }
    }

    /**
     * 对时间戳进行验证
     *
     * @param beSignedBlob:待验证的时间戳
     * @param cert:证书
     * @param m_Iinitmodel：时间戳的加密算法类型
     * @return
     * @throws TsException
     */
    public boolean verifyTimeStamp(byte[] beSignedBlob, byte[] cert, int m_Iinitmodel) throws TsException {
        // Checks a bare token's signature only; no original data is compared. The path is chosen
        // from the token's own digest OID.
        try {
            boolean verified = false;
            // A token whose first digest OID is not one of the three recognised gives null here,
            // and the equals call then throws. The outer catch turns that into TsException, not
            // false.
            String hashAlg = getTimeStampHash(beSignedBlob);
            if (hashAlg.equals("SM3")) {
                // SM3 tokens are checked entirely by CNTimeStamp against the supplied certificate
                // bytes.
                CNTimeStamp ts = new CNTimeStamp(beSignedBlob);
                verified = ts.verify(cert);
            } else {
                ContentInfo tsContentInfo = ContentInfo.getInstance(beSignedBlob);
                TimeStampToken timeStampToken = new TimeStampToken(tsContentInfo);

                // The inner try turns every certificate or signature failure into false, while
                // errors parsing the ContentInfo or token above are thrown as TsException.
                try {
                    X509CertificateHolder certificate = null;
                    if (cert == null) {
                        // With no certificate supplied, the first certificate embedded in the
                        // token is used. A token with none embedded makes the iterator throw, and
                        // the result is false.
                        certificate = timeStampToken.getCertificates().getMatches(null).iterator().next();
                    } else {
                        certificate = new X509CertificateHolder(cert);
                    }

                    // validate checks that this certificate matches the signer ID, that it was
                    // valid at the token's generation time and that the signature verifies. The
                    // verifier comes from the provider registered as "BC"; if that provider is
                    // absent, the build fails and the result is false.
                    timeStampToken.validate(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(certificate));
                    verified = true;
                } catch (Exception e) {
                    errorlog("Exception in verify time stamp!", e);
                    debuglog("Exception in verify time stamp!");
                    verified = false;
                }
            }
            return verified;
        } catch (Exception e) {
            e.printStackTrace();
            errorlog("Exception in verify time stamp!", e);
            debuglog("Exception in verify time stamp!");
            throw new TsException("Exception in verify sign data by pkcs7!");
        }
    }

    /**
     * 获取时间戳的hash
     *
     * @param beSignedBlob
     * @return
     * @throws TsException
     */
    public static String getTimeStampHash(byte[] beSignedBlob) throws TsException {

        // Walks ContentInfo, then the tagged content, then SignedData, and maps the first digest
        // algorithm's OID to "SHA1", "SHA256" or "SM3". A missing level or an unknown OID returns
        // null, while a wrong ASN.1 type or a short sequence throws and is wrapped in TsException.
        try {
            ASN1InputStream derInputStream = new ASN1InputStream(new ByteArrayInputStream(beSignedBlob));
            // Only the first ASN.1 object in the buffer is read, and trailing bytes are ignored.
            ASN1Sequence whole = (ASN1Sequence) derInputStream.readObject();
            if (whole == null) {
                return null;
            }
            // CMS content info ...
            DERTaggedObject tagObj = (DERTaggedObject) whole.getObjectAt(1);
            // Element 0 of a ContentInfo is its content-type OID, so the tagged content sits at
            // index 1.
            if (tagObj == null) {
                return null;
            }
            // CMS signed data ...
            ASN1Sequence body = (ASN1Sequence) tagObj.getObject();
            // Element 0 of SignedData is its version, which is why the digest algorithm set is
            // read at index 1.
            if (body == null) {
                return null;
            }
            // digest algorithms ...
            ASN1Set digestAlgorithms = (ASN1Set) body.getObjectAt(1);
            if (digestAlgorithms == null) {
                return null;
            }
            // first digest algorithm ...
            ASN1Sequence digestAlgorithm = (ASN1Sequence) digestAlgorithms.getObjectAt(0);
            // Only the first entry decides the result, even when the set lists several digest
            // algorithms.
            if (digestAlgorithm == null) {
                return null;
            }
            // get digest oid
            DERObjectIdentifier digest = (DERObjectIdentifier) digestAlgorithm.getObjectAt(0);
            if (digest == null) {
                return null;
            }
            // toString gives the dotted form of the identifier, which the tests below compare as
            // text.
            String hashAlgIdentifier = digest.toString();
            String hashAlg = "SHA1";
            // The first two OIDs must match exactly, but the third test is a substring check. Any
            // OID whose text contains that value, including one with an extra arc appended, is
            // reported as SM3.
            if (hashAlgIdentifier.equals("1.3.14.3.2.26")) {
                hashAlg = "SHA1";
            } else if (hashAlgIdentifier.equals("2.16.840.1.101.3.4.2.1")) {
                hashAlg = "SHA256";
            } else if (hashAlgIdentifier.contains("1.2.156.10197.1.401")) {
                hashAlg = "SM3";
            } else {
                // Any other OID yields null, not the SHA1 default assigned above.
                return null;
            }
            return hashAlg;
        } catch (Exception e) {
            // Unlike the other methods, this one keeps the cause inside the TsException.
            throw new TsException("Exception in decoding TimeStamp!", e);
        }

    }

    /**
     * 获得时间戳的Info，Info包括：签名时间戳时间、原文哈希、（签名）证书、证书唯一标识、所使用的时间戳哈希算法
     *
     * @param beSignedBlob 待处理的时间戳
     * @param m_Iinitmodel 时间戳对应的密码学类型
     * @return
     * @throws TsException
     */
    public ArrayList getTimeStampInfo(byte[] beSignedBlob, int m_Iinitmodel) throws TsException {
        // Returns five entries in order: generation time as yyyyMMddHHmmss in GMT+8, the Base64
        // message imprint, the Base64 certificate or null, the serial text, and the hash name. A
        // failed header walk or an unknown OID returns null instead of a list, and other errors
        // become TsException.
        try {
            ASN1InputStream derInputStream = new ASN1InputStream(new ByteArrayInputStream(beSignedBlob));
            // This repeats the walk in getTimeStampHash, so a change to that structure check must
            // be made in both places.
            ASN1Sequence whole = (ASN1Sequence) derInputStream.readObject();
            if (whole == null) {
                return null;
            }
            // CMS content info ...
            DERTaggedObject tagObj = (DERTaggedObject) whole.getObjectAt(1);
            if (tagObj == null) {
                return null;
            }
            // CMS signed data ...
            ASN1Sequence body = (ASN1Sequence) tagObj.getObject();
            if (body == null) {
                return null;
            }
            // digest algorithms ...
            ASN1Set digestAlgorithms = (ASN1Set) body.getObjectAt(1);
            if (digestAlgorithms == null) {
                return null;
            }
            // first digest algorithm ...
            ASN1Sequence digestAlgorithm = (ASN1Sequence) digestAlgorithms.getObjectAt(0);
            if (digestAlgorithm == null) {
                return null;
            }
            // get digest oid
            DERObjectIdentifier digest = (DERObjectIdentifier) digestAlgorithm.getObjectAt(0);
            if (digest == null) {
                return null;
            }
            String hashAlgIdentifier = digest.toString();
            String hashAlg = "SHA1";
            if (hashAlgIdentifier.equals("1.3.14.3.2.26")) {
                hashAlg = "SHA1";
            } else if (hashAlgIdentifier.equals("2.16.840.1.101.3.4.2.1")) {
                hashAlg = "SHA256";
            } else if (hashAlgIdentifier.contains("1.2.156.10197.1.401")) {
                hashAlg = "SM3";
            } else {
                return null;
            }

            Base64Util base64Util = new Base64Util(applicationName);
            ArrayList infoList = new ArrayList();
            TimeStampInterface ts = null;
            // SM3 tokens are read through CNTimeStamp; SHA tokens fall through to the Bouncy
            // Castle code below.
            if (hashAlg.equals("SM3")) {
                ts = new CNTimeStamp(beSignedBlob);
                byte[] timeByte = ts.getTimeByte();
                // The time bytes become text in the platform default charset and are cut to 14
                // characters. Fractional seconds and any zone suffix are dropped, and text shorter
                // than 14 characters throws.
                String time = new String(timeByte);
                String formateTime = time.substring(0, 14);
                SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMddHHmmss");
                // The 14 digits are parsed as UTC and printed in GMT+8. For example, an hour of 16
                // becomes 00 on the next day.
                dateformat.setTimeZone(TimeZone.getTimeZone("Zulu"));
                Date date = dateformat.parse(formateTime);
                dateformat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                String conversionTime = dateformat.format(date);
                infoList.add(conversionTime);

                byte[] originalHashByte = ts.getOriginalHashByte();
                String base64HashValue = base64Util.BJS_EncodeBase64(originalHashByte);
                infoList.add(base64HashValue);

                byte[] cert = ts.getSignCertByte();
                // A token without a signing certificate still fills index 2 with null, so the
                // positions of later entries stay fixed.
                if (cert != null) {
                    String base64Cert = base64Util.BJS_EncodeBase64(cert);
                    infoList.add(base64Cert);
                } else {
                    infoList.add(null);
                }
                // On this path the serial text comes from CNTimeStamp rather than from the
                // hexadecimal conversion used for SHA tokens.
                String serialNumber = ts.getSerialNumber();
                infoList.add(serialNumber);
                infoList.add(hashAlg);
                return infoList;
            }

            // The same bytes are parsed again, now as a Bouncy Castle ContentInfo holding the
            // token.
            ContentInfo tsContentInfo = ContentInfo.getInstance(beSignedBlob);
            TimeStampToken timeStampToken = new TimeStampToken(tsContentInfo);

            // genTime is already a Date, so it is formatted straight into GMT+8 without the
            // 14-character parse used for SM3.
            Date tsDate = timeStampToken.getTimeStampInfo().getGenTime();
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMddHHmmss");
            dateformat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            String conversionTime = dateformat.format(tsDate);

            infoList.add(conversionTime);

            byte[] messageImprint = timeStampToken.getTimeStampInfo().getMessageImprintDigest();
            String messageImprintStr = base64Util.BJS_EncodeBase64(messageImprint);
            infoList.add(messageImprintStr);

            // getMatches(null) returns every embedded certificate. Only the first is encoded, and
            // with none embedded the entry stays null.
            Collection certCollection = timeStampToken.getCertificates().getMatches(null);

            String certSerialNumber = null;
            String certBase64 = null;
            if (certCollection.size() != 0) {
                X509CertificateHolder certificate = (X509CertificateHolder) certCollection.iterator().next();
                certBase64 = base64Util.BJS_EncodeBase64(certificate.getEncoded());
            }
            // The serial comes from the signer ID, not from the certificate chosen above. It is
            // printed in lower-case hexadecimal without leading zeros, so 255 becomes "ff".
            certSerialNumber = timeStampToken.getSID().getSerialNumber().toString(16);

            infoList.add(certBase64);
            infoList.add(certSerialNumber);
            infoList.add(hashAlg);
            return infoList;
        } catch (Exception e) {
            e.printStackTrace();
            errorlog("Exception in decoding time stamp data!", e);
            debuglog("Exception in decoding time stamp data!");
            throw new TsException("Exception in decoding TimeStamp!");
        }
    }


    /**
     * 获得时间戳的Info，Info包括：签名时间戳时间、原文哈希、（签名）证书、证书唯一标识、所使用的时间戳哈希算法，SM3时另含时间精度
     *
     * @param beSignedBlob 待处理的时间戳
     * @param m_Iinitmodel 时间戳对应的密码学类型
     * @return
     * @throws TsException
     */
    public ArrayList getTimeStampInfo0033(byte[] beSignedBlob, int m_Iinitmodel) throws TsException {
        // Behaves like getTimeStampInfo, except that SM3 tokens get a sixth entry holding the
        // Base64 accuracy. Callers must check the list length or the hash name at index 4 before
        // reading index 5.
        try {
            ASN1InputStream derInputStream = new ASN1InputStream(new ByteArrayInputStream(beSignedBlob));
            ASN1Sequence whole = (ASN1Sequence) derInputStream.readObject();
            if (whole == null) {
                return null;
            }
            // CMS content info ...
            DERTaggedObject tagObj = (DERTaggedObject) whole.getObjectAt(1);
            if (tagObj == null) {
                return null;
            }
            // CMS signed data ...
            ASN1Sequence body = (ASN1Sequence) tagObj.getObject();
            if (body == null) {
                return null;
            }
            // digest algorithms ...
            ASN1Set digestAlgorithms = (ASN1Set) body.getObjectAt(1);
            if (digestAlgorithms == null) {
                return null;
            }
            // first digest algorithm ...
            ASN1Sequence digestAlgorithm = (ASN1Sequence) digestAlgorithms.getObjectAt(0);
            if (digestAlgorithm == null) {
                return null;
            }
            // get digest oid
            DERObjectIdentifier digest = (DERObjectIdentifier) digestAlgorithm.getObjectAt(0);
            if (digest == null) {
                return null;
            }
            String hashAlgIdentifier = digest.toString();
            String hashAlg = "SHA1";
            if (hashAlgIdentifier.equals("1.3.14.3.2.26")) {
                hashAlg = "SHA1";
            } else if (hashAlgIdentifier.equals("2.16.840.1.101.3.4.2.1")) {
                hashAlg = "SHA256";
            } else if (hashAlgIdentifier.contains("1.2.156.10197.1.401")) {
                hashAlg = "SM3";
            } else {
                return null;
            }

            Base64Util base64Util = new Base64Util(applicationName);
            ArrayList infoList = new ArrayList();
            TimeStampInterface ts = null;
            if (hashAlg.equals("SM3")) {
                ts = new CNTimeStamp(beSignedBlob);
                byte[] timeByte = ts.getTimeByte();
                String time = new String(timeByte);
                String formateTime = time.substring(0, 14);
                SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMddHHmmss");
                dateformat.setTimeZone(TimeZone.getTimeZone("Zulu"));
                Date date = dateformat.parse(formateTime);
                dateformat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                String conversionTime = dateformat.format(date);
                infoList.add(conversionTime);

                byte[] originalHashByte = ts.getOriginalHashByte();
                String base64HashValue = base64Util.BJS_EncodeBase64(originalHashByte);
                infoList.add(base64HashValue);

                byte[] cert = ts.getSignCertByte();
                if (cert != null) {
                    String base64Cert = base64Util.BJS_EncodeBase64(cert);
                    infoList.add(base64Cert);
                } else {
                    infoList.add(null);
                }
                String serialNumber = ts.getSerialNumber();
                infoList.add(serialNumber);
                infoList.add(hashAlg);
                // Accuracy is read only on the SM3 path, so SHA tokens still end after the hash
                // name.
                byte[] accuracyByte = ts.getAccuracy();
                String accuracy = base64Util.BJS_EncodeBase64(accuracyByte);
                infoList.add(accuracy);
                return infoList;
            }

            ContentInfo tsContentInfo = ContentInfo.getInstance(beSignedBlob);
            TimeStampToken timeStampToken = new TimeStampToken(tsContentInfo);

            Date tsDate = timeStampToken.getTimeStampInfo().getGenTime();
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMddHHmmss");
            dateformat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            String conversionTime = dateformat.format(tsDate);

            infoList.add(conversionTime);

            byte[] messageImprint = timeStampToken.getTimeStampInfo().getMessageImprintDigest();
            String messageImprintStr = base64Util.BJS_EncodeBase64(messageImprint);
            infoList.add(messageImprintStr);

            Collection certCollection = timeStampToken.getCertificates().getMatches(null);

            String certSerialNumber = null;
            String certBase64 = null;
            if (certCollection.size() != 0) {
                X509CertificateHolder certificate = (X509CertificateHolder) certCollection.iterator().next();
                certBase64 = base64Util.BJS_EncodeBase64(certificate.getEncoded());
            }
            // Hexadecimal signer serial as in getTimeStampInfo, for example 4096 gives "1000".
            certSerialNumber = timeStampToken.getSID().getSerialNumber().toString(16);

            infoList.add(certBase64);
            infoList.add(certSerialNumber);
            infoList.add(hashAlg);
            return infoList;
        } catch (Exception e) {
            e.printStackTrace();
            errorlog("Exception in decoding time stamp data!", e);
            debuglog("Exception in decoding time stamp data!");
            throw new TsException("Exception in decoding TimeStamp!");
        }
    }

    /**
     * 使用TimeStamp创建时间戳请求数据（原文未哈希）
     *
     * @param originalData：待签名的原文（未哈希）
     * @param m_Iinitmodel：时间戳的加密算法类型
     * @return 时间戳请求
     * @throws HashException
     */
    public byte[] createTimeStampRequest(byte[] originalData, int m_Iinitmodel) throws HashException {
        // Builds a request from raw data. The SHA path goes through the TimeStamp class instead of
        // Bouncy Castle, and an IOException gives null.
        try {
            byte[] tsRequest = null;
            if (m_Iinitmodel != 7 && m_Iinitmodel != 8) {
                HashUtil hashUtil = new HashUtil(applicationName);
                byte[] hashBytes = hashUtil.BJS_HashBytes(HashUtil.getHashAlgLong(applicationName), originalData);
                TimeStamp ts = new TimeStamp();
                // Here the same long algorithm setting both computes the digest and is passed to
                // TimeStamp, so both steps use one setting.
                tsRequest = ts.createRequest(hashBytes, HashUtil.getHashAlgLong(applicationName));
            } else {
                WrapCard wCard = new WrapCard();
                byte[] hashedData = wCard.sm3(originalData, null, null);
                CNTimeStamp ts = new CNTimeStamp();
                // This overload has no isAttachCert parameter, so the SM3 request always passes
                // true.
                tsRequest = ts.createRequest(hashedData, true);
            }
            return tsRequest;
        } catch (IOException e) {
            e.printStackTrace();
            errorlog("Exception in create time stamp request!", e);
            debuglog("Exception in create time stamp request!");
            return null;
        }
    }


    /**
     * 根据时间戳请求报文创建时间戳
     *
     * @param request:时间戳请求报文
     * @param isAttachCert：是否添加证书
     * @param m_Iinitmodel:密码学类型
     * @param strcSignCert：证书
     * @param privateKey：私钥 使用TimeStamp创建时间戳时，对该参数赋值
     * @param privatekeyByte：私钥 使用CNTimeStamp创建时间戳时，对该参数赋值
     * @param p11Impl：p11接口（未使用）
     * @return 时间戳
     * @throws TsException
     */
    public byte[] timeStampResponseByRequest(byte[] request, boolean isAttachCert,
                                             int m_Iinitmodel, X509CertificateStructure strcSignCert, PrivateKey privateKey, byte[] privatekeyByte, P11Interface p11Impl) throws TsException {
        // Signs an encoded request with TimeStamp (models 4 and 6, using privateKey) or
        // CNTimeStamp (7 and 8, using privatekeyByte), honouring isAttachCert on both paths. Other
        // models return null, and failures become TsException without a stack trace being printed.
        try {
            byte[] p7SignedData = null;
            if (m_Iinitmodel == 4 || m_Iinitmodel == 6) {
                //获取时间戳的证书
                CertificateFactory oCf = CertificateFactory.getInstance("X.509");
                //将bytes数据流转换成为证书
                InputStream ois = new ByteArrayInputStream(strcSignCert.getEncoded());
                //将二进制形式的证书转成证书对象
                X509Certificate oCert = (X509Certificate) oCf.generateCertificate(ois);
                Certificate[] certs = new Certificate[1];
                certs[0] = oCert;
                //构造时间戳对象
                HashUtil hashUtil = new HashUtil(applicationName);
                // TimeStamp takes the key, a one-element certificate chain and the configured hash
                // name. updateRequest must run before getEncoded so there is a request to sign.
                TimeStamp ts = new TimeStamp(privateKey, certs, HashUtil.getHashAlg(applicationName));
                //设定时间戳请求报文
                ts.updateRequest(request);
                //返回时间戳
                p7SignedData = ts.getEncoded(isAttachCert);
            } else if (m_Iinitmodel == 7 || m_Iinitmodel == 8) {
                //构造时间戳对象
                X509CertificateStructure[] certs = new X509CertificateStructure[1];
                certs[0] = strcSignCert;
                // The same order holds for CNTimeStamp: the request is loaded first, then signed
                // with privatekeyByte.
                CNTimeStamp cnTs = new CNTimeStamp(certs);
                //设定时间戳请求报文
                cnTs.updateRequest(request);
                //返回时间戳
                p7SignedData = cnTs.getEncoded(privatekeyByte, isAttachCert);
            }
            return p7SignedData;
        } catch (Exception e) {
            errorlog("Exception in signing data by pkcs7!", e);
            debuglog("Exception in signing data by pkcs7!");
            throw new TsException("Exception in signing data by pkcs7!");
        }
    }


    /**
     * 对原文（未经哈希）返回时间戳
     *
     * @param toBeSignedBlob：待签名的原文（未哈希）
     * @param isAttachCert：是否添加证书
     * @param signMethod:时间戳算法类型（未使用）
     * @param m_Iinitmodel:密码学类型
     * @param strcSignCert：证书 使用CNTimeStamp创建时间戳时，对该参数赋值
     * @param m_signPfx：pfx字节数组（未使用）
     * @param m_signCertBytes：证书 使用TimeStamp创建时间戳时，对该参数赋值
     * @param m_keyType：私钥类型（未使用）
     * @param m_container：私钥容器名（未使用）
     * @param privateKey：私钥 使用TimeStamp创建时间戳时，对该参数赋值
     * @param privatekeyByte：私钥 使用CNTimeStamp创建时间戳时，对该参数赋值
     * @param p11Impl：p11接口（未使用）
     * @return 时间戳的Base64
     * @throws TsException
     */
    public String timeStampResponse(byte[] toBeSignedBlob, boolean isAttachCert, long signMethod, int m_Iinitmodel, X509CertificateStructure strcSignCert, byte[] m_signPfx, byte[] m_signCertBytes, String m_keyType, String m_container, PrivateKey privateKey, byte[] privatekeyByte, P11Interface p11Impl) throws TsException {
        // Stamps raw data without a request: it hashes the data, signs the digest and returns the
        // token as Base64. The SHA path reads the certificate from m_signCertBytes, and the SM3
        // path reads it from strcSignCert.
        try {
            Base64Util base64Util = new Base64Util(applicationName);
            HashUtil hashUtil = new HashUtil(applicationName);
            String base64P7Sign = null;
            // Models other than 4, 6, 7 and 8 skip both branches and return null.
            if (m_Iinitmodel == 4 || m_Iinitmodel == 6) {
                //获取时间戳的证书
                CertificateFactory oCf = CertificateFactory.getInstance("X.509");
                //将bytes数据流转换成为证书
                InputStream ois = new ByteArrayInputStream(m_signCertBytes);
                //将二进制形式的证书转成证书对象
                X509Certificate oCert = (X509Certificate) oCf.generateCertificate(ois);
                Certificate[] certs = new Certificate[1];
                certs[0] = oCert;
                //构造时间戳对象
                TimeStamp ts = new TimeStamp(privateKey, certs, HashUtil.getHashAlg(applicationName));
                //获取待签名原文的哈希
                byte[] hashData = hashUtil.BJS_HashBytes(HashUtil.getHashAlgLong(applicationName), toBeSignedBlob);
                //得到时间戳的签名结果
                ts.update(hashData, 0, hashData.length);
                //返回时间戳
                byte[] p7SignData = ts.getEncoded(isAttachCert);
                // Base64 output matches what the String overloads of verifyTimeStamp and
                // getTimeStampInfo decode.
                base64P7Sign = base64Util.BJS_EncodeBase64(p7SignData);
            } else if (m_Iinitmodel == 7 || m_Iinitmodel == 8) {
                WrapCard wCard = new WrapCard();
                // The SM3 digest is taken over the raw data with WrapCard, while the branch above
                // uses HashUtil's configured algorithm.
                byte[] hashedData = wCard.sm3(toBeSignedBlob, null, null);
                //构造时间戳对象
                X509CertificateStructure[] certs = new X509CertificateStructure[1];
                certs[0] = strcSignCert;
                CNTimeStamp cnTs = new CNTimeStamp(certs);
                //得到时间戳的签名结果
                cnTs.update(hashedData);
                // update must come before getEncoded so CNTimeStamp holds the digest it stamps.
                byte[] p7SignedData = cnTs.getEncoded(privatekeyByte, isAttachCert);
                base64P7Sign = base64Util.BJS_EncodeBase64(p7SignedData);
            }
            return base64P7Sign;
        } catch (Exception e) {
            errorlog("Exception in signing data by pkcs7!", e);
            debuglog("Exception in signing data by pkcs7!");
            throw new TsException("Exception in signing data by pkcs7!");
        }
    }

    /**
     * 使用TimeStamp或CNTimeStamp对时间戳进行验证
     *
     * @param originalData：原文（未哈希）
     * @param beSignedBlob：待验证的时间戳（Base64）
     * @param cert：证书
     * @param m_Iinitmodel：时间戳的加密算法类型
     * @return
     * @throws TsException
     */
    public boolean verifyTimeStamp(String originalData, String beSignedBlob, byte[] cert, int m_Iinitmodel) throws TsException {
        // Passes only if the signature verifies against cert and the token's imprint equals a
        // fresh hash of originalData. The hash algorithm comes from the token, so a SHA256 token
        // is rechecked with SHA256 whatever the application is set to.
        try {
            Base64Util base64Util = new Base64Util(applicationName);
            byte[] signData = base64Util.BJS_DecodeBase64(beSignedBlob);
            boolean verified = false;
            String hashAlg = getTimeStampHash(signData);
            if (hashAlg.equals("SM3")) {
                CNTimeStamp ts = new CNTimeStamp(signData);
                // originalData is turned into bytes with the platform default charset, so text
                // encoded differently elsewhere gives a different digest. Because &&
                // short-circuits, no hashing happens when the signature check fails.
                verified = ts.verify(cert) && Arrays.equals(new WrapCard().sm3(originalData.getBytes(), null, null), ts.getOriginalHashByte());
            } else {
                TimeStamp ts = new TimeStamp(signData);
                // HashUtil.hash is called by name with the "SHA1" or "SHA256" string read from the
                // token.
                verified = ts.verify(cert) && Arrays.equals(HashUtil.hash(hashAlg, originalData.getBytes(), null), ts.getOriginalHashByte());
            }
            return verified;
        } catch (Exception e) {
            // Any failure, including an unknown digest OID, ends as TsException rather than false.
            errorlog("Exception in verify time stamp!", e);
            debuglog("Exception in verify time stamp!");
            throw new TsException("Exception in verify sign data by pkcs7!");
        }
    }

    /**
     * 使用TimeStamp或CNTimeStamp获得时间戳的Info，Info包括：签名时间戳时间、原文哈希、（签名）证书、证书唯一标识、所使用的时间戳哈希算法
     *
     * @param beSignedBlob 待处理的时间戳（Base64）
     * @param m_Iinitmodel 时间戳对应的密码学类型
     * @return
     * @throws Pkcs7DecodeException
     */
    public ArrayList getTimeStampInfo(String beSignedBlob, int m_Iinitmodel) throws Pkcs7DecodeException {
        // A Base64 variant that reads every field through TimeStamp or CNTimeStamp instead of
        // Bouncy Castle. It returns the same five entries, and failures become
        // Pkcs7DecodeException.
        try {
            Base64Util base64Util = new Base64Util(applicationName);
            byte[] beSignedBlobByte = base64Util.BJS_DecodeBase64(beSignedBlob);

            ASN1InputStream derInputStream = new ASN1InputStream(new ByteArrayInputStream(beSignedBlobByte));
            ASN1Sequence whole = (ASN1Sequence) derInputStream.readObject();
            if (whole == null) {
                return null;
            }
            // CMS content info ...
            DERTaggedObject tagObj = (DERTaggedObject) whole.getObjectAt(1);
            if (tagObj == null) {
                return null;
            }
            // CMS signed data ...
            ASN1Sequence body = (ASN1Sequence) tagObj.getObject();
            if (body == null) {
                return null;
            }
            // digest algorithms ...
            ASN1Set digestAlgorithms = (ASN1Set) body.getObjectAt(1);
            if (digestAlgorithms == null) {
                return null;
            }
            // first digest algorithm ...
            ASN1Sequence digestAlgorithm = (ASN1Sequence) digestAlgorithms.getObjectAt(0);
            if (digestAlgorithm == null) {
                return null;
            }
            // get digest oid
            DERObjectIdentifier digest = (DERObjectIdentifier) digestAlgorithm.getObjectAt(0);
            if (digest == null) {
                return null;
            }
            String hashAlgIdentifier = digest.toString();
            String hashAlg = "SHA1";
            if (hashAlgIdentifier.equals("1.3.14.3.2.26")) {
                hashAlg = "SHA1";
            } else if (hashAlgIdentifier.equals("2.16.840.1.101.3.4.2.1")) {
                hashAlg = "SHA256";
            } else if (hashAlgIdentifier.contains("1.2.156.10197.1.401")) {
                hashAlg = "SM3";
            } else {
                return null;
            }

            ArrayList infoList = new ArrayList();
            // Decodes the same Base64 string again, giving the same bytes as beSignedBlobByte.
            byte[] p7signData = base64Util.BJS_DecodeBase64(beSignedBlob);

            TimeStampInterface ts = null;
            if (hashAlg.equals("SM3")) {
                ts = new CNTimeStamp(p7signData);
            } else {
                ts = new TimeStamp(p7signData);
            }
            // Both classes return the time as text. The first 14 characters are read as UTC and
            // shown in GMT+8, so hour 03 becomes 11 on the same day.
            byte[] timeByte = ts.getTimeByte();
            String time = new String(timeByte);
            String formateTime = time.substring(0, 14);
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMddHHmmss");
            dateformat.setTimeZone(TimeZone.getTimeZone("Zulu"));
            Date date = dateformat.parse(formateTime);
            dateformat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            String conversionTime = dateformat.format(date);
            infoList.add(conversionTime);

            byte[] originalHashByte = ts.getOriginalHashByte();
            String base64HashValue = base64Util.BJS_EncodeBase64(originalHashByte);
            infoList.add(base64HashValue);

            byte[] cert = ts.getSignCertByte();
            // Index 2 is filled even without a certificate, holding null, so later entries keep
            // their positions.
            if (cert != null) {
                String base64Cert = base64Util.BJS_EncodeBase64(cert);
                infoList.add(base64Cert);
            } else {
                infoList.add(null);
            }
            String serialNumber = ts.getSerialNumber();
            infoList.add(serialNumber);
            infoList.add(hashAlg);
            return infoList;
        } catch (Exception e) {
            errorlog("Exception in decoding time stamp data!", e);
            debuglog("Exception in decoding time stamp data!");
            throw new Pkcs7DecodeException("Exception in decoding sign data by pkcs7!");
        }
    }

    /**
     * 根据原文的哈希创建时间戳请求数据
     *
     * @param originalData：待签名的原文哈希
     * @param m_Iinitmodel：时间戳的加密算法类型
     * @param isAttachCert：是否添加证书
     * @return
     * @throws TsException
     */
    public byte[] createTimeStampRequestByHashedData(byte[] originalData, int m_Iinitmodel, boolean isAttachCert) throws TsException {
        // Builds a request from a digest the caller already computed; nothing is re-hashed. For
        // models other than 7 and 8, the digest must use the algorithm HashUtil.getHashAlg
        // reports. Unlike createTimeStampRequest, an IOException is thrown as TsException rather
        // than returned as null.
        try {
            byte[] tsRequest = null;
            if (m_Iinitmodel != 7 && m_Iinitmodel != 8) {
                //创建生成器
                TimeStampRequestGenerator tsqGenerator = new TimeStampRequestGenerator();
                //设置请求报文是否带证书的标识
                tsqGenerator.setCertReq(isAttachCert);
                //以当前时间作为nonce
                BigInteger nonce = BigInteger.valueOf(System.currentTimeMillis());
                //设定哈希算法
                ASN1ObjectIdentifier hashAlg = TSPAlgorithms.SHA1;
                // Only exactly "SHA256" labels the digest SHA256; any other setting labels it
                // SHA1, whatever its real length.
                if (HashUtil.getHashAlg(applicationName).equals("SHA256")) {
                    hashAlg = TSPAlgorithms.SHA256;
                }
                //生成请求
                TimeStampRequest request = tsqGenerator.generate(hashAlg, originalData, nonce);
                //返回请求的编码形式
                tsRequest = request.getEncoded();
            } else {
                // For SM3 the given bytes go to CNTimeStamp unchanged, taken as the SM3 digest.
                CNTimeStamp ts = new CNTimeStamp();
                tsRequest = ts.createRequest(originalData, isAttachCert);
            }
            return tsRequest;
        } catch (IOException e) {
            errorlog("Exception in create TimeStamp Request sign data By HashedData!", e);
            debuglog("Exception in create TimeStamp Request sign data By HashedData!");
            throw new TsException("Exception in create TimeStamp Request sign data By HashedData!");
        }
    }


    /**
     * 对时间戳请求报文解码，获取到原文的哈希
     *
     * @param tsRequest:时间戳请求报文
     * @param m_Iinitmodel：时间戳的加密算法类型
     * @return 原文的哈希
     * @throws TsException
     */
    public byte[] getOriDateByTsRequest(byte[] tsRequest, int m_Iinitmodel) throws TsException {
        // Extracts the message imprint digest from an encoded request. Models outside 4, 6, 7 and
        // 8 return null.
        byte[] oriData = null;
        try {
            if (m_Iinitmodel == 4 || m_Iinitmodel == 6) {
                // Bouncy Castle parses the request and returns the imprint's digest bytes.
                TimeStampRequest request = new TimeStampRequest(tsRequest);
                oriData = request.getMessageImprintDigest();
            } else if (m_Iinitmodel == 7 || m_Iinitmodel == 8) {
                // SM3 requests are walked by hand. Element 1 of the request is the message
                // imprint, whose element 0 is the algorithm and element 1 the digest octet string.
                // A request shaped otherwise fails a cast and ends as TsException.
                ASN1InputStream requestStream = new ASN1InputStream(tsRequest);
                DERObject requestObj = requestStream.readObject();
                ASN1Sequence requestSeq = (ASN1Sequence) requestObj;
                ASN1Sequence originalHashDataContent = (ASN1Sequence) requestSeq.getObjectAt(1);
                DEROctetString oriString = (DEROctetString) originalHashDataContent.getObjectAt(1);
                oriData = oriString.getOctets();
            }
            return oriData;
        } catch (Exception e) {
            e.printStackTrace();
            errorlog("Exception in getOriDateByTsRequest!", e);
            debuglog("Exception in getOriDateByTsRequest!");
            throw new TsException("Exception in getOriDateByTsRequest!");
        }
    }

    /**
     * 从时间戳响应中取出时间戳令牌的编码
     *
     * @param tsResp:时间戳响应
     * @return 时间戳令牌
     */
    public byte[] getTsResp(byte[] tsResp) {
        // Returns the DER of element 1 of the outer response, the token that follows the status.
        // Read or encode failures are printed, not thrown, and give null.
        ASN1InputStream derInputStream = new ASN1InputStream(new ByteArrayInputStream(tsResp));
        ASN1Sequence whole = null;
        try {
            // On a read failure, whole stays null and the check below returns null.
            whole = (ASN1Sequence) derInputStream.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (whole == null) {
            return null;
        }
        // CMS content info ...
        ASN1Sequence tokenSeq = (ASN1Sequence) whole.getObjectAt(1);
        // The token is itself a ContentInfo SEQUENCE, so this encoding is the bare token that
        // verifyTimeStamp and getTimeStampInfo accept.
        if (tokenSeq == null) {
            return null;
        }

        byte[] ts = null;
        try {
            // If re-encoding fails, the trace is printed and null is returned.
            ts = tokenSeq.getEncoded();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ts;
    }

    /**
     * Reads a stored request from a local file and extracts its digest through the model 7 branch.
     * The result is discarded.
     */
    public static void main(String[] args) throws TsException {
        TimeStampUtil tUtil = new TimeStampUtil("");
        FileUtil fileUtil = new FileUtil("");
        byte[] req = fileUtil.readFile("C:\\Users\\example\\Desktop\\tsssm2req");
        tUtil.getOriDateByTsRequest(req, 7);
        System.out.println("");
    }
}
