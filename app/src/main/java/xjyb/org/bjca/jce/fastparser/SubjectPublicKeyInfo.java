/*
 * Locates the algorithm identifier and, for RSA keys, the modulus and exponent inside a
 * DER-encoded SubjectPublicKeyInfo, then builds a java.security.PublicKey from them. Parsing
 * records only offsets and lengths into the source bytes as Item values, so getPublicKey must be
 * given the same array that was parsed. With the default constructor, or when the algorithm bytes
 * do not match rsaAlgByte, pkn and pke keep their initial Items.
 */
package xjyb.org.bjca.jce.fastparser;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Security;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;

import xjyb.org.bjca.jce.provider.BouncyCastleProvider;

public class SubjectPublicKeyInfo {


    // DER content bytes of the rsaEncryption OID (1.2.840.113549.1.1.1)
    private static byte[] rsaAlgByte = {0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x01, 0x01};
    /**
     * Offset and length of the algorithm OID's content within the parsed array; parse compares
     * these bytes against rsaAlgByte.
     */
    private Item alg = new Item();
    private Item param = new Item();
    private Item pkn = new Item();
    private Item pke = new Item();

    public final Item getAlg() {
        return alg;
    }

    public final Item getParam() {
        return param;
    }

    public final Item getPkn() {
        return pkn;
    }

    public final Item getPke() {
        return pke;
    }

    /**
     * Copies the modulus and exponent bytes out of input and asks the BouncyCastle provider's RSA
     * KeyFactory for a key. Returns null when input is null, when either range falls outside input
     * or is empty, or when key generation throws.
     */
    public PublicKey getPublicKey(byte[] input) {
        // Bounds are tested as offset <= input.length - length rather than offset + length <=
        // input.length, so a large offset cannot overflow int and slip past the check.
        if (input != null && pke != null && pkn != null
                && pkn.length >= 0 && pkn.offset >= 0 && pkn.offset <= input.length - pkn.length
                && pke.length >= 0 && pke.offset >= 0 && pke.offset <= input.length - pke.length) {
            byte[] n = new byte[pkn.length];
            byte[] e = new byte[pke.length];
            System.arraycopy(input, pkn.offset, n, 0, pkn.length);
            System.arraycopy(input, pke.offset, e, 0, pke.length);
            if (DerUtil.debug) {
                DerUtil.printBytes(n, 0, n.length, 16);
                DerUtil.printBytes(e, 0, e.length, 16);
            }

            try {
                // The BigInteger constructor throws on an empty array, so empty ranges return null
                // here instead.
                if (e.length > 0 && n.length > 0) {
                    if (DerUtil.debug) {
                        System.out.println("PKE=" + new BigInteger(e) + "\nPKN=" + new BigInteger(n));
                    }

                    // Security.addProvider returns -1 without adding anything when a provider of
                    // the same name is already installed, so repeated calls register it only once.
                    Security.addProvider(new BouncyCastleProvider());
                    // BigInteger(byte[]) reads two's-complement big-endian bytes, which matches
                    // DER INTEGER content, so a leading 0x00 keeps a modulus whose top bit is set
                    // positive.
                    RSAPublicKeySpec publicSpec = new RSAPublicKeySpec(new BigInteger(n), new BigInteger(e));
                    KeyFactory keyFactory = null;
                    PublicKey publicKey = null;
                    keyFactory = KeyFactory.getInstance("RSA", "BC");
                    publicKey = keyFactory.generatePublic(publicSpec);
                    return publicKey;
                }

                return null;
            } catch (Exception exp) {
                exp.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    public SubjectPublicKeyInfo() {
    }

    public SubjectPublicKeyInfo(byte[] input, Item it) {
        this.parse(input, it.offset, it.length);
    }


    private void parse(byte[] input, int offset, int length) {
        ArrayList al = new ArrayList();
        ArrayList aal = new ArrayList();
        // al gets the top-level elements: the first is split below into the algorithm OID and its
        // parameters, and the second holds the key.
        DerUtil.parseSequence(input, offset, length, al);
        Item tmpitem;
        int current_offset;
        if (al.size() > 0) {
            tmpitem = new Item((Item) al.get(0));
            DerUtil.parseSequence(input, tmpitem.offset, tmpitem.length, aal);
            if (aal.size() > 0) {
                this.alg = new Item((Item) aal.get(0));
            }

            if (DerUtil.debug) {
                System.out.println("algorithm=" + DerUtil.toDERObjectIdentifier(input, this.alg.offset, this.alg.length));
            }

            if (aal.size() > 1) {
                this.param = new Item((Item) aal.get(1));
            }

            aal.clear();
        }

        if (al.size() > 0 && DerUtil.isEqual(input, this.alg.offset, rsaAlgByte, 0, rsaAlgByte.length)) {
            // The second top-level element is re-read with its own content start as the base, and
            // the inner sequence is parsed at the sum of that start and the newly read offset; its
            // first two entries become the modulus and then the exponent.
            tmpitem = new Item((Item) al.get(1));
            current_offset = 0;
            current_offset = tmpitem.offset;
            DerUtil.computeOffset(input, tmpitem, current_offset, 0);
            DerUtil.parseSequence(input, current_offset + tmpitem.offset, tmpitem.length, aal);
            if (aal.size() > 0) {
                this.pkn = new Item((Item) aal.get(0));
            }

            if (aal.size() > 1) {
                this.pke = new Item((Item) aal.get(1));
            }

            if (DerUtil.debug) {
                System.out.println("PKN=" + this.pkn + "\nPKE=" + this.pke);
            }
        }

    }
}
