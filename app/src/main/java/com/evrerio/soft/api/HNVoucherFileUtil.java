/*
 * Checks electronic voucher PDFs and extracts the XML invoice data embedded in them. The verify
 * methods first get the XML text from PdfUtil. They also parse the printed face into a map through
 * PdfUtil and parse the XML into a map through XmlUtil. All but verifyVoucherWithOutEinvoice then
 * compare the two maps field by field. Finally two Base64 signature values read from the XML are
 * checked with PKSC7VerifyService, and the second check also calls signsEinvoice to tie the signed
 * originals back to the XML data. Because the PDF is read twice, each verify overload needs a
 * fresh or rewound source for the second parse.
 */
package com.evrerio.soft.api;

import com.hc.service.PKSC7VerifyService;
import com.hc.util.SignatureUtil;
import com.evrerio.soft.util.PdfUtil;
import com.evrerio.soft.util.XmlUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.bouncycastle.util.encoders.Base64;

/**
 * 电子票据PDF验证及xml提取
 */
public class HNVoucherFileUtil {
	
	
	/**
	 * PDF验证(无分解)
	 * Checks the code against configId and both signatures, with no field comparison between the
	 * XML data and the printed face.
	 * @param fi 文件流
	 * @param configId 票据代码
	 * @return boolean 财政签章及单位签章均验证通过返回true，否则抛出异常
	 */
	private static boolean verifyVoucherWithOutEinvoice(FileInputStream fi, String configId) {
		
		boolean czVerifyResult = false, dwVerifyResult = false;
		
		if(null == fi) {
			throw new RuntimeException("票据文件不为空");
		}
		
		if(null == configId || configId == "") {
			throw new RuntimeException("票据代码参数不为空");
		}
		
		String xmlContent = "";
		try {
			xmlContent = PdfUtil.parseXmlByPdf(fi);
		} catch (Exception e) {
			throw new RuntimeException("pdf解析失败！");
		}
				
		if( "".equals(xmlContent) || xmlContent == null ) {
			throw new RuntimeException("获取xml信息失败！");
		}
		
		Map<String, Object> pdfEinvoiceMap = null;
		try {
			// Rewinds the file channel to offset 0, because parseXmlByPdf has consumed the stream
			// and parseEinvoiceInfo must read the PDF from its start.
			fi.getChannel().position(0);
			pdfEinvoiceMap = PdfUtil.parseEinvoiceInfo(fi);

			// The exception thrown here is caught by the catch below and replaced, so callers only
			// see the generic failure message. The face map is checked for content but is not
			// compared with anything in this method.
			if( null == pdfEinvoiceMap || pdfEinvoiceMap.size() == 0 ) {
				throw new RuntimeException("解析pdf票据信息为空！");
			}
			
		} catch (Exception e) {
			throw new RuntimeException("解析pdf票据信息失败！");
		}
		
		Map<String, Object> xmlEinvoiceMap = null;
		try {
			// Every backslash is removed before each XML parse, and the same stripping is repeated
			// for each signature read, so every parse sees identical text.
			xmlEinvoiceMap = XmlUtil.parseEinvoiceInfo(xmlContent.replace("\\", ""));
			
			if( null == xmlEinvoiceMap || xmlEinvoiceMap.size() == 0 ) {
				throw new RuntimeException("解析xml票据信息为空！");
			}
		} catch (Exception e) {
			throw new RuntimeException("解析xml票据信息失败！");
		}
		
		// The whole code must equal configId exactly. A missing ivcCode also fails here, since
		// equals(null) is false.
		if(!configId.equals(xmlEinvoiceMap.get("ivcCode"))) {
			throw new RuntimeException("票据代码不一致");
		}
		
		String czSignValue = "";
		try {
			// Index 0 is read as the first signature and index 1 as the second. The index-0
			// decoded value becomes signsEinvoice's first argument, as it does in every caller.
			czSignValue = XmlUtil.parseSignValue(xmlContent.replace("\\", ""), 0);
		} catch (Exception e) {
			throw new RuntimeException("xml获取财政签名值失败！");
		}

		// Decoding sits outside any try, so an exception from the decoder is not wrapped in this
		// method's messages.
		byte[] czSignValueDecode = Base64.decode(czSignValue);
		
		try {
			// A false result throws inside the try, and the catch rewraps it with the same
			// message, so a false return and an exception look alike to the caller.
			czVerifyResult =PKSC7VerifyService.getInstance().verifyAttach(czSignValueDecode);
			if(!czVerifyResult) {
				throw new RuntimeException("财政签名值验签失败");
			}
			
		} catch (Exception e) {
			throw new RuntimeException("财政签名值验签失败");
		}
		
		String dwSignValue = "";
		try {
			dwSignValue = XmlUtil.parseSignValue(xmlContent.replace("\\", ""), 1);
		} catch (Exception e) {
			throw new RuntimeException("xml获取单位签名值失败！");
		}

		byte[] dwSignValueDecode = Base64.decode(dwSignValue);
		
		try {
			// Because of the short-circuit, signsEinvoice runs only when the second signature
			// itself verifies.
			dwVerifyResult = PKSC7VerifyService.getInstance().verifyAttach(dwSignValueDecode) && signsEinvoice(czSignValueDecode, dwSignValue, dwSignValueDecode, xmlEinvoiceMap);
			if(!dwVerifyResult) {
				throw new RuntimeException("单位签名值验签失败");
			}
			
		} catch (Exception e) {
			throw new RuntimeException("单位签名值验签失败");
		}
		
		if (czVerifyResult && dwVerifyResult) {
			return true;
		} else {
			return false;
		}
	
	}
	
