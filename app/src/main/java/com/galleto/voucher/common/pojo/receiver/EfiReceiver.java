/*
 * Holds the fields of an electronic invoice as a receiver of voucher type efi. Gson maps each
 * field to the capitalised JSON key in its annotation, while filledRequired copies just three
 * values out of a fastjson tree into an existing instance.
 */
package com.galleto.voucher.common.pojo.receiver;

import com.alibaba.fastjson.JSONObject;
import com.galleto.voucher.common.enums.VoucherTypeEnum;
import com.google.gson.annotations.SerializedName;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

/**
 * 电子发票信息
 */
@Data
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class EfiReceiver implements IReceiver{
    @SerializedName("EInvoiceID")
    private String eInvoiceID;
    @SerializedName("InvoicingPartyName")
    private String invoicingPartyName;
    @SerializedName("InvoicingPartyCode")
    private String invoicingPartyCode;
    @SerializedName("IssueDate")
    private String issueDate;
    @SerializedName("TotalAmount")
    private String totalAmount;
    /**
     * The three flags default to false, and filledRequired never sets them.
     */
    @SerializedName("WhetherInvoiceIsRedInvoice")
    private boolean whetherInvoiceIsRedInvoice;
    @SerializedName("WhetherInvoiceHasBeenChecked")
    private boolean whetherInvoiceHasBeenChecked;
    @SerializedName("WhetherInvoiceHasBeenBooked")
    private boolean whetherInvoiceHasBeenBooked;

    @Override
    public VoucherTypeEnum getVoucherType() {
        return VoucherTypeEnum.efi;
    }

    @Override
    public void filledRequired(JSONObject jo) {
        // Header and EInvoiceData.Main must both be present in jo, or the chained lookups fail;
        // other fields keep whatever they already held.
        this.eInvoiceID = jo.getJSONObject("Header").getString("EInvoiceID");
        this.issueDate = jo.getJSONObject("EInvoiceData").getJSONObject("Main").getString("IssueDate");
        this.totalAmount = jo.getJSONObject("EInvoiceData").getJSONObject("Main").getString("TotalAmount");
    }
}
