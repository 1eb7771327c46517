/*
 * Builds PKCS#12 keystores from an RSA private key and a Base64-encoded X.509 certificate, and
 * reads such keystores back to pull out the certificate or the private key. Both p12Generator
 * overloads do the same work in the same order: check the key type, parse the certificate, convert
 * the key, put them into an empty keystore, then store it. One overload writes the result to a
 * file and the other returns it as bytes. Every keystore is requested from the "BJCAJE" provider,
 * which the static block registers when the class loads. Failures inside the try blocks are
 * rethrown as PkiException with the original exception as the cause.
 */
package cn.org.bjca.gaia.assemb.util;

import cn.org.bjca.gaia.asn1.DEROctetString;
import cn.org.bjca.gaia.asn1.DLSequence;
import cn.org.bjca.gaia.assemb.exception.PkiException;
import cn.org.bjca.gaia.assemb.param.BjcaKey;
import cn.org.bjca.gaia.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import cn.org.bjca.gaia.jce.provider.BJCAJEProvider;
import cn.org.bjca.gaia.util.encoders.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

/**
 * PKCS12的工具类
 */
public class Pkcs12Util {
    //设置BJCA的Provider
    static {
        // The keystore lookups below ask for the provider by the name "BJCAJE", so it must be
        // registered first or getInstance throws NoSuchProviderException; checking by name keeps a
        // second instance from being added.
        if (Security.getProvider("BJCAJE") == null)
            Security.addProvider(new BJCAJEProvider());
    }
	/**
     *
     * 根据证书，私钥生成P12
     * @param filePath 生成p12的文件地址
     * @param p12Alias p12文件的别名
     * @param privateKey 用户的私钥
     * @param storePassword p12文件的访问密码
     * @param keyPassword p12内私钥的密码
     * @param cert p12内的证书
     */
	public void p12Generator(String filePath, String p12Alias, BjcaKey privateKey, String storePassword, String keyPassword, String cert) throws PkiException {

        // Only the exact type string "RSA_Private" gets through, and any other type fails here
        // before the certificate is even decoded.
        if(!privateKey.getKeyType().equals("RSA_Private")){
            throw  new PkiException("11010001", "构造P12失败不支持的算法类型" + privateKey.getKeyType());
        }
        InputStream inStream = null;
        X509Certificate x509Cert = null;
        try {
            // The cert argument is Base64 of a DER certificate. Decoding errors, parse errors and
            // a failed cast to X509Certificate are all caught below and wrapped with the message
            // about parsing the certificate.
            inStream = new ByteArrayInputStream(Base64.decode(cert));
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            x509Cert = (X509Certificate) cf.generateCertificate(inStream);
        } catch (Exception e) {
            throw  new PkiException("11010001", "构造P12失败 解析证书失败", e);
        } finally {
            // Closing happens whether or not parsing succeeded, and a failure to close is only
            // printed, so it never replaces the PkiException being thrown.
            try {
                if(inStream != null) {
                    inStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // This call sits outside both try blocks, so anything it throws reaches the caller
        // unwrapped rather than as the "构造P12失败" PkiException.
        Key key = KeyPairUtil.convertKey(privateKey);
        FileOutputStream fos = null;
	    try {
            // The chain holds exactly one entry, the certificate passed in, so no issuer
            // certificates are stored with the key.
            X509Certificate[] caCertChain = new X509Certificate[1];
            caCertChain[0] = x509Cert;
            KeyStore keyStore = KeyStore.getInstance("PKCS12","BJCAJE");
            // Loading with a null stream creates an empty keystore; setKeyEntry on a keystore that
            // was never loaded would throw KeyStoreException.
            keyStore.load(null, null);
            //加入私钥
            keyStore.setKeyEntry(p12Alias, key, keyPassword.toCharArray(), caCertChain);
            //保存文件
            String dirPath = FileUtil.getDirPathFromFilePath(filePath);
            // The parent directory is handled through FileUtil before the output stream is opened
            // on filePath.
            FileUtil.confirmDir(dirPath);
            fos = new FileOutputStream(filePath);
            keyStore.store(fos, storePassword.toCharArray());

        } catch (Exception e) {
            throw new PkiException("11010001", "构造P12失败 ", e);
        }finally {
            // The stream is closed even when store fails, which releases the file handle; a close
            // error is only printed.
            try {
                if(fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

	}

    /**
     * 根据证书，私钥生成P12
     * @param p12Alias  p12文件的别名
     * @param privateKey 用户的私钥
     * @param storePassword  p12文件的访问密码
     * @param keyPassword  p12内私钥的密码
     * @param cert p12内的证书
     */
    public byte[] p12Generator(String p12Alias, BjcaKey privateKey, String storePassword, String keyPassword,
                               String cert) throws PkiException {
        // 检查密钥类型
        if (!privateKey.getKeyType().equals("RSA_Private")) {
            // The same restriction to "RSA_Private" applies as in the file-writing overload.
            throw new PkiException("11010001", "构造P12失败不支持的算法类型" + privateKey.getKeyType());
        }
        InputStream inStream = null;
        X509Certificate x509Cert = null;
        try {
            inStream = new ByteArrayInputStream(Base64.decode(cert));
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            x509Cert = (X509Certificate) cf.generateCertificate(inStream);
        } catch (Exception e) {
            throw new PkiException("11010001", "构造P12失败 解析证书失败", e);
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // As in the other overload, exceptions from the key conversion are not wrapped.
        Key key = KeyPairUtil.convertKey(privateKey);
        ByteArrayOutputStream byteArrayOutputStream = null;
        byte[] pfxCxt = null;
        try {
            X509Certificate[] caCertChain = new X509Certificate[1];
            caCertChain[0] = x509Cert;
            KeyStore keyStore = KeyStore.getInstance("PKCS12", "BJCAJE");
            keyStore.load(null, null);
            keyStore.setKeyEntry(p12Alias, key, keyPassword.toCharArray(), caCertChain);
            // An in-memory stream needs no closing, so this overload has no finally block; the
            // returned array is the complete PKCS#12 encoding.
            byteArrayOutputStream = new ByteArrayOutputStream();
            keyStore.store(byteArrayOutputStream, storePassword.toCharArray());
            pfxCxt = byteArrayOutputStream.toByteArray();
            return pfxCxt;
        } catch (Exception e) {
            throw new PkiException("11010001", "构造P12失败 ", e);
        }

    }
    
    /**
     * 获取P12中的证书,注意默认只返回一个证书
     * 
     * @param p12Byte P12的byte流
     * @param storePassword P12的密码
     * @return P12中的证书
     * @throws PkiException 
     */
    public String exportP12Certificate(byte[] p12Byte, String storePassword) throws PkiException{
        Certificate bjcaCert = null;
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12", "BJCAJE");
            ByteArrayInputStream byteInStream = new ByteArrayInputStream(p12Byte);
            keyStore.load(byteInStream,storePassword.toCharArray());
            // The loop keeps the last alias the enumeration yields. With several entries, only
            // that one's certificate is returned. With none, the alias stays "", getCertificate
            // returns null, and the resulting NullPointerException is wrapped as PkiException.
            Enumeration aliaseList = keyStore.aliases();
            String olnyAlias = "";
            while (aliaseList.hasMoreElements()) {
                String alis = (String)aliaseList.nextElement();
                olnyAlias = alis;
            }
            bjcaCert = keyStore.getCertificate(olnyAlias);
            // The result is the certificate's DER encoding in Base64, the same form p12Generator
            // accepts as its cert argument.
            return Base64.toBase64String(bjcaCert.getEncoded());
        } catch (Exception e) {
            throw new PkiException("11010003", "从P12中解析证书 ", e);
        }

    }

    /**
     * 获取P12中的私钥,只返回一个
     * @param p12Byte P12的byte流
     * @param storePassword  P12的密码
     * @param keyPassword  p12私钥的密码
     * @return P12中的私钥
     * @throws PkiException
     */
    public BjcaKey exportP12Key(byte[ ] p12Byte,String storePassword,String keyPassword) throws PkiException {
        BjcaKey bjcaKey = null;
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12", "BJCAJE");
            ByteArrayInputStream byteInStream = new ByteArrayInputStream(p12Byte);
            keyStore.load(byteInStream, storePassword.toCharArray());
            // The alias is chosen the same way as in exportP12Certificate: the last one enumerated
            // wins.
            Enumeration aliaseList = keyStore.aliases();
            String olnyAlias = "";
            while (aliaseList.hasMoreElements()) {
                String alis = (String) aliaseList.nextElement();
                olnyAlias = alis;
            }
            // keyPassword is needed to recover the entry. If the alias has no key, getKey returns
            // null and the getAlgorithm call below throws; if the entry holds a non-private key,
            // the cast throws. Both are wrapped.
            PrivateKey priKey = (PrivateKey) keyStore.getKey(olnyAlias, keyPassword.toCharArray());
            // RSA keys are kept in the encoded form the provider returns, tagged "RSA_Private" so
            // they pass the type check in p12Generator.
            if (priKey.getAlgorithm().equals("RSA")) {
                bjcaKey = new BjcaKey("RSA_Private", priKey.getEncoded());
                return bjcaKey;
            } else {
                //P12内SM2导出的不是原文
                byte[] priKeyEncoded = priKey.getEncoded();
                // Any non-RSA key is treated as SM2. An encoding of 33 bytes or fewer is taken to
                // be the bare scalar already, for example a 32-byte value or 33 bytes with a
                // leading zero.
                if(priKeyEncoded.length <= 33){
                    bjcaKey = new BjcaKey("SM2_Private", priKeyEncoded);
                    return bjcaKey;
                }
                // getD().toByteArray() is two's complement. A scalar whose top byte is 0x80 or
                // more comes out as 33 bytes with a leading 0x00, and one with leading zero bytes
                // comes out shorter than 32.
                if(priKey instanceof BCECPrivateKey){
                    return  new BjcaKey("SM2_Private", ((BCECPrivateKey) priKey).getD().toByteArray());
                }
                // Otherwise the encoding is parsed as PKCS#8 PrivateKeyInfo. Element 2 is the
                // privateKey OCTET STRING, which holds an ECPrivateKey SEQUENCE whose element 1 is
                // the raw private key octets. Any other layout fails a cast or index and is
                // wrapped below.
                DLSequence dlSequence = (DLSequence) DLSequence.fromByteArray(priKeyEncoded);
                byte[] priKeys = ((DEROctetString)dlSequence.getObjectAt(2)).getOctets();
                dlSequence = (DLSequence)DLSequence.fromByteArray(priKeys);
                DEROctetString derPriKey = (DEROctetString)dlSequence.getObjectAt(1);
                bjcaKey = new BjcaKey("SM2_Private",derPriKey.getOctets());
                return  bjcaKey;
            }

        } catch (Exception e) {
            // This reuses the error code and message of the certificate export, so the caller
            // cannot tell from the message which method failed.
            throw new PkiException("11010003", "从P12中解析证书 ", e);
        }
    }

    /**
     * Builds a BjcaKey from an embedded Base64 RSA key and writes a keystore to "ddd.pfx" in the
     * working directory. It uses different store and key passwords, so both are required to read
     * the key back with exportP12Key.
     */
    public static void main(String[] args) throws PkiException {
    	String privateKey = "MIIEvgIBADANBgkqhkiG9w0BAQEFAASCBKgwggSkAgEAAoIBAQCvpE6jzsechBEBSb838u4rppy5JMoftILUvpBkNpH4OcL71ew5CI2CCgNEc/XM+2/LvwiLGosYkUWTLBaumJqFB/1qsaQB7sJWj//YBn2hJslHKnTALJct7nvRuNmNwjqJFlo4ykf4WN7jfBRMzlaacMuoMeu1rzsGk3urIl0U30cPwfl4/hGsUZfuvSaL4B/O6kOsuYmBQBHarX0qZxPVFrIEB8WXqb6Zc+iP1FkvWGRfh+aQeJHwUR13cDPTkwS66rS76c/VXMRks26LIml2lv5HDi4tbYQyUnCqPadoJ57zfNNnCIGA08GssJyPqGbIv9dDAa6aaaUGgysH2yfcJdKBXCNFewWORkrWfZpWZljSCEzYIHSfRmw9wQBlIfkIPydpbftf0u/+hUfcDzoMJsraxlFlus3zdHuyhy2MWoKL8UUiW7gTTzfXIP7WjND8k3O1iCbc0OOBY/fZKBvD9EBJlQ8H0UdIL/7whGQiQetbwYp/cUg/oWYEtdV/FjP1fj5w2zC5ae1UqIiEF0Nf5JNN65Pj3v3TFRPIyqLWF5xpu7Buq8l+dSOqxl9qrwVt+jNGSP+sDUfiI86gvsmf7dsQCVhZSxojd3PMjKW5i999kFiRd9y/nkUVlvsV+tJkiEGKzufdpZ0PhjN+vBJJNjpsUJULoGk+K8KsHipe2ntCsqEk7AyOQZARcCNw2cHJUPrEid0LdCItHRgzXnU8W4WpHK/spEnqF9GFdbY+sZis0FZoHjSPjnbcDneVw3PpJ0ruh8C5ybnGbw9dKtSGkEFmFuTX0BA0tYnnQ5CcTLDxZwIGA0axciGQUHGCqJRVQ/3CDKPlBctGS3RCotCkN0QxzA6M4GzqdIWhfoBCzLW2RFs6KTBOI5DtOCiSbQoW+IFb+TtDTUYuGE3wM1Ne5IVTBY8GAE/2io7CcIm8QvvVjvr0vh9beViiyNJ8RoP6YW4AWEa3OGVBMfB5Rqb1/pGbmuERqyTwu7ZlXcKoBDe4Xyhr9qf3Lrnecq5TMoTRemiSkjf9UhbL1Xl9X4a+ZNNDfZVbhJiUX6a/dveEnx5Kb0R1gnp46NZmQ5QrC3lwfkIL5SWmZGAGrfS3tF+evyTRw1DtxyHSmoC5JgGi7RfCf1tfZzwthWt/SuK6qJVHlCTgOch3xAKdGowN+F+ipR6b2iC+SSmkWgHCjqiWHrd4JkDWjK0RtVgOGI/xKZ4o1N/51vWUpL4T49O/ovDy4046AJq83G6njA7tSVakr40lJcFE4RQW9+IahFoDtC1OZuBl9ElRt+F7ND15RRrpYy9Vxbi3d7+EG/9kXSuT7FPNr6SjsS/nYPh1DagfcUZ486cnnOhaMg8CFkblxBi31m3vJ2E//XGta6E/nVqROkp6V+A9om2qRfCBXMTc9+aD2D2JFogiB4km95SdhwGNlD4Uavl927E9CYfdBuP9fdfQHFzEPm57TVMREKjadvDf+MGZJT8/OMgB1e3U8+N7h/qPJ8H1wJaKQ6q0a45rHEg9gdkiOGXWpoeYiPhEdGcUO52lKe7dF3ELQDxE/Ff7fWlvQQF15fWowdM5";
    	String cert ="MIIE8DCCA9igAwIBAgIKG0AAAAAAAAXcSzANBgkqhkiG9w0BAQsFADBSMQswCQYDVQQGEwJDTjENMAsGA1UECgwEQkpDQTEYMBYGA1UECwwPUHVibGljIFRydXN0IENBMRowGAYDVQQDDBFQdWJsaWMgVHJ1c3QgQ0EtMjAeFw0xNzExMTkxNjAwMDBaFw0yMDExMjAxNTU5NTlaMEExCzAJBgNVBAYTAkNOMQ8wDQYDVQQKDAYxMjM0NTYxDzANBgNVBAsMBjEyMzQ1NjEQMA4GA1UEAwwHcnNhMjA0ODCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAK+kTqPOx5yEEQFJvzfy7iumnLkkyh+1YICORBwbJfwiE7XS+jVYvkFdwtSr84n7f9Kay84KfE/NIIgRO+/EesxD/tuF5EX2lcDH/9RO3VpGlsgLMFBZKGvq6hPBm1F1u5RKBvmF5roYz3B4JZNuHCWdR+4q/Pe1ukvPqqNiTYb3bFWbC7f9pPMoXOKBaxXob9nZsTKpm5hgcmHFTeVlsVg2hFVfoArJzlCz7IXcWiQ8laV/6ZXAFZwlHTq9dli6pHfxxHTiP8cAMyaHflAt67zCPkk5vmx8Yig2VjFLF2BHjaDEIu0coRbTwqFsWY3A18enR4pJ/aWqcQiiNtjyFp8CAwEAAaOCAdcwggHTMB8GA1UdIwQYMBaAFPu31FYXWIwjfdX4QgHU7XebV+vpMIGtBgNVHR8EgaUwgaIwbKBqoGikZjBkMQswCQYDVQQGEwJDTjENMAsGA1UECgwEQkpDQTEYMBYGA1UECwwPUHVibGljIFRydXN0IENBMRowGAYDVQQDDBFQdWJsaWMgVHJ1c3QgQ0EtMjEQMA4GA1UEAxMHY2E0Y3JsMjAyoDCgLoYsaHR0cDovL2xkYXAuYmpjYS5vcmcuY24vY3JsL3B0Y2EvY2E0Y3JsMi5jcmwwCQYDVR0TBAIwADARBglghkgBhvhCAQEEBAMCAP8wEQYIYIZIAYb4RAIEBUpK5pegMBsGCCpWhkgBgTABBA8xMDIwMDAwMDcwMjMyNjEwDgYFKlYLBwkEBUpK5pegMBIGBipWCwcBCAQIOUNASkrml6AwKgYLYIZIAWUDAgEwCQoEG2h0dHA6Ly9iamNhLm9yZy5jbi9iamNhLmNydDBABgNVHSAEOTA3MDUGCSqBHIbvMgICATAoMCYGCCsGAQUFBwIBFhpodHRwOi8vd3d3LmJqY2Eub3JnLmNuL2NwczALBgNVHQ8EBAMCA/gwEwYKKoEchu8yAgEBHgQFDAM2NTQwDQYJKoZIhvcNAQELBQADggEBAIi6kNILnLRTKu+xszcTrBKps0XazNx/GKlV46nyXfpV3NTAUxr+OHQBkhX167++r/ndyxdk4AV2Y94L0pWcdt9ybOc4vDAJC3hhChxC2rvt7hM21Ptl6epK+SyZ0WqamdYXOZici/Kr6uDzyBS7m8cq9uLj4JVdpOtAhflr2ays03M5c3F2RKWj6AMu9uNziOoGm9DMP5+F9Y9IJs0wu1GC3ys8H5lHYxCY+FBE+GSh2qQlLACgkEuoclXiKDmt68JVpMpnKZ3pDHJPAsEVc5ENqqu6WJjskHN00DzsUZ0GOhRRONvxJqv9GR3V+vfvwX/ZETKPKDRuGsepKYm5suA=";
    	BjcaKey bjcaKey = new BjcaKey("RSA_Private", Base64.decode(privateKey));
        String storePw = "12345678";
        String keyPw = "87654321";
        Pkcs12Util pkcs12Util = new Pkcs12Util();
        pkcs12Util.p12Generator("ddd.pfx", "eeeeee", bjcaKey, storePw, keyPw, cert);
    }

}
