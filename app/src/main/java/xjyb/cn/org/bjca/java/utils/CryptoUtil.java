/*
 * Symmetric encryption and decryption for DES, triple DES, AES, SM1 and SM4, with one method per
 * algorithm, mode and padding. The DES, triple-DES and AES methods build a fresh JCE key and
 * Cipher on every call. They then either run a single doFinal or, in the stream variants, copy
 * through a CipherInputStream. The SM1 and SM4 methods hand the data to the device classes Card
 * and WrapCard. No state is shared between calls except the application name kept by the
 * superclass, so callers need no call order, and failures mostly come back as null or false after
 * logging rather than as exceptions.
 */
package xjyb.cn.org.bjca.java.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import xjyb.cn.org.bjca.exception.Base64Exception;
import xjyb.cn.org.bjca.exception.DecryptDataException;
import xjyb.cn.org.bjca.exception.EncryptDataException;
import xjyb.cn.org.bjca.framework.SuperUtil;
import xjyb.cn.org.bjca.utils.Base64Util;
import xjyb.com.sansec.device.local.Card;
import xjyb.com.sansec.device.local.WrapCard;
import xjyb.org.bjca.util.MathUtil;

/**
 * 加解密相关工具类
 */
public class CryptoUtil extends SuperUtil {

    /**
     * The name goes to SuperUtil and comes back as applicationName, which the DES methods pass to
     * each Base64Util they create.
     */
    public CryptoUtil(String appName) {
        super(appName);
    }

    /**
     * DES/ECB加密，结果以Base64编码返回
     *
     * @param ALGID      算法ID(未使用)
     * @param cryptoMode 对称加密模式(未使用)
     * @param key        对称算法密钥
     * @param iv         对称算法初始向量(未使用)
     * @param inData     待加密数据明文
     * @return Base64编码的密文，失败返回null
     * @throws Base64Exception 编码错误
     * @throws EncryptDataException 加密错误
     */
    public String encryptData_des_ecb(long ALGID, long cryptoMode,
                                      byte[] key, byte[] iv, byte[] inData) throws Base64Exception,
            EncryptDataException {

        String outData = null;
        Base64Util base64Util = new Base64Util(applicationName);
        try {
            // DESKeySpec reads only the first 8 bytes of key, so longer arrays are accepted. A
            // shorter or null key throws here, which the catch turns into a null result.
            SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DES");
            DESKeySpec keyspec = new DESKeySpec(key);
            SecretKey deskey = keyfactory.generateSecret(keyspec);
            // 加密
            Cipher cpher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            // ECB takes no IV, so the iv argument never reaches the cipher.
            cpher.init(Cipher.ENCRYPT_MODE, deskey);
            // PKCS5 padding always adds 1 to 8 bytes to reach a multiple of the 8-byte DES block.
            // A 5-byte input becomes 8 cipher bytes, and an 8-byte input becomes 16.
            byte[] data = cpher.doFinal(inData);
            // Base64 makes the binary ciphertext printable: 8 cipher bytes give a 12-character
            // string. decryptData_des_ecb expects exactly this text as its input.
            outData = base64Util.BJS_EncodeBase64(data);
            return outData;
        } catch (Exception e) {
            // Every exception raised inside the try ends here, including a failure of the Base64
            // step. The caller then sees null rather than EncryptDataException.
            errorlog("Exception in symmetric encryption ,des_ecb", e);
            debuglog("Exception in symmetric encryption ,des_ecb");
            return null;
        }
    }

    /**
     * 对流数据进行DES/ECB加密，结束后关闭输入流和输出流
     *
     * @param ALGID      算法ID(未使用)
     * @param cryptoMode 加密模式(未使用)
     * @param key        key
     * @param iv         iv(未使用)
     * @param inData     inData
     * @param outData    outData
     * @return boolean
     * @throws Base64Exception      Base64Exception
     * @throws EncryptDataException EncryptDataException
     */
    public boolean encryptData_des_ecb(long ALGID, long cryptoMode,
                                       byte[] key, byte[] iv, InputStream inData, OutputStream outData)
            throws Base64Exception, EncryptDataException {

        new Base64Util(applicationName);
        try {
            SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DES");
            DESKeySpec keyspec = new DESKeySpec(key);
            SecretKey deskey = keyfactory.generateSecret(keyspec);
            // 加密
            Cipher cpher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cpher.init(Cipher.ENCRYPT_MODE, deskey);
            // The CipherInputStream encrypts as it is read, so the loop below pulls ciphertext,
            // not plaintext, out of inData. The padded last block is released only when inData
            // reports end of stream.
            CipherInputStream cis = new CipherInputStream(inData, cpher);
            // 0x20000 is 131072 bytes, a 128 KiB copy buffer. Its size changes only how many read
            // calls are made, never the bytes written.
            int blockSize = 0x20000;
            byte[] inBytes = new byte[blockSize];
            int len = 0;
            while (true) {
                // read can return fewer bytes than the buffer holds, so only len bytes are written
                // each round. A return of -1 is the sole exit from the loop.
                len = cis.read(inBytes);
                if (len == -1) {
                    break;
                }
                outData.write(inBytes, 0, len);
            }

            // Closing happens only after the whole copy has succeeded. If any step throws first,
            // the catch returns false without closing the streams, and they stay open for the
            // caller to handle.
            inData.close();
            cis.close();
            outData.close();
            return true;
        } catch (Exception e) {
            errorlog("Exception in symmetric encryption ,des_ecb", e);
            debuglog("Exception in symmetric encryption ,des_ecb");
            return false;
        }
    }

