/*
 * Holds one VAT e-invoice receiver record whose fields Gson maps to PascalCase keys through
 * @SerializedName. Instances are created either through the Lombok builder on the constructor,
 * which sets all twenty-one fields, or by calling filledRequired, which copies seven of them out
 * of a fastjson tree. getVoucherType tags every instance with the einv_spcl_receiver constant,
 * whatever its field values.
 */
package com.galleto.voucher.common.pojo.receiver;

import com.alibaba.fastjson.JSONObject;
import com.galleto.voucher.common.enums.VoucherTypeEnum;
import com.google.gson.annotations.SerializedName;
import lombok.Builder;

/**
 * Several serialized names differ from the field names: totalTaxAmount is written as "TotalTaxAm",
 * and totalTaxIncludedAmount as "TotalTax-includedAmount", a hyphenated key that no Java
 * identifier could carry. Amounts stay as Strings, so no numeric parsing or rounding happens here.
 */
public class EInvSpclReceiver implements IReceiver {
    /**
     * 发票号码
     */
    @SerializedName(value = "InvoiceNumber")
    private String invoiceNumber;
    /**
     * 销售方名称
     */
    @SerializedName(value = "SellerName")
    private String sellerName;
    /**
     * 销售方纳税人识别号
     */
    @SerializedName(value = "SellerIdNum")
    private String sellerIdNum;
    /**
     * 金额 不含税金额。
     */
    @SerializedName(value = "TotalAmWithoutTax")
    private String totalAmWithoutTax;
    /**
     * 税额
     */
    @SerializedName(value = "TotalTaxAm")
    private String totalTaxAmount;

    /**
     * 价税合计
     */
    @SerializedName(value = "TotalTax-includedAmount")
    private String totalTaxIncludedAmount;

    /**
     * 开票日期
     */
    @SerializedName(value = "RequestTime")
    private String requestTime;

    /**
     * 合同号码
     */
    @SerializedName(value = "ContractNumber")
    private String contractNumber;
    /**
     * 业务单据与增值税电子发票的匹配状态
     */
    @SerializedName(value = "MatchingStateBetweenBusinessDocumentsAndVatEinvoice")
    private String matchingStateBetweenBusinessDocumentsAndVatEinvoice;
    /**
     * 固定资产折旧方法/无形资产摊销方法
     */
    @SerializedName(value = "DepreciationMethodsOfFixedAssetsAndAmortizationMethodsOfIntangibleAssets")
    private String depreciationMethodsOfFixedAssetsAndAmortizationMethodsOfIntangibleAssets;
    /**
     * 增值税电子发票是否已被保理、出售、证券化等
     */
    @SerializedName(value = "WhetherEinvoiceHasBeenFactoredSoldOrSecuritized")
    private boolean whetherEinvoiceHasBeenFactoredSoldOrSecuritized;
    /**
     * 增值税电子发票是否为红字发票
     */
    @SerializedName(value = "WhetherEinvoiceIsRedEinvoice")
    private boolean whetherEinvoiceIsRedEinvoice;
    /**
     * 增值税电子发票是否已被查验
     */
    @SerializedName(value = "WhetherEinvoiceHasBeenChecked")
    private boolean whetherEinvoiceHasBeenChecked;
    /**
     * 增值税电子发票是否已被记账
     */
    @SerializedName(value = "WhetherEinvoiceHasBeenBooked")
    private boolean whetherEinvoiceHasBeenBooked;
    /**
     * 增值税电子发票用途确认是否已被确认
     */
    @SerializedName(value = "WhetherEinvoiceUsageHasBeenConfirmed")
    private boolean whetherEinvoiceUsageHasBeenConfirmed;
    /**
     * 用途确认
     */
    @SerializedName(value = "UsageConfirmation")
    private String usageConfirmation;
    /**
     * 用途确认所属期
     */
    @SerializedName(value = "PeriodOfUsageConfirmation")
    private String periodOfUsageConfirmation;
    /**
     * 增值税电子发票是否已经被支付
     */
    @SerializedName(value = "WhetherEinvoiceHasBeenPaid")
    private boolean whetherEinvoiceHasBeenPaid;
    /**
     * 银行电子回单编号
     */
    @SerializedName(value = "NumberOfBankElectronicReceipt")
    private String numberOfBankElectronicReceipt;
    /**
     * 进项税额是否已转出
     */
    @SerializedName(value = "WhetherInputVatHasBeenTransferredOut")
    private boolean whetherInputVatHasBeenTransferredOut;

    /**
     * 转出的进项税额
     */
    @SerializedName(value = "AmountOfTransferredOutInputVat")
    private String amountOfTransferredOutInputVat;


    /**
     * The result is fixed by the class, not by any field, so it stays the same before and after
     * filledRequired.
     */
    @Override
    public VoucherTypeEnum getVoucherType(){
        return VoucherTypeEnum.einv_spcl_receiver;
    }

