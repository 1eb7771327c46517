/*
 * Pulls data out of electronic voucher PDFs in two ways. The parseXmlByPdf overloads load the
 * document with Spire.PDF from a path, stream or byte array and return an embedded attachment
 * decoded as text. The parseEinvoiceInfo overloads load it with PDFBox, take page-one text from a
 * fixed rectangle through parsePDFToString, and cut fields out of that text by fixed line and
 * token positions, so they depend on the exact printed layout. Every method here that loads a
 * document closes it in a finally block.
 */
package com.evrerio.soft.util;

import com.spire.pdf.PdfDocument;
import com.spire.pdf.attachments.PdfAttachment;
import com.spire.pdf.attachments.PdfAttachmentCollection;

import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.text.PDFTextStripperByArea;

/**
 * PDF文件读取
 */

public class PdfUtil {

	/**
	 * 从PDF文件中解析XML数据
	 * 
	 * @param filePath PDF文件绝对路径
	 * 
	 * @return
	 */
	public static String parseXmlByPdf(String filePath) throws Exception {

		// With no attachments this returns "". With several, each iteration overwrites, so the
		// last attachment wins. Bytes are decoded as UTF-8, the encoding XmlUtil parses. Only the
		// cause's message is kept in the thrown exception.
		String xmlStr = "";
		PdfDocument doc = null;

		try {
			doc = new PdfDocument();
			doc.loadFromFile(filePath);

			PdfAttachmentCollection attachments = doc.getAttachments();
			for (int i = 0; i < attachments.getCount(); i++) {
				PdfAttachment attachemnt = attachments.get(i);
				xmlStr = new String(attachemnt.getData(), "UTF-8");
			}

		} catch (Exception e) {
			throw new RuntimeException("从PDF中解析XML失败," + e.getMessage());
		} finally {
			if (doc != null)
				doc.close();
		}

		return xmlStr;
	}
	
	/**
	 * 从PDF输入流中解析XML数据
	 * 
	 * @param is PDF输入流
	 * 
	 * @return
	 */
	public static String parseXmlByPdf(InputStream is) throws Exception {

		// Same attachment loop as the path overload; only the load source differs, and this method
		// never closes the caller's stream itself.
		String xmlStr = "";
		PdfDocument doc = null;

		try {
			doc = new PdfDocument();
			doc.loadFromStream(is);

			PdfAttachmentCollection attachments = doc.getAttachments();
			for (int i = 0; i < attachments.getCount(); i++) {
				PdfAttachment attachemnt = attachments.get(i);
				xmlStr = new String(attachemnt.getData(), "UTF-8");
			}

		} catch (Exception e) {
			throw new RuntimeException("从PDF中解析XML失败," + e.getMessage());
		} finally {
			if (doc != null)
				doc.close();
		}

		return xmlStr;
	}

	/**
	 * 从PDF字节数据中解析XML数据
	 * 
	 * @param data PDF字节数据
	 * 
	 * @return
	 */
	public static String parseXmlByPdf(byte[] data) throws Exception {

		String xmlStr = "";
		PdfDocument doc = null;

		try {
			doc = new PdfDocument();
			doc.loadFromBytes(data);

			PdfAttachmentCollection attachments = doc.getAttachments();
			for (int i = 0; i < attachments.getCount(); i++) {
				PdfAttachment attachemnt = attachments.get(i);
				xmlStr = new String(attachemnt.getData(), "UTF-8");
			}

		} catch (Exception e) {
			throw new RuntimeException("从PDF中解析XML失败," + e.getMessage());
		} finally {
			if (doc != null)
				doc.close();
		}

		return xmlStr;
	}

