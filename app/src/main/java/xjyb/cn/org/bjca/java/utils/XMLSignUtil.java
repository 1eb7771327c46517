/*
 * Produces and checks enveloping XML signatures. The payload is wrapped in an Object element with
 * id TheFirstObjcet, its digest goes into a hand-built SignedInfo, and SignedInfo is hashed and
 * signed. The result is assembled as a Signature string with the signer's base64 certificate in
 * KeyInfo. Two families exist, each with a matching verifier: one uses the application's
 * configured hash with RsaUtil, the other uses SM3 with WrapCard for SM2. The JDOM-based verifiers
 * find elements with SelectNode path walks and rebuild the exact hashed text by serializing
 * elements through zryTrans, which expands empty tags the way CreateSignStr writes them; an older
 * verifier does the same over a W3C DOM parsed by the shared db builder.
 */
package xjyb.cn.org.bjca.java.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.security.PrivateKey;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import xjyb.bjca.org.jdom.Document;
import xjyb.bjca.org.jdom.Element;
import xjyb.bjca.org.jdom.JDOMException;
import xjyb.bjca.org.jdom.input.SAXBuilder;
import xjyb.bjca.org.jdom.output.Format;
import xjyb.bjca.org.jdom.output.XMLOutputter;
import xjyb.cn.org.bjca.exception.GetXMLSignInfoException;
import xjyb.cn.org.bjca.exception.XmlSignException;
import xjyb.cn.org.bjca.exception.XmlVerifySignException;
import xjyb.cn.org.bjca.framework.SuperUtil;
import xjyb.cn.org.bjca.java.security.SecurityEngine;
import xjyb.cn.org.bjca.security.SecurityEngineDeal;
import xjyb.cn.org.bjca.utils.Base64Util;
import xjyb.cn.org.bjca.utils.HashUtil;
import xjyb.com.sansec.device.local.WrapCard;
import xjyb.org.bjca.asn1.ASN1Sequence;
import xjyb.org.bjca.asn1.x509.X509CertificateStructure;
import xjyb.org.bjca.crypto.params.RSAPrivateCrtKeyParameters;
import xjyb.org.bjca.jce.fastparser.DerUtil;
import xjyb.org.bjca.jce.interfaces.P11Interface;

public class XMLSignUtil extends SuperUtil{
	
	/**
	 * DOM parser shared by the old verifier and getDocumentFromString_old. It stays null if the
	 * constructor could not create it, and those calls then fail on first use.
	 */
	DocumentBuilder db ;

	public XMLSignUtil(String appName){
		super(appName);
		try {
			db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			// Failure is only logged, so construction still succeeds and the JDOM-based methods
			// keep working.
			errorlog("Exception in creating the DOM parser", e);
		}
	}
	  
	   

	/**
	 * Builds the SignedInfo text that is hashed for signing and also embedded verbatim in the
	 * output. Verification re-serializes the parsed element with getXMLTextByElement, so this text
	 * must use explicit end tags rather than empty tags, no whitespace between elements, and xmlns
	 * only on SignedInfo. A SHA256 answer from HashUtil selects the SHA-256 URIs; any other answer
	 * yields the SHA-1 URIs.
	 */
	private String CreateSignStr( String digVal)
	{	
		  String outstr= "<SignedInfo xmlns=\"http://www.w3.org/2000/09/xmldsig#\">" +
		                 "<CanonicalizationMethod Algorithm=\"http://www.w3.org/TR/2001/REC-xml-c14n-20010315\"></CanonicalizationMethod>" ;			
 

		  boolean sha256 = "SHA256".equals(HashUtil.getHashAlg(this.applicationName));
		  outstr += "<SignatureMethod Algorithm=\"" + (sha256 ? "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256" : "http://www.w3.org/2000/09/xmldsig#rsa-sha1") + "\"></SignatureMethod>" ;
		 
		  // The id here must stay identical to the one written by the sign methods and to the
		  // 28-character marker the verifiers search for.
		  outstr += "<Reference URI=\"#TheFirstObjcet\">";
		  outstr += "<Transforms><Transform Algorithm=\"http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments\"></Transform></Transforms>";  
		  outstr += "<DigestMethod Algorithm=\"" + (sha256 ? "http://www.w3.org/2001/04/xmlenc#sha256" : "http://www.w3.org/2000/09/xmldsig#sha1") + "\"></DigestMethod>";  
		  outstr += "<DigestValue>" ;
		  outstr += digVal+"</DigestValue>" ;
		  
		  outstr += "</Reference></SignedInfo>" ;
		 
		return outstr;
	}		
	