	/**
	 * PDF验证
	 * @param fi 文件流
	 * @param configId 票据代码
	 * @return boolean 财政签章及单位签章均验证通过返回true，否则抛出异常
	 */
	private static boolean verifyVoucher(InputStream fi, String configId) {
		
		// fi is replaced by an in-memory copy, and pdfFi is a copy of that copy. Making pdfFi
		// reads fi to its end, which is why fi is reset before the next copy.
		InputStream pdfFi = null;
		try {
			fi = copyInputStream(fi);
			pdfFi = copyInputStream(fi);
		} catch (RuntimeException re) {
			throw re;
		} catch (Exception e) {
			throw new RuntimeException("文件流复制异常，"+e.getMessage());
		}
		
		if(null == fi) {
			throw new RuntimeException("票据文件不为空");
		}
		
		if(null == configId || configId == "") {
			throw new RuntimeException("票据代码参数不为空");
		}
		
		String xmlContent = "";
		
		try {
			// pdfFi is closed in the finally block whether or not parsing succeeds. It is a
			// separate in-memory stream, so closing it leaves fi usable.
			xmlContent = PdfUtil.parseXmlByPdf(pdfFi);
		} catch (Exception e) {
			throw new RuntimeException("pdf解析失败！");
		} finally {
			if (pdfFi != null) {
				try {
					pdfFi.close();
				} catch (IOException e) {

				}
			}
		}
		
		try {
			// After the first copy, fi is a ByteArrayInputStream sitting at its end. reset() with
			// no mark returns it to position 0, so the second copy again holds every byte of the
			// PDF.
			fi.reset();
			pdfFi = copyInputStream(fi);		
		} catch (RuntimeException re) {
			throw re;
		} catch (Exception e) {
			throw new RuntimeException("文件流复制异常，"+e.getMessage());
		}
		
		if( "".equals(xmlContent) || xmlContent == null ) {
			throw new RuntimeException("获取xml信息失败！");
		}
		
		Map<String, Object> pdfEinvoiceMap = null;
		try {
			// This second copy is closed in the finally block below. An empty map thrown here is
			// caught and turned into the generic failure message.
			pdfEinvoiceMap = PdfUtil.parseEinvoiceInfo(pdfFi);

			if( null == pdfEinvoiceMap || pdfEinvoiceMap.size() == 0 ) {
				throw new RuntimeException("解析pdf票据信息为空！");
			}
			
		} catch (Exception e) {
			throw new RuntimeException("解析pdf票据信息失败！");
		} finally {
			if (pdfFi != null) {
				try {
					pdfFi.close();
				} catch (IOException e) {

				}
			}
		}
		
		Map<String, Object> xmlEinvoiceMap = null;
		try {
			xmlEinvoiceMap = XmlUtil.parseEinvoiceInfo(xmlContent.replace("\\", ""));
			
			if( null == xmlEinvoiceMap || xmlEinvoiceMap.size() == 0 ) {
				throw new RuntimeException("解析xml票据信息为空！");
			}
		} catch (Exception e) {
			throw new RuntimeException("解析xml票据信息失败！");
		}
		
		if(!configId.equals(xmlEinvoiceMap.get("ivcCode"))) {
			throw new RuntimeException("票据代码不一致");
		}
		
		
		try {
			
			// The fields are checked in a fixed order, and the first mismatch throws, so later
			// fields are not examined. Any exception here is rethrown as a new RuntimeException
			// carrying only its message.
			if (!xmlEinvoiceMap.get("ivcCode").equals(pdfEinvoiceMap.get("ivcCode"))) {
				throw new RuntimeException("xml数据文件中的票据代码[" + xmlEinvoiceMap.get("ivcCode") + "]和票面中票据代码[" + pdfEinvoiceMap.get("ivcCode") + "]不符！");
			} else if (!xmlEinvoiceMap.get("ivcNo").equals(pdfEinvoiceMap.get("ivcNo"))) {
				throw new RuntimeException("xml数据文件中的票据代码[" + xmlEinvoiceMap.get("ivcNo") + "]和票面中票据代码[" + pdfEinvoiceMap.get("ivcNo") + "]不符！");
			} else if (!xmlEinvoiceMap.get("ckNo").equals(pdfEinvoiceMap.get("ckNo"))) {
				throw new RuntimeException("xml数据文件中的票据代码[" + xmlEinvoiceMap.get("ckNo") + "]和票面中票据代码[" + pdfEinvoiceMap.get("ckNo") + "]不符！");
			} else if (!xmlEinvoiceMap.get("payer").equals(pdfEinvoiceMap.get("payer"))) {
				throw new RuntimeException("xml数据文件中的票据代码[" + xmlEinvoiceMap.get("payer") + "]和票面中票据代码[" + pdfEinvoiceMap.get("payer") + "]不符！");
			} else if (!xmlEinvoiceMap.get("mdate").toString().replace("-", "").equals(pdfEinvoiceMap.get("mdate"))) {
				throw new RuntimeException("xml数据文件中的票据代码[" + xmlEinvoiceMap.get("mdate") + "]和票面中票据代码[" + pdfEinvoiceMap.get("mdate") + "]不符！");
			} else if(!xmlEinvoiceMap.get("ivcCode").toString().contains("410601") && !xmlEinvoiceMap.get("ivcCode").toString().contains("410602")) {
				if (!xmlEinvoiceMap.get("items").equals(pdfEinvoiceMap.get("items"))) {
					throw new RuntimeException("xml数据文件中的项目信息[" + xmlEinvoiceMap.get("items") + "]和票面中项目信息[" + pdfEinvoiceMap.get("items") + "]不符！");
				}
			}
			
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}

		
		
		String czSignValue = "";
		try {
			czSignValue = XmlUtil.parseSignValue(xmlContent.replace("\\", ""), 0);
		} catch (Exception e) {
			throw new RuntimeException("xml获取财政签名值失败！");
		}

		byte[] czSignValueDecode = Base64.decode(czSignValue);
		
		boolean czVerifyResult = false;
		try {
			czVerifyResult = PKSC7VerifyService.getInstance().verifyAttach(czSignValueDecode);
			if(!czVerifyResult) {
				throw new RuntimeException("财政签名值验签失败");
			}
			
		} catch (Exception e) {
			throw new RuntimeException("财政签名值验签失败");
		}
		
		String dwSignValue = "";
		try {
			dwSignValue = XmlUtil.parseSignValue(xmlContent.replace("\\", ""), 1);
		} catch (Exception e) {
			throw new RuntimeException("xml获取单位签名值失败！");
		}

		byte[] dwSignValueDecode = Base64.decode(dwSignValue);
		
		boolean dwVerifyResult = false;
		try {
			dwVerifyResult = PKSC7VerifyService.getInstance().verifyAttach(dwSignValueDecode) && signsEinvoice(czSignValueDecode, dwSignValue, dwSignValueDecode, xmlEinvoiceMap);
			if(!dwVerifyResult) {
				throw new RuntimeException("单位签名值验签失败");
			}
			
		} catch (Exception e) {
			throw new RuntimeException("单位签名值验签失败");
		}
		
		return czVerifyResult && dwVerifyResult;
	
	}
	
