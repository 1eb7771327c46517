package com.galleto.voucher.common.pojo.receiver;

import com.alibaba.fastjson.JSONObject;
import com.galleto.voucher.common.enums.VoucherTypeEnum;
import com.google.gson.annotations.SerializedName;

import lombok.Builder;
import lombok.Data;

import java.math.BigDecimal;

/**
 * 差错凭证
 */

@Data
@Builder
public class CtpReceiver implements IReceiver {
    /**
     * The voucher type is fixed for the class and does not come from the message. The "VtCode"
     * read in filledRequired goes into typeOfInvoice and may hold a different code from this enum
     * constant. Callers must route by getVoucherType and not by typeOfInvoice. Every instance
     * reports the same type, whatever its fields hold.
     */
    @Override
    public VoucherTypeEnum getVoucherType() {
        return VoucherTypeEnum.ctp;
    }

    /**
     * 从报文中填充必填字段
     *
     * @param jo
     */
    @Override
    public void filledRequired(JSONObject jo) {
        // 行政区划码
        admDivCode = jo.getString("AdmDivCode");
        // 财政年度
        stYear = jo.getString("StYear");
        // 凭证类型
        typeOfInvoice = jo.getString("VtCode");
        // 业务日期
        vouDate = jo.getString("VouDate");
        // 凭证号码
        voucherNo = jo.getString("VoucherNo");
        // 发票唯一码 （行政区划码 + 财政年度 + 凭证类型 + 凭证号码）
        uniqueCodeOfInvoice = admDivCode + stYear + typeOfInvoice + voucherNo;
        // 支付金额
        xPayAmt = jo.getBigDecimal("XPayAmt");
    }

    /**
     * @fieldName: uniqueCodeOfInvoice
     * @fieldType: java.lang.String
     * @Description: 发票唯一码（行政区划码 + 财政年度 + 凭证类型 + 凭证号码）
     */
    @SerializedName("UniqueCodeOfInvoice")
    private String uniqueCodeOfInvoice;

    /**
     * @fieldName: admDivCode
     * @fieldType: java.lang.String
     * @Description: 行政区划码
     */
    @SerializedName("AdmDivCode")
    private String admDivCode;

    /**
     * @fieldName: stYear
     * @fieldType: java.lang.String
     * @Description: 财政年度
     */
    @SerializedName("StYear")
    private String stYear;

    /**
     * @fieldName: typeOfInvoice
     * @fieldType: java.lang.String
     * @Description: 凭证类型
     */
    @SerializedName("TypeOfInvoice")
    private String typeOfInvoice;

    /**
     * @fieldName: vouDate
     * @fieldType: java.lang.String
     * @Description: 业务日期
     */
    @SerializedName("VouDate")
    private String vouDate;

    /**
     * @fieldName: voucherNo
     * @fieldType: java.lang.String
     * @Description: 凭证号码
     */
    @SerializedName("VoucherNo")
    private String voucherNo;

    /**
     * @fieldName: xPayAmt
     * @fieldType: BigDecimal
     * @Description: 支付金额
     */
    @SerializedName("XPayAmt")
    private BigDecimal xPayAmt;

    /**
     * @fieldName: whetherVoucherHasBeenBooked
     * @fieldType: boolean
     * @Description: 是否已经记账
     */
    @SerializedName("WhetherVoucherHasBeenBooked")
    private boolean whetherVoucherHasBeenBooked;
}