	/**
	 * SM2/SM3 counterpart of CreateSignStr with fixed algorithm URIs that ignore the application's
	 * hash setting. The rest of the text matches CreateSignStr, so the same re-serialization
	 * reproduces it.
	 */
	private String CreateSignStr0020( String digVal)
	{	
		  String outstr= "<SignedInfo xmlns=\"http://www.w3.org/2000/09/xmldsig#\">" +
		                 "<CanonicalizationMethod Algorithm=\"http://www.w3.org/TR/2001/REC-xml-c14n-20010315\"></CanonicalizationMethod>" ;			
 
         //sm2-sm3
		  outstr += "<SignatureMethod Algorithm=\"http://www.w3.org/2000/09/xmldsig#SM2-SM3\"></SignatureMethod>" ;
		 
		  outstr += "<Reference URI=\"#TheFirstObjcet\">";
		  outstr += "<Transforms><Transform Algorithm=\"http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments\"></Transform></Transforms>";  
		  //sm3
		  outstr += "<DigestMethod Algorithm=\"http://www.w3.org/2000/09/xmldsig#SM3\"></DigestMethod>";  
		  outstr += "<DigestValue>" ;
		  outstr += digVal+"</DigestValue>" ;
		  
		  outstr += "</Reference></SignedInfo>" ;
		 
		return outstr;
	}
	
	
	/**
	 * Serializes a JDOM document with XMLOutputter's default format, declaration included. A
	 * failure is rethrown as a plain Exception that carries the cause's message but not the cause
	 * itself.
	 */
	public static String jDomToXmlStr(Document icDoc) throws Exception
	{
		StringWriter lcOut = new StringWriter();
		try {	
		    XMLOutputter outter = new XMLOutputter(     );
		    outter.output(icDoc, lcOut);
			return lcOut.toString();
		} catch ( Exception e ) {
			throw new Exception("JDom convert to XML string fail" + e.getMessage());
		}
	}
	
	public static String jDomToXmlStr_noHead(Document icDoc) throws Exception
	{
		StringWriter lcOut = new StringWriter();
		try {	
		    XMLOutputter outter = new XMLOutputter(     );
		    outter.output(icDoc, lcOut);
		    
		    String originalData = lcOut.toString();
		    // Drops the leading declaration by cutting to the first '>' and then to the next '<';
		    // for example '<?xml version="1.0"?>\n<r>x</r>' becomes '<r>x</r>'.
		    originalData = originalData.substring(originalData.indexOf(">"));
		    originalData = originalData.substring(originalData.indexOf("<"));
		    
			return originalData;
		} catch ( Exception e ) {
			throw new Exception("JDom convert to XML string fail" + e.getMessage());
		}
	}
	

	
	/***
	 * xml sign function. 
	 * @param safeEng Security Engine contains signing certificate
	 * @param xmlsrc original xml
	 * @param signMethod algorithm of hash and signature
	 * @return signed xml
	 * @throws XmlSignException if exception occurs
	 * */
	public String BJX_SignedDataXML_Sign( 
						SecurityEngine safeEng,
						String xmlsrc,
						long signMethod ,
						int m_Iinitmodel, byte[] m_signPfx,String m_keyType, String m_container, RSAPrivateCrtKeyParameters privateCrtKey,
						PrivateKey privateKey, P11Interface p11Impl, byte[] privateKeyByte, byte[] purePrivateKey) 
	throws XmlSignException 
	{		
		
		// Signs in two hash stages. The namespaced Object wrapper around the payload is hashed
		// into DigestValue, then the SignedInfo text is hashed and that digest is signed by
		// RsaUtil with the passed key arguments. Any failure, including a missing certificate, is
		// logged and rethrown as XmlSignException without the cause.
		HashUtil hashUtil = new HashUtil(this.applicationName);
		RsaUtil rsaUtil = new RsaUtil(this.applicationName);
		Base64Util base64Util = new Base64Util(this.applicationName);		
		
		try{
			// Strips an optional XML declaration the same way jDomToXmlStr_noHead does, so '<?xml
			// version="1.0"?>\n<a>1</a>' becomes '<a>1</a>'.
			String org_xml=xmlsrc.substring(xmlsrc.indexOf(">"));
			org_xml=org_xml.substring(org_xml.indexOf("<"));
			String xmlStr=org_xml;

			// A payload without the dsig namespace URI is parsed and reserialized with the raw
			// format and zryTrans, so '<a><b/></a>' becomes '<a><b></b></a>'. The normalized text
			// is what gets hashed and embedded; a payload that already contains the URI is used as
			// it stands.
			if(org_xml.indexOf("http://www.w3.org/2000/09/xmldsig#") == -1 )
			{				
				Document node_tmp = this.getDocumentFromString(org_xml.getBytes("UTF-8"));
				xmlStr = getXMLTextByElement_noFormat(node_tmp.getRootElement());
				debuglog("Formate the xml content before signature ,formate result == ");
				debuglog(xmlStr);
			}
			
			
			// The digest covers the payload inside an Object that carries the dsig namespace and
			// id. The embedded copy written below has only the id and inherits the namespace from
			// Signature, so the verifiers add the xmlns back before hashing to make both texts
			// agree.
			String digxml="<Object xmlns=\"http://www.w3.org/2000/09/xmldsig#\" id=\"TheFirstObjcet\">"+xmlStr+"</Object>";
			
			// These bytes use the platform default charset, as do the verifiers' getBytes calls.
			// Non-ASCII payloads therefore need matching defaults at signing and verification
			// time.
			byte[] tmpbyte=digxml.getBytes();
			byte[] hashedData=hashUtil.BJS_HashBytes(HashUtil.getHashAlgLong(this.applicationName), tmpbyte);
			String digval=base64Util.BJS_EncodeBase64(hashedData);
		
			String sInfo=CreateSignStr(digval);
			
			// The SignedInfo text is hashed with the same configured algorithm; signHashedData
			// receives this digest, not the text.
			byte[] hashedContent=hashUtil.BJS_HashBytes(HashUtil.getHashAlgLong(this.applicationName), sInfo.getBytes());
			
			byte[] sValByte = rsaUtil.signHashedData(hashedContent,m_Iinitmodel,m_keyType,m_container,  privateCrtKey,p11Impl,privateKeyByte);
			
			String sVal=base64Util.BJS_EncodeBase64(sValByte);
			// A null Base64 result counts as a signing failure and ends in XmlSignException.
			if (sVal == null){
				throw new Exception("Exception in signature by rsa,xml signature!");
			}
			
			// The declaration names GB18030, but the method returns a Java String; the declared
			// encoding only matters once a caller encodes the text as bytes.
			String out="<?xml version=\"1.0\" encoding=\"GB18030\"?>\n<Signature xmlns=\"http://www.w3.org/2000/09/xmldsig#\">";

			out+=sInfo;

			out += "<SignatureValue>";
			out +=sVal+"</SignatureValue>";
			
			// The certificate comes from the engine as a base64 string and is embedded unchanged;
			// the verifiers decode it back from KeyInfo.
			String cert=safeEng.getSignCertString();
			if (cert==null){
				throw new Exception("Signature certificate is inexistence!");		
			}
			
			out+="<KeyInfo><X509Data><X509Certificate>";
			out+=cert+"</X509Certificate></X509Data></KeyInfo>";
			

			out+="<Object id=\"TheFirstObjcet\">";
			out+=xmlStr+"</Object></Signature>";
			
			return out;
			
		}catch(Exception e){
			errorlog("Exception in signing the xml,xml signature!",e);
			debuglog("Exception in signing the xml,xml signature!");
			throw new XmlSignException("Exception in signature,xml signature!");
		}
	}
	