	/**
	 * PDF验证
	 * Verifies a voucher PDF by path: XML extraction, field comparison between the XML data and
	 * the printed face, then two signature checks, the second also binding the signed originals to
	 * the XML's invoice data. Every failure is reported as a RuntimeException rather than a false
	 * return.
	 * @param filePath 文件路径
	 * @return boolean 财政签章及单位签章均验证通过返回true，否则抛出异常
	 */
	public static boolean verifyVoucher(String filePath) {
		
		if(null == filePath || filePath == "") {
			throw new RuntimeException("票据文件路径不为空");
		}
		
		FileInputStream fi = null;
		String xmlContent = "";
		try {
			// The file is opened, read once for its XML and closed in the finally block. The face
			// parse below opens it again, because this stream has been consumed.
			fi = new FileInputStream(new File(filePath));
			xmlContent = PdfUtil.parseXmlByPdf(fi);
		} catch (Exception e) {
			throw new RuntimeException("pdf解析失败，"+ e.getMessage());
		}finally {
			if (fi != null) {
				try {
					fi.close();
				} catch (IOException e) {

				}
			}
		}
		
		if( "".equals(xmlContent) || xmlContent == null ) {
			throw new RuntimeException("获取xml信息失败！");
		}
		
		Map<String, Object> pdfEinvoiceMap = null;
		try {
			fi = new FileInputStream(new File(filePath));
			pdfEinvoiceMap = PdfUtil.parseEinvoiceInfo(fi);

			if( null == pdfEinvoiceMap || pdfEinvoiceMap.size() == 0 ) {
				throw new RuntimeException("解析pdf票据信息为空！");
			}
			
		} catch (Exception e) {
			// The empty-map exception from above lands here too, so its text follows the prefix:
			// 解析pdf票据信息失败，解析pdf票据信息为空！.
			throw new RuntimeException("解析pdf票据信息失败，" + e.getMessage());
		}finally {
			if (fi != null) {
				try {
					fi.close();
				} catch (IOException e) {

				}
			}
		}
		
		Map<String, Object> xmlEinvoiceMap = null;
		try {
			xmlEinvoiceMap = XmlUtil.parseEinvoiceInfo(xmlContent.replace("\\", ""));
			
			if( null == xmlEinvoiceMap || xmlEinvoiceMap.size() == 0 ) {
				throw new RuntimeException("解析xml票据信息为空！");
			}
		} catch (Exception e) {
			throw new RuntimeException("解析xml票据信息失败，" + e.getMessage());
		}
		
		// 比较xml数据文件和pdf票面数据
		try {
			
			// The checks form one else-if chain: the first mismatch throws, and the remaining
			// fields are not checked.
			if (!xmlEinvoiceMap.get("ivcCode").equals(pdfEinvoiceMap.get("ivcCode"))) {
				throw new RuntimeException("xml数据文件中的票据代码[" + xmlEinvoiceMap.get("ivcCode") + "]和票面中票据代码[" + pdfEinvoiceMap.get("ivcCode") + "]不符！");
			} else if (!xmlEinvoiceMap.get("ivcNo").equals(pdfEinvoiceMap.get("ivcNo"))) {
				throw new RuntimeException("xml数据文件中的票据号码[" + xmlEinvoiceMap.get("ivcNo") + "]和票面中票据号码[" + pdfEinvoiceMap.get("ivcNo") + "]不符！");
			} else if (!xmlEinvoiceMap.get("ckNo").equals(pdfEinvoiceMap.get("ckNo"))) {
				throw new RuntimeException("xml数据文件中的校验码[" + xmlEinvoiceMap.get("ckNo") + "]和票面中校验码[" + pdfEinvoiceMap.get("ckNo") + "]不符！");
			} else if (!xmlEinvoiceMap.get("payer").equals(pdfEinvoiceMap.get("payer"))) {
				throw new RuntimeException("xml数据文件中的交款人[" + xmlEinvoiceMap.get("payer") + "]和票面中交款人[" + pdfEinvoiceMap.get("payer") + "]不符！");
			} else if (!xmlEinvoiceMap.get("mdate").toString().replace("-", "").equals(pdfEinvoiceMap.get("mdate"))) {
				// The XML date has every hyphen removed before comparison. For example, an XML
				// value 12-34 is compared as 1234, so the face map must hold the unhyphenated
				// form.
				throw new RuntimeException("xml数据文件中的开票日期[" + xmlEinvoiceMap.get("mdate") + "]和票面中开票日期[" + pdfEinvoiceMap.get("mdate") + "]不符！");
			} else if(!xmlEinvoiceMap.get("ivcCode").toString().contains("410601") && !xmlEinvoiceMap.get("ivcCode").toString().contains("410602")) {
				if (!xmlEinvoiceMap.get("items").equals(pdfEinvoiceMap.get("items"))) {
					throw new RuntimeException("xml数据文件中的项目信息[" + xmlEinvoiceMap.get("items") + "]和票面中项目信息[" + pdfEinvoiceMap.get("items") + "]不符！");
				}
			}
			
		} catch (Exception e) {
			// Rethrows unchanged, so the mismatch messages above reach the caller as they are. So
			// does a NullPointerException from a key absent in the XML map.
			throw e;
		}

		
		
		String czSignValue = "";
		try {
			// Here index 1 is read first and index 0 second. The index-0 value still reaches
			// signsEinvoice as its first argument and the index-1 value as its second, the same
			// pairing as in the private overloads.
			czSignValue = XmlUtil.parseSignValue(xmlContent.replace("\\", ""), 1);
		} catch (Exception e) {
			throw new RuntimeException("xml获取财政签名值失败，" + e.getMessage());
		}

		byte[] czSignValueDecode = Base64.decode(czSignValue);
		
		boolean czVerifyResult = false;
		try {
			// A false result throws inside the try, and the catch adds its own prefix, so the
			// final message joins both texts.
			czVerifyResult = PKSC7VerifyService.getInstance().verifyAttach(czSignValueDecode);
			if(!czVerifyResult) {
				throw new RuntimeException("财政签名值验签失败");
			}
			
		} catch (Exception e) {
			throw new RuntimeException("单位签名值验签失败，" + e.getMessage());
		}
		
		String dwSignValue = "";
		try {
			dwSignValue = XmlUtil.parseSignValue(xmlContent.replace("\\", ""), 0);
		} catch (Exception e) {
			throw new RuntimeException("xml获取单位签名值失败，" + e.getMessage());
		}

		byte[] dwSignValueDecode = Base64.decode(dwSignValue);
		
		boolean dwVerifyResult = false;
		try {
			// signsEinvoice runs only after the index-0 signature verifies. It receives the
			// index-0 decoded bytes and the index-1 signature in both text and decoded form.
			dwVerifyResult = PKSC7VerifyService.getInstance().verifyAttach(dwSignValueDecode) && signsEinvoice(dwSignValueDecode, czSignValue, czSignValueDecode, xmlEinvoiceMap);
			if(!dwVerifyResult) {
				throw new RuntimeException("单位签名值验签失败");
			}
			
		} catch (Exception e) {
			throw new RuntimeException("单位签名值验签失败，" + e.getMessage());
		}
		
		// Reaching this line means every check passed; this method has no path that returns false.
		return true;
	
	}