	/**
	 * @Description 解析电子票据基本信息
	 */
	public static Map<String, Object> parseEinvoiceInfo(byte[] file) throws IOException {
		// Fills seven keys: ivcCode, ivcNo, ckNo, payer, mdate, itemCode and amount. A layout
		// mismatch throws an unchecked index exception rather than returning a partial map.
		Map<String, Object> map = new HashMap<>();
		PDDocument document = null;

		try {
			document = PDDocument.load(file);
			if (document.isEncrypted()) {
				document.isEncrypted();
			}

			// Rectangle(x 0, y 70, width 600, height 300) in page units; the stripper keeps only
			// text positioned inside this box.
			Rectangle textRrect = new Rectangle(0, 70, 600, 300);// 票号，收款人，开票日期，项目代码，金额
			String s = parsePDFToString(document, textRrect);

			//分割并组装
			String ivcCode = s.split(System.lineSeparator())[0].split(" ")[0].split("：")[1];
			// Each field is picked by line index, then space-separated token, then the part after
			// the full-width colon. For example, a first line "X：123 Y：456" gives ivcCode "123"
			// and ivcNo "456"; a missing token or colon throws ArrayIndexOutOfBoundsException.
			String ivcNo = s.split(System.lineSeparator())[0].split(" ")[1].split("：")[1];
			String ckNo = s.split(System.lineSeparator())[1].split(" ")[1].split("：")[1];
			String payer = s.split(System.lineSeparator())[2].split(" ")[0].split("：")[1];
			String mdate = s.split(System.lineSeparator())[2].split(" ")[1].split("：")[1];
			String itemCode = s.split(System.lineSeparator())[4].split(" ")[0];
			String amount = s.split(System.lineSeparator())[5].split(" ")[1].substring(4);
			map.put("ivcCode", ivcCode);
			map.put("ivcNo", ivcNo);
			map.put("ckNo", ckNo);
			map.put("payer", payer);
			map.put("mdate", mdate);
			map.put("itemCode", itemCode);
			map.put("amount", amount);
		} catch (Exception e) {
			// Precise rethrow lets the clause declare only IOException, since that is the only
			// checked type the try body throws.
			throw e;
		} finally {
			if (document != null) {
				document.close();
			}
		}
		return map;
	}