    /**
     * des's decrypt (des_ecb decrypt); return byte data;
     *
     * @param ALGID           算法ID(未使用)
     * @param cryptoMode      对称加密模式(未使用)
     * @param key             对称算法密钥
     * @param iv              对称算法初始向量(未使用)
     * @param beDecryptedBlob Base64编码的待解密密文
     * @return 解密数据明文
     * @throws DecryptDataException 解密失败
     * @throws Base64Exception      Base64转换失败
     */
    public byte[] decryptData_des_ecb(long ALGID, long cryptoMode,
                                      byte[] key, byte[] iv, String beDecryptedBlob)
            throws DecryptDataException, Base64Exception {

        byte[] data = null;
        Base64Util base64Util = new Base64Util(applicationName);
        // Decoding sits outside the try, so an exception thrown by it reaches the caller as
        // Base64Exception instead of becoming a null result.
        byte[] inDataByte = base64Util.BJS_DecodeBase64(beDecryptedBlob);
        try {
            SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DES");
            DESKeySpec keyspec = new DESKeySpec(key);
            SecretKey deskey = keyfactory.generateSecret(keyspec);
            Cipher cpher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cpher.init(Cipher.DECRYPT_MODE, deskey);
            // doFinal removes the PKCS5 padding, so 8 cipher bytes from a 5-byte plaintext come
            // back as 5 bytes. Ciphertext whose length is not a multiple of 8, or whose last block
            // has invalid padding, throws and ends in null.
            data = cpher.doFinal(inDataByte);
            return data;
        } catch (Exception e) {
            errorlog("Exception in symmetric decryption,des_ecb", e);
            debuglog("Exception in symmetric decryption,des_ecb");
            return null;
        }
    }

    /**
     * 3des's encrypt; return encrypt_byte;
     *
     * @param key    key
     * @param iv     iv
     * @param inData inData
     * @return 密文，失败返回null
     */
    public byte[] encryptData_3des_cbc(byte[] key, byte[] iv, byte[] inData) {

        // Only a non-null key of the wrong length is rejected here. A null key passes this test,
        // fails in DESedeKeySpec, and reaches the same null result through the catch.
        if (null != key && key.length != 24) {
            errorlog("the length of key must be 24");
            debuglog("the length of key must be 24");
            return null;
        }
        try {
            SecretKeyFactory keyfactory = SecretKeyFactory
                    .getInstance("DESede");
            // DESedeKeySpec needs at least 24 bytes and uses them as three 8-byte DES keys. The
            // check above ensures a non-null key has exactly that length.
            DESedeKeySpec keyspec = new DESedeKeySpec(key);
            SecretKey deskey = keyfactory.generateSecret(keyspec);

            Cipher cpher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            // Triple-DES CBC needs an 8-byte IV, and any other length makes init throw. The same
            // IV must be given to decryptData_3des_cbc to recover the plaintext.
            IvParameterSpec ivPara = new IvParameterSpec(iv);
            cpher.init(Cipher.ENCRYPT_MODE, deskey, ivPara);
            // With PKCS5 padding, a 10-byte input gives 16 cipher bytes and a 16-byte input gives
            // 24.
            byte[] data = cpher.doFinal(inData);
            return data;
        } catch (Exception e) {
            errorlog("Exception in symmetric encryption,3des_cbc", e);
            debuglog("Exception in symmetric encryption,3des_cbc");
            return null;
        }
    }

    /** 3des_cbc_nopadding 加密
     * @param key key
     * @param iv iv
     * @param inData inData
     * @return byte[]
     */
    public byte[] encryptData_3des_cbc_nopadding(byte[] key, byte[] iv, byte[] inData) {

        // No length check runs here. A key under 24 bytes still fails in DESedeKeySpec and yields
        // null, while a longer key is cut to its first 24 bytes.
        try {
            SecretKeyFactory keyfactory = SecretKeyFactory
                    .getInstance("DESede");
            DESedeKeySpec keyspec = new DESedeKeySpec(key);
            SecretKey deskey = keyfactory.generateSecret(keyspec);

            // Without padding, the input must already be a whole number of 8-byte blocks. 16 bytes
            // encrypt to 16, while 10 bytes make doFinal throw and the method return null, so the
            // caller adds and later strips any padding.
            Cipher cpher = Cipher.getInstance("DESede/CBC/Nopadding");
            IvParameterSpec ivPara = new IvParameterSpec(iv);
            cpher.init(Cipher.ENCRYPT_MODE, deskey, ivPara);
            byte[] data = cpher.doFinal(inData);
            return data;
        } catch (Exception e) {
            errorlog("Exception in symmetric encryption,3des_cbc", e);
            debuglog("Exception in symmetric encryption,3des_cbc");
            return null;
        }
    }

    /**
     * 3des's decrypt; return decrypt_byte;
     *
     * @param key    key
     * @param iv     iv
     * @param inData inData
     * @return 明文，失败返回null
     */
    public byte[] decryptData_3des_cbc(byte[] key, byte[] iv, byte[] inData) {

        // Key and IV must be the same ones given to encryptData_3des_cbc, since CBC decryption
        // chains every block back to that IV.
        if (null != key && key.length != 24) {
            errorlog("the length of key must be 24");
            debuglog("the length of key must be 24");
            return null;
        }
        try {
            SecretKeyFactory keyfactory = SecretKeyFactory
                    .getInstance("DESede");
            DESedeKeySpec keyspec = new DESedeKeySpec(key);
            SecretKey deskey = keyfactory.generateSecret(keyspec);

            Cipher cpher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            IvParameterSpec ivpara = new IvParameterSpec(iv);
            cpher.init(Cipher.DECRYPT_MODE, deskey, ivpara);
            // The padding is stripped, so 16 cipher bytes that came from a 10-byte plaintext
            // return 10 bytes. A wrong key or IV can surface as a padding failure, which the catch
            // turns into null.
            byte[] data = cpher.doFinal(inData);
            return data;
        } catch (Exception e) {
            errorlog("Exception symmetric decryption,3des_cbc", e);
            debuglog("Exception symmetric decryption,3des_cbc");
            return null;
        }
    }

