package com.evrerio.soft.api;

import com.hc.service.PKSC7VerifyService;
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
	 * @param fi 文件流
	 * @param configId 票据代码
     * @return boolean 财政签章及单位签章均验证通过返回true，否则抛出异常
	 */
	private static boolean verifyVoucherWithOutEinvoice(FileInputStream fi, String configId) {
		boolean czVerifyResult = false;	// 财政签章结果
		boolean dwVerifyResult = false;	// 单位签章结果
		
		try {
			if (fi == null) {
				throw new RuntimeException("票据文件不为空");
			}
			if (configId == null || configId == "") {
				throw new RuntimeException("票据代码参数不为空");
			}
			
			// 获取PDF文件中的XML数据文本
			String xmlContent = "";
			try {
				xmlContent = PdfUtil.parseXmlByPdf(fi);
			} catch (Exception ex) {
				throw new RuntimeException("pdf解析失败！");
			}
			// "".equals is false for null, so the null check still catches a null result.
			if ("".equals(xmlContent) || xmlContent == null) {
				throw new RuntimeException("获取xml信息失败！");
			}
			
			// 解析票面信息
			Map<String, Object> pdfEinvoiceMap = null;
			try {
				pdfEinvoiceMap = PdfUtil.parseEinvoiceInfo(fi);
				if (pdfEinvoiceMap == null || pdfEinvoiceMap.size() == 0) {
					throw new RuntimeException("解析pdf票据信息为空！");
				}
			} catch (Exception ex) {
				throw new RuntimeException("解析pdf票据信息失败！");
			}
			
			// 解析xml票据信息
			Map<String, Object> xmlEinvoiceMap = null;
			try {
				// Backslashes are stripped before parsing. Every parseSignValue call uses the same
				// stripped text, so the signature values and the compared fields come from one
				// document.
				xmlEinvoiceMap = XmlUtil.parseEinvoiceInfo(xmlContent.replace("\\", ""));
				if (xmlEinvoiceMap == null || xmlEinvoiceMap.size() == 0) {
					throw new RuntimeException("解析xml票据信息为空！");
				}
			} catch (Exception ex) {
				throw new RuntimeException("解析xml票据信息失败！");
			}
			
			// 对比参数与xml中票据代码是否一致
			if (!configId.equals(xmlEinvoiceMap.get("ivcCode"))) {
				throw new RuntimeException("票据代码不一致");
			}

			// 获取财政签章值
			String czSignValue = "";
			try {
				czSignValue = XmlUtil.parseSignValue(xmlContent.replace("\\", ""), 0);
			} catch (Exception ex) {
				throw new RuntimeException("xml获取财政签名值失败！");
			}
			
			// 验签财政数字签名
			byte[] czSignValueDecode = Base64.decode(czSignValue);
			try {
				// A false result throws inside the try block, and the catch replaces it with the
				// same message. Callers cannot tell a false result from an exception thrown by
				// verifyAttach.
				czVerifyResult = PKSC7VerifyService.getInstance().verifyAttach(czSignValueDecode);
				if (!czVerifyResult) {
					throw new RuntimeException("财政签名值验签失败");
				}
			} catch (Exception ex) {
				throw new RuntimeException("财政签名值验签失败");
			}
			
			// 获取单位签名值
			String dwSignValue = "";
			try {
				dwSignValue = XmlUtil.parseSignValue(xmlContent.replace("\\", ""), 1);
			} catch (Exception ex) {
				throw new RuntimeException("xml获取单位签名值失败！");
			}

			// 验签单位数字签名
			byte[] dwSignValueDecode = Base64.decode(dwSignValue);
			try {
				dwVerifyResult = PKSC7VerifyService.getInstance().verifyAttach(dwSignValueDecode);
				if (!dwVerifyResult) {
					throw new RuntimeException("单位签名值验签失败");
				}
			} catch (Exception ex) {
				throw new RuntimeException("单位签名值验签失败");
			}
			
			// This line is reached only when both checks passed, so it always returns true. Every
			// failure is reported by throwing, never by returning false.
			return czVerifyResult && dwVerifyResult;
		} catch (Exception ex) {
			throw ex;
		}
	}
	
	/**
	 * PDF验证
	 * @param fi 文件流
	 * @param configId 票据代码
     * @return boolean 财政签章及单位签章均验证通过返回true，否则抛出异常
	 */
	private static boolean verifyVoucher(InputStream fi, String configId) {
		// 复制输入流
		InputStream pdfFi = null;
		try {
			// The stream is buffered into memory before the null check below. A null fi therefore
			// fails inside copyInputStream and reports the copy-failure message.
			pdfFi = copyInputStream(fi);
		} catch(RuntimeException re) {
			throw re;
		} catch(Exception ex) {
			throw new RuntimeException("文件流复制异常，" + ex.getMessage());
		}
		try {
			if (fi == null) {
				throw new RuntimeException("票据文件不为空");
			}
			if (configId == null || configId == "") {
				throw new RuntimeException("票据代码参数不为空");
			}
			
			// 获取PDF文件中的XML数据文本
			String xmlContent = "";
			try {
				xmlContent = PdfUtil.parseXmlByPdf(pdfFi);

			} catch (Exception ex) {
				throw new RuntimeException("pdf解析失败！");
			} finally {
				// Each in-memory copy is closed right after its single parse, whether or not the
				// parse succeeds.
				if (pdfFi != null) {
					try {
						pdfFi.close();
					} catch (IOException ie) {

					}
				}
			}
			InputStream pdfFi2 = null;
			// 再次复制输入流，用于解析票面信息
			try {
				pdfFi2 = copyInputStream(fi);
			} catch(RuntimeException re) {
				throw re;
			} catch(Exception ex) {
				throw new RuntimeException("文件流复制异常，" + ex.getMessage());
			}
			if ("".equals(xmlContent) || xmlContent == null) {
				throw new RuntimeException("获取xml信息失败！");
			}

			// 解析票面信息
			Map<String, Object> pdfEinvoiceMap = null;
			try {
				pdfEinvoiceMap = PdfUtil.parseEinvoiceInfo(pdfFi2);
				if (pdfEinvoiceMap == null || pdfEinvoiceMap.size() == 0) {
					throw new RuntimeException("解析pdf票据信息为空！");
				}
			} catch (Exception ex) {

				throw new RuntimeException("解析pdf票据信息失败！");
			} finally {
				if (pdfFi2 != null) {
					try {
						pdfFi2.close();
					} catch (IOException ie) {

					}
				}
			}
			// 解析xml票据信息
			Map<String, Object> xmlEinvoiceMap = null;
			try {
				xmlEinvoiceMap = XmlUtil.parseEinvoiceInfo(xmlContent.replace("\\", ""));
				if (xmlEinvoiceMap == null || xmlEinvoiceMap.size() == 0) {
					throw new RuntimeException("解析xml票据信息为空！");
				}
			} catch (Exception ex) {
				throw new RuntimeException("解析xml票据信息失败！");
			}
			
			// 对比参数与xml中票据代码是否一致
			if (!configId.equals(xmlEinvoiceMap.get("ivcCode"))) {
				throw new RuntimeException("票据代码不一致");
			}

			
			// 对比xml和PDF票面信息
			try {
				// 票据代码
				if (!xmlEinvoiceMap.get("ivcCode").equals(pdfEinvoiceMap.get("ivcCode"))) {
					throw new RuntimeException("xml数据文件中的票据代码[" + xmlEinvoiceMap.get("ivcCode") + "]和票面中票据代码[" + pdfEinvoiceMap.get("ivcCode") + "]不符！");
				}
				// 票据号码
				if (!xmlEinvoiceMap.get("ivcNo").equals(pdfEinvoiceMap.get("ivcNo"))) {
					throw new RuntimeException("xml数据文件中的票据代码[" + xmlEinvoiceMap.get("ivcNo") + "]和票面中票据代码[" + pdfEinvoiceMap.get("ivcNo") + "]不符！");
				}
				// 校验码
				if (!xmlEinvoiceMap.get("ckNo").equals(pdfEinvoiceMap.get("ckNo"))) {
					throw new RuntimeException("xml数据文件中的票据代码[" + xmlEinvoiceMap.get("ckNo") + "]和票面中票据代码[" + pdfEinvoiceMap.get("ckNo") + "]不符！");
				}
				// 交款人
				if (!xmlEinvoiceMap.get("payer").equals(pdfEinvoiceMap.get("payer"))) {
					throw new RuntimeException("xml数据文件中的票据代码[" + xmlEinvoiceMap.get("payer") + "]和票面中票据代码[" + pdfEinvoiceMap.get("payer") + "]不符！");
				}
				// 开票日期
				if (!xmlEinvoiceMap.get("mdate").equals(pdfEinvoiceMap.get("mdate"))) {
					throw new RuntimeException("xml数据文件中的票据代码[" + xmlEinvoiceMap.get("mdate") + "]和票面中票据代码[" + pdfEinvoiceMap.get("mdate") + "]不符！");
				}
				if (!xmlEinvoiceMap.get("ivcCode").toString().contains("410601") && xmlEinvoiceMap.get("ivcCode").toString().contains("410602")) {
					// 项目信息
					if (!xmlEinvoiceMap.get("items").equals(pdfEinvoiceMap.get("items"))) {
						throw new RuntimeException("xml数据文件中的项目信息[" + xmlEinvoiceMap.get("items") + "]和票面中项目信息[" + pdfEinvoiceMap.get("items") + "]不符！");
					}
				}
			} catch (Exception ex) {
				// Only the message is kept and the original cause is dropped. A key missing from
				// the XML map raises NullPointerException here, and its message may be null.
				throw new RuntimeException(ex.getMessage());
			}

			// 获取财政签章值
			String czSignValue = "";
			try {
				czSignValue = XmlUtil.parseSignValue(xmlContent.replace("\\", ""), 0);
			} catch (Exception ex) {
				throw new RuntimeException("xml获取财政签名值失败！");
			}
			
			// 验签财政数字签名
			byte[] czSignValueDecode = Base64.decode(czSignValue);
			boolean czVerifyResult = false;
			try {
				czVerifyResult = PKSC7VerifyService.getInstance().verifyAttach(czSignValueDecode);
				if (!czVerifyResult) {
					throw new RuntimeException("财政签名值验签失败");
				}
			} catch (Exception ex) {
				throw new RuntimeException("财政签名值验签失败");
			}
			
			// 获取单位签名值
			String dwSignValue = "";
			try {
				dwSignValue = XmlUtil.parseSignValue(xmlContent.replace("\\", ""), 1);
			} catch (Exception ex) {
				throw new RuntimeException("xml获取单位签名值失败！");
			}

			// 验签单位数字签名
			byte[] dwSignValueDecode = Base64.decode(dwSignValue);
			boolean dwVerifyResult = false;
			try {
				dwVerifyResult = PKSC7VerifyService.getInstance().verifyAttach(dwSignValueDecode);
				if (!dwVerifyResult) {
					throw new RuntimeException("单位签名值验签失败");
				}
			} catch (Exception ex) {
				throw new RuntimeException("单位签名值验签失败");
			}
			
			return czVerifyResult && dwVerifyResult;
		} catch (Exception ex) {
			throw ex;
		}
	}
	
	/**
	 * PDF验证
	 * @param filePath 文件路径
     * @return boolean 财政签章及单位签章均验证通过返回true，否则抛出异常
	 */
	public static boolean verifyVoucher(String filePath) {
		FileInputStream fi = null;
		try {
			if (null == filePath || filePath == "") {
				throw new RuntimeException("票据文件路径不为空");
			}
			
			// 获取PDF文件中的XML数据文本
			String xmlContent = "";
			try {
				// A separate stream is opened for each PdfUtil call because each parse reads the
				// stream it is given. Each stream is closed in its own finally block, so a parse
				// failure does not leave the file open.
				fi = new FileInputStream(new File(filePath));
				xmlContent = PdfUtil.parseXmlByPdf(fi);
				
			} catch (Exception ex) {
				throw new RuntimeException("pdf解析失败，" + ex.getMessage());
			} finally {
				if (fi != null) {
					try {
						fi.close();
					} catch (IOException e) {
						
					}
				}
			}
			// Emptiness is checked only after the stream is closed, so this failure does not leave
			// the file open.
			if ("".equals(xmlContent) || xmlContent == null) {
				throw new RuntimeException("获取xml信息失败！");
			}
			
			// 解析票面信息
			Map<String, Object> pdfEinvoiceMap = null;
			try {
				fi = new FileInputStream(new File(filePath));
				pdfEinvoiceMap = PdfUtil.parseEinvoiceInfo(fi);
				if (pdfEinvoiceMap == null || pdfEinvoiceMap.size() == 0) {
					throw new RuntimeException("解析pdf票据信息为空！");
				}
			} catch (Exception ex) {
				throw new RuntimeException("解析pdf票据信息失败，" + ex.getMessage());
			} finally {
				if (fi != null) {
					try {
						fi.close();
					} catch (IOException e) {
						
					}
				}
			}
			
			// 解析xml票据信息
			Map<String, Object> xmlEinvoiceMap = null;
			try {
				xmlEinvoiceMap = XmlUtil.parseEinvoiceInfo(xmlContent.replace("\\", ""));
				if (xmlEinvoiceMap == null || xmlEinvoiceMap.size() == 0) {
					throw new RuntimeException("解析xml票据信息为空！");
				}
			} catch (Exception ex) {
				throw new RuntimeException("解析xml票据信息失败，" + ex.getMessage());
			}
			
			// 进行xml和票面信息比较
			try {
				// 票据代码
				if (!xmlEinvoiceMap.get("ivcCode").equals(pdfEinvoiceMap.get("ivcCode"))) {
					throw new RuntimeException("xml数据文件中的票据代码["+xmlEinvoiceMap.get("ivcCode")+"]和票面中票据代码["+pdfEinvoiceMap.get("ivcCode")+"]不符！");
				}
				// 票据号码
				if (!xmlEinvoiceMap.get("ivcNo").equals(pdfEinvoiceMap.get("ivcNo"))) {
					throw new RuntimeException("xml数据文件中的票据号码["+xmlEinvoiceMap.get("ivcNo")+"]和票面中票据号码["+pdfEinvoiceMap.get("ivcNo")+"]不符！");
				}
				// 校验码
				if (!xmlEinvoiceMap.get("ckNo").equals(pdfEinvoiceMap.get("ckNo"))) {
					throw new RuntimeException("xml数据文件中的校验码["+xmlEinvoiceMap.get("ckNo")+"]和票面中校验码["+pdfEinvoiceMap.get("ckNo")+"]不符！");
				}
				// 交款人
				if (!xmlEinvoiceMap.get("payer").equals(pdfEinvoiceMap.get("payer"))) {
					throw new RuntimeException("xml数据文件中的交款人["+xmlEinvoiceMap.get("payer")+"]和票面中交款人["+pdfEinvoiceMap.get("payer")+"]不符！");
				}
				// 开票日期
				if (!xmlEinvoiceMap.get("mdate").equals(pdfEinvoiceMap.get("mdate"))) {
					throw new RuntimeException("xml数据文件中的开票日期["+xmlEinvoiceMap.get("mdate")+"]和票面中开票日期["+pdfEinvoiceMap.get("mdate")+"]不符！");
				}
				if (!xmlEinvoiceMap.get("ivcCode").toString().contains("410601") && xmlEinvoiceMap.get("ivcCode").toString().contains("410602")) {
					// 项目信息
					if (!xmlEinvoiceMap.get("items").equals(pdfEinvoiceMap.get("items"))) {
						throw new RuntimeException("xml数据文件中的项目信息["+xmlEinvoiceMap.get("items")+"]和票面中项目信息["+pdfEinvoiceMap.get("items")+"]不符！");
					}
				}
			} catch (Exception ex) {
				// The exception is rethrown unchanged, so the mismatch messages keep the name of
				// the differing field.
				throw ex;
			}
			// 获取财政签章值
			String czSignValue = "";
			try {
				czSignValue = XmlUtil.parseSignValue(xmlContent.replace("\\", ""), 1);
			} catch (Exception ex) {
				throw new RuntimeException("xml获取财政签名值失败，" + ex.getMessage());
			}
			
			// 验签财政数字签名
			byte[] czSignValueDecode = Base64.decode(czSignValue);
			boolean czVerifyResult = false;
			try {
				czVerifyResult = PKSC7VerifyService.getInstance().verifyAttach(czSignValueDecode);
				if (!czVerifyResult) {
					throw new RuntimeException("财政签名值验签失败");
				}
			} catch (Exception ex) {
				throw new RuntimeException("单位签名值验签失败，" + ex.getMessage());
			}
			
			// 获取单位签名值
			String dwSignValue = "";
			try {
				dwSignValue = XmlUtil.parseSignValue(xmlContent.replace("\\", ""), 0);
			} catch (Exception ex) {
				throw new RuntimeException("xml获取单位签名值失败，" + ex.getMessage());
			}

			// 验签单位数字签名
			byte[] dwSignValueDecode = Base64.decode(dwSignValue);
			boolean dwVerifyResult = false;
			try {
				dwVerifyResult = PKSC7VerifyService.getInstance().verifyAttach(dwSignValueDecode);
				if (!dwVerifyResult) {
					throw new RuntimeException("单位签名值验签失败");
				}
			} catch (Exception ex) {
				throw new RuntimeException("单位签名值验签失败，" + ex.getMessage());
			}
			
			return czVerifyResult && dwVerifyResult;
		} catch (Exception ex) {
			throw ex;
		}
	}
	
	/**
	 * 电子票据PDF提取xml
	 * @param fi 文件流
	 * @param configId 票据代码前6位
     * @return String xml数据文本
	 */
	public static String xtractXMLFromPDF(FileInputStream fi, String configId) {
		String xmlContent = "";
		try {
			// 获取PDF文件中的XML数据文本
			xmlContent = PdfUtil.parseXmlByPdf(fi);
			if ("".equals(xmlContent) || xmlContent == null) {
				throw new RuntimeException("pdf解析失败！");
			}
			
			// 解析xml票据信息
			Map<String, Object> xmlEinvoiceMap = null;
			try {
				xmlEinvoiceMap = XmlUtil.parseEinvoiceInfo(xmlContent.replace("\\", ""));
				if (xmlEinvoiceMap == null || xmlEinvoiceMap.size() == 0) {
					throw new RuntimeException("解析xml票据信息为空！");
				}
			} catch (Exception ex) {
				throw new RuntimeException("解析xml票据信息失败，" + ex.getMessage());
			}
			
			// 对比参数与xml中票据代码前6位是否一致
			if (!configId.equals(xmlEinvoiceMap.get("ivcCode").toString().substring(0, 6))) {
				throw new RuntimeException("票据代码不一致");
			}
		} catch(RuntimeException re) {
			throw re;
		} catch (Exception ex) {
			throw new RuntimeException("pdf解析失败，" + ex.getMessage());
		}
		
		// The raw extracted text is returned, not the backslash-stripped text used for parsing.
		// This method does not close fi; the caller owns it.
		return xmlContent;
	}
	
	/**
	 * 电子票据PDF提取xml
	 * @param path 文件路径
     * @return String xml数据文本
	 */
	public static String xtractXMLFromPDF(String path) {
		String xmlContent = "";
		FileInputStream fi = null;
		try {
			// 获取PDF文件中的XML数据文本
			fi = new FileInputStream(new File(path));
			xmlContent = PdfUtil.parseXmlByPdf(fi);
			if ("".equals(xmlContent) || xmlContent == null) {
				throw new RuntimeException("pdf解析失败！");
			}
			
			// 解析xml票据信息
			Map<String, Object> xmlEinvoiceMap = null;
			try {
				xmlEinvoiceMap = XmlUtil.parseEinvoiceInfo(xmlContent.replace("\\", ""));
				if (xmlEinvoiceMap == null || xmlEinvoiceMap.size() == 0) {
					throw new RuntimeException("解析xml票据信息为空！");
				}
			} catch (Exception ex) {
				throw new RuntimeException("解析xml票据信息失败，" + ex.getMessage());
			}
		} catch(RuntimeException re) {
			throw re;
		} catch (Exception ex) {
			throw new RuntimeException("pdf解析失败，" + ex.getMessage());
		} finally {
			if (fi != null) {
				try {
					fi.close();
				} catch (IOException e) {
					
				}
			}
		}
		
		// As in the stream overload, the text is returned without stripping backslashes.
		return xmlContent;
	}
	
	/**
     * 复制InputStream
     * <p>
     * 用于多次读取同一输入流的内容
     * </p>
     * 
     * @param input 原输入流
     * @return 内容相同的新输入流
     */
    private static InputStream copyInputStream(InputStream input) throws IOException {
    	ByteArrayOutputStream output = null;
    	try{
    		output = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024]; 
            int len; 
            // The whole stream is buffered in memory, in 1024-byte reads. For example, 2500 bytes
            // arrive as 1024, 1024 and 452, and read returns -1 at the end.
            while ((len = input.read(buffer)) > -1 ) { 
                output.write(buffer, 0, len); 
            } 
            output.flush();
            InputStream is = new ByteArrayInputStream(output.toByteArray());
    		return is;
    	} catch(Exception ex) {
    		// Any read failure becomes this one message and the cause is not kept. This includes a
    		// null input, which throws on read.
    		throw new RuntimeException("复制PDF输入流失败!");
    	} finally{
    		if(output!=null){
    			// Closing a ByteArrayOutputStream has no effect. The IOException in the signature
    			// comes from close's declaration.
    			output.close();
    		}
    	}
    }
}