	/**
	 * @Description 解析电子票据基本信息
	 */
	public static Map<String, Object> parseEinvoiceInfo(File file) throws IOException {
		Map<String, Object> map = new HashMap<>();
		PDDocument document = null;

		try {
			// Parsing is identical to the byte[] overload; only the load source differs.
			document = PDDocument.load(file);
			if (document.isEncrypted()) {
				document.isEncrypted();
			}

			Rectangle textRrect = new Rectangle(0, 70, 600, 300);// 票号，收款人，开票日期，项目代码，金额
			String s = parsePDFToString(document, textRrect);

			//分割并组装
			String ivcCode = s.split(System.lineSeparator())[0].split(" ")[0].split("：")[1];
			String ivcNo = s.split(System.lineSeparator())[0].split(" ")[1].split("：")[1];
			String ckNo = s.split(System.lineSeparator())[1].split(" ")[1].split("：")[1];
			String payer = s.split(System.lineSeparator())[2].split(" ")[0].split("：")[1];
			String mdate = s.split(System.lineSeparator())[2].split(" ")[1].split("：")[1];
			String itemCode = s.split(System.lineSeparator())[4].split(" ")[0];
			String amount = s.split(System.lineSeparator())[5].split(" ")[1].substring(4);
			map.put("ivcCode", ivcCode);
			map.put("ivcNo", ivcNo);
			map.put("ckNo", ckNo);
			map.put("payer", payer);
			map.put("mdate", mdate);
			map.put("itemCode", itemCode);
			map.put("amount", amount);
		} catch (Exception e) {
			throw e;
		} finally {
			if (document != null) {
				document.close();
			}
		}
		return map;
	}
	/**
	 * @Description 解析电子票据基本信息
	 */
	public static Map<String, Object> parseEinvoiceInfo(InputStream is) throws IOException {
		Map<String, Object> map = new HashMap<>();
		PDDocument document = null;

		try {
			document = PDDocument.load(is);
			if (document.isEncrypted()) {
				document.isEncrypted();
			}

			Rectangle textRrect = new Rectangle(0, 70, 600, 300);// 票号，收款人，开票日期，项目代码，金额
			String s = parsePDFToString(document, textRrect);
			//分割并组装
			int j = 4;//票据具体项目开始行数
			String ivcCode = s.split(System.lineSeparator())[0].split(" ")[0].split("：")[1];
			String ivcNo = s.split(System.lineSeparator())[0].split(" ")[1].split("：")[1];
			String ckNo = s.split(System.lineSeparator())[1].split(" ")[1].split("：")[1];
			//空格和：都切分的情况,按照空格组合收款人名称
			String[] payerName = s.split(System.lineSeparator())[2].split("：")[1].split(" ");
			String payer = "";
			// The part after the first colon holds the payer name plus the start of the next
			// field. For "Foo Bar D", the three tokens exceed two, so all but the last are joined
			// with spaces, giving "Foo Bar". With at most two tokens, "Foo D" gives just "Foo".
			if(payerName.length > 2){
				for (int i = 0; i < payerName.length; i++) {
					if(i == payerName.length-1){
						//最后一段不属于收款人名称
						break;
					}
					if(i == payerName.length-2){
						payer += payerName[i]+"";
					}else {
						payer += payerName[i]+" ";
					}
				}
			} else {
				payer = payerName[0];
			}
			String mdate = s.split(System.lineSeparator())[2].split("：")[2].replace("-","");
			List<String> itemList = new ArrayList<String>();//项目代码列表可以允许多个
			// For codes containing either string, lines from 4 onward are only counted until one
			// whose first token contains 金额合计, leaving j at that line. At most 16 lines are
			// scanned.
			if(ivcCode.contains("410601")||ivcCode.contains("410602")){
				//此类票种只定位金额合计所在行，不收集项目代码
				for (int i = 4; i < 20; i++) {
					String itemCode = s.split(System.lineSeparator())[i].split(" ")[0];
					if(itemCode.contains("金额合计")){
						break;
					}
					  j++;
				}
			} else {
				//其他票种遍历查找项目代码
				for (int i = 4; i < 9; i++) {
					String itemCode = s.split(System.lineSeparator())[i].split(" ")[0];
					if(itemCode.contains("金额合计")){
						break;
					}
					itemList.add(itemCode);
					j++;
				}
			}
			//项目代码可能有多项,遍历行次
			String amount = s.split(System.lineSeparator())[j].split(" ")[1].substring(5);
			map.put("ivcCode", ivcCode);
			map.put("ivcNo", ivcNo);
			map.put("ckNo", ckNo);
			map.put("payer", payer);
			map.put("mdate", mdate);
			// items is a List, unlike the single itemCode string stored by the other overloads.
			map.put("items", itemList);
			map.put("amount", amount);
		} catch (Exception e) {
			throw e;
		} finally {
			if (document != null) {
				document.close();
			}
		}
		return map;
	}

	/**
	 * Reads only page 0. Sorting by position keeps lines in visual order, which the fixed line
	 * indices depend on. Lines end with the system line separator, which the callers split on.
	 */
	private static String parsePDFToString(PDDocument pdfdocument, Rectangle textRrect) {
		try {
			PDPage pdfPage = pdfdocument.getPage(0);
			PDFTextStripperByArea textStripper = new PDFTextStripperByArea();
			textStripper.setSortByPosition(true);
			textStripper.addRegion("content", textRrect);
			textStripper.extractRegions(pdfPage);
			String textContent = textStripper.getTextForRegion("content");

			return textContent;
		} catch (Exception e) {
			// Any failure is printed, then rethrown unchecked with only its message.
			e.printStackTrace();
			throw new RuntimeException("读取Pdf票据信息失败，"+e.getMessage());
		}

	}

}
