package api;

import lombok.Data;

/**
 * 凭证类型（VoucherTypeEnum 名称）与提取出的 xbrl/xml 文件路径
 */
@Data
public class VoucherFileInfo {
    private String voucherType;
    private String xbrlFilePath;
}
