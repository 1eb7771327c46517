/*
 * Runs the Henan voucher utility on one fixed PDF, printing the XML it extracts and then the
 * boolean result of verifying the same file; any exception is printed as a stack trace.
 */
package com.evrerio.soft;

import com.evrerio.soft.api.HNVoucherFileUtil;

/**
 *
 * 河南电子发票解析工具
 *
 */

public class App {


    public static void main(String[] args) {
        System.out.println("Hello World!");
        try {
            String path="/home/devuser/work/xbrl/electronic-voucher/api/src/test/resources/pdf/henan/41010124-0000000215.pdf";
            String xmlStr=HNVoucherFileUtil.xtractXMLFromPDF(path);
            System.out.println("xmlStr:"+xmlStr);
            boolean result=HNVoucherFileUtil.verifyVoucher(path);
            System.out.println(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
