/*
 * Contract for receiver-side vouchers: report their voucher type and copy required fields from the
 * issuer's JSON.
 */
package com.galleto.voucher.common.pojo.receiver;

import com.alibaba.fastjson.JSONObject;
import com.galleto.voucher.common.enums.VoucherTypeEnum;

/**
 * 接收端凭证：生成接收端 xbrl 所需的字段
 */
public interface IReceiver {

    VoucherTypeEnum getVoucherType();

    /**
     * 从开具端报文（xml 转出的 json，已去掉根节点）中填充必填字段
     */
    void filledRequired(JSONObject jo);
}
