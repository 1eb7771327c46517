package com.galleto.voucher.api;

import api.VoucherFileInfo;
import api.VoucherFileUtil;

import com.alibaba.fastjson.JSONObject;
import com.galleto.voucher.common.exceptions.VoucherVerifyException;
import com.galleto.voucher.common.pojo.accounting.AccountingEntityInformation;
import com.galleto.voucher.common.pojo.receiver.IReceiver;
import com.galleto.voucher.util.EVoucherFileUtil;

import java.io.IOException;

public interface ElectronicVoucherService {

    /**
     * 文件验签
     *
     * @param filePath
     * @throws VoucherVerifyException
     */
    void verify(String filePath) throws VoucherVerifyException;

    /**
     * 读取电子凭证，提取标准xbrl
     *
     * @param filePath
     * @return
     */
    VoucherFileInfo extractXBRL(String filePath);

    /**
     * 读取开具端标准xbrl 生成接收端xbrl
     *
     * @param issuerVoucherFileInfo
     * @param receiver
     * @param accountingEntityInformation
     * @return
     */
    VoucherFileInfo generateXBRL(VoucherFileInfo issuerVoucherFileInfo, IReceiver receiver, AccountingEntityInformation accountingEntityInformation);

    /**
     * 读取对应文件路径，提取开具端标准xbrl,生成接收端xbrl 各种转换
     *
     * @param filePath
     * @param receiver
     * @param accountingEntityInformation
     * @return
     */
    VoucherFileInfo generateXBRL(String filePath, IReceiver receiver, AccountingEntityInformation accountingEntityInformation);


    /**
     * xbrl转json
     *
     * @param xbrlXml  xbrl字符串
     * @param configId 配置文件标识
     * @return json内容
     */
    default JSONObject xbrl2Json(String xbrlXml, String configId) {
        return VoucherFileUtil.xbrl2Json(xbrlXml, configId);
    }

    /**
     * json转xbrl
     *
     * @param jsonValue json文件
     * @param configId  配置文件标识
     * @return
     * @throws Exception
     */
    default String json2Xbrl(String jsonValue, String configId) throws Exception {
        return VoucherFileUtil.json2Xbrl(jsonValue, configId);
    }


    /**
     * xml转json
     *
     * @return
     */
    default JSONObject xml2Json(String xmlValue) {
        return VoucherFileUtil.xml2Json(xmlValue);
    }

    default void initCertChain(String certChainDir) throws IOException {
        EVoucherFileUtil.initCertChainCache(certChainDir);
    }
}
