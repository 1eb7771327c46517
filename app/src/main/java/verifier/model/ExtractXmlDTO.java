/*
 * Carries the values taken from an electronic voucher XML. Lombok's @Data generates the accessors,
 * equals, hashCode and toString for the five fields.
 */
package verifier.model;

import lombok.Data;

/**
 * 从电子凭证xml中提取的PDF摘要、签名算法、签名值和原文（GBK原文的Base64）
 */
@Data
public class ExtractXmlDTO {
    private String pdfHashAlgorithm;
    private String pdfHashValue;
    private String signatureAlgorithm;
    private String signatureValue;
    private byte[] original;
}
