/*
 * Round-trips an RSA key and certificate through a JKS file made by JksUtil. The file is written
 * into a directory that does not exist yet and is read back as bytes; its certificate, key and
 * alias list must match what went in. A wrong key password and an SM2 key must fail with messages
 * that begin with fixed numeric codes.
 */
package cn.org.bjca.gaia.assemb.util;

import cn.org.bjca.gaia.assemb.exception.PkiException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class JksUtilTest {

    @Test
    void storeIsWrittenAndReadBack(@TempDir Path dir) throws Exception {
        GaiaTestKeys rsa = GaiaTestKeys.rsa();
        JksUtil jksUtil = new JksUtil();
        Path file = dir.resolve("new").resolve("test.jks");
        // store-pw protects the keystore and key-pw protects the key entry under alias gaia.
        jksUtil.jksGenerator(file.toString(), "gaia", rsa.privateKey, "store-pw", "key-pw", rsa.cert);
        byte[] jks = Files.readAllBytes(file);

        assertEquals(rsa.cert, jksUtil.exportJksCertificate(jks, "store-pw", "gaia"));
        assertArrayEquals(rsa.privateKey.getKey(), jksUtil.exportJksKey(jks, "store-pw", "key-pw", "gaia").getKey());
        assertEquals(List.of("gaia"), jksUtil.exportJksAlias(jks, "store-pw"));

        // Passing the store password as the key password must fail with a message starting
        // 11012002.
        PkiException wrongKeyPassword = assertThrows(PkiException.class,
                () -> jksUtil.exportJksKey(jks, "store-pw", "store-pw", "gaia"));
        assertTrue(wrongKeyPassword.getMessage().startsWith("11012002"));
        // JKS generation must refuse an SM2 key, with a message starting 11012001.
        PkiException sm2Key = assertThrows(PkiException.class, () -> jksUtil.jksGenerator(file.toString(), "gaia",
                GaiaTestKeys.sm2().privateKey, "store-pw", "key-pw", rsa.cert));
        assertTrue(sm2Key.getMessage().startsWith("11012001"));
    }
}
