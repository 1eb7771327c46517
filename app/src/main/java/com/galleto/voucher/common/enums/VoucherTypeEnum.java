package com.galleto.voucher.common.enums;

public enum VoucherTypeEnum {

    inv_ord_issuer,

    inv_ord_receiver,

    inv_spcl_issuer,

    inv_spcl_receiver,

    inv_tlf_issuer,

    inv_tlf_receiver,

    ntrev_gpm_issuer,

    ntrev_gpm_receiver,

    rai_issuer,

    rai_receiver,

    atr_issuer,

    atr_receiver,

    bker_issuer,

    bker_receiver,

    bkrs,

    einv_ord_issuer,

    einv_ord_receiver,

    einv_spcl_issuer,

    einv_spcl_receiver,

    efi,

    ctp;

    public static void main(String[] args) {
        System.out.println(VoucherTypeEnum.bkrs);
        System.out.println("bkrs".equals(VoucherTypeEnum.bkrs.name()));
    }

    /**
     * Returns the name up to the last underscore, e.g. einv_ord_issuer gives einv_ord. For bkrs,
     * efi and ctp, which have no underscore, it is the whole name.
     */
    public String prefix() {
        int end = this.name().lastIndexOf("_");
        return end < 0 ? this.name() : this.name().substring(0, end);
    }

}
