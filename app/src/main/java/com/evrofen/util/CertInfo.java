/*
 * Holds a certificate's subject and issuer names and codes, validity bounds as strings, and key
 * usage names; Lombok generates accessors and an all-fields constructor.
 */
package com.evrofen.util;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 证书信息
 */
@Data
@AllArgsConstructor
public class CertInfo {
    private String subjectName;
    private String subjectCode;
    private String issuerName;
    private String issuerCode;
    private String notBefore;
    private String notAfter;
    private List<String> keyUsage;
}