	/**
	 * 从pdf中提取xml电子票据数据，并校验票据代码前6位与configId一致
	 * @param fi 文件流
	 * @param configId 票据代码前6位
	 * @return String xml数据文本
	 */
	public static String xtractXMLFromPDF(FileInputStream fi, String configId) {
		String xmlContent = "";
		try {
			xmlContent = PdfUtil.parseXmlByPdf(fi);
			
			// The empty-string test comes first, and "".equals(null) is false, so a null result
			// still reaches the null test without throwing.
			if( "".equals(xmlContent) || xmlContent == null ) {
				throw new RuntimeException("pdf解析失败！");
			}
			
			Map<String, Object> xmlEinvoiceMap = null;
			try {
				xmlEinvoiceMap = XmlUtil.parseEinvoiceInfo(xmlContent.replace("\\", ""));
				
				if( null == xmlEinvoiceMap || xmlEinvoiceMap.size() == 0 ) {
					throw new RuntimeException("解析xml票据信息为空！");
				}
			} catch (Exception e) {
				throw new RuntimeException("解析xml票据信息失败，" + e.getMessage());
			}
			
			// configId is compared with the first six characters of ivcCode; for example, configId
			// 123456 matches code 12345678. A code shorter than six characters throws
			// StringIndexOutOfBoundsException, and a null configId throws NullPointerException.
			// Both pass out unchanged through the catch below, and the stream is neither rewound
			// nor closed here.
			if(!configId.equals(xmlEinvoiceMap.get("ivcCode").toString().substring(0, 6))) {
				throw new RuntimeException("票据代码不一致");
			}
			
		} catch (RuntimeException re) {
			// Runtime exceptions keep their own messages, and only checked exceptions from the
			// parsers get the pdf解析失败 prefix.
			throw re;
		} catch (Exception e) {
			throw new RuntimeException("pdf解析失败，"+ e.getMessage());
		} 
		
		return xmlContent;
	}
	
	
	