	/***
	 * xml sign function. 
	 * @param safeEng Security Engine contains signing certificate
	 * @param xmlsrc original xml
	 * @param signMethod algorithm of hash and signature
	 * @return signed xml
	 * @throws XmlSignException if exception occurs
	 * */
	public String BJX_SignedDataXML_Sign0020( 
						SecurityEngine safeEng,
						String xmlsrc,
						long signMethod ,
						int m_Iinitmodel, byte[] m_signPfx,String m_keyType, String m_container, RSAPrivateCrtKeyParameters privateCrtKey,
						PrivateKey privateKey, P11Interface p11Impl, byte[] privateKeyByte, byte[] purePrivateKey) 
	throws XmlSignException 
	{
		
		// SM variant with the same envelope, but both digests use SM3. The signature comes from
		// WrapCard's SM2 routine over privateKeyByte, with m_Iinitmodel given to the WrapCard
		// constructor, and the application's hash setting plays no part.
		HashUtil hashUtil = new HashUtil(this.applicationName);
		Base64Util base64Util = new Base64Util(this.applicationName);		
		
		try{
			String org_xml=xmlsrc.substring(xmlsrc.indexOf(">"));
			org_xml=org_xml.substring(org_xml.indexOf("<"));
			String xmlStr=org_xml;
	
			if(org_xml.indexOf("http://www.w3.org/2000/09/xmldsig#") == -1 )
			{				
				Document node_tmp = this.getDocumentFromString(org_xml.getBytes("UTF-8"));
				xmlStr = getXMLTextByElement_noFormat(node_tmp.getRootElement());
				debuglog("Formate the xml content before signature ,formate result == ");
				debuglog(xmlStr);
			}
			String digxml="<Object xmlns=\"http://www.w3.org/2000/09/xmldsig#\" id=\"TheFirstObjcet\">"+xmlStr+"</Object>";		
			byte[] tmpbyte=digxml.getBytes();
			// The certificate is read and parsed before any hashing because the SignedInfo hash
			// below takes the parsed structure as its third argument. A malformed certificate
			// therefore fails here and ends in XmlSignException.
			String cert = safeEng.getSignCertString();
			byte[] derCert = base64Util.BJS_DecodeBase64(cert);
			X509CertificateStructure signcert = new X509CertificateStructure(
					(ASN1Sequence) DerUtil.writeBytesToDERObj(derCert));
			// The Object digest passes null where the SignedInfo hash passes the certificate
			// structure. BJX_SignedDataXML_Verify0020 mirrors this split.
			byte[] hashedData = HashUtil.hash("SM3", tmpbyte, null);
			String digval = base64Util.BJS_EncodeBase64(hashedData);
		
			String sInfo=CreateSignStr0020(digval);
			
			byte[] hashedContent=HashUtil.hash("SM3", sInfo.getBytes(), signcert);
			
			WrapCard wCard=new WrapCard(m_Iinitmodel);
			
			byte[] sValByte = wCard.sm2SignWithHashedData(hashedContent, privateKeyByte);
			
			String sVal=base64Util.BJS_EncodeBase64(sValByte);
			if (sVal == null){
				throw new Exception("Exception in signature by rsa,xml signature!");
			}
			
			String out="<?xml version=\"1.0\" encoding=\"GB18030\"?>\n<Signature xmlns=\"http://www.w3.org/2000/09/xmldsig#\">";

			out+=sInfo;

			out += "<SignatureValue>";
			out +=sVal+"</SignatureValue>";
			
			if (cert==null){
				throw new Exception("Signature certificate is inexistence!");		
			}
			
			
			out+="<KeyInfo><X509Data><X509Certificate>";
			out+=cert+"</X509Certificate></X509Data></KeyInfo>";
			

			out+="<Object id=\"TheFirstObjcet\">";
			out+=xmlStr+"</Object></Signature>";
			
			return out;
			
		}catch(Exception e){
			errorlog("Exception in signing the xml,xml signature!",e);
			debuglog("Exception in signing the xml,xml signature!");
			throw new XmlSignException("Exception in signature,xml signature!");
		}	
	}
	
	
	
	
	/***
	 * XML验证签名
	 * @param xmlSign	待验证签名的文件
	 * @param signMethod 签名时所用的算法
	 * @return true:验证通过。false:验证不通过
	 * @throws XmlVerifySignException 验证签名的过程中可能发生的异常
	 */
	public boolean BJX_SignedDataXML_Verify(String xmlSign, long signMethod) 
	throws XmlVerifySignException 
	{
		// Checks in two steps. First, the recomputed Object digest must equal DigestValue, and a
		// mismatch returns false. Then the re-serialized SignedInfo, the KeyInfo certificate and
		// SignatureValue go to RsaUtil.BJK_RsaVerifyNoHash with the caller's signMethod. Parse and
		// crypto errors become XmlVerifySignException.
		HashUtil hashUtil = new HashUtil(this.applicationName);
		Base64Util base64Util = new Base64Util(this.applicationName);
		RsaUtil rsaUtil = new RsaUtil(this.applicationName);

		try {
			
			Document doc = this.getDocumentFromString(xmlSign.getBytes());
			Element rootElement=doc.getRootElement();
			

			// The parsed Object content is kept only when the text lacks the dsig URI. Signatures
			// made by this class carry the URI on Signature, so for them the raw branch below
			// replaces this value.
			Element nodeElement = SelectNode(rootElement, "Object");

			String objStr = getNodeText_noFormatContent(nodeElement);

			
			// The raw substring between the first id marker and the last '</Object>' recovers the
			// payload exactly as embedded. Parser output may differ from the signed text in
			// quoting, entities or whitespace, which would change the digest. Using the last end
			// tag keeps any nested Object elements inside the payload.
			if(xmlSign.indexOf("http://www.w3.org/2000/09/xmldsig#") != -1 )
			{
				// 28 is the length of <Object id="TheFirstObjcet">
				int start = xmlSign.indexOf("<Object id=\"TheFirstObjcet\">");
				int end = xmlSign.lastIndexOf("</Object>");
				objStr = xmlSign.substring(start + 28, end);
				
				debuglog("Deal with original xml before verfying xmlSignValue,result == ");
				debuglog(objStr); 
			}
			
			// Restores the namespaced wrapper exactly as the signer hashed it.
			objStr="<Object xmlns=\"http://www.w3.org/2000/09/xmldsig#\" id=\"TheFirstObjcet\">"+objStr+"</Object>";

			byte[] tmpbyte=objStr.getBytes();

			byte[] hashedData=hashUtil.BJS_HashBytes(HashUtil.getHashAlgLong(this.applicationName), tmpbyte);

			String digval=base64Util.BJS_EncodeBase64(hashedData);

			Element node_tmp = SelectNode(rootElement, "SignedInfo/Reference/DigestValue");
			String srcDigVal = getNodeText(node_tmp);
			
			if(digval.compareToIgnoreCase(srcDigVal)!=0)
			{
				// retry with the other hash algorithm
				long hashAlgLong = HashUtil.getHashAlgLong(this.applicationName) == 1L ? 2L
					: 1L;
				// Only codes 1 and 2 are swapped: a configured 1 retries with 2, and any other
				// code retries with 1. A configured 1 or 2 thus also accepts digests made with the
				// other.
				hashedData=hashUtil.BJS_HashBytes(hashAlgLong, tmpbyte);
				digval=base64Util.BJS_EncodeBase64(hashedData);
				if (digval.compareToIgnoreCase(srcDigVal) != 0) {
					debuglog("hash error.new hash is "+digval);
					debuglog("old hash is "+srcDigVal);
					return false;
				}
			}
			

			// SignedInfo is re-serialized compactly and passed through zryTrans so it matches the
			// text CreateSignStr produced. Its xmlns stays on the element because the parsed
			// element is in the dsig namespace.
			node_tmp = SelectNode(rootElement, "SignedInfo");
			String signStr = getXMLTextByElement(node_tmp);

			node_tmp=SelectNode(rootElement, "KeyInfo/X509Data/X509Certificate");
			String certStr=getNodeText(node_tmp);

			node_tmp=SelectNode(rootElement, "SignatureValue");
			String signCode=getNodeText(node_tmp);

		
			
			byte[] certbuf=base64Util.BJS_DecodeBase64(certStr);
			byte[] signatureByte=base64Util.BJS_DecodeBase64(signCode);
			
			boolean flag = rsaUtil.BJK_RsaVerifyNoHash(signStr.getBytes(),
					signatureByte, certbuf,signMethod);
			
			return flag;
		} catch (Exception e) {
			errorlog("Exception in verfying the signature of xml,xml signature!",e);
			debuglog("Exception in verfying the signature of xml,xml signature!");
			throw new XmlVerifySignException("Exception in verfying the signature of xml,xml signature!");
		}
	
	}
	
