package br.com.linx.propz.api.model;

/**
 * Stand-in for the Propz SDK's UserPromotion (the SDK is on no registry): one promotion of a customer's
 * showcase, as the stand-in server in standin.propz sends it.
 */
public class UserPromotion {

    private UserPromotionDetail promotion;

    public UserPromotionDetail getPromotion() {
        return promotion;
    }
}