    /**
     * 3des_cbc_nopadding 解密
     * @param key key
     * @param iv iv
     * @param inData inData
     * @return byte[]
     */
    public byte[] decryptData_3des_cbc_nopadding(byte[] key, byte[] iv, byte[] inData) {

        // Output length always equals input length because nothing is stripped. Padding the caller
        // added before encrypting is still present in the result.
        try {
            SecretKeyFactory keyfactory = SecretKeyFactory
                    .getInstance("DESede");
            DESedeKeySpec keyspec = new DESedeKeySpec(key);
            SecretKey deskey = keyfactory.generateSecret(keyspec);

            Cipher cpher = Cipher.getInstance("DESede/CBC/Nopadding");
            IvParameterSpec ivpara = new IvParameterSpec(iv);
            cpher.init(Cipher.DECRYPT_MODE, deskey, ivpara);
            // Input that is not a multiple of 8 bytes throws here and ends in null.
            byte[] data = cpher.doFinal(inData);
            return data;
        } catch (Exception e) {
            errorlog("Exception symmetric decryption,3des_cbc", e);
            debuglog("Exception symmetric decryption,3des_cbc");
            return null;
        }
    }

    /**
     * 3desEncrypt( 3des_ecb );return encrypt_byte[];
     *
     * @param key    : key
     * @param inData : inData
     * @return 密文
     */
    public byte[] encryptData_3des_ecb(byte[] key, byte[] inData) {
        // ECB uses no IV, so this method and decryptData_3des_ecb need only the 24-byte key. Equal
        // 8-byte plaintext blocks give equal ciphertext blocks.
        if (null != key && key.length != 24) {
            errorlog("the length of key must be 24");
            debuglog("the length of key must be 24");
            return null;
        }
        try {
            SecretKeyFactory keyfactory = SecretKeyFactory
                    .getInstance("DESede");
            DESedeKeySpec keyspec = new DESedeKeySpec(key);
            SecretKey deskey = keyfactory.generateSecret(keyspec);

            // PKCS5 padding: a 3-byte input gives 8 cipher bytes, and 8 bytes give 16.
            Cipher cpher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cpher.init(Cipher.ENCRYPT_MODE, deskey);
            byte[] data = cpher.doFinal(inData);
            return data;
        } catch (Exception e) {
            errorlog("Exception in symmetric encryption,3des_ecb", e);
            debuglog("Exception in symmetric encryption,3des_ecb");
            return null;
        }
    }

    /**
     * 3des_ecb no padding 加密
     * @param key key
     * @param inData inData
     * @return byte[]
     */
    public byte[] encryptData_3des_ecb_noPadding(byte[] key, byte[] inData) {
        if (null != key && key.length != 24) {
            errorlog("the length of key must be 24");
            debuglog("the length of key must be 24");
            return null;
        }
        // Among the triple-DES methods, only this one rejects null input up front. The others let
        // null reach doFinal, which throws, so they return null through the catch instead.
        if (null == inData) {
            errorlog("the indata must not be null!");
            debuglog("the indata must not be null!");
            return null;
        }
        try {
            SecretKeyFactory keyfactory = SecretKeyFactory
                    .getInstance("DESede");
            DESedeKeySpec keyspec = new DESedeKeySpec(key);
            SecretKey deskey = keyfactory.generateSecret(keyspec);

            // Input length must be a multiple of 8, for example 24 bytes in and 24 out; otherwise
            // doFinal throws and the method returns null.
            Cipher cpher = Cipher.getInstance("DESede/ECB/Nopadding");
            cpher.init(Cipher.ENCRYPT_MODE, deskey);
            byte[] data = cpher.doFinal(inData);
            return data;
        } catch (Exception e) {
            errorlog("Exception in symmetric encryption,3des_ecb", e);
            debuglog("Exception in symmetric encryption,3des_ecb");
            return null;
        }
    }

