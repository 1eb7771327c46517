/*
 * Verifies signed voucher files in three ways: two entry points pass the XML and signature value,
 * or a zip, to an ISignatureService. encryptedSignatureMessageVerify checks a PKCS#7 SignedData
 * blob against the SM3 digest of the XML and the SM2 certificate inside it.
 * electronicSealSignatureDataVerify runs a fixed sequence of private seal checks over one
 * ElectronicSealSignatureVerifyContext, which is parsed first and then read by every later step.
 * Those steps must therefore keep their order. Failures are thrown, and the public methods rewrap
 * them as SealException, so the two local verifiers return true or throw.
 */
package com.galleto.voucher.util;

import com.galleto.voucher.signature.context.CertListTypeEnum;
import com.galleto.voucher.signature.context.ElectronicSealSignatureVerifyContext;
import com.galleto.voucher.signature.exceptions.SealException;
import com.galleto.voucher.signature.seal.SeSeal;
import com.galleto.voucher.signature.seal.SesEsPropertyInfo;
import com.galleto.voucher.signature.seal.SesSignature;
import com.galleto.voucher.signature.seal.TbsSign;
import com.ygsoft.abc.mapp.ygca.gwcw.factory.SignatureServiceFactory;
import com.ygsoft.abc.mapp.ygca.gwcw.service.ISignatureService;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.lang3.ObjectUtils;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DLSequence;
import org.bouncycastle.asn1.DLSet;
import org.bouncycastle.asn1.DLTaggedObject;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.pkcs.SignerInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VerifyUtil {
    private static final Logger log = LoggerFactory.getLogger(VerifyUtil.class);
    /**
     * SignedData oid 1.2.156.10197.6.1.4.2.2
     */
    private static final String SIGNED_DATA_OID = "1.2.156.10197.6.1.4.2.2";

    /**
     * 增值税电子发票验证
     *
     * @param signatrureXml
     * @param signedValueDat
     * @return
     */
    public static boolean vatVerify(byte[] signatrureXml, byte[] signedValueDat) {
        ISignatureService signatureService = SignatureServiceFactory.getInstance();
        // The signature value bytes are decoded with the platform default charset and passed as
        // text; the service interprets both inputs and its verdict is returned unchanged.
        String signedBase64 = new String(signedValueDat);
        boolean success = signatureService.verify(signatrureXml, signedBase64);
        log.info("增值税电子发票-分别传入两个文件 验证:" + success);
        return success;
    }

    /**
     * Hands a whole zip archive to the same service and returns its boolean verdict unchanged
     * after logging it.
     */
    public static boolean vatZipVerify(byte[] zipData) {
        ISignatureService signatureService = SignatureServiceFactory.getInstance();
        boolean success = signatureService.verifyZip(zipData);
        log.info("增值税电子发票-单个zip文件 验证:" + success);
        return success;
    }

    /**
     * 加密签名消息验证
     * <pre>
     * 验证2个文件，Signature.xml和SignedValue.dat
     * 6.对整个Signature.xml文件生成SM3摘要
     * 7．读取SignedValue.dat ，从签名属性值中获取原文摘要值，该值和上述步骤6中算出来的摘要要一致，不一致表示验签失败。
     * 8.若一致，使用其中的签名证书验证签名值。
     * </pre>
     *
     * @param signatrureXml
     * @param signedValueDat
     * @return
     */
    public static boolean encryptedSignatureMessageVerify(byte[] signatrureXml, byte[] signedValueDat) {
        try {
            // result starts as the SM3 digest of the whole XML. If the signer carries
            // authenticated attributes, it is replaced by their DER encoding. Whichever value it
            // holds is what the final SM2 check verifies.
            byte[] result = SignUtil.sm3Digest(signatrureXml);
            // 6.对整个Signature.xml文件生成SM3摘要
            DEROctetString signatureXmlDigest = new DEROctetString(result);
            log.info("6.对整个Signature.xml文件生成SM3摘要:" + signatureXmlDigest);

            // Rejects input that is not SignedData before any ASN.1 parsing, so malformed blobs
            // fail with a clear SealException.
            boolean isPkcs7 = SignUtil.isPkcs7SignedData(signedValueDat);
            if (!isPkcs7) {
                throw new SealException("签名值结构体不符合标准");
            }
            /**
             * 签名值数据结构
             *       ContentInfo ::= SEQUENCE {
             *         contentType ContentType,
             *         content
             *           [0] EXPLICIT ANY DEFINED BY contentType OPTIONAL }
             *
             *       ContentType ::= OBJECT IDENTIFIER
             *
             */
            ASN1Sequence seq = ASN1Sequence.getInstance(signedValueDat);
            // Element 1 of the ContentInfo is the [0] explicit content. Depending on how the bytes
            // were parsed, it surfaces as either a DER or a DL tagged object, and both are
            // unwrapped the same way. Any other type is rejected.
            SignedData signedData;
            if (seq.getObjectAt(1) instanceof DERTaggedObject) {
                DERTaggedObject tag = (DERTaggedObject) seq.getObjectAt(1);
                signedData = SignedData.getInstance((tag.getObject()));
            } else if (seq.getObjectAt(1) instanceof DLTaggedObject) {
                DLTaggedObject tag = (DLTaggedObject) seq.getObjectAt(1);
                signedData = SignedData.getInstance((tag.getObject()));
            } else {
                throw new SealException("签名值结构体不符合标准");
            }

            // Only the first SignerInfo is checked. An empty signer set throws here, and the outer
            // catch rewraps it.
            SignerInfo si = SignerInfo.getInstance(signedData.getSignerInfos().getObjectAt(0));
            // allNotNull with one argument is a plain null test. If attributes are present, the
            // stored digest must match and the signature covers the attributes. If they are
            // absent, a warning is logged and the signature is checked over the XML digest.
            if (ObjectUtils.allNotNull(si.getAuthenticatedAttributes())) {
                result = si.getAuthenticatedAttributes().getEncoded();

                /**
                 * 7．读取SignedValue.dat ，从签名属性值中获取原文摘要值，该值和上述步骤（6）中算出来的摘要要一致，不一致表示验签失败。
                 */
                ASN1Set aSN1Set = si.getAuthenticatedAttributes();
                DEROctetString originalDataDigest = null;
                // Scans every attribute. One whose first element equals that OID has the first
                // entry of its value set taken as the signed original-data digest. A later match
                // would overwrite an earlier one.
                for (ASN1Encodable asN1Encodable : aSN1Set) {
                    if (asN1Encodable instanceof DLSequence
                            && ((DLSequence) asN1Encodable).getObjectAt(0).equals(new ASN1ObjectIdentifier("1.2.840.113549.1.9.4"))
                    ) {
                        DLSet dset = (DLSet) ((DLSequence) asN1Encodable).getObjectAt(1);
                        originalDataDigest = (DEROctetString) dset.getObjectAt(0);
                        log.info("7．读取SignedValue.dat 从签名属性值中获取原文摘要值:" + originalDataDigest);
                    }
                }
                log.info("7．读取SignedValue.dat 从签名属性值中获取原文摘要值:" + originalDataDigest);
                // Both sides are DEROctetString, so comparing their string forms compares the
                // rendered octets. A mismatch or a missing digest attribute ends verification with
                // an exception.
                if (ObjectUtils.allNotNull(originalDataDigest)) {
                    /**
                     * 8．比对步骤（6）中算出来的摘要与步骤（7）中的摘要是否一致。
                     *    一致否-> 验签不通过。
                     *    一致是-> 下一步。
                     */

                    boolean digestMatch = signatureXmlDigest.toString().equals(originalDataDigest.toString());
                    log.info("8．比对6产生的摘要值与7解析的原文摘要值是否一致:" + digestMatch);
                    if (!digestMatch) {
                        throw new SealException("8．比对6产生的摘要值与7解析的原文摘要值不一致");
                    }
                } else {
                    throw new SealException("7．签名属性中未存储原文摘要");
                }
            } else {
                log.warn("该签名结果中未存储摘要，直接校验签名结果值");
            }

            log.info("---->TODO 9.对7签名属性值进行摘要和预处理获取摘要预处理值；");
            log.info("10.根据7返回的结果签名值、公钥证书、9返回的摘要预处理值进行签名验证，若验证成功表示版式文件有效:");

            /**
             * 10.根据7返回的结果签名值、公钥证书、9返回的摘要预处理值进行签名验证，若验证成功表示版式文件有效:
             */
            ASN1Set certificate = signedData.getCertificates();

            // Uses the first certificate in the SignedData set. The trust check and the validity
            // check against the current time both run before the signature check, so an untrusted
            // or expired certificate fails even when the signature is good.
            X509Certificate x509 = SignUtil.parseX509Certificate(certificate.getObjectAt(0).toASN1Primitive().getEncoded());
            log.info("x509.version 电子签名.=" + x509.getVersion());
            // 验证证书是否可信
            EVoucherFileUtil.verifyCertIsTrust(x509);
            x509.checkValidity();
            // Verifies the encrypted digest octets over result, which holds the attribute encoding
            // or the XML digest depending on the branch taken above.
            boolean validSignature = SignUtil.verifySM2Signature(result, si.getEncryptedDigest().getOctets(), x509);
            log.info("10.结果=" + validSignature);
            if (!validSignature) {
                throw new SealException("签名验签失败");
            }
            // A false result already threw above, so this always returns true.
            return validSignature;
        } catch (Exception ex) {
            // Catches everything, including the SealExceptions thrown above, and rethrows one
            // SealException whose message carries the original text.
            log.error("加密签名消息验证（电子签名,PKCS#7 signedData签名数据类型验证） err={}", ex.getMessage(), ex);
            throw new SealException("加密签名消息验证（电子签名,PKCS#7 signedData签名数据类型验证） err=" + ex.getMessage());
        }
    }

    /**
     * 电子签名数据验证（和电子发票不完全一直）
     *
     * @param signatureXml   原文文件数据
     * @param signedValueDat 电子签名结果信息
     * @return boolean
     */
    public static boolean electronicSealSignatureDataVerify(byte[] signatureXml, byte[] signedValueDat) {
        // The null checks sit outside the try, so these messages reach the caller without the
        // generic prefix.
        if (signatureXml == null) {
            throw new SealException("electronicSealSignatureDataVerify 原数据为空。");
        }

        if (signedValueDat == null) {
            throw new SealException("electronicSealSignatureDataVerify 签名数据为空。");
        }

        try {
            // One context holds both inputs. The format step parses it, and every later step reads
            // the parsed signature and certificate, so that step must come first.
            ElectronicSealSignatureVerifyContext essContext = new ElectronicSealSignatureVerifyContext(signatureXml, signedValueDat);
            /**
             * a.验证电子签章数据格式的正确性：根据国标电子签章、签章信息数据结构的定义验证格式正确性。
             */
            electronicSealSignatureDataVerify(essContext);

            /**
             * 验证电子印章的正确性及印章有效期
             */
            sealCorrectnessVerify(essContext);

            /**
             * b.验证电子签章签名值是否正确：根据步骤a.解析所得的签章信息、签章者证书和签名算法标识，验证电子签章签名值。
             */
            signatureValueVerify(essContext);

            /**
             * c.验证签章者证书与电子印章的匹配性：判断参与签章者证书和电子签章信息中包含的证书是否一致。
             */
            certSealMatchVerify(essContext);
            // Returns 0 when the signer certificate is trusted and valid now, and 1 when it is
            // expired or not yet valid. Other certificate or IO errors throw. Only a result of 1
            // triggers the signing-time check, so a certificate that has since expired still
            // passes if it was valid when the seal was applied.
            int certValideResult = signatureCertVerify(essContext);
            log.info("7.3.e 验证签章者证书有效性 certValideResult={}", certValideResult);
            if (certValideResult == 1) {
                //证书过期
                /**
                 * f.验证签章时间的有效性：判断参与签章者证书是否在签章时间有效。
                 * 证书状态不检查
                 */
                signatureTimeVerify(essContext);
            }

            /**
             * g.验证原文摘要：将待验证原文进行杂凑运算，形成待验证原文杂凑值，与从电子签章数据中提取的原文杂凑值进行二进制对比。当上述步骤a~f全部通
             * 过，则印章验证通过。
             */
            originalDataVerify(essContext);
            // Runs last and only logs whether a timestamp is present. It never fails verification.
            timeStampVerify(essContext);
        } catch (Exception ex) {
            log.error("signedValueDatVerifyAir 电子签章验签err={}", ex.getMessage(), ex);
            throw new SealException("signedValueDatVerifyAir 电子签章验签err=" + ex.getMessage());

        }
        // Reaching this line means no step threw. Every failure leaves through the catch above, so
        // the method never returns false.
        return true;
    }

    /**
     * f.验证签章时间的有效性：判断参与签章者证书是否在签章时间有效。
     *
     * @param essContext
     */
    private static void signatureTimeVerify(ElectronicSealSignatureVerifyContext essContext) {
        SesSignature sesSignature = essContext.getSesSignature();
        try {
            log.info("X509 notBefore={}, notAfter={} sesSignature.toSign.timeInfo.data={}",
                    essContext.getX509().getNotBefore(),
                    essContext.getX509().getNotAfter(), sesSignature.getToSign().getTimeInfo().getDate());
            // If the time string does not start with "20", "20" is prepended and the string
            // reparsed: 220927202500Z becomes 20220927202500Z.
            ASN1GeneralizedTime timeInfo = sesSignature.getToSign().getTimeInfo();
            String vs = timeInfo.getTimeString();
            log.info("timeInfo={}", timeInfo.getTimeString());
            if (!vs.startsWith("20")) {
                //20220927202500Z
                StringBuilder sb = new StringBuilder();
                sb.append("20").append(vs);
                vs = sb.toString();
                timeInfo = new ASN1GeneralizedTime(vs);
            }
            log.info("timeInfo.data={}", timeInfo.getDate());
            // Checks the signer certificate against the signing time, not the current time. The
            // expired and not-yet-valid cases each become a SealException with their own message.
            essContext.getX509().checkValidity(timeInfo.getDate());
        }  catch (CertificateExpiredException ex) {
            log.error("7.3.f 验证签章时间的有效性。证书过期 err={}", ex.getMessage(), ex);
            throw new SealException("7.3.f 验证签章时间的有效性:证书过期,err=" + ex.getMessage());
        } catch (CertificateNotYetValidException ex) {
            log.error("7.3.f 验证签章时间的有效性。证书未生效　 err={}", ex.getMessage(), ex);
            throw new SealException("7.3.f 验证签章时间的有效性:证书未生效,err=" + ex.getMessage());
        } catch (ParseException ex) {
            log.error("7.3.f 验证签章时间的有效性。解析异常　 err={}", ex.getMessage(), ex);
            throw new SealException("7.3.f 验证签章时间的有效性:解析异常,err=" + ex.getMessage());
        }
    }


    /**
     * e.验证签章者证书的有效性
     *
     * @param essContext
     * @return 0 证书有效；1 证书过期或未生效
     */
    private static int signatureCertVerify(ElectronicSealSignatureVerifyContext essContext) {
        try {
            SesSignature sesSignature = essContext.getSesSignature();
            // Parses the certificate stored in the SesSignature itself, not the one the context
            // parsed.
            X509Certificate x509 = SignUtil.parseX509Certificate(sesSignature.getCert().getOctets());
            log.info("7.3.e.验证签章者证书的有效性 NotBefore={},NotAfter={}", x509.getNotBefore(), x509.getNotAfter());
            // 验证证书链
            log.info("7.3.e.验证证书链..start");
            // Trust failures surface as CertificateException or IOException and are rethrown. Only
            // the two validity exceptions map to 1. They must be caught before
            // CertificateException because they are its subclasses.
            EVoucherFileUtil.verifyCertIsTrust(x509);
            x509.checkValidity();

            return 0;
        } catch (CertificateExpiredException ex) {
            log.error("7.3.e.1.验证签章者证书的有效性。证书过期 err={}", ex.getMessage(), ex);
            return 1;
        } catch (CertificateNotYetValidException ex) {
            log.error("7.3.e..2验证签章者证书的有效性。证书未生效　 err={}", ex.getMessage(), ex);
            return 1;
        } catch (CertificateException ex) {
            log.error("7.3.e.3.验证签章者证书的有效性。证书异常　 err={}", ex.getMessage(), ex);
            throw new SealException("7.3.e.4.验证签章者证书的有效性:证书异常,err=" + ex.getMessage());
        } catch (IOException ex) {
            log.error("7.3.e.证书链验证异常.解析证书链err={}", ex.getMessage(), ex);
            throw new SealException("7.3.e.证书链验证异常　 解析证书链err=" + ex.getMessage());
        }
    }

    /**
     * c.验证电子印章数字签名是否正确：根据步骤a. 解析所得的签章信息、印章制章者证书以及签名算法标识，验证电子印章签名值是否正确
     *
     * @param essContext
     */
    private static void sealCorrectnessVerify(ElectronicSealSignatureVerifyContext essContext) {
        try {
            // First verifies the seal's own SM2 signature over its seal-info bytes, using the
            // maker certificate embedded in the seal.
            SeSeal eseal = essContext.getSesSignature().getToSign().getEseal();
            byte[] toSignByte = eseal.getSealInfoBytes();
            byte[] signByte = eseal.getSignedValue().getBytes();
            boolean validSignature = SignUtil.verifySM2Signature(toSignByte, signByte, SignUtil.parseX509Certificate(eseal.getCert().getOctets()));
            log.info("6.3.b.验证电子印章签名值是否正确 结果={}", validSignature);
            if (!validSignature) {
                log.error("6.3.b.验证电子印章签名值是否正确 结果= FAILURE");
                throw new SealException("6.3.b.验证电子印章签名值是否正确:false");
            }

            // c.验证制作章中 印章证书链验证
            X509Certificate x509 = SignUtil.parseX509Certificate(eseal.getCert().getOctets());
            log.info("6.3.c.1 验证电子印章制章者证书链验证...");
            EVoucherFileUtil.verifyCertIsTrust(x509);
            x509.checkValidity();

            log.info("6.3.c 验证电子印章制章者证书的有效性 NotBefore={},NotAfter={}", x509.getNotBefore(), x509.getNotAfter());
            // d.验证印章的有效期：判断印章有效期validStart和validEnd
            ASN1GeneralizedTime validStart = eseal.getESealInfo().getProperty().getValidStart();
            ASN1GeneralizedTime validEnd = eseal.getESealInfo().getProperty().getValidEnd();

            String vs = validStart.getTimeString();
            String ve = validEnd.getTimeString();
            log.info("vs={},ve={},vst={},vet={}", vs, ve, validStart.getTime(), validEnd.getTime());
            // Only the start string is tested, but both strings get the "20" prefix, so the start
            // and end must share the same short form.
            if (!vs.startsWith("20")) {
                //20220927202500Z
                StringBuilder sb = new StringBuilder();
                sb.append("20").append(vs);
                vs = sb.toString();

                StringBuilder sbe = new StringBuilder();
                sbe.append("20").append(ve);
                ve = sbe.toString();

                validStart = new ASN1GeneralizedTime(vs);
                validEnd = new ASN1GeneralizedTime(ve);
            }

            Date start;
            Date end;
            // DatesUtil decides the format from the start time alone, and the end is converted the
            // same way.
            if (DatesUtil.isGMTString(validStart.getTime())) {
                log.info("时间格式:GMT");
                start = DatesUtil.convertGMTStringToDate(validStart.getTime());
                end = DatesUtil.convertGMTStringToDate(validEnd.getTime());

            } else {
                log.info("时间格式:ASN1GeneralizedTime");
                start = validStart.getDate();
                end = validEnd.getDate();
            }

            valid(start, end);
            log.info("6.3.d 验证电子印章的有效期 PASS");
        } catch (CertificateExpiredException ex) {
            log.error("6.3.验证电子印章。证书过期 err={}", ex.getMessage(), ex);
            throw new SealException("6.3.验证电子印章:证书过期,err=" + ex.getMessage());
        } catch (CertificateNotYetValidException ex) {
            log.error("6.3.验证电子印章。证书未生效　 err={}", ex.getMessage(), ex);
            throw new SealException("6.3.验证电子印章:证书未生效,err=" + ex.getMessage());
        } catch (CertificateException ex) {
            log.error("6.3.验证电子印章。证书异常　 err={}", ex.getMessage(), ex);
            throw new SealException("6.3.验证电子印章:证书异常,err=" + ex.getMessage());
        } catch (ParseException ex) {
            log.error("6.3.验证电子印章。解析异常　 err={}", ex.getMessage(), ex);
            throw new SealException("6.3.验证电子印章:解析异常,err=" + ex.getMessage());
        } catch (IOException ex) {
            log.error("6.3.c.验证电子印章:证书链异常,err={}", ex.getMessage(), ex);
            throw new SealException("6.3.c.验证电子印章:证书链异常,err=" + ex.getMessage());
        }
    }

    /**
     * Checks that the current moment lies within the range, with inclusive bounds: a notAfter
     * equal to now still passes. It throws a RuntimeException, which the catches in
     * sealCorrectnessVerify do not handle, so it reaches the public method's catch and is
     * rewrapped there.
     */
    public static void valid(Date notBefore, Date notAfter) {
        log.info("6.3.d 验证电子印章的有效期 notBefore={},notAfter={}", notBefore, notAfter);
        Date now = new Date();
        if (notBefore.after(now)) {
            throw new RuntimeException(
                    "6.3.d 验证电子印章的有效期 NotBefore: " + notBefore.toString());
        }
        if (notAfter.before(now)) {
            throw new RuntimeException("6.3.d 验证电子印章的有效期 NotAfter: " + notAfter.toString());
        }
    }

    /**
     * h.验证时间戳的有效性
     *
     * @param essContext
     */
    private static void timeStampVerify(ElectronicSealSignatureVerifyContext essContext) {
        log.info("h.验证时间戳的有效性");
        // TODO 包含ArchiveTimeStamp属性
        if (essContext.getSesSignature().getTimeStamp() == null) {
            log.info(" h.1.如果电子签章中包含时间戳.不包含。");
            return;
        }
        // 存在时间戳时仅记录
        log.info("h.验证时间戳的有效性timeStamp=" + essContext.getSesSignature().getTimeStamp());
    }

    /**
     * c.验证签章者证书与电子印章的匹配性：判断参与签章者证书和电子签章信息中包含的证书是否一致。
     *
     * @param essContext
     */
    private static void certSealMatchVerify(ElectronicSealSignatureVerifyContext essContext) {
        // Stays false unless a comparison succeeds. Any exception other than SealException is
        // logged and swallowed, which leaves this false so the check below throws.
        boolean certsMatch = false;
        try {
            SesSignature sesSignature = essContext.getSesSignature();
            SesEsPropertyInfo sesEsPropertyInfo = sesSignature.getToSign().getEseal().getESealInfo().getProperty();
            // Branches on the seal's certificate-list type, compared as strings: either stored
            // certificates or hash values.
            if (CertListTypeEnum.CERT.toString().equals(sesEsPropertyInfo.getCertListType().toString())) {
                //原始证书
                DERBitString essCert = new DERBitString(sesSignature.getCert().getEncoded());
                log.info("签章者证书:" + essCert);
                DERBitString sealCert = new DERBitString(sesEsPropertyInfo.getCerts().getObjectAt(0));
                log.info("印章中证书:" + sealCert);
                certsMatch = essCert.toString().equals(sealCert.toString());
                log.debug("c.验证签章者证书与电子印章的匹配性={}", certsMatch);
            } else {
                //杂凑值
                //签章者证书.杂凑值，
                DERBitString essCert = new DERBitString(SignUtil.sm3Digest(sesSignature.getCert().getOctets()));
                log.info("签章者证书.杂凑值:" + essCert);
                DEROctetString dss = (DEROctetString) ((DLSequence) sesEsPropertyInfo.getCerts().getObjectAt(0)).getObjectAt(1);
                DERBitString sealCert = new DERBitString(dss.getOctets());
                log.info("印章中.杂凑值:" + sealCert);
                certsMatch = essCert.toString().equals(sealCert.toString());
                log.debug("c.验证签章者证书与电子印章的杂凑值匹配性={}", certsMatch);
            }
        } catch (SealException ex) {
            log.error("c.验证签章者证书与电子印章的匹配性 SealException err={}", ex.getMessage(), ex);
            throw ex;
        } catch (Exception ex) {
            log.error("c.验证签章者证书与电子印章的匹配性 err={}", ex.getMessage(), ex);
        }
        if (!certsMatch) {
            throw new SealException("c.验证签章者证书与电子印章的匹配性:false");
        }
    }

    /**
     * g.验证原文摘要：将待验证原文进行杂凑运算，形成待验证原文杂凑值，与从电子签章数据中提取的原文杂凑值进行二进制对比。当上述步骤a~f全部通
     * 过，则印章验证通过。
     *
     * @param essContext
     */
    private static void originalDataVerify(ElectronicSealSignatureVerifyContext essContext) {
        try {
            byte[] source = essContext.getSignatrureXml();
            SesSignature sesSignature = essContext.getSesSignature();

            TbsSign tbsSign = sesSignature.getToSign();
            // SM3 digest of the original XML, compared byte by byte with the hash stored in the
            // signed structure.
            byte[] result = SignUtil.sm3Digest(source);
            boolean isOriginalDataValid = Arrays.equals(result, tbsSign.getDataHash().getBytes());
            log.info("f.验证原文杂凑={}", isOriginalDataValid);
            if (!isOriginalDataValid) {
                throw new SealException("f.验证原文杂凑:false");
            }
        } catch (Exception ex) {
            log.error("originalDataVerify f.验证原文杂凑：将待验证原文进行杂凑运算，形成待验证原文杂凑值，与从电子签章数据中提取的原文杂凑值进行二进制对比。 err={}",
                    ex.getMessage(), ex);
            throw new SealException("signatureValueVerify f.验证原文杂凑：将待验证原文进行杂凑运算，形成待验证原文" +
                    "杂凑值，与从电子签章数据中提取的原文杂凑值进行二进制对比。 err=" + ex.getMessage());
        }

    }

    /**
     * 验证电子签章签名值是否正确：根据步骤a.解析所得的电子签章信息、签章者证书和签名算法标识，验证电子签章签名值。
     *
     * @param essContext
     */
    private static void signatureValueVerify(ElectronicSealSignatureVerifyContext essContext) {
        try {
            // Verifies the signature value over the DER encoding of the to-sign structure, using
            // the certificate the context parsed.
            byte[] toSignByte = essContext.getSesSignature().getToSignAsn1().getEncoded();
            byte[] signByte = essContext.getSesSignature().getSignature().getBytes();
            boolean validSignature = SignUtil.verifySM2Signature(toSignByte, signByte, essContext.getX509());
            log.info("b.验证电子签章签名值是否正确={}", validSignature);
            if (!validSignature) {
                log.error("b.验证电子签章签名值不正确:FAILURE");
                throw new SealException("b.验证电子签章签名值是否正确:false");
            }
        } catch (Exception ex) {
            log.error("signatureValueVerify b.验证电子签章签名值是否正确：" +
                    "根据步骤a.解析所得的签章信息、签章者证书和签名算法标识，验证电子签章签名值。 err={}", ex.getMessage(), ex);
            throw new SealException("signatureValueVerify " +
                    "b.验证电子签章签名值是否正确：" +
                    "根据步骤a.解析所得的签章信息、签章者证书和签名算法标识，验证电子签章签名值。" +
                    "err=" + ex.getMessage());
        }

    }


    /**
     * a.验证电子签章数据格式的正确性：根据国标电子签章、签章信息数据结构的定义验证格式正确性。
     *
     * @param context
     */
    private static void electronicSealSignatureDataVerify(ElectronicSealSignatureVerifyContext context) {
        log.info("===>a.验证电子签章数据格式的正确性：根据国标电子签章、签章信息数据结构的定义验证格式正确性。");
        // These two parse calls run before every other step, and any parse failure propagates to
        // the public method's catch.
        context.parseSignedValueDat();
        context.parseX509();
        log.info("===>a.通过");
    }

}