	/***
	 * XML验证签名
	 * @param xmlSign	待验证签名的文件
	 * @param signMethod 签名时所用的算法
	 * @return true:验证通过。false:验证不通过
	 * @throws XmlVerifySignException 验证签名的过程中可能发生的异常
	 */
	public boolean BJX_SignedDataXML_Verify0020(SecurityEngine safeEng, String xmlSign,long signMethod)
			throws XmlVerifySignException {
		// SM counterpart of the verifier. The Object digest is SM3 only, with no second algorithm
		// to retry, and the signature check goes to WrapCard.vefiySM3WithSM2Sign.
		HashUtil hashUtil = new HashUtil(this.applicationName);
		Base64Util base64Util = new Base64Util(this.applicationName);
		RsaUtil rsaUtil = new RsaUtil(this.applicationName);

		try {

			Document doc = this.getDocumentFromString(xmlSign.getBytes());
			Element rootElement = doc.getRootElement();
			Element nodeElement = SelectNode(rootElement, "Object");
			String objStr = getNodeText_noFormatContent(nodeElement);
			if (xmlSign.indexOf("http://www.w3.org/2000/09/xmldsig#") != -1) {
				int start = xmlSign.indexOf("<Object id=\"TheFirstObjcet\">");
				int end = xmlSign.lastIndexOf("</Object>");
				objStr = xmlSign.substring(start + 28, end);
				debuglog("Deal with original xml before verfying xmlSignValue,result == ");
				debuglog(objStr);
			}
			objStr = "<Object xmlns=\"http://www.w3.org/2000/09/xmldsig#\" id=\"TheFirstObjcet\">"
					+ objStr + "</Object>";
			byte[] tmpbyte = objStr.getBytes();

			
			
			String cert = safeEng.getSignCertString();
			byte[] derCert = base64Util.BJS_DecodeBase64(cert);
			X509CertificateStructure vcert = new X509CertificateStructure(
					(ASN1Sequence) DerUtil.writeBytesToDERObj(derCert));
			// Null as the third argument matches how BJX_SignedDataXML_Sign0020 hashed the Object.
			byte[] hashedData = HashUtil.hash("SM3", tmpbyte, null);
			String digval = base64Util.BJS_EncodeBase64(hashedData);

			Element node_tmp = SelectNode(rootElement,
					"SignedInfo/Reference/DigestValue");
			String srcDigVal = getNodeText(node_tmp);

			if (digval.compareToIgnoreCase(srcDigVal) != 0)
				return false;

			node_tmp = SelectNode(rootElement, "SignedInfo");
			String signStr = getXMLTextByElement(node_tmp);

			node_tmp = SelectNode(rootElement,
					"KeyInfo/X509Data/X509Certificate");
			String certStr = getNodeText(node_tmp);

			node_tmp = SelectNode(rootElement, "SignatureValue");
			String signCode = getNodeText(node_tmp);

			byte[] certbuf = base64Util.BJS_DecodeBase64(certStr);
			byte[] signatureByte = base64Util.BJS_DecodeBase64(signCode);
			// The verifying certificate is the one embedded in the signature's KeyInfo, parsed
			// into the structure WrapCard expects.
			vcert = new X509CertificateStructure(
					(ASN1Sequence) DerUtil.writeBytesToDERObj(certbuf));
			WrapCard wCard=new WrapCard();			
			boolean flag = wCard.vefiySM3WithSM2Sign(signStr.getBytes(), vcert, signatureByte);
			return flag;
		} catch (Exception e) {
			errorlog(
					"Exception in verfying the signature of xml,xml signature!", e);
			debuglog("Exception in verfying the signature of xml,xml signature!");
			throw new XmlVerifySignException(
					"Exception in verfying the signature of xml,xml signature!");
		}
	}
	
	
	
