/*
 * Encrypts a byte array with an RSA public key supplied as X.509-encoded bytes, using PKCS#1 v1.5
 * padding in a single cipher pass.
 */
package app.pay;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * RSA加密
 */

public class RsaUtil {

    /**
     * Bytes of the text "#PART#" in the platform default charset.
     */
    public static final byte[] partMarker = "#PART#".getBytes();

    /**
     * RSA加密
     *
     * @param content   明文
     * @param publicKey 公钥
     */
    public static byte[] rsaEncrypt(byte[] content, byte[] publicKey) throws InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // 将密钥转化为X509形式
        X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(publicKey);
        // 指定算法
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        // 获取publickey
        PublicKey pubKey = keyFactory.generatePublic(x509EncodedKeySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pubKey);

        // A single doFinal encrypts only one RSA block: with PKCS#1 padding the input may be at
        // most the key length in bytes minus 11, e.g. 245 bytes for a 2048-bit key, and longer
        // content throws IllegalBlockSizeException.
        return cipher.doFinal(content);
    }
}
