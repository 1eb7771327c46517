/*
 * Checks that Pkcs12Util writes a PFX to a file or to bytes and reads back its certificate and
 * private key, and checks FileUtil's directory part of a path. The SM2 case builds its PFX with
 * the shared BouncyCastle provider's JCA PKCS12 keystore instead of p12Generator. It then checks
 * that the exported key is the raw private scalar.
 */
package cn.org.bjca.gaia.assemb.util;

import cn.org.bjca.gaia.assemb.param.BjcaKey;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.X509CertificateHolder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.interfaces.ECPrivateKey;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

class Pkcs12UtilTest {

    @Test
    void pfxFileAndBytesAreReadBack(@TempDir Path dir) throws Exception {
        GaiaTestKeys rsa = GaiaTestKeys.rsa();
        Pkcs12Util pkcs12Util = new Pkcs12Util();
        Path file = dir.resolve("p12").resolve("test.pfx");
        // Store password 12345678 and key password 87654321; the p12 subdirectory does not exist
        // before this write.
        pkcs12Util.p12Generator(file.toString(), "gaia", rsa.privateKey, "12345678", "87654321", rsa.cert);
        byte[] pfx = Files.readAllBytes(file);

        assertEquals(rsa.cert, pkcs12Util.exportP12Certificate(pfx, "12345678"));
        // The key comes back typed RSA_Private with the same encoded bytes that GaiaTestKeys
        // produced.
        BjcaKey key = pkcs12Util.exportP12Key(pfx, "12345678", "87654321");
        assertEquals("RSA_Private", key.getKeyType());
        assertArrayEquals(rsa.privateKey.getKey(), key.getKey());

        // The overload without a file name returns the PFX bytes directly.
        byte[] bytes = pkcs12Util.p12Generator("gaia", rsa.privateKey, "12345678", "87654321", rsa.cert);
        assertEquals(rsa.cert, pkcs12Util.exportP12Certificate(bytes, "12345678"));
    }

    @Test
    void bareFileNameIsInTheWorkingDirectory() throws Exception {
        // A bare name yields ".", so a PFX given without a directory lands in the working
        // directory; forward slashes are kept as given.
        assertEquals(".", FileUtil.getDirPathFromFilePath("ddd.pfx"));
        assertEquals("out/p12", FileUtil.getDirPathFromFilePath("out/p12/ddd.pfx"));
    }

    @Test
    void sm2KeyIsExportedAsItsPrivateValue() throws Exception {
        GaiaTestKeys sm2 = GaiaTestKeys.sm2();
        KeyStore store = KeyStore.getInstance("PKCS12", GaiaTestKeys.BC);
        // load(null, null) starts an empty store before the key entry is added.
        store.load(null, null);
        Certificate cert = new JcaX509CertificateConverter().setProvider(GaiaTestKeys.BC)
                .getCertificate(new X509CertificateHolder(sm2.certDer));
        store.setKeyEntry("sm2", sm2.pair.getPrivate(), "pw".toCharArray(), new Certificate[]{cert});
        ByteArrayOutputStream pfx = new ByteArrayOutputStream();
        store.store(pfx, "pw".toCharArray());

        BjcaKey key = new Pkcs12Util().exportP12Key(pfx.toByteArray(), "pw", "pw");
        assertEquals("SM2_Private", key.getKeyType());
        // new BigInteger(1, ...) reads the key bytes as unsigned big-endian, so the comparison
        // holds even when the scalar's top bit is set.
        assertEquals(((ECPrivateKey) sm2.pair.getPrivate()).getS(), new BigInteger(1, key.getKey()));
    }
}