	/**
	 * 电子票据PDF提取xml
	 * Extracts the XML and confirms it parses to a non-empty map before returning it. No code
	 * check is made here, unlike the configId overload.
	 * @param path 文件路径
	 * @return String xml数据文本
	 */
	public static String xtractXMLFromPDF(String path) {
		FileInputStream fi = null;
		String xmlContent = "";
		try {
			// The stream opened here is closed in the finally block on both success and failure.
			fi = new FileInputStream(new File(path));
			xmlContent = PdfUtil.parseXmlByPdf(fi);
			
			if( "".equals(xmlContent) || xmlContent == null ) {
				throw new RuntimeException("pdf解析失败！");
			}
			
			Map<String, Object> xmlEinvoiceMap = null;
			try {
				// The parsed map only proves the XML is readable and non-empty. replace builds a
				// new string, so the returned xmlContent still contains its backslashes.
				xmlEinvoiceMap = XmlUtil.parseEinvoiceInfo(xmlContent.replace("\\", ""));
				
				if( null == xmlEinvoiceMap || xmlEinvoiceMap.size() == 0 ) {
					throw new RuntimeException("解析xml票据信息为空！");
				}
			} catch (Exception e) {
				throw new RuntimeException("解析xml票据信息失败，" + e.getMessage());
			}
			
		} catch (RuntimeException re) {
			throw re;
		} catch (Exception e) {
			throw new RuntimeException("pdf解析失败，"+ e.getMessage());
		} finally {
			if (fi != null) {
				try {
					fi.close();
				} catch (IOException e) {

				}
			}
		}
		return xmlContent;
	}
	