    /**
     * Overwrites only the invoice number, seller name and id, request time and the three amounts.
     * Every other field keeps its current value, for example what the builder set, or null and
     * false by default. Header, EInvoiceData, SellerInformation and BasicInformation must all be
     * present: fastjson's getJSONObject returns null for a missing key, and the next chained call
     * then throws NullPointerException. A missing leaf key only stores null.
     */
    @Override
    public void filledRequired(JSONObject jo){
        // The invoice number is taken from Header.EIid, not from the EInvoiceData subtree that
        // feeds the other six fields.
        this.invoiceNumber = jo.getJSONObject("Header").getString("EIid");
        this.sellerIdNum = jo.getJSONObject("EInvoiceData").getJSONObject("SellerInformation").getString("SellerIdNum");
        this.sellerName = jo.getJSONObject("EInvoiceData").getJSONObject("SellerInformation").getString("SellerName");
        this.requestTime = jo.getJSONObject("EInvoiceData").getJSONObject("BasicInformation").getString("RequestTime");
        // The source key matches the Gson name, so a value round-trips unchanged. Input
        // {"EInvoiceData":{"BasicInformation":{"TotalTaxAm":"13.00"}}} gives totalTaxAmount
        // "13.00", which serializes back as "TotalTaxAm":"13.00".
        this.totalTaxAmount = jo.getJSONObject("EInvoiceData").getJSONObject("BasicInformation").getString("TotalTaxAm");
        // The hyphenated key is read here exactly as the @SerializedName on totalTaxIncludedAmount
        // writes it.
        this.totalTaxIncludedAmount = jo.getJSONObject("EInvoiceData").getJSONObject("BasicInformation").getString("TotalTax-includedAmount");
        this.totalAmWithoutTax = jo.getJSONObject("EInvoiceData").getJSONObject("BasicInformation").getString("TotalAmWithoutTax");
    }

    /**
     * Lombok generates a static builder() with one setter per parameter. Since this constructor is
     * package-private, code outside the package has to go through builder(). Any String not set on
     * the builder arrives as null, and any boolean not set arrives as false.
     */
    @Builder
    EInvSpclReceiver(String invoiceNumber, String sellerName, String sellerIdNum, String totalAmWithoutTax, String totalTaxAmount, String totalTaxIncludedAmount, String requestTime, String contractNumber, String matchingStateBetweenBusinessDocumentsAndVatEinvoice, String depreciationMethodsOfFixedAssetsAndAmortizationMethodsOfIntangibleAssets, boolean whetherEinvoiceHasBeenFactoredSoldOrSecuritized, boolean whetherEinvoiceIsRedEinvoice, boolean whetherEinvoiceHasBeenChecked, boolean whetherEinvoiceHasBeenBooked, boolean whetherEinvoiceUsageHasBeenConfirmed, String usageConfirmation, String periodOfUsageConfirmation, boolean whetherEinvoiceHasBeenPaid, String numberOfBankElectronicReceipt, boolean whetherInputVatHasBeenTransferredOut, String amountOfTransferredOutInputVat) {
        this.invoiceNumber = invoiceNumber;
        this.sellerName = sellerName;
        this.sellerIdNum = sellerIdNum;
        this.totalAmWithoutTax = totalAmWithoutTax;
        this.totalTaxAmount = totalTaxAmount;
        this.totalTaxIncludedAmount = totalTaxIncludedAmount;
        this.requestTime = requestTime;
        this.contractNumber = contractNumber;
        this.matchingStateBetweenBusinessDocumentsAndVatEinvoice = matchingStateBetweenBusinessDocumentsAndVatEinvoice;
        this.depreciationMethodsOfFixedAssetsAndAmortizationMethodsOfIntangibleAssets = depreciationMethodsOfFixedAssetsAndAmortizationMethodsOfIntangibleAssets;
        // The flags are primitive booleans, so "not set" cannot be told apart from an explicit
        // false, either after the builder or in serialized output.
        this.whetherEinvoiceHasBeenFactoredSoldOrSecuritized = whetherEinvoiceHasBeenFactoredSoldOrSecuritized;
        this.whetherEinvoiceIsRedEinvoice = whetherEinvoiceIsRedEinvoice;
        this.whetherEinvoiceHasBeenChecked = whetherEinvoiceHasBeenChecked;
        this.whetherEinvoiceHasBeenBooked = whetherEinvoiceHasBeenBooked;
        this.whetherEinvoiceUsageHasBeenConfirmed = whetherEinvoiceUsageHasBeenConfirmed;
        this.usageConfirmation = usageConfirmation;
        this.periodOfUsageConfirmation = periodOfUsageConfirmation;
        this.whetherEinvoiceHasBeenPaid = whetherEinvoiceHasBeenPaid;
        this.numberOfBankElectronicReceipt = numberOfBankElectronicReceipt;
        this.whetherInputVatHasBeenTransferredOut = whetherInputVatHasBeenTransferredOut;
        this.amountOfTransferredOutInputVat = amountOfTransferredOutInputVat;
    }
}
