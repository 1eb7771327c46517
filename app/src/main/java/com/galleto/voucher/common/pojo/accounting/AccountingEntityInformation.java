package com.galleto.voucher.common.pojo.accounting;

import com.google.gson.annotations.SerializedName;

import lombok.Builder;
import lombok.Data;

/**
 * 会计主体信息，写入接收端 xbrl（配置中的 AccountingEntityInformation 分组）
 */
@Data
@Builder
public class AccountingEntityInformation {
    /**
     * 会计主体名称
     */
    @SerializedName("AccountingEntityName")
    private String accountingEntityName;
    /**
     * 会计主体统一社会信用代码
     */
    @SerializedName("AccountingEntityCode")
    private String accountingEntityCode;
}