	//------------------------ old DOM-based verification ------//
	public boolean signedDataXML_Verify_old(String XmlSign) {   
		// Older DOM path. It parses the signature as GBK bytes with the shared db builder, hashes
		// with fixed code 1 and verifies with sign method 1. Any error, including a null db,
		// returns false instead of throwing.
		try {
			HashUtil hashUtil = new HashUtil(this.applicationName);
			RsaUtil rsaUtil = new RsaUtil(this.applicationName);
			Base64Util base64Util = new Base64Util(this.applicationName);
			 
			
			ByteArrayInputStream bips = new ByteArrayInputStream(XmlSign.getBytes("GBK"));
			org.w3c.dom.Document doc = db.parse(bips);
			
 

			Node node_tmp = selectNode_old(doc, "Signature/Object");

			// The payload is always cut from the raw string by getOriginalData_old, not taken from
			// the DOM.
			String objStr = getOriginalData_old(XmlSign);

			objStr="<Object xmlns=\"http://www.w3.org/2000/09/xmldsig#\" id=\"TheFirstObjcet\">"+objStr+"</Object>";

			byte[] hashedData = hashUtil.BJS_HashBytes(1L,objStr.getBytes());

			String digval = base64Util.BJS_EncodeBase64(hashedData);

			if(digval==null)
			{
				errorlog("Exception in verifying xml signature of hash operation, old interface");
				debuglog("Exception in verifying xml signature of hash operation, old interface");
				return false;
			}

			node_tmp = selectNode_old(doc,
					"Signature/SignedInfo/Reference/DigestValue");
			String srcDigVal = getNodeText_old(node_tmp);
		

			if(digval.compareToIgnoreCase(srcDigVal)!=0)
			{
				debuglog("hash error.new hash is "+digval);
				debuglog("old hash is "+srcDigVal);
				debuglog("xml is " + objStr);
				
				System.out.println("hash error.new hash is "+digval);
				System.out.println("old hash is "+srcDigVal);
				System.out.println("xml is " + objStr);
				return false;
			}
			
			node_tmp = selectNode_old(doc, "Signature/SignedInfo");

			// Whole SignedInfo element without the Transformer's declaration; zryTrans inside
			// expands empty tags to match CreateSignStr's text.
			String signStr = getXMLText_old(node_tmp);

			node_tmp = selectNode_old(doc,
					"Signature/KeyInfo/X509Data/X509Certificate");
			String certStr = getNodeText_old(node_tmp);

			node_tmp = selectNode_old(doc, "Signature/SignatureValue");
			String signCode = getNodeText_old(node_tmp);

			byte[] certbuf = base64Util.BJS_DecodeBase64(certStr);
			byte[] signatureByte = base64Util.BJS_DecodeBase64(signCode);

			boolean flag = rsaUtil.BJK_RsaVerifyNoHash(signStr.getBytes(),
					signatureByte, certbuf,
					1L);

			return flag;
		} catch (Exception e) {
			errorlog("Exception in verifying xml signature, old interface",e);
			debuglog("Exception in verifying xml signature, old interface");
			return false;
		}
	}
	
