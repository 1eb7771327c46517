/*
 * Decides whether the file at a path is an electronic invoice by testing it as OFD, then XML, then
 * ZIP. The OFD test only records its answer, so the later tests still run. The XML and ZIP tests
 * return true as soon as they match. Any exception is logged, and the method then returns the OFD
 * answer or false.
 */
package com.galleto.voucher.api.util;

import api.VoucherFileInfo;
import api.VoucherFileUtil;

import com.galleto.voucher.common.pojo.einvoice.EInvoice;
import com.galleto.voucher.common.utils.EinvoiceUtil;
import com.galleto.voucher.common.utils.FileUtil;
import com.galleto.voucher.ofd.OfdParser;
import com.galleto.voucher.ofd.pojo.OFD;

import java.io.FileInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EinvUtil {
    private static final Logger log = LoggerFactory.getLogger(EinvUtil.class);

    public static boolean isAei(String filePath) {
        boolean isAei = false;
        try {
            if (FileUtil.isOfd(filePath)){
                OFD ofd = OfdParser.parseOfdFromFile(filePath);
                if(ofd.getDocBody().getDocInfo().getCustomDatas() != null){
                    // True only when some custom datum named "发票号码" has a value of exactly 20
                    // characters. A null value throws, which lands in the outer catch and leaves
                    // the result false.
                    isAei = ofd.getDocBody().getDocInfo().getCustomDatas().getCustomData().stream().filter(x -> "发票号码".equals(x.getName()))
                            .anyMatch(x -> x.getValue().length() == 20);
                }
            }
            if(FileUtil.isXml(filePath)){
                log.info("isAei xml格式测试");
                // Parse failures are caught here, so a broken XML file still goes on to the ZIP
                // check.
                try(FileInputStream invoice = new FileInputStream(filePath)) {
                    EInvoice eInvoice = EinvoiceUtil.xmlToObject(invoice, EInvoice.class);
                    if(eInvoice != null){
                        log.info("isAei xml格式测试:true");
                        return true;
                    }
                } catch (Exception e) {
                    log.error("isXml err={}", e.getMessage(), e);
                }
            }
            if(FileUtil.isZip(filePath)) {
                VoucherFileInfo vi = VoucherFileUtil.extractXBRLFromZIP(filePath);
                log.info("isAei extractXBRLFromZIP:vi={}", vi);
                if (vi.getVoucherType().startsWith("einv_")) {
                    return true;
                }
            }
        }catch (Exception e){
            log.error("isAei err={}", e.getMessage(), e);
        }
        return isAei;
    }

}
