/*
 * Holds the data of an electronic invoice receiver voucher: Gson serializes its fields under the
 * capitalized names in the annotations, while filledRequired reads values from a fastjson object.
 * filledRequired copies the invoice number from the Header section and the seller, date and amount
 * values from the EInvoiceData section. It leaves the contract, matching, depreciation and
 * receipt-number fields and the boolean status flags at whatever the builder set, or null and
 * false by default.
 */
package com.galleto.voucher.common.pojo.receiver;

import com.alibaba.fastjson.JSONObject;
import com.galleto.voucher.common.enums.VoucherTypeEnum;
import com.google.gson.annotations.SerializedName;
import lombok.Builder;

/**
 * Instances are built through the Lombok builder, and filledRequired then overwrites seven of the
 * fields from the source JSON.
 */
@Builder
public class EInvOrdReceiver implements IReceiver {
    /** 业务唯一标识，其他凭证信息的查询值 */
    @SerializedName("InvoiceNumber")
    private String invoiceNumber;

    /** 销售单位 */
    @SerializedName("SellerName")
    private String sellerName;
    /** 销售单位税号 */
    @SerializedName("SellerIdNum")
    private String sellerIdNum;
    /** 金额 */
    @SerializedName("TotalAmWithoutTax")
    private String totalAmWithoutTax;
    /** 税额 */
    @SerializedName("TotalTaxAm")
    private String totalTaxAmount;
    /** 含税金额 */
    @SerializedName("TotalTax-includedAmount")
    private String totalTaxIncludedAmount;
    /** 开票日期 */
    @SerializedName("RequestTime")
    private String requestTime;

    /** 合同号码 */
    @SerializedName("ContractNumber")
    private String contractNumber;
    /** 购销货物合同与增值税电子发票明细信息的匹配状态 */
    @SerializedName("MatchingStateBetweenBusinessDocumentsAndVatEinvoice")
    private String matchingStateBetweenBusinessDocumentsAndVatEinvoice;
    /** 固定资产折旧方法或无形资产摊销方法 */
    @SerializedName("DepreciationMethodsOfFixedAssetsAndAmortizationMethodsOfIntangibleAssets")
    private String depreciationMethodsOfFixedAssetsAndAmortizationMethodsOfIntangibleAssets;
    /** 电子发票是否已经被保理出售或是证券化 */
    @SerializedName("WhetherEinvoiceHasBeenFactoredSoldOrSecuritized")
    private boolean whetherEinvoiceHasBeenFactoredSoldOrSecuritized;
    /** 电子发票是否是红字电子发票 */
    @SerializedName("WhetherEinvoiceIsRedEinvoice")
    private boolean whetherEinvoiceIsRedEinvoice;
    /** 电子发票是否已经被查验 */
    @SerializedName("WhetherEinvoiceHasBeenChecked")
    private boolean whetherEinvoiceHasBeenChecked;
    /** 电子发票是否已经被入账 */
    @SerializedName("WhetherEinvoiceHasBeenBooked")
    private boolean whetherEinvoiceHasBeenBooked;
    /** 电子发票是否已经被付款 */
    @SerializedName("WhetherEinvoiceHasBeenPaid")
    private boolean whetherEinvoiceHasBeenPaid;
    /** 银行电子回单编号 */
    @SerializedName("NumberOfBankElectronicReceipt")
    private String numberOfBankElectronicReceipt;

    @Override
    public VoucherTypeEnum getVoucherType() {
        // Returns the same constant for every instance, whatever the field values are.
        return VoucherTypeEnum.einv_ord_receiver;
    }

    @Override
    public void filledRequired(JSONObject jo) {
        // The invoice number is read from Header.EIid rather than from an InvoiceNumber key, so
        // its input key and its serialized name differ.
        invoiceNumber = jo.getJSONObject("Header").getString("EIid");
        // If a section such as EInvoiceData or SellerInformation is absent, getJSONObject returns
        // null and the chained call throws NullPointerException.
        sellerIdNum = jo.getJSONObject("EInvoiceData")
                .getJSONObject("SellerInformation").getString("SellerIdNum");
        sellerName = jo.getJSONObject("EInvoiceData")
                .getJSONObject("SellerInformation").getString("SellerName");
        // The next four values come from EInvoiceData.BasicInformation under the same key names
        // they are serialized with.
        requestTime = jo.getJSONObject("EInvoiceData")
                .getJSONObject("BasicInformation").getString("RequestTime");
        // Amounts stay as strings here, so no numeric parsing or rounding happens during the copy.
        totalTaxAmount = jo.getJSONObject("EInvoiceData")
                .getJSONObject("BasicInformation").getString("TotalTaxAm");
        totalTaxIncludedAmount = jo.getJSONObject("EInvoiceData")
                .getJSONObject("BasicInformation").getString("TotalTax-includedAmount");
        totalAmWithoutTax = jo.getJSONObject("EInvoiceData")
                .getJSONObject("BasicInformation").getString("TotalAmWithoutTax");
    }
}
