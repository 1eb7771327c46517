package br.com.linx.propz.api.model;

/**
 * Stand-in for the Propz SDK's UserPromotionDetail (the SDK is on no registry): the product's name, its
 * prices and the discount mechanic ("money_off" with discountAmount, "percent_off" with discountPercent).
 * JSON maps the fields (JsonParser).
 */
public class UserPromotionDetail {

    private String name;
    private Double originalPrice;
    private Double finalPrice;
    private String mechanic;
    private Double discountAmount;
    private Double discountPercent;

    public Double getOriginalPrice() {
        return originalPrice;
    }

    public Double getFinalPrice() {
        return finalPrice;
    }

    public void setFinalPrice(Double finalPrice) {
        this.finalPrice = finalPrice;
    }

    public String getMechanic() {
        return mechanic;
    }

    public Double getDiscountAmount() {
        return discountAmount;
    }

    public Double getDiscountPercent() {
        return discountPercent;
    }
}
