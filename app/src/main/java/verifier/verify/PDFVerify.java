/*
 * Verifies an electronic voucher delivered as an encoded PDF string. getXmlForPDF decodes the PDF,
 * pulls out the embedded PDF and XML attachments and, when asked, checks the PDF's SM3 hash
 * against the HashValue in the XML; verify then parses the signature, checks the signer
 * certificate, rebuilds the signed message and runs SM2 verification. pdfVerify chains the two for
 * a result code, while getJsonForPDF reuses the extraction without the hash check to turn the
 * Voucher content into JSON.
 */
package verifier.verify;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Map;

import net.sf.json.JSONObject;
import net.sf.json.xml.XMLSerializer;

import com.galleto.voucher.util.EVoucherFileUtil;
import com.galleto.voucher.util.SignUtil;

import verifier.model.ExtractXmlDTO;
import verifier.model.SMSignature;
import verifier.util.Arithmetic;
import verifier.util.EVoucherException;
import verifier.util.ExceptionConstant;
import verifier.util.PDFUtils;
import verifier.util.SMUtil;
import verifier.util.XmlUtil;

public class PDFVerify {

    /**
     * 验证PDF文档数字签名
     * 1.在签名XML中找到签名值和签名算法标识符
     * 2.生成PDF文档摘要
     * 3.将摘要和签名中的公钥做验签
     *
     * @param pdfBase pdf二进制字符串
     * @return 是否通过验证
     */
    public static long pdfVerify(String pdfBase) throws GeneralSecurityException, IOException {
        ExtractXmlDTO extractXmlDTO = null;
        // -5 is returned when either step throws EVoucherException; otherwise the code comes from
        // SMUtil.verify (0 valid, -1 mismatch, -2 or -3). Other exceptions are not caught and
        // propagate to the caller.
        long verify = -5;
        try {
            extractXmlDTO = PDFVerify.getXmlForPDF(pdfBase, true);
            verify = PDFVerify.verify(extractXmlDTO);
        } catch (EVoucherException e) {
            e.printStackTrace();
        }
        return verify;
    }

    /**
     * 从PDF文件中提取原始xml、签名算法、签名值
     *
     * @param pdfBase pdf二进制字符串
     * @return xml DTO
     * @throws GeneralSecurityException 安全异常
     */
    private static ExtractXmlDTO getXmlForPDF(String pdfBase, boolean isCheck) throws GeneralSecurityException {
        byte[] pdfHash = null;
        SMSignature smSignature = null;
        //将电子数字凭证转为二进制
        byte[] pdfBytes = Arithmetic.decodeForByte(pdfBase);
        //从这个pdf文档中提取元文件
        Map<String, byte[]> fileMap = PDFUtils.extractSingleXmlAttachment(pdfBytes);
        //获取pdf
        byte[] pdfVoucher = fileMap.get("pdf");
        //获取xml
        byte[] xmlVoucher = fileMap.get("xml");
        //获取原文、签名算法、签名值
        ExtractXmlDTO extractXmlDTO = XmlUtil.extractXml(xmlVoucher);
        if (isCheck) {
            //对PDF文档做哈希摘要
            pdfHash = SMUtil.sm3Digest(pdfVoucher);
            // The hex string is lowercase, so the HashValue text must be the lowercase hex of the
            // SM3 digest to match.
            String pdfHashStr = SMUtil.bytesToHex(pdfHash);
            //将对PDF的摘要与电子凭证中Voucher的摘要对比
            if (!pdfHashStr.equals(extractXmlDTO.getPdfHashValue())) {
                System.out.println(ExceptionConstant.EVS001 + ", PDF文件摘要与电子凭证中摘要不一致！");
                // The mismatch is thrown as EVoucherException, which pdfVerify turns into -5.
                throw new EVoucherException(ExceptionConstant.EVS001 + ", PDF文件摘要与电子凭证中摘要不一致！");
            }
        }
        return extractXmlDTO;
    }

    private static long verify(ExtractXmlDTO extractXmlDTO) throws IOException, GeneralSecurityException {
        SMSignature smSignature = null;

        //判断摘要算法标识
        if ("1.2.156.10197.1.401".equals(extractXmlDTO.getPdfHashAlgorithm())) {
            smSignature = SMUtil.SM2SignatureASN1Parser(extractXmlDTO.getSignatureValue());
            //签名证书须由可信证书链签发
            EVoucherFileUtil.verifyCertIsTrust(SignUtil.parseX509Certificate(smSignature.getCertificate()));
            byte[] serverInfoHash = smSignature.getServerInfoHash();
            byte[] publicKey = smSignature.getPublicKey();
            byte[] data = extractXmlDTO.getOriginal();

            // The signed message is 64 bytes: SM3 of the original bytes from extractXml in the
            // first 32, and the hash of the signature's element 4 in the last 32.
            byte[] originalDataHash = SMUtil.sm3Digest(data);
            byte[] signatureTextByte = new byte[64];
            //原文哈希+签名时间哈希
            System.arraycopy(originalDataHash, 0, signatureTextByte, 0, 32);
            System.arraycopy(serverInfoHash, 0, signatureTextByte, 32, 32);
            //用最初的哈希和签名公钥作为参数做sm3运算
            byte[] signatureTextHash = SMUtil.SM3digest(signatureTextByte, publicKey);
            long isVerif = -7;
            isVerif = SMUtil.verify(signatureTextHash, smSignature.getpKx(), smSignature.getpKy(), smSignature.getrValue(), smSignature.getsValue());
            return isVerif;
        } else {
            System.out.println(ExceptionConstant.EVS002 + ", xml中签名算法标识有误！");
            throw new EVoucherException(ExceptionConstant.EVS002 + ", xml中签名算法标识有误！");
        }
    }

    /**
     * 将PDF文档中的原文转为json
     *
     * @param pdfBase pdf二进制字符串
     * @return json
     * @throws IOException              IO异常
     * @throws GeneralSecurityException 安全异常
     */
    public static String getJsonForPDF(String pdfBase) throws IOException, GeneralSecurityException {
        // 从PDF文档中提取信息
        ExtractXmlDTO extractXmlDTO = PDFVerify.getXmlForPDF(pdfBase, false);
        // 获取原文字节数组
        String evoucherXml = Arithmetic.decodeForGBK(new String(extractXmlDTO.getOriginal()));
        //截取Voucher
        String voucherXml = evoucherXml.substring(evoucherXml.indexOf("<Voucher>"), evoucherXml.indexOf("<Signature>")) + "</Voucher>";
        System.out.println("voucherXml:  " + voucherXml);
        //转为json
        XMLSerializer xmlSerializer = new XMLSerializer();
        // XMLSerializer maps the Voucher element's children to JSON keys; the cast requires the
        // result to be an object rather than an array.
        JSONObject jsonObject = (JSONObject) xmlSerializer.read(voucherXml);
        return jsonObject.toString();
    }
}
