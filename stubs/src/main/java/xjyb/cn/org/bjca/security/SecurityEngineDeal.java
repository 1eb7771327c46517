// Stand-in for the vendor's security facade: a policy names a signing certificate and private key (PEM files, from
// xjyb-engine.properties on the class path); XML signatures go through the toolkit's XMLSignUtil, RSA (software,
// mode 4) or SM2 (mode 7) after the certificate's key.
package xjyb.cn.org.bjca.security;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Properties;

import org.bouncycastle.util.io.pem.PemReader;

import xjyb.bjca.org.jdom.JDOMException;
import xjyb.cn.org.bjca.exception.GetXMLSignInfoException;
import xjyb.cn.org.bjca.exception.XmlSignException;
import xjyb.cn.org.bjca.exception.XmlVerifySignException;
import xjyb.cn.org.bjca.java.security.SecurityEngine;
import xjyb.cn.org.bjca.java.utils.KeyUtil;
import xjyb.cn.org.bjca.java.utils.XMLSignUtil;
import xjyb.cn.org.bjca.utils.CertificateUtil;
import xjyb.org.bjca.crypto.params.RSAPrivateCrtKeyParameters;

public class SecurityEngineDeal {

	private final SecurityEngine engine;

	private final XMLSignUtil xml;

	private final boolean sm2;

	/** PKCS#8 DER of the private key */
	private final byte[] key;

	private final PrivateKey rsaKey;

	private final RSAPrivateCrtKeyParameters rsaCrtKey;

	private SecurityEngineDeal(String policy, byte[] cert, byte[] key) throws Exception {
		this.engine = new SecurityEngine(cert);
		this.xml = new XMLSignUtil(policy);
		this.sm2 = "ECC".equals(new CertificateUtil(policy).BJC_GetBasicCertInfo(cert, 31));
		this.key = key;
		this.rsaKey = sm2 ? null : KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key));
		this.rsaCrtKey = sm2 ? null : new KeyUtil(policy).getPrivateKey(rsaKey);
	}

	/** @param policy a policy of xjyb-engine.properties, e.g. "purejava" */
	public static SecurityEngineDeal getInstance(String policy) throws Exception {
		Properties settings = new Properties();
		try (InputStream in = SecurityEngineDeal.class.getResourceAsStream("/xjyb-engine.properties")) {
			settings.load(in);
		}
		String cert = settings.getProperty(policy + ".cert");
		String key = settings.getProperty(policy + ".key");
		if (cert == null || key == null) {
			throw new IllegalArgumentException("no policy " + policy + " in xjyb-engine.properties");
		}
		return new SecurityEngineDeal(policy, pem(cert), pem(key));
	}

	private static byte[] pem(String path) throws IOException {
		try (PemReader reader = new PemReader(new FileReader(path))) {
			return reader.readPemObject().getContent();
		}
	}

	/** @return the enveloping XML signature of the XML text */
	public String signDataXML(String xmlText) throws XmlSignException {
		if (sm2) {
			return xml.BJX_SignedDataXML_Sign0020(engine, xmlText, 0, 7, null, null, null, null, null, null, key, null);
		}
		return xml.BJX_SignedDataXML_Sign(engine, xmlText, 0, 4, null, null, null, rsaCrtKey, rsaKey, null, key, null);
	}

	public boolean verifySignedDataXML(String signedXml) throws XmlVerifySignException {
		return sm2 ? xml.BJX_SignedDataXML_Verify0020(engine, signedXml, 0) : xml.BJX_SignedDataXML_Verify(signedXml, 0);
	}

	/** @param type 1 original XML, 2 DigestValue, 3 SignatureValue, 4 certificate, 5 DigestMethod, 6 SignatureMethod */
	public String getXMLSignatureInfo(String signedXml, int type) throws GetXMLSignInfoException, JDOMException {
		return xml.BJX_getXMLSignatureInfo(signedXml, type);
	}
}
