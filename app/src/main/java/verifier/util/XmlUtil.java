/*
 * Parses a voucher XML document, copies four text fields into an ExtractXmlDTO, then strips every
 * VoucherSignature element and re-serialises the rest in compact GBK form as the data that was
 * signed. documentToString does the serialising, and extractXml calls it only after the removal,
 * so the stored original never contains those elements. PDFVerify hashes that original and
 * compares the extracted fields.
 */
package verifier.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

import verifier.model.ExtractXmlDTO;

public class XmlUtil {
    /**
     * 将dom4j处理的xml转成字符串
     *
     * @param document xml文档对象
     * @param encode   编码
     * @return xml字符串
     * @throws IOException IO异常
     */
    public static String documentToString(Document document, String encode) throws IOException {
        // 设置xml文件编码及格式
        OutputFormat format = OutputFormat.createCompactFormat();
        // The encoding only goes into the XML declaration here; the StringWriter receives
        // characters, and the caller picks the byte encoding afterwards.
        format.setEncoding(encode);
        // 创建xml文档输出流
        StringWriter stringWriter = new StringWriter();
        // Compact format drops indentation and line breaks between elements, so the output text,
        // and any hash taken over it, depends on this formatting choice.
        XMLWriter xmlWriter = new XMLWriter(stringWriter, format);
        xmlWriter.write(document);
        // close flushes buffered output into the StringWriter, so the string is read only after
        // it.
        xmlWriter.close();

        return stringWriter.toString();
    }

    /**
     * 提取xml
     *
     * @param source xml文件
     * @return xml DTO
     */
    public static ExtractXmlDTO extractXml(byte[] source) {
        ExtractXmlDTO extractXmlDTO = new ExtractXmlDTO();
        SAXReader reader;
        Document document;
        try {
            reader = new SAXReader();
            // 禁止加载外部实体
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // Malformed input makes read throw, and the catch below wraps that like every other
            // failure here.
            document = reader.read(new ByteArrayInputStream(source));
            // 提取pdf（原文）哈希值算法标识
            List<Node> xmlList = document.selectNodes("//HashAlgorithm");
            // Each loop keeps the last matching element anywhere in the document, since each match
            // overwrites the previous value; with no match the setter is never called.
            for (Node node : xmlList) {

                if (node instanceof Element) {
                    Element element = (Element) node;
                    String hashAlgorithm = element.getTextTrim();
                    extractXmlDTO.setPdfHashAlgorithm(hashAlgorithm);
                }
            }

            // 提取pdf（原文）哈希值
            xmlList = document.selectNodes("//HashValue");
            for (Node node : xmlList) {
                if (node instanceof Element) {
                    Element element = (Element) node;
                    String hashValue = element.getTextTrim();
                    extractXmlDTO.setPdfHashValue(hashValue);
                }
            }

            // 提取签名算法标识
            xmlList = document.selectNodes("//SignatureAlgorithm");
            for (Node node : xmlList) {

                if (node instanceof Element) {
                    Element element = (Element) node;
                    String signatureAlgorithm = element.getTextTrim();
                    extractXmlDTO.setSignatureAlgorithm(signatureAlgorithm);
                }
            }

            // 提取签名值
            xmlList = document.selectNodes("//SignatureValue");
            for (Node node : xmlList) {

                if (node instanceof Element) {
                    Element element = (Element) node;
                    String signatureValue = element.getTextTrim();
                    extractXmlDTO.setSignatureValue(signatureValue);
                }
            }

            // 移除VoucherSignature节点
            List<Node> voucherSignatureNodes = document.selectNodes("//VoucherSignature");
            // Removal comes after all four reads, so values inside the removed elements are still
            // captured.
            for (Node node : voucherSignatureNodes) {
                if (node instanceof Element) {
                    Element parent = node.getParent();
                    parent.remove(node);
                }
            }
            //提取原文
            String originalSignature = documentToString(document, "GBK");
            extractXmlDTO.setOriginal(Base64.encodeBase64(originalSignature.getBytes("GBK")));
        } catch (Exception e) {
            // Any failure, including a parse error or an unsupported encoding name, becomes the
            // unchecked EVoucherException with the cause kept.
            throw new EVoucherException("extract pdf and xml error", e);
        }


        return extractXmlDTO;
    }
}
