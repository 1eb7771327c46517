/*
 * Builds a receiver whose three status flags are set through the builder, after which
 * filledRequired copies the e-invoice ID from the parsed message header; getVoucherType tags it as
 * efi.
 */
package com.galleto.voucher.common.pojo.receiver;

import com.alibaba.fastjson.JSONObject;
import com.galleto.voucher.common.enums.VoucherTypeEnum;
import com.google.gson.annotations.SerializedName;

import lombok.Builder;
import lombok.NonNull;

@Builder
public class CzpjReceiver implements IReceiver {

    @Override
    public VoucherTypeEnum getVoucherType() {
        return VoucherTypeEnum.efi;
    }

    /**
     * 从报文头中填充电子票据ID
     *
     * @param jo
     */
    @Override
    public void filledRequired(JSONObject jo) {
        // The upper-case HEADER/EINVOICE_ID form is tried first, so it wins when both header
        // spellings carry an ID.
        if (jo.getJSONObject("HEADER") != null && jo.getJSONObject("HEADER").getString("EINVOICE_ID") != null) {
            eInvoiceId = jo.getJSONObject("HEADER").getString("EINVOICE_ID");
        } else if (jo.getJSONObject("Header") != null && jo.getJSONObject("Header").getString("EInvoiceID") != null) {
            // If neither header form carries an ID, eInvoiceId keeps whatever value the builder
            // gave it, possibly null.
            eInvoiceId = jo.getJSONObject("Header").getString("EInvoiceID");
        }
    }

    /**
     * @fieldName: eInvoiceId
     * @fieldType: java.lang.String
     * @Description: 电子票据ID
     */
    @SerializedName("EINVOICE_ID")
    private String eInvoiceId;

    /**
     * @fieldName: whetherInvoiceIsRedInvoice
     * @fieldType: java.lang.Boolean
     * @Description: 是否红冲票据
     */
    @NonNull
    @SerializedName("WhetherInvoiceIsRedInvoice")
    private Boolean whetherInvoiceIsRedInvoice;

    /**
     * @fieldName: whetherInvoiceHasBeenChecked
     * @fieldType: java.lang.Boolean
     * @Description: 是否已经查验
     */
    @NonNull
    @SerializedName("WhetherInvoiceHasBeenChecked")
    private Boolean whetherInvoiceHasBeenChecked;
    /**
     * @fieldName: whetherInvoiceHasBeenBooked
     * @fieldType: java.lang.Boolean
     * @Description: 是否已经记账
     */
    @NonNull
    @SerializedName("WhetherInvoiceHasBeenBooked")
    private Boolean whetherInvoiceHasBeenBooked;
}
