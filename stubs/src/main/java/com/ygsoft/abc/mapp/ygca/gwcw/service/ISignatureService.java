package com.ygsoft.abc.mapp.ygca.gwcw.service;

/**
 * Stand-in for the ygsoft VAT e-invoice signature service interface (not served by any registry).
 */
public interface ISignatureService {

    /**
     * @param signatureXml      Signature.xml of the OFD
     * @param signedValueBase64 SignedValue.dat: Base64 of a PKCS#7 signedData over signatureXml
     */
    boolean verify(byte[] signatureXml, String signedValueBase64);

    /**
     * The same check on the Signature.xml and SignedValue.dat read from the OFD zip.
     */
    boolean verifyZip(byte[] zip);
}
