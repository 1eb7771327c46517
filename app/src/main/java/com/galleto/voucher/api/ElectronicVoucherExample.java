/*
 * Command-line demo that registers BouncyCastle, loads an optional certificate chain directory,
 * extracts XBRL from the voucher file, prints its type, path and content, then verifies the
 * voucher's signature. Extraction and verification sit in separate try blocks, so a parse failure
 * still lets verification run and print its own result.
 */
package com.galleto.voucher.api;

import api.VoucherFileInfo;

import com.galleto.voucher.api.impl.ElectronicVoucherServiceImpl;
import com.galleto.voucher.api.util.EinvUtil;
import com.galleto.voucher.common.exceptions.VoucherParseException;
import com.galleto.voucher.common.exceptions.VoucherVerifyException;
import com.landalin.xbrl.xbrljson.util.FileUtil;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 示例：读取电子凭证，输出凭证类型、提取的 xbrl 及验签结果。
 * 参数：凭证文件路径（pdf、ofd、xml、zip） [证书链目录（.cer/.p7b）]
 */
public class ElectronicVoucherExample {

    public static void main(String[] args) throws Exception {
        // Registered first, before the service does any certificate or SM2 signature work.
        Security.addProvider(new BouncyCastleProvider());
        ElectronicVoucherService service = new ElectronicVoucherServiceImpl();
        // args[1] is optional and becomes null when absent; args[0], the voucher path, is required
        // and is read below.
        service.initCertChain(args.length > 1 ? args[1] : null);

        try {
            VoucherFileInfo vi = service.extractXBRL(args[0]);
            System.out.println("凭证类型: " + vi.getVoucherType());
            System.out.println("XBRL文件: " + vi.getXbrlFilePath());
            System.out.println(FileUtil.readFile(vi.getXbrlFilePath()));
        } catch (VoucherParseException e) {
            System.out.println("提取失败: " + e.getMessage());
        }
        try {
            service.verify(args[0]);
            // When EinvUtil.isAei classifies the file as a digital e-invoice, the message reports
            // 数电票不验签 instead of 通过.
            System.out.println("验签结果: " + (EinvUtil.isAei(args[0]) ? "数电票不验签" : "通过"));
        } catch (VoucherVerifyException e) {
            // VoucherVerifyException extends RuntimeException, so this handler has to come before
            // the general RuntimeException one to receive its code.
            System.out.println("验签结果: " + e.getCode() + " " + e.getMessage());
        } catch (RuntimeException e) {
            System.out.println("验签结果: 失败 " + e.getMessage());
        }
    }
}
