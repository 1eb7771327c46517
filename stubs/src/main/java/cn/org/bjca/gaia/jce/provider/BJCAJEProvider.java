package cn.org.bjca.gaia.jce.provider;

import java.security.Provider;

/**
 * Stand-in for the vendor's JCE provider "BJCAJE": it serves the PKCS12 key store of the
 * relocated BouncyCastle 1.62 (cn.org.bjca.gaia), so SM2 keys read from a .pfx come back as its
 * BCECPrivateKey.
 */
public class BJCAJEProvider extends Provider {

    public BJCAJEProvider() {
        super("BJCAJE", "1.0", "BJCAJE provider stand-in (PKCS12 key store of BouncyCastle 1.62)");
        put("KeyStore.PKCS12", "cn.org.bjca.gaia.jcajce.provider.keystore.pkcs12.PKCS12KeyStoreSpi$BCPKCS12KeyStore");
    }
}