	/**
	 * 复制InputStream，用于多次读取同一输入流的内容
	 * Reads the whole input into memory and returns a new in-memory stream over those bytes. The
	 * input is read to its end but not closed here, so the caller still owns it. Any read failure
	 * becomes a RuntimeException with a fixed message.
	 */
	private static InputStream copyInputStream(InputStream input) throws IOException {
		ByteArrayOutputStream output = null;
		try {
			output = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len; 
			// read returns -1 only at end of stream, so the loop copies every chunk of up to 1024
			// bytes. For example, a 2500-byte input takes reads of 1024, 1024 and 452 bytes before
			// the -1.
			while ((len = input.read(buffer)) > -1 ) {
			    output.write(buffer, 0, len);
			}
			output.flush(); 

			InputStream is = new ByteArrayInputStream(output.toByteArray());
			return is;
		} catch (Exception e) {
			// Any exception, including a NullPointerException from a null input, is replaced by
			// this fixed message, and the original cause is not kept.
			throw new RuntimeException("复制PDF输入流失败!");
		} finally {
			if(null != output) {
				// ByteArrayOutputStream.close is declared to throw IOException, and the finally
				// block is outside the catch, so the method must declare IOException.
				output.close();
			}
		}
	}
	
	/**
	 * 签名原文与票据信息绑定：单位签名（xml中第2个）原文为GBK编码的Header与EInvoiceData，须与xml票据信息一致；
	 * 财政签名（第1个）原文为单位签名原文的hashCode加单位签名元素的Base64url，须含单位签名值
	 */
	private static boolean signsEinvoice(byte[] firstSignValueDecode, String secondSignValue, byte[] secondSignValueDecode, Map<String, Object> xmlEinvoiceMap) throws Exception {
		// The second signature's signed original is decoded as GBK text, and that same string is
		// both parsed as invoice data and hashed.
		String einvoice = new String(new SignatureUtil(secondSignValueDecode).getSrc(), "GBK");
		// ISO-8859-1 maps each byte to exactly one char, so the first original's bytes survive
		// into src unchanged and the substring below lines up byte for byte.
		String src = new String(new SignatureUtil(firstSignValueDecode).getSrc(), "ISO-8859-1");
		// String.hashCode can be negative, so hash may begin with a minus sign. For example, a
		// hash of -1234567 is an eight-character prefix, and the Base64url part then starts at
		// index 8.
		String hash = String.valueOf(einvoice.hashCode());
		// All three conditions must hold. The wrapped text must parse to a map equal to the XML
		// map, src must begin with the hash digits, and the rest must decode as Base64url to UTF-8
		// text containing the second signature's Base64 value. An invalid Base64url tail throws
		// IllegalArgumentException, which the callers turn into the signature failure message.
		return xmlEinvoiceMap.equals(XmlUtil.parseEinvoiceInfo("<EInvoice>" + einvoice + "</EInvoice>")) && src.startsWith(hash)
				&& new String(java.util.Base64.getUrlDecoder().decode(src.substring(hash.length())), "UTF-8").contains(secondSignValue);
	}
	