    /**
     * 对流数据进行3des_ecb加密，结束后关闭输入流和输出流
     *
     * @param key     key
     * @param inData  inData
     * @param outData outData
     * @return 是否成功
     */
    public boolean encryptData_3des_ecb(byte[] key, InputStream inData,
                                        OutputStream outData) throws EncryptDataException {

        // A bad key length returns false before anything is read or closed, so both streams are
        // left as they were given.
        if (null != key && key.length != 24) {
            errorlog("the length of key must be 24");
            debuglog("the length of key must be 24");
            return false;
        }
        try {
            SecretKeyFactory keyfactory = SecretKeyFactory
                    .getInstance("DESede");
            DESedeKeySpec keyspec = new DESedeKeySpec(key);
            SecretKey deskey = keyfactory.generateSecret(keyspec);

            Cipher cpher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cpher.init(Cipher.ENCRYPT_MODE, deskey);

            // Same streaming pattern as the DES stream method. Each read yields triple-DES
            // ciphertext, and the padded final block arrives once inData is exhausted.
            CipherInputStream cis = new CipherInputStream(inData, cpher);
            int blockSize = 0x20000;
            byte[] inBytes = new byte[blockSize];
            int len = 0;
            while (true) {
                len = cis.read(inBytes);
                if (len == -1) {
                    break;
                }
                outData.write(inBytes, 0, len);
            }

            inData.close();
            cis.close();
            outData.close();
            return true;
        } catch (Exception e) {
            errorlog("Exception in symmetric encryption ,des_ecb", e);
            debuglog("Exception in symmetric encryption ,des_ecb");
            // Alone among the cipher methods, this catch also prints the stack trace to standard
            // error besides the two log calls.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 对流数据进行3des_ecb解密，结束后关闭输入流和输出流
     *
     * @param key     key
     * @param inData  inData
     * @param outData outData
     * @return 是否成功
     * @throws IOException 异常
     */
    public boolean decryptData_3des_ecb(byte[] key, InputStream inData, OutputStream outData) throws IOException {
        // Declares IOException, yet every failure inside the try, including I/O errors, is caught
        // and reported as false.
        if (null != key && key.length != 24) {
            errorlog("the length of key must be 24");
            debuglog("the length of key must be 24");
            return false;
        }
        try {
            SecretKeyFactory keyfactory = SecretKeyFactory
                    .getInstance("DESede");
            DESedeKeySpec keyspec = new DESedeKeySpec(key);
            SecretKey deskey = keyfactory.generateSecret(keyspec);

            // 解密
            Cipher cpher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cpher.init(Cipher.DECRYPT_MODE, deskey);

            // Here the stream decrypts as it is read, so the bytes written to outData are
            // plaintext. The padding is removed when the end of inData is reached.
            CipherInputStream cis = new CipherInputStream(inData, cpher);
            int blockSize = 0x20000;
            byte[] inBytes = new byte[blockSize];
            int len = 0;
            while (true) {
                len = cis.read(inBytes);
                if (len == -1) {
                    break;
                }
                outData.write(inBytes, 0, len);
            }

            // As in the encrypting stream methods, the close calls run only on success. A failure
            // leaves both streams open and returns false.
            inData.close();
            cis.close();
            outData.close();
            return true;
        } catch (Exception e) {
            errorlog("Exception in symmetric decryption,3des_ecb", e);
            debuglog("Exception in symmetric decryption,3des_ecb");
            return false;
        }
    }

    /**
     * 3desDecrypt(3des_ecb);return decrypt_byte;
     *
     * @param key    key
     * @param inData inData
     * @return 明文
     */
    public byte[] decryptData_3des_ecb(byte[] key, byte[] inData) {
        // This method must receive ciphertext from encryptData_3des_ecb with the same key. Its
        // length is always a multiple of 8, and that is what doFinal needs here.
        if (null != key && key.length != 24) {
            errorlog("the length of key must be 24");
            debuglog("the length of key must be 24");
            return null;
        }
        try {
            SecretKeyFactory keyfactory = SecretKeyFactory
                    .getInstance("DESede");
            DESedeKeySpec keyspec = new DESedeKeySpec(key);
            SecretKey deskey = keyfactory.generateSecret(keyspec);
            Cipher cpher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cpher.init(Cipher.DECRYPT_MODE, deskey);
            // Invalid padding in the last block, usually from a wrong key, throws and becomes
            // null.
            byte[] data = cpher.doFinal(inData);
            return data;
        } catch (Exception e) {
            errorlog("Exception in symmetric decryption,3des_ecb", e);
            debuglog("Exception in symmetric decryption,3des_ecb");
            return null;
        }
    }

    /** 3des_ecb_no padding 解密
     * @param key key
     * @param inData inData
     * @return byte[]
     */
    public byte[] decryptData_3des_ecb_noPadding(byte[] key, byte[] inData) {
        // No key-length or null check runs here. Both kinds of bad input fail in DESedeKeySpec or
        // doFinal and return null.
        try {
            SecretKeyFactory keyfactory = SecretKeyFactory
                    .getInstance("DESede");
            DESedeKeySpec keyspec = new DESedeKeySpec(key);
            SecretKey deskey = keyfactory.generateSecret(keyspec);
            Cipher cpher = Cipher.getInstance("DESede/ECB/Nopadding");
            cpher.init(Cipher.DECRYPT_MODE, deskey);
            // Output length equals input length; any padding added before encryption stays in the
            // result.
            byte[] data = cpher.doFinal(inData);
            return data;
        } catch (Exception e) {
            errorlog("Exception in symmetric decryption,3des_ecb", e);
            debuglog("Exception in symmetric decryption,3des_ecb");
            return null;
        }
    }

    /**
     * 三未信安SM1算法ECB模式加密
     * @param key    bytes  密钥
     * @param inData 加密信息明文
     * @return byte[]加密信息密文
     */
    public byte[] encryptData_sm1_ecb_pkcs5(byte[] key, byte[] inData) {
        // The card is obtained through Card.getInstance rather than constructed, unlike the SM4
        // methods, which build a new WrapCard on every call.
        byte[] enData = null;
        Card sanweiCard = Card.getInstance();
        // The IV argument is null because the mode is ECB. The key and data go to the card
        // unchanged, with no length check on this side.
        byte[] outAllDataByte = sanweiCard.encrypt(0x1001, true, key, null,
                inData);
        // 前4字节为返回码，其后为密文
        int rv = MathUtil.byte2int(outAllDataByte, 0);
        // A non-zero code makes the method return null without logging, unlike the JCE-based
        // methods, which log every failure.
        if (rv != 0) {
            return null;
        }
        // Dropping the 4 status bytes leaves the ciphertext: a 20-byte reply yields 16 bytes.
        enData = new byte[outAllDataByte.length - 4];
        System.arraycopy(outAllDataByte, 4, enData, 0, enData.length);
        return enData;
    }

    /**
     * 三未信安SM1算法ECB模式解密
     * @param key    key
     * @param inData inData
     * @return byte[]
     */
    public byte[] decryptData_sm1_ecb_pkcs5(byte[] key, byte[] inData) {
        byte[] outData = null;
        Card sanweiCard = Card.getInstance();
        byte[] outAllDataByte = sanweiCard.decrypt(0x1001, true, key, null,
                inData);
        // 前4字节为返回码，其后为明文
        int rv = MathUtil.byte2int(outAllDataByte, 0);
        // Same status convention as encryptData_sm1_ecb_pkcs5: a non-zero code gives null with
        // nothing logged.
        if (rv != 0) {
            return null;
        }
        // A 36-byte reply gives 32 bytes of plaintext after the 4 status bytes are skipped.
        outData = new byte[outAllDataByte.length - 4];
        System.arraycopy(outAllDataByte, 4, outData, 0, outData.length);
        return outData;
    }

    /**
     * @param arg arg
     */
    public static void main(String[] arg) {
        // Manual round trip through AES-256-CBC: encrypt a short string, print the cipher bytes,
        // then decrypt and print the text.
        try {
            new Base64Util("");
            CryptoUtil cryU = new CryptoUtil("");
            new NumberUtil("");

            //测试AES-256-CBC
            byte[] key = new byte[32];
            // A 32-byte key filled with 8 and a 16-byte IV filled with 1 meet the length rules of
            // the AES-256-CBC methods.
            byte[] iv = new byte[16];
            for (int i = 0; i < 32; i++) {
                key[i] = 8;
                if (i < 16) {
                    iv[i] = 1;
                }
            }
            // "hello" is 5 bytes, so PKCS5 padding makes enData a single 16-byte AES block.
            byte[] enData = cryU.encryptData_aes_256_cbc(key, iv, "hello".getBytes());
            System.out.println(Arrays.toString(enData));
            // The decrypt call takes the ciphertext first and the key last, the reverse of the
            // encrypt call's argument order.
            byte[] datta = cryU.decryptData_aes_256_cbc(enData, iv, key);
            // If decryption returned null, this line throws NullPointerException, and the catch
            // below prints it.
            System.out.println(new String(datta));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * SM4_CBC加密，PKCS5填充
     *
     * @param key    加密密钥
     * @param iv     初始化向量
     * @param inData 加密信息明文
     * @return byte[]加密信息密文
     */
    public byte[] encryptData_sm4_cbc(byte[] key, byte[] iv, byte[] inData) {
        // The 16-byte rule is checked here only for non-null keys. A null key goes on to WrapCard,
        // and any exception from there becomes null.
        if (null != key && key.length != 16) {
            errorlog("the length of key must be 16");
            debuglog("the length of key must be 16");
            return null;
        }
        try {
            byte[] encdata = null;
            // A new WrapCard is made on every call, so no device state is kept between SM4 calls
            // in this class.
            WrapCard wCard = new WrapCard();
            // This call differs from encryptData_sm4_cbc_nopadding only in its boolean argument,
            // true here and false there. The iv is passed through with no length check.
            encdata = wCard.sm4Encrypt(0x1002, true, key, iv, inData);
            return encdata;
        } catch (Exception e) {
            errorlog("Exception in symmetric encryption,sm4_cbc", e);
            debuglog("Exception in symmetric encryption,sm4_cbc");
            return null;
        }
    }

    /**
     * SM4_CBC加密，没有填充
     *
     * @param key    加密密钥
     * @param iv     初始化向量
     * @param inData 加密信息明文
     * @return byte[]加密信息密文
     */
    public byte[] encryptData_sm4_cbc_nopadding(byte[] key, byte[] iv, byte[] inData) {

        // No key-length check runs here, so the handling of a wrong-length key is left entirely to
        // WrapCard.
        try {
            byte[] encdata = null;
            WrapCard wCard = new WrapCard();
            // Same call as encryptData_sm4_cbc with false as the flag. The input therefore has to
            // suit the unpadded form described in the method comment.
            encdata = wCard.sm4Encrypt(0x1002, false, key, iv, inData);
            return encdata;
        } catch (Exception e) {
            errorlog("Exception in symmetric encryption,sm4_cbc", e);
            debuglog("Exception in symmetric encryption,sm4_cbc");
            return null;
        }
    }

    /**
     * SM4_CBC解密，PKCS5填充
     *
     * @param key    加密密钥
     * @param iv     初始化向量
     * @param inData 待解密密文
     * @return byte[]解密后的明文
     */
    public byte[] decryptData_sm4_cbc(byte[] key, byte[] iv, byte[] inData) {
        // Key and IV must match those used in encryptData_sm4_cbc for the plaintext to come back.
        if (null != key && key.length != 16) {
            errorlog("the length of key must be 16");
            debuglog("the length of key must be 16");
            return null;
        }
        try {
            byte[] originalData = null;
            WrapCard wCard = new WrapCard();
            // Whatever sm4Decrypt returns, null included, is passed straight to the caller. Only
            // thrown exceptions are logged.
            originalData = wCard.sm4Decrypt(0x1002, true, key, iv, inData);
            return originalData;
        } catch (Exception e) {
            errorlog("Exception symmetric decryption,sm4_cbc", e);
            debuglog("Exception symmetric decryption,sm4_cbc");
            return null;
        }
    }

    /**
     * SM4_CBC解密，不填充
     *
     * @param key    加密密钥
     * @param iv     初始化向量
     * @param inData 待解密密文
     * @return byte[]解密后的明文
     */
    public byte[] decryptData_sm4_cbc_nopadding(byte[] key, byte[] iv, byte[] inData) {
        try {
            byte[] originalData = null;
            WrapCard wCard = new WrapCard();
            // Again only the flag, false, differs from decryptData_sm4_cbc.
            originalData = wCard.sm4Decrypt(0x1002, false, key, iv, inData);
            return originalData;
        } catch (Exception e) {
            errorlog("Exception symmetric decryption,sm4_cbc", e);
            debuglog("Exception symmetric decryption,sm4_cbc");
            return null;
        }
    }

    /**
     * SM4_ECB加密，PKCS5填充
     *
     * @param key    加密密钥
     * @param inData 加密信息明文
     * @return byte[]加密信息密文
     */
    public byte[] encryptData_sm4_ecb(byte[] key, byte[] inData) {
        // ECB variants take no iv parameter at all.
        if (null != key && key.length != 16) {
            errorlog("the length of key must be 16");
            debuglog("the length of key must be 16");
            return null;
        }
        try {
            byte[] encdata = null;
            WrapCard wCard = new WrapCard();
            // null in the IV position distinguishes this call from encryptData_sm4_cbc, which
            // passes the caller's iv.
            encdata = wCard.sm4Encrypt(0x1002, true, key, null, inData);
            return encdata;
        } catch (Exception e) {
            errorlog("Exception in symmetric encryption,sm4_ecb", e);
            debuglog("Exception in symmetric encryption,sm4_ecb");
            return null;
        }
    }

    /**
     * SM4_ECB解密，PKCS5填充
     *
     * @param key    加密密钥
     * @param inData 加密信息密文
     * @return byte[]加密信息明文
     */
    public byte[] decryptData_sm4_ecb(byte[] key, byte[] inData) {
        // Decryption needs the same 16-byte key that encryptData_sm4_ecb used.
        if (null != key && key.length != 16) {
            errorlog("the length of key must be 16");
            debuglog("the length of key must be 16");
            return null;
        }
        try {
            byte[] originalData = null;
            WrapCard wCard = new WrapCard();
            // The flag is true, as in encryptData_sm4_ecb, so data encrypted there decrypts here.
            originalData = wCard.sm4Decrypt(0x1002, true, key, null, inData);
            return originalData;
        } catch (Exception e) {
            errorlog("Exception in symmetric encryption,sm4_ecb", e);
            debuglog("Exception in symmetric encryption,sm4_ecb");
            return null;
        }
    }

    /**
     * SM4_ECB no padding 加密
     *
     * @param key    加密密钥
     * @param inData 加密信息明文
     * @return byte[]
     */
    public byte[] encryptData_sm4_ecb_nopadding(byte[] key, byte[] inData) {
        // This unpadded SM4 ECB method still checks key length, unlike the two unpadded SM4 CBC
        // methods.
        if (null != key && key.length != 16) {
            errorlog("the length of key must be 16");
            debuglog("the length of key must be 16");
            return null;
        }
        try {
            byte[] encdata = null;
            WrapCard wCard = new WrapCard();
            // Combines the two switches seen above: null IV for ECB and false as the flag.
            encdata = wCard.sm4Encrypt(0x1002, false, key, null, inData);
            return encdata;
        } catch (Exception e) {
            errorlog("Exception in symmetric encryption,sm4_ecb", e);
            debuglog("Exception in symmetric encryption,sm4_ecb");
            return null;
        }
    }

    /**
     * SM4_ECB no padding 解密
     *
     * @param key    加密密钥
     * @param inData 加密信息密文
     * @return byte[]
     */
    public byte[] decryptData_sm4_ecb_nopadding(byte[] key, byte[] inData) {
        // Pairs with encryptData_sm4_ecb_nopadding; the result has the same length as the input
        // handed to that method.
        if (null != key && key.length != 16) {
            errorlog("the length of key must be 16");
            debuglog("the length of key must be 16");
            return null;
        }
        try {
            byte[] originalData = null;
            WrapCard wCard = new WrapCard();
            // A null result from sm4Decrypt is returned as is, without a log entry.
            originalData = wCard.sm4Decrypt(0x1002, false, key, null, inData);
            return originalData;
        } catch (Exception e) {
            errorlog("Exception in symmetric encryption,sm4_ecb", e);
            debuglog("Exception in symmetric encryption,sm4_ecb");
            return null;
        }
    }

    /**
     * AES-128-ECB 加密
     *
     * @param key     key
     * @param inData  inData
     * @return byte[]
     */
    public byte[] encryptData_aes_128_ecb(byte[] key, byte[] inData) {

        // The 16 key bytes are not used as the AES key directly. They seed a SHA1PRNG
        // SecureRandom, and KeyGenerator draws the real 128-bit key from it.
        if (null != key && key.length != 16) {
            errorlog("the length of key must be 16");
            debuglog("the length of key must be 16");
            return null;
        }
        try {
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
            // Seeding happens before any random bytes are drawn. decryptData_aes_128_ecb repeats
            // these steps with the same key bytes, and decryption relies on both sides arriving at
            // the same derived key.
            random.setSeed(key);
            kgen.init(128, random);
            // 生成秘密密钥
            SecretKey secretKey = kgen.generateKey();
            // 获得密钥的基本编码格式
            byte[] enCodeFormat = secretKey.getEncoded();
            // 生成AES密钥
            SecretKeySpec aesKey = new SecretKeySpec(enCodeFormat, "AES");
            // PKCS5 pads to the 16-byte AES block, so 5 bytes encrypt to 16 and 16 bytes to 32.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");// 加密
            cipher.init(Cipher.ENCRYPT_MODE, aesKey);// 加密
            // 加密
            byte[] result = cipher.doFinal(inData);
            return result;
        } catch (Exception e) {
            errorlog("Exception encrypt aes_128_ecb", e);
            debuglog("Exception encrypt aes_128_ecb", e);
            return null;
        }
    }

    /**
     * AES-128-ECB解密
     *
     * @param content content字节数组
     * @param key  key
     * @return byte[]
     */
    public byte[] decryptData_aes_128_ecb(byte[] content, byte[] key) {
        // Argument order is ciphertext first, then key, the reverse of encryptData_aes_128_ecb.
        if (null != key && key.length != 16) {
            errorlog("the length of key must be 16");
            debuglog("the length of key must be 16");
            return null;
        }
        try {
            // Same derivation as the encrypt method. Changing the algorithm name, PRNG, seed or
            // key size on only one side would make every earlier ciphertext undecryptable.
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
            random.setSeed(key);
            kgen.init(128, random);
            // 生成秘密密钥
            SecretKey secretKey = kgen.generateKey();
            // 获得密钥的基本编码格式
            byte[] enCodeFormat = secretKey.getEncoded();
            // 生产AES密钥
            SecretKeySpec aesKey = new SecretKeySpec(enCodeFormat, "AES");
            // A wrong key usually leaves bad padding in the last block, so doFinal throws and the
            // result is null.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");// 解密
            cipher.init(Cipher.DECRYPT_MODE, aesKey);// 解密
            // 解密
            byte[] result = cipher.doFinal(content);
            return result;
        } catch (Exception e) {
            errorlog("Exception decrypt aes_128_ecb", e);
            debuglog("Exception decrypt aes_128_ecb", e);
            return null;
        }
    }


    /**
     * AES-256-ECB 加密
     *
     * @param key     key
     * @param inData  inData
     * @return byte[]
     */
    public byte[] encryptData_aes_256_ecb(byte[] key, byte[] inData) {

        // The key size is checked before the derivation below, even though the generator output is
        // always 32 bytes whatever 32 input bytes are given.
        if (null != key && key.length != 32) {
            errorlog("the length of key must be 32");
            debuglog("the length of key must be 32");
            return null;
        }
        try {
            // The derivation matches the AES-128 methods but asks the generator for 256 bits.
            // decryptData_aes_256_ecb must keep these exact steps.
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            // AES 要求密钥长度为 128 192 256
            SecureRandom random = java.security.SecureRandom.getInstance("SHA1PRNG");
            random.setSeed(key);
            kgen.init(256, random);
            // 生成秘密密钥(本地生成加密密钥)
            SecretKey secretKey = kgen.generateKey();
            // 获得密钥的基本编码格式
            byte[] enCodeFormat = secretKey.getEncoded();
            // 生产AES密钥
            SecretKeySpec aesKey = new SecretKeySpec(enCodeFormat, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");// 加密
            cipher.init(Cipher.ENCRYPT_MODE, aesKey);// 加密
            // 加密
            byte[] result = cipher.doFinal(inData);
            return result;
        } catch (Exception e) {
            errorlog("Exception encrypt aes_128_ecb", e);
            debuglog("Exception encrypt aes_128_ecb", e);
            return null;
        }
    }

    /**
     * AES-256-ECB解密
     *
     * @param content content字节数组
     * @param key  key
     * @return byte[]
     */
    public byte[] decryptData_aes_256_ecb(byte[] content, byte[] key) {
        // Takes ciphertext first and key second, and the key must be the same 32 bytes passed to
        // encryptData_aes_256_ecb.
        if (null != key && key.length != 32) {
            errorlog("the length of key must be 32");
            debuglog("the length of key must be 32");
            return null;
        }
        try {
            // This derivation must stay identical to the one in encryptData_aes_256_ecb.
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            SecureRandom random = java.security.SecureRandom.getInstance("SHA1PRNG");
            // 以传入的字节数组作为随机源种子
            random.setSeed(key);
            // 初始化256位密钥生成器
            kgen.init(256, random);
            // 产生原始对称密钥
            SecretKey secretKey = kgen.generateKey();
            // 获得原始对称密钥的字节数组
            byte[] enCodeFormat = secretKey.getEncoded();
            // 根据字节数组生成AES密钥
            SecretKeySpec aesKey = new SecretKeySpec(enCodeFormat, "AES");
            // 根据指定算法AES自成密码器
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");// 创建密码器
            // 初始化密码器，第一个参数为加密(Encrypt_mode)或者解密(Decrypt_mode)操作，第二个参数为使用的KEY
            cipher.init(Cipher.DECRYPT_MODE, aesKey);// 初始化
            // 根据密码器的初始化方式--解密：将使用的密文内容字节数组解密
            byte[] result = cipher.doFinal(content);
            return result;
        } catch (Exception e) {
            errorlog("Exception decrypt aes_256_ecb", e);
            debuglog("Exception decrypt aes_256_ecb", e);
            return null;
        }
    }

    /**
     * AES-256-CBC 加密
     *
     * @param key     key
     * @param iv      iv
     * @param inData  inData
     * @return byte[]
     */
    public byte[] encryptData_aes_256_cbc(byte[] key, byte[] iv, byte[] inData) {

        // The key goes through the same seeded-generator derivation as the ECB methods, so
        // decryptData_aes_256_cbc must be given the same key bytes.
        if (null != key && key.length != 32) {
            errorlog("the length of key must be 32");
            debuglog("the length of key must be 32");
            return null;
        }
        try {
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            // AES 要求密钥长度为 128 192 256
            SecureRandom random = java.security.SecureRandom.getInstance("SHA1PRNG");
            random.setSeed(key);
            kgen.init(256, random);
            // 生成秘密密钥(本地生成加密密钥)
            SecretKey secretKey = kgen.generateKey();
            // 获得密钥的基本编码格式
            byte[] enCodeFormat = secretKey.getEncoded();
            // 生产AES密钥
            SecretKeySpec aesKey = new SecretKeySpec(enCodeFormat, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");// 加密
            // AES CBC needs a 16-byte IV, and any other length makes init throw, ending in null.
            // The same IV must be given to decryptData_aes_256_cbc.
            cipher.init(Cipher.ENCRYPT_MODE, aesKey, new IvParameterSpec(iv));// 加密
            // 加密
            byte[] result = cipher.doFinal(inData);
            return result;
        } catch (Exception e) {
            errorlog("Exception encrypt aes_256_cbc", e);
            debuglog("Exception encrypt aes_256_cbc", e);
            return null;
        }
    }

    /** aes_256_cbc_nopadding加密
     * @param key key
     * @param iv iv
     * @param inData inData
     * @return byte[]
     */
    public byte[] encryptData_aes_256_cbc_nopadding(byte[] key, byte[] iv, byte[] inData) {

        // Same key rule and derivation as encryptData_aes_256_cbc; only the padding differs.
        if (null != key && key.length != 32) {
            errorlog("the length of key must be 32");
            debuglog("the length of key must be 32");
            return null;
        }
        try {
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            // AES 要求密钥长度为 128 192 256
            SecureRandom random = java.security.SecureRandom.getInstance("SHA1PRNG");
            random.setSeed(key);
            kgen.init(256, random);
            // 生成秘密密钥(本地生成加密密钥)
            SecretKey secretKey = kgen.generateKey();
            // 获得密钥的基本编码格式
            byte[] enCodeFormat = secretKey.getEncoded();
            // 生产AES密钥
            SecretKeySpec aesKey = new SecretKeySpec(enCodeFormat, "AES");
            // Without padding, the input must be a multiple of 16 bytes: 32 bytes encrypt to 32,
            // while 20 bytes make doFinal throw and return null.
            Cipher cipher = Cipher.getInstance("AES/CBC/Nopadding");// 加密
            cipher.init(Cipher.ENCRYPT_MODE, aesKey, new IvParameterSpec(iv));// 加密
            // 加密
            byte[] result = cipher.doFinal(inData);
            return result;
        } catch (Exception e) {
            errorlog("Exception encrypt aes_256_cbc", e);
            debuglog("Exception encrypt aes_256_cbc", e);
            return null;
        }
    }


    /**
     * AES-256-CBC解密
     *
     * @param content content字节数组
     * @param iv   iv
     * @param key  key
     * @return byte[]
     */
    public byte[] decryptData_aes_256_cbc(byte[] content, byte[] iv, byte[] key) {
        // The argument order is ciphertext, iv, key, the reverse of the encrypt method, as the
        // call in main shows.
        if (null != key && key.length != 32) {
            errorlog("the length of key must be 32");
            debuglog("the length of key must be 32");
            return null;
        }
        try {
            // Must derive the key exactly as encryptData_aes_256_cbc does, or padding removal will
            // fail and null is returned.
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            SecureRandom random = java.security.SecureRandom.getInstance("SHA1PRNG");
            // 以传入的字节数组作为随机源种子
            random.setSeed(key);
            // 初始化256位密钥生成器
            kgen.init(256, random);
            // 产生原始对称密钥
            SecretKey secretKey = kgen.generateKey();
            // 获得原始对称密钥的字节数组
            byte[] enCodeFormat = secretKey.getEncoded();
            // 根据字节数组生成AES密钥
            SecretKeySpec aesKey = new SecretKeySpec(enCodeFormat, "AES");
            // 根据指定算法AES自成密码器
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");// 创建密码器
            // 初始化密码器，第一个参数为加密(Encrypt_mode)或者解密(Decrypt_mode)操作，第二个参数为使用的KEY
            cipher.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(iv));// 初始化
            // 根据密码器的初始化方式--解密：将使用的密文内容字节数组解密
            byte[] result = cipher.doFinal(content);
            return result;
        } catch (Exception e) {
            errorlog("Exception decrypt aes_256_cbc", e);
            debuglog("Exception decrypt aes_256_cbc", e);
            return null;
        }
    }

    /** aes_256_cbc_nopadding 解密
     * @param content content
     * @param key key
     * @param iv iv
     * @return byte[]
     */
    public byte[] decryptData_aes_256_cbc_nopadding(byte[] content, byte[] iv, byte[] key) {
        // Pairs with encryptData_aes_256_cbc_nopadding, and takes arguments in the same
        // ciphertext, iv, key order as decryptData_aes_256_cbc.
        if (null != key && key.length != 32) {
            errorlog("the length of key must be 32");
            debuglog("the length of key must be 32");
            return null;
        }
        try {
            // Same derivation as every AES-256 method, so ciphertext from either AES-256 encrypt
            // method gets the same key here.
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            SecureRandom random = java.security.SecureRandom.getInstance("SHA1PRNG");
            // 以传入的字节数组作为随机源种子
            random.setSeed(key);
            // 初始化256位密钥生成器
            kgen.init(256, random);
            // 产生原始对称密钥
            SecretKey secretKey = kgen.generateKey();
            // 获得原始对称密钥的字节数组
            byte[] enCodeFormat = secretKey.getEncoded();
            // 根据字节数组生成AES密钥
            SecretKeySpec aesKey = new SecretKeySpec(enCodeFormat, "AES");
            // 根据指定算法AES自成密码器
            Cipher cipher = Cipher.getInstance("AES/CBC/Nopadding");// 创建密码器
            // 初始化密码器，第一个参数为加密(Encrypt_mode)或者解密(Decrypt_mode)操作，第二个参数为使用的KEY
            cipher.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(iv));// 初始化
            // 根据密码器的初始化方式--解密：将使用的密文内容字节数组解密
            byte[] result = cipher.doFinal(content);
            // Nothing is stripped, so the result is as long as content, which must be a multiple
            // of 16 bytes.
            return result;
        } catch (Exception e) {
            errorlog("Exception decrypt aes_256_cbc", e);
            debuglog("Exception decrypt aes_256_cbc", e);
            return null;
        }
    }
}