	/**
	 * Returns a node's inner text. The Transformer output starts with an XML declaration, so the
	 * second '>' ends the start tag and the last '<' begins the end tag; '<?xml ...?><X>abc</X>'
	 * gives 'abc'. If the transform fails, the error is only logged, the buffer stays empty and
	 * the substring calls throw, which the old verifier turns into false.
	 */
	private String getNodeText_old(Node objnode) {
		ByteArrayOutputStream baops = new ByteArrayOutputStream(10240);
		try {

			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty("encoding", "GB2312");
			t.transform(new DOMSource(objnode), new StreamResult(baops));

		} catch (Exception e) {
			errorlog("Exception in return character string without endpoint node , xml signature",e);
			debuglog("Exception in return character string without endpoint node , xml signature");
		}
		
		String ret = baops.toString();
		int ind = ret.indexOf('>');
		ret = ret.substring(ind + 1);
		ind = ret.indexOf('>');

		int end = ret.lastIndexOf('<');
		ret = ret.substring(ind + 1, end);
		
		String out=zryTrans(ret);
		

		return out;


	}
	/**
	 * Keeps the full element text minus the declaration: cut to the first '>', which ends the
	 * declaration, then to the next '<'.
	 */
	private String getXMLText_old(Node objnode) {
		ByteArrayOutputStream baops = new ByteArrayOutputStream(10240);
		try {

			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty("encoding", "GB2312");
			t.transform(new DOMSource(objnode), new StreamResult(baops));

		} catch (Exception e) {
			errorlog("Exception in getXMLText_old XMLSignUtil",e);
			debuglog("Exception in getXMLText_old XMLSignUtil");
		}
		String ret = baops.toString();

		int ind = ret.indexOf('>');
		ret = ret.substring(ind);
		ind = ret.indexOf('<');

		ret = ret.substring(ind);

		String out=zryTrans(ret);

		return out;
	}

	private String getOriginalData_old(String ori) {
		
		// Everything between the first id marker and the last '</Object>' is returned, so payload
		// text containing '</Object>' stays in the result.
		int beginIndex=ori.indexOf("<Object id=\"TheFirstObjcet\">");
		
		int endIndex=ori.lastIndexOf("</Object>");
		
		// skip the 28-character opening <Object id="TheFirstObjcet"> tag
		String out=ori.substring(beginIndex+28,endIndex);
 
		
		return out;

	}
	
	/**
	 * Walks a slash-separated path one child level per segment, taking the first child whose node
	 * name matches case-insensitively, and returns null as soon as a segment has no match.
	 * Starting from the Document, the first segment names the root element, hence the 'Signature/'
	 * prefix in callers. DOM node names include any prefix, so 'ds:Signature' would not match
	 * 'Signature'.
	 */
	private Node selectNode_old(Node parentNode, String xpath) {

		String[] nodepath = xpath.split("/");

		Node tmpNode = parentNode;
		
		for (int i = 0; i < nodepath.length; i++) {

			NodeList nlist = tmpNode.getChildNodes();
			int j = 0;
			
			for (j = 0; j < nlist.getLength(); j++) {

				if (nlist.item(j).getNodeName()
						.compareToIgnoreCase(nodepath[i]) == 0) {
					tmpNode = nlist.item(j);
					break;
				}
			}
			
			// The inner loop ran to its end without a break, so no child matched.
			if (j == nlist.getLength())
				return null;
		}
		
		return tmpNode;

	}
	
