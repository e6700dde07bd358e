/*
 * Encrypts text into one line of URL-safe Base64 and back, with a key string. The cipher is AES-GCM
 * under the SHA-256 of the key; the 12-byte nonce is taken from an HMAC of the text, so the same
 * text and key always give the same line. The authentication tag makes decrypt refuse any data
 * that this class did not encrypt with that key (plain text, other Base64, "null"), by throwing
 * IllegalArgumentException. The output alphabet (A-Z a-z 0-9 - _) holds no ':' and no '%', so it
 * never clashes with the separators ISerializer splits on.
 */
package pers.tany.yukinoaapi.interfacepart.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密部分接口
 */
public interface IEncrypt {

    /**
     * 加密文本，结果为一行 URL 安全的 Base64
     */
    static String encrypt(String text, String key) {
        try {
            byte[] plain = text.getBytes(StandardCharsets.UTF_8);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] nonce = Arrays.copyOf(mac.doFinal(plain), 12);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, aesKey(key), new GCMParameterSpec(128, nonce));
            byte[] sealed = cipher.doFinal(plain);
            byte[] out = Arrays.copyOf(nonce, nonce.length + sealed.length);
            System.arraycopy(sealed, 0, out, nonce.length, sealed.length);
            return Base64.getUrlEncoder().withoutPadding().encodeToString(out);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES-GCM is not available", e);
        }
    }

    /**
     * 解密 encrypt 的结果；不是用该密钥加密的数据抛出 IllegalArgumentException
     */
    static String decrypt(String text, String key) {
        byte[] data = Base64.getUrlDecoder().decode(text);
        if (data.length < 12 + 16) {
            throw new IllegalArgumentException("Not encrypted data");
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, aesKey(key), new GCMParameterSpec(128, data, 0, 12));
            return new String(cipher.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("Not data encrypted with this key", e);
        }
    }

    private static SecretKeySpec aesKey(String key) throws GeneralSecurityException {
        return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), "AES");
    }
}
