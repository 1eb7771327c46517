/*
 * Builds receiver-side XBRL from an issuer voucher. It checks that the issuer and receiver voucher
 * types correspond, derives the receiver file name, fills the receiver's required fields,
 * serializes the receiver together with accounting entity data, and converts that JSON to XBRL
 * with the configuration named after the receiver type. The result is written to the system temp
 * directory and described by a VoucherFileInfo.
 */
package com.galleto.voucher.xbrl.factory;

import api.VoucherFileInfo;
import api.VoucherFileUtil;

import com.alibaba.fastjson.JSONObject;
import com.galleto.voucher.common.enums.VoucherTypeEnum;
import com.galleto.voucher.common.pojo.accounting.AccountingEntityInformation;
import com.galleto.voucher.common.pojo.receiver.IReceiver;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * 接收端 xbrl 生成
 */
public class ReceiverUtil {

    /**
     * 开具端类型与接收端类型是否对应：einv_ord_issuer 对应 einv_ord_receiver；efi、ctp 无开具端/接收端之分，名称相同即对应
     */
    public static boolean voucherTypeMatch(String issuerType, VoucherTypeEnum receiverType) {
        // A type name without an underscore must equal issuerType exactly, so efi matches only
        // efi. Otherwise receiverType.prefix() plus _issuer must equal issuerType.
        if (!receiverType.name().contains("_")) {
            return receiverType.name().equals(issuerType);
        }
        return (receiverType.prefix() + "_issuer").equals(issuerType);
    }

    /**
     * 开具端文件名中的 issuer 换成 receiver
     */
    public static String generateReceiverFileName(String issuerFilePath) {
        return new File(issuerFilePath).getName().replace("issuer", "receiver");
    }

    public static IReceiver filledRequired(IReceiver receiver, JSONObject jo) {
        receiver.filledRequired(jo);
        return receiver;
    }

    /**
     * 接收端字段和会计主体信息（Gson，按 @SerializedName）转 json，再按接收端类型的配置写成 xbrl 临时文件
     */
    public static VoucherFileInfo generateXbrlFile(IReceiver receiver, AccountingEntityInformation accountingEntityInformation,
                                                   String fileName) throws Exception {
        Gson gson = new Gson();
        JsonObject json = gson.toJsonTree(receiver).getAsJsonObject();
        // Added under the group key used by the XBRL configuration; a null
        // accountingEntityInformation becomes JSON null.
        json.add("AccountingEntityInformation", gson.toJsonTree(accountingEntityInformation));
        String xbrl = VoucherFileUtil.json2Xbrl(json.toString(), receiver.getVoucherType().name());
        // A file with the same name already in the temp directory is truncated and overwritten.
        Path out = Paths.get(System.getProperty("java.io.tmpdir"), fileName);
        Files.write(out, xbrl.getBytes(StandardCharsets.UTF_8));
        VoucherFileInfo vi = new VoucherFileInfo();
        vi.setVoucherType(receiver.getVoucherType().name());
        vi.setXbrlFilePath(out.toString());
        return vi;
    }
}
