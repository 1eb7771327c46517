/*
 * Reads one PDF from a fixed local path into a byte array, then hands the same bytes to
 * HNVoucherFileUtil twice, printing the returned string and then the boolean result.
 */
package com.evrerio.soft.api;

import com.evrerio.soft.util.IOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ApiDemo {

	public static void main(String[] args) {
		
		try {
			String path = "C:\\Users\\demo_user\\Desktop\\240428 河南验签适配\\新增开具端-河南省财政电子票据材料\\测试样票\\41010124-0000000215.pdf";
			
			byte[] fi = null;
			FileInputStream fiin = null;
			try {
				fiin = new FileInputStream(new File(path));
				fi = IOUtil.toByteArray(fiin);
			} catch (Exception e) {
				throw new RuntimeException("读取流失败。", e);
			} finally {
				// The stream is closed whether or not the read succeeded, and a failure while
				// closing is ignored so it cannot replace a read error.
				if(fiin != null)
					try {
						fiin.close();
					} catch (IOException e) {
					}
			}
			
			String xmlStr = HNVoucherFileUtil.xtractXMLFromPDF(fi);
			System.out.println("xmlStr:"+xmlStr);
			
			boolean result = HNVoucherFileUtil.verifyVoucher(fi);
			System.out.println(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
