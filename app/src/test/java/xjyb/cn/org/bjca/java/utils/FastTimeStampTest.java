/*
 * Builds an RSA-signed timestamp token through TimeStampUtil and reads it with BouncyCastle as a
 * reference. It then checks that the fast parser classes FastTimeStamp, TimeStampRawData, DerUtil
 * and SubjectPublicKeyInfo give the same values from the raw bytes. Several parser getters return
 * Item offset and length pairs into the token, so those values are compared by slicing the token.
 */
package xjyb.cn.org.bjca.java.utils;

import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.tsp.TimeStampToken;
import org.junit.jupiter.api.Test;
import standin.tsa.TimeStampServer;
import xjyb.org.bjca.jce.fastparser.DerUtil;
import xjyb.org.bjca.jce.fastparser.Item;
import xjyb.org.bjca.jce.fastparser.SubjectPublicKeyInfo;
import xjyb.org.bjca.jce.fastparser.TimeStampRawData;
import xjyb.org.bjca.jce.fastparser.timestamp.FastTimeStamp;

import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** the fast parser on a timestamp token that BouncyCastle makes (through TimeStampUtil) */
class FastTimeStampTest {

    @Test
    void aTimestampTokenIsTakenApart() throws Exception {
        // The same RSA key signs the timestamp and its certificate, whose structure
        // TimeStampUtilTest.structure builds.
        KeyPair keys = RsaUtilTest.rsaKeys();
        byte[] cert = TimeStampServer.certificate(keys, "SHA256withRSA");
        byte[] data = "data to be timestamped".getBytes();
        TimeStampUtil tsu = new TimeStampUtil("test");
        byte[] token = tsu.timeStampResponseByRequest(tsu.createTimeStampRequest(data, 4, true), 4,
                TimeStampUtilTest.structure(cert), keys.getPrivate(), null);
        TimeStampToken bc = new TimeStampToken(new CMSSignedData(token));
        SignerInformation signer = bc.toCMSSignedData().getSignerInfos().getSigners().iterator().next();

        FastTimeStamp fts = new FastTimeStamp();
        // getPkcs7 takes the Base64 text as bytes; pkcs7Data must succeed before any getter is
        // read.
        assertTrue(fts.pkcs7Data(fts.getPkcs7(Pkcs7UtilTest.b64(token).getBytes())));
        assertEquals(bc.toCMSSignedData().getVersion(), fts.getVersion());
        // The message imprint must equal the SHA-1 of the timestamped data.
        assertArrayEquals(RsaUtilTest.hash("SHA-1", data), fts.getOriginalHashByte());
        // The generation time is compared as the raw GeneralizedTime text.
        assertEquals(bc.getTimeStampInfo().toASN1Structure().getGenTime().getTimeString(), new String(fts.getTimeByte()));
        assertEquals(signer.getDigestAlgOID(), fts.getDigestAlgorithm());
        assertEquals(signer.getEncryptionAlgOID(), fts.getDigestEncryptionAlgorithm());
        // getDigest is an offset into the token at the signature value.
        assertArrayEquals(signer.getSignature(), bytes(token, fts.getDigest()));
        // getItemDataAndTag includes the tag and length, so the whole DER certificate is returned.
        assertArrayEquals(cert, DerUtil.getItemDataAndTag(token, fts.getSignCert()));
        // the TSTInfo's content, copied into the caller's array
        byte[] tstInfo = bc.getTimeStampInfo().getEncoded(), raw = new byte[fts.getRawData().length];
        // The raw array is sized from the parser's item, and the content of TSTInfo is copied into
        // it.
        new TimeStampRawData(token, new Item()).getRawData(token, fts.getRawData(), raw);
        // The copy equals the tail of TSTInfo's DER encoding, its content without the tag and
        // length header.
        assertArrayEquals(Arrays.copyOfRange(tstInfo, tstInfo.length - raw.length, tstInfo.length), raw);

        // the certificate's public key, through the parser's SubjectPublicKeyInfo
        Item tbs = new Item();
        // Locates the TBSCertificate inside the certificate.
        DerUtil.computeOffset(cert, tbs, 0, 4);
        List<Item> fields = new ArrayList<>();
        // Splits the TBSCertificate into its fields: version [0], serial, signature algorithm,
        // issuer, validity, subject, and then subjectPublicKeyInfo at index 6.
        DerUtil.parseSequence(cert, tbs.offset, tbs.length, fields);
        assertEquals(keys.getPublic(), new SubjectPublicKeyInfo(cert, fields.get(6)).getPublicKey(cert));
    }

    /**
     * Copies the bytes an Item points to.
     */
    private static byte[] bytes(byte[] in, Item it) {
        return Arrays.copyOfRange(in, it.offset, it.offset + it.length);
    }
}