	/**
	 * Same steps as the path overload, but the issue date (mdate) is not compared. The same array
	 * is handed to both parsers (to the face parser of the path overload as a stream), where the
	 * path overload has to open the file twice.
	 */
	public static boolean verifyVoucher(byte[] fi) {
		
		String xmlContent = "";
		try {
			// The same array feeds both parsers independently, so nothing has to be rewound
			// between the XML extraction and the face parse.
			xmlContent = PdfUtil.parseXmlByPdf(fi);
		} catch (Exception e) {
			throw new RuntimeException("pdf解析失败，"+ e.getMessage());
		}
		
		if( "".equals(xmlContent) || xmlContent == null ) {
			throw new RuntimeException("获取xml信息失败！");
		}
		
		Map<String, Object> pdfEinvoiceMap = null;
		try {
			// A new ByteArrayInputStream over the array starts at offset 0, so the face parse sees
			// the whole PDF regardless of what the first parse did.
			pdfEinvoiceMap = PdfUtil.parseEinvoiceInfo(new ByteArrayInputStream(fi));

			if( null == pdfEinvoiceMap || pdfEinvoiceMap.size() == 0 ) {
				throw new RuntimeException("解析pdf票据信息为空！");
			}
			
		} catch (Exception e) {
			throw new RuntimeException("解析pdf票据信息失败，" + e.getMessage());
		}
		
		Map<String, Object> xmlEinvoiceMap = null;
		try {
			xmlEinvoiceMap = XmlUtil.parseEinvoiceInfo(xmlContent.replace("\\", ""));
			
			if( null == xmlEinvoiceMap || xmlEinvoiceMap.size() == 0 ) {
				throw new RuntimeException("解析xml票据信息为空！");
			}
		} catch (Exception e) {
			throw new RuntimeException("解析xml票据信息失败，" + e.getMessage());
		}
		
		// 比较xml数据文件和pdf票面数据
		try {
			
			// The first mismatch throws and ends the comparison. For a code containing 410601 or
			// 410602, only the four header fields are checked.
			if (!xmlEinvoiceMap.get("ivcCode").equals(pdfEinvoiceMap.get("ivcCode"))) {
				throw new RuntimeException("xml数据文件中的票据代码[" + xmlEinvoiceMap.get("ivcCode") + "]和票面中票据代码[" + pdfEinvoiceMap.get("ivcCode") + "]不符！");
			} else if (!xmlEinvoiceMap.get("ivcNo").equals(pdfEinvoiceMap.get("ivcNo"))) {
				throw new RuntimeException("xml数据文件中的票据号码[" + xmlEinvoiceMap.get("ivcNo") + "]和票面中票据号码[" + pdfEinvoiceMap.get("ivcNo") + "]不符！");
			} else if (!xmlEinvoiceMap.get("ckNo").equals(pdfEinvoiceMap.get("ckNo"))) {
				throw new RuntimeException("xml数据文件中的校验码[" + xmlEinvoiceMap.get("ckNo") + "]和票面中校验码[" + pdfEinvoiceMap.get("ckNo") + "]不符！");
			} else if (!xmlEinvoiceMap.get("payer").equals(pdfEinvoiceMap.get("payer"))) {
				throw new RuntimeException("xml数据文件中的交款人[" + xmlEinvoiceMap.get("payer") + "]和票面中交款人[" + pdfEinvoiceMap.get("payer") + "]不符！");
			} else if(!xmlEinvoiceMap.get("ivcCode").toString().contains("410601") && !xmlEinvoiceMap.get("ivcCode").toString().contains("410602")) {
				if (!xmlEinvoiceMap.get("items").equals(pdfEinvoiceMap.get("items"))) {
					throw new RuntimeException("xml数据文件中的项目信息[" + xmlEinvoiceMap.get("items") + "]和票面中项目信息[" + pdfEinvoiceMap.get("items") + "]不符！");
				}
			}
			
		} catch (Exception e) {
			// Rethrown unchanged, so callers get the mismatch text itself. A NullPointerException
			// from a key missing in the XML map also arrives unchanged.
			throw e;
		}

		
		
		String czSignValue = "";
		try {
			// As in the path overload, index 1 is read first, and the index-0 value is what
			// becomes signsEinvoice's first argument.
			czSignValue = XmlUtil.parseSignValue(xmlContent.replace("\\", ""), 1);
		} catch (Exception e) {
			throw new RuntimeException("xml获取财政签名值失败，" + e.getMessage());
		}

		byte[] czSignValueDecode = Base64.decode(czSignValue);
		
		boolean czVerifyResult = false;
		try {
			czVerifyResult = PKSC7VerifyService.getInstance().verifyAttach(czSignValueDecode);
			if(!czVerifyResult) {
				throw new RuntimeException("财政签名值验签失败");
			}
			
		} catch (Exception e) {
			// A false verify and an exception from verifyAttach both end here with the same
			// prefix.
			throw new RuntimeException("单位签名值验签失败，" + e.getMessage());
		}
		
		String dwSignValue = "";
		try {
			dwSignValue = XmlUtil.parseSignValue(xmlContent.replace("\\", ""), 0);
		} catch (Exception e) {
			throw new RuntimeException("xml获取单位签名值失败，" + e.getMessage());
		}

		byte[] dwSignValueDecode = Base64.decode(dwSignValue);
		
		boolean dwVerifyResult = false;
		try {
			// signsEinvoice runs only when the index-0 signature verifies, and its result decides
			// the outcome together with that check.
			dwVerifyResult = PKSC7VerifyService.getInstance().verifyAttach(dwSignValueDecode) && signsEinvoice(dwSignValueDecode, czSignValue, czSignValueDecode, xmlEinvoiceMap);
			if(!dwVerifyResult) {
				throw new RuntimeException("单位签名值验签失败");
			}
			
		} catch (Exception e) {
			throw new RuntimeException("单位签名值验签失败，" + e.getMessage());
		}
		
		return true;
	
	}
	
	
	/**
	 * 从pdf中提取xml电子票据数据
	 * @param fi pdf文件内容
	 * @return xml内容
	 */
	public static String xtractXMLFromPDF(byte[] fi) {
		String xmlContent = "";
		try {
			// Unlike the configId overload, no code prefix is checked. The parsed map is discarded
			// once it proves non-empty, and the returned text keeps its backslashes.
			xmlContent = PdfUtil.parseXmlByPdf(fi);
			
			if( "".equals(xmlContent) || xmlContent == null ) {
				throw new RuntimeException("pdf解析失败！");
			}
			
			Map<String, Object> xmlEinvoiceMap = null;
			try {
				xmlEinvoiceMap = XmlUtil.parseEinvoiceInfo(xmlContent.replace("\\", ""));
				
				if( null == xmlEinvoiceMap || xmlEinvoiceMap.size() == 0 ) {
					throw new RuntimeException("解析xml票据信息为空！");
				}
			} catch (Exception e) {
				throw new RuntimeException("解析xml票据信息失败，" + e.getMessage());
			}
			
		} catch (RuntimeException re) {
			throw re;
		} catch (Exception e) {
			throw new RuntimeException("pdf解析失败，"+ e.getMessage());
		} 
		
		return xmlContent;
	}
	
}
