/*
 * Holds the SM2 curve parameters from Bouncy Castle's sm2p256v1 definition in one eagerly built
 * instance. It exposes the prime, the coefficients, the order and the generator both as BigInteger
 * values and as curve and point objects. Every field is final and set once in the private
 * constructor, so Instance() always returns the same fully initialised object.
 */
package verifier.util;

import java.math.BigInteger;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;

/**
 * SM2 推荐曲线参数（GM/T 0003.5 sm2p256v1）
 */
public class SM2 {
    private static final SM2 INSTANCE = new SM2();

    public final BigInteger ecc_p;
    public final BigInteger ecc_a;
    public final BigInteger ecc_b;
    public final BigInteger ecc_n;
    public final BigInteger ecc_gx;
    public final BigInteger ecc_gy;
    public final ECCurve ecc_curve;
    public final ECPoint ecc_point_g;

    private SM2() {
        X9ECParameters params = GMNamedCurves.getByName("sm2p256v1");
        ecc_curve = params.getCurve();
        // normalize() puts the generator into affine form so that the affine coordinate getters
        // below return its actual x and y values.
        ecc_point_g = params.getG().normalize();
        // For this prime-field curve, the field characteristic is the prime p.
        ecc_p = ecc_curve.getField().getCharacteristic();
        ecc_a = ecc_curve.getA().toBigInteger();
        ecc_b = ecc_curve.getB().toBigInteger();
        ecc_n = params.getN();
        ecc_gx = ecc_point_g.getAffineXCoord().toBigInteger();
        ecc_gy = ecc_point_g.getAffineYCoord().toBigInteger();
    }

    public static SM2 Instance() {
        return INSTANCE;
    }
}
