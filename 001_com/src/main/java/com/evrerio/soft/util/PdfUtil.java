package com.evrerio.soft.util;

import com.spire.pdf.PdfDocument;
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

public class PdfUtil {
    
	/**
	 * <p>从PDF文件中解析XML文件</p>
	 *
	 * @param filePath 文件路径
	 * @return
	 * @throws Exception
	 */
	public static String parseXmlByPdf(String filePath) throws Exception {
    	
        String xmlStr = "";
        PdfDocument doc = null;
        try {
            //PDF文档
            doc = new PdfDocument();
            doc.loadFromFile(filePath);

            //获取PDF文档中的附件集合
            PdfAttachmentCollection attachments = doc.getAttachments();
            // Each attachment overwrites xmlStr, so only the last attachment is returned. With no
            // attachments the result is an empty string.
            for (int i = 0; i < attachments.getCount(); i++) {
                // The bytes are decoded with the platform default charset.
                xmlStr = new String(attachments.get(i).getData());
            }
        } catch (Exception e) {
            // Load and read failures are rethrown unchecked, keeping only the message. The finally
            // block still closes the document.
            throw new RuntimeException("从PDF中解析XML失败,"+e.getMessage());
        }finally{
            if(doc!=null) {
                doc.close(); 
            }
        }
        return xmlStr;
	}

	
	/**
	 * <p>从PDF文件中解析XML文件</p>
	 * @param is
	 * @return
	 * @throws Exception
	 */
	public static String parseXmlByPdf(InputStream is) throws Exception {
        String xmlStr = "";
        PdfDocument doc = null;
        try {
            //PDF文档
            doc = new PdfDocument();
            doc.loadFromStream(is);

            //获取PDF文档中的附件集合
            PdfAttachmentCollection attachments = doc.getAttachments();
            for (int i = 0; i < attachments.getCount(); i++) {
                xmlStr = new String(attachments.get(i).getData());
            }
        } catch (Exception e) {
            throw new RuntimeException("从PDF中解析XML失败,"+e.getMessage());
        }finally{
            if(doc!=null) {
                doc.close(); 
            }
        }
        return xmlStr;
	}

	
	/**
	 * <p>解析河南pdf发票的发票信息</p>
	 * @param file
	 * @return
	 * @throws IOException
	 */
	public static Map<String, Object> parseEinvoiceInfo(File file) throws IOException{
		Map<String, Object> map = new HashMap<String, Object>();
		PDDocument document = null;		
		try {
			document = PDDocument.load(file);	// 加载指定pdf发票
			if (document.isEncrypted()) {
				document.isEncrypted();
			}
						
			// The region is x 0 to 600 and y 70 to 370 on page one, so any text outside that band
			// never reaches the line indexes below.
			Rectangle textRrect = new Rectangle(0, 70, 600, 300);  // 设置截取范围
	        String s = parsePDFToString(document, textRrect);
			// This assumes a fixed layout in which each label is separated from its value by a
			// full-width colon. Any missing line, token or colon throws before the puts, so the
			// catch returns an empty map.
			String ivcCode = s.split(System.lineSeparator())[0].split(" ")[0].split("：")[1];  // 机打代码
			String ivcNo = s.split(System.lineSeparator())[0].split(" ")[1].split("：")[1]; // 发票号码
			String ckNo = s.split(System.lineSeparator())[1].split(" ")[1].split("：")[1]; // 校验码
			String payer = s.split(System.lineSeparator())[2].split(" ")[0].split("：")[1]; // 交款人
			String mdate = s.split(System.lineSeparator())[2].split(" ")[1].split("：")[1]; // 开票日期
			String itemCode = s.split(System.lineSeparator())[4].split(" ")[0]; //明细目录
			// substring(4) drops a four-character prefix from the second token on line 5.
			String amount = s.split(System.lineSeparator())[5].split(" ")[1].substring(4); // 发票金额 
			
			// 存入map
			map.put("ivcCode", ivcCode);
			map.put("ivcNo", ivcNo);
			map.put("ckNo", ckNo);
			map.put("payer", payer);
			map.put("mdate", mdate);
			map.put("itemCode", itemCode);
			map.put("amount", amount);
						
		} catch (Exception e) {
			e.printStackTrace();
			return map;
		} finally {
			if (document != null) {
				document.close();
			}
		}
		return map;
	}
	
	
	/**
	 * <p>解析河南pdf发票的发票信息</p>
	 * @param is
	 * @return
	 * @throws IOException
	 */
	public static Map<String, Object> parseEinvoiceInfo(InputStream is) throws IOException{
		Map<String, Object> map = new HashMap<String, Object>();
		PDDocument document = null;		
		try {
			document = PDDocument.load(is);	// 加载指定pdf发票
			if (document.isEncrypted()) {
				document.isEncrypted();
			}
						
			Rectangle textRrect = new Rectangle(0, 70, 600, 300);  // 设置截取范围
	        String s = parsePDFToString(document, textRrect);
			String ivcCode = s.split(System.lineSeparator())[0].split(" ")[0].split("：")[1];  // 机打代码
			String ivcNo = s.split(System.lineSeparator())[0].split(" ")[1].split("：")[1]; // 发票号码
			String ckNo = s.split(System.lineSeparator())[1].split(" ")[1].split("：")[1]; // 校验码
			// This takes the text after the first full-width colon on line 2. With more than two
			// tokens, all but the last are rejoined with single spaces, so "A B C" gives "A B".
			// Otherwise only the first token is kept.
			String[] payerName = s.split(System.lineSeparator())[2].split("：")[1].split(" "); // 交款人
			String payer = "";
			if(payerName.length > 2){
				for(int i = 0; i < payerName.length; i++){
					if(i == payerName.length - 1){
						break;
					}
					if(i == payerName.length - 2){
						payer += new StringBuffer().append(payerName[i]).append("");
					}else{
						payer += new StringBuffer().append(payerName[i]).append(" ");
					}
				}
			}else{
				payer = payerName[0];
			}
			// The value after the second full-width colon loses its hyphens, so a YYYY-MM-DD date
			// becomes YYYYMMDD.
			String mdate = s.split(System.lineSeparator())[2].split("：")[2].replace("-", ""); // 开票日期
			List<String> itemList = new ArrayList<String>(); // 明细目录
			// j ends at the first line whose first token contains the total label. If that label
			// is never found, j ends at 20 or 9.
			int j = 4;
			// For codes containing these prefixes, up to 16 lines (4..19) are scanned but nothing
			// is collected, so "items" stays empty. Other invoices scan at most five lines (4..8)
			// and collect each first token.
			if(ivcCode.contains("410601") || ivcCode.contains("410602")){
				for(int i = 4; i < 20; i++){
					String itemCode = s.split(System.lineSeparator())[i].split(" ")[0];
					if(itemCode.contains("金额合计")){
						break;
					}
					j++;
				}								
			}else{  // 其他发票
				for(int i = 4; i < 9; i++){ 
					String itemCode = s.split(System.lineSeparator())[i].split(" ")[0];
					if(itemCode.contains("金额合计")){
						break;
					}
					itemList.add(itemCode);
					j++;
				}								
			}
			
			// This drops a five-character prefix from the second token, one more character than
			// the File overload drops.
			String amount = s.split(System.lineSeparator())[j].split(" ")[1].substring(5); // 发票金额 
			
			// 存入map
			map.put("ivcCode", ivcCode);
			map.put("ivcNo", ivcNo);
			map.put("ckNo", ckNo);
			map.put("payer", payer);
			map.put("mdate", mdate);
			map.put("items", itemList);
			map.put("amount", amount);
						
		} catch (Exception e) {
			// Unlike the File overload, failures reach the caller instead of producing an empty
			// map.
			throw e;
		} finally {
			if (document != null) {
				document.close();
			}
		}
		return map;
	}
	
	
	/**
	 * <p>通过pdf对象和截取范围获取发票信息</P>
	 * 
	 * @param pdfdocument
	 * @param textRrect
	 * @return
	 */
	private static String parsePDFToString(PDDocument pdfdocument, Rectangle textRrect) {
		String textContent;// 返回值
		try {
			// Only the first page is read.
			PDPage pdfPage = pdfdocument.getPage(0); // 加载第一页
			// PDFTextStripperByArea设置截取文本的范围
			PDFTextStripperByArea textStripper = new PDFTextStripperByArea();
			// Sorting by position makes the line order follow the printed layout, and the fixed
			// line and token indexes below depend on that.
			textStripper.setSortByPosition(true);
			textStripper.addRegion("content", textRrect);
			textStripper.extractRegions(pdfPage);
			textContent = textStripper.getTextForRegion("content");
			return textContent;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("读取Pdf票据信息失败，" + e.getMessage());
		}
	}

}