	//------------------- old function  finished------------------------------//
	
	
	private Element SelectNode(Element parentNode, String xpath) {

		// JDOM version of the path walk. It starts at the given element, so paths omit the root;
		// it looks only at element children and compares their local names case-insensitively. It
		// returns null when any segment is missing.
		String[] nodepath = xpath.split("/");

		Element tmpNode = parentNode;

		for (int i = 0; i < nodepath.length; i++) {

			List nlist = tmpNode.getChildren();
			int j = 0;
			for (j = 0; j < nlist.size(); j++) {

				if (((Element) nlist.get(j)).getName().compareToIgnoreCase(nodepath[i]) == 0) {
					tmpNode = (Element) nlist.get(j);
					break;
				}
			}
			if (j == nlist.size())
				return null;

		}

		return tmpNode;

	}

	/**
	 * Inner content of an element: compact output, then everything after the first '>' and before
	 * the last '<'. For example '<DigestValue>ab+c=</DigestValue>' gives 'ab+c='. The compact
	 * format normalizes whitespace in text nodes.
	 */
	private String getNodeText(Element objnode) {
		String ret= "";
		try
		{
			
	     
		
			Format format = Format.getCompactFormat();
		    XMLOutputter XMLOut = new XMLOutputter(format);
		    ret= XMLOut.outputString( objnode );
		}
		catch(Exception e)
		{
		    errorlog("Exception in getNodeText ",e);
		    debuglog("Exception in getNodeText");
		}
		
		int ind=ret.indexOf('>');
		ret=ret.substring(ind+1);
		
		int end=ret.lastIndexOf('<');
		ret=ret.substring(0,end);		
	    
		String out=zryTrans(ret);
		return out;

	}
	
	/**
	 * Same inner-content cut as getNodeText, but the default raw format keeps whitespace in the
	 * content as parsed.
	 */
	private String getNodeText_noFormatContent(Element objnode) {
		String ret= "";
		try
		{	
	      XMLOutputter XMLOut = new XMLOutputter();
		  ret = XMLOut.outputString( objnode );
		}catch(Exception e) {
		    errorlog("Exception in getNodeText_noFormatContent XMLSignUtil",e);
		    debuglog("Exception in getNodeText_noFormatContent XMLSignUtil");
	    }
		
		int ind=ret.indexOf('>');		
		ret=ret.substring(ind+1);
		
		int end=ret.lastIndexOf('<');
		ret=ret.substring(0,end);
	    
		String out=zryTrans(ret);		
	
		return out;

	}
	
	/**
	 * Whole element including its own tags in compact format, passed through zryTrans; used to
	 * rebuild SignedInfo for verification.
	 */
	private String getXMLTextByElement(Element objnode) {
		String ret= "";
		try
		{
			
		 
			
			Format format = Format.getCompactFormat();
		    XMLOutputter XMLOut = new XMLOutputter(format);
		    ret= XMLOut.outputString( objnode );
		}catch(Exception e)
		{
		    errorlog("Exception in getXMLTextByElement XMLSignUtil",e);
		    debuglog("Exception in getXMLTextByElement XMLSignUtil");
	    }	
		String out=zryTrans(ret);
	
		return out;
	}
	
	/**
	 * Whole element in raw format through zryTrans; the sign methods use it to normalize a payload
	 * before hashing.
	 */
	private String getXMLTextByElement_noFormat(Element objnode) {
		String ret= "";
		try
		{	
	      XMLOutputter XMLOut = new XMLOutputter();
		  ret = XMLOut.outputString( objnode );
		}catch(Exception e) {
		    errorlog("Exception in getXMLTextByElement_noFormat XMLSignUtil",e);
		    debuglog("Exception in getXMLTextByElement_noFormat XMLSignUtil");
	    }
		String out=zryTrans(ret);
		
		return out;
	}
	
	private String getAttributeText(Element objnode,String attName) {
		String ret= "";
		
		// JDOM returns null for an absent attribute, and BJX_getXMLSignatureInfo hands that null
		// straight back.
		ret = objnode.getAttributeValue( attName );
 
		return ret;
	}

	// expands self-closing tags into start/end pairs and removes spaces before '>'
	private String zryTrans(String srcstr) {
		String tmpstr = srcstr;
		String nodestr = "";
		int endlen = 0;
		while (true) {

			// Each pass finds the next '/>' and takes the tag name from the nearest '<' before it,
			// up to the first space or, when the tag has no space before '/>', up to '/>'. It then
			// replaces the first '/>' in the string, so '<a x="1"/>' becomes '<a x="1"></a>'. The
			// search restarts from the same index, which works because no '/>' is left there. A
			// '/>' at index 0 or none at all ends the loop.
			endlen = tmpstr.indexOf("/>", endlen);

			if (endlen < 1)
				break;

			int startlen = tmpstr.lastIndexOf('<', endlen);

			int spacelen = tmpstr.indexOf(' ', startlen);
			if (spacelen < endlen && spacelen > 0)
				nodestr = tmpstr.substring(startlen + 1, spacelen);
			else

				nodestr = tmpstr.substring(startlen + 1, endlen);
			tmpstr = tmpstr.replaceFirst("/>", "></" + nodestr + ">");

		}
		// Three passes are needed because each replaceAll removes only one space from a run before
		// '>': '<b   >' becomes '<b  >', then '<b >', then '<b>'.
		tmpstr = tmpstr.replaceAll(" >", ">");

		tmpstr = tmpstr.replaceAll(" >", ">");

		tmpstr = tmpstr.replaceAll(" >", ">");

		return tmpstr;
	}
	
	/**
	 * Returns the part of a signature chosen by type: 1 payload, 2 DigestValue, 3 SignatureValue,
	 * 4 certificate, 5 digest algorithm URI, 6 signature algorithm URI, and anything else null.
	 * IOException is wrapped in GetXMLSignInfoException, while JDOMException from parsing
	 * propagates unchanged.
	 */
	public String BJX_getXMLSignatureInfo(String xmlSign,int type) throws GetXMLSignInfoException, JDOMException {
		try {
			String ret="";

			Document doc = this.getDocumentFromString(xmlSign.getBytes());
			Element rootElement=doc.getRootElement();

			Element node_obj = null;

			switch (type) {
				case 1:// Get the original text of xml
					// Type 1 uses the verifiers' raw cut, so it returns the payload exactly as
					// embedded; without the dsig URI it falls back to the parsed Object content.
					if (xmlSign.indexOf("http://www.w3.org/2000/09/xmldsig#") != -1) {
						int start = xmlSign.indexOf("<Object id=\"TheFirstObjcet\">");
						int end = xmlSign.lastIndexOf("</Object>");
						ret = xmlSign.substring(start + 28, end);
					} else {
						node_obj = this.SelectNode(rootElement, "Object");
						ret = this.getNodeText(node_obj);
						debuglog("Get XMLSignature infomation, original text == ");
						debuglog(ret); 
					}
					break;
				case 2:// Get DigestValue
					node_obj = this.SelectNode(rootElement, "SignedInfo/Reference/DigestValue");
					ret = this.getNodeText(node_obj);
					
					break;
				case 3:// Get SignatureValue
					node_obj = this.SelectNode(rootElement, "SignatureValue");
					ret = this.getNodeText(node_obj);
					
					break;
				case 4:// Get x509Certificate
					node_obj = this.SelectNode(rootElement, "KeyInfo/X509Data/X509Certificate");
					ret = this.getNodeText(node_obj);

					break;
				case 5:// Get Hash algorithm
					node_obj = this.SelectNode(rootElement, "SignedInfo/Reference/DigestMethod");
					ret=this.getAttributeText(node_obj, "Algorithm");
					break;
				case 6:// Get Signature algorithm
					node_obj = this.SelectNode(rootElement, "SignedInfo/SignatureMethod");
					ret=this.getAttributeText(node_obj, "Algorithm");
					break;
				default:
					ret=null;
			}
			return ret;
			
		} catch(IOException e) {

			errorlog("IOException in get xml signature infomation!",e);
			debuglog("IOException in get xml signature infomation!");
			throw new GetXMLSignInfoException("IOException in get xml signature infomation!");
		}
	}
	
	public Document getDocumentFromString(byte[] xml) throws JDOMException,IOException
	{

		ByteArrayInputStream bips=new ByteArrayInputStream(xml);
		// The builder is given the Xerces parser class by name, so Xerces must be on the
		// classpath. The parser infers the character encoding from the bytes and any XML
		// declaration.
		SAXBuilder builder = new SAXBuilder("org.apache.xerces.parsers.SAXParser");
		// do not resolve external entities or external DTDs
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
 
		 
		Document doc = builder.build(bips);
		
		return doc;
	}
	
	/**
	 * Parses with the shared db builder, so it fails when the constructor could not create one.
	 */
	public org.w3c.dom.Document getDocumentFromString_old(byte[] xml) throws SAXException,
	IOException
	{


		ByteArrayInputStream bips=new ByteArrayInputStream(xml);
		org.w3c.dom.Document doc = db.parse(bips);

		return doc;
	}
	
	/**
	 * Round-trip demo through SecurityEngineDeal with the 'purejava' engine: sign a sample
	 * payload, verify it, then print each kind of signature information.
	 */
	public static void main(String[] arg)
	{
		try
		{
			SecurityEngineDeal sed = SecurityEngineDeal.getInstance("purejava");
			String signData2 = sed.signDataXML("<sss><a>\u65fb\u73fa\u73a5\u5f22\u52bc\u749f\u7424\u8d5f\u5586\u5803\u7fc0\u74a0\u7526\u8653\u794e\u97e1\u8283\u6fdb\u6607</a>");
			System.out.println(signData2);
			
			
			boolean isSuccess = sed.verifySignedDataXML(signData2);
			System.out.println(isSuccess);
			// Types 1 to 6 are exactly the cases BJX_getXMLSignatureInfo answers; any other value
			// would print null.
			for (int i = 1; i < 7; i++)
			{
			     System.out.println(sed.getXMLSignatureInfo(signData2, i));
			}
		}
		catch(Exception e)
		{
		   e.printStackTrace();	
		}
	}
	
	
}
