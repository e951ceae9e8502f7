package com.search.gurbani.license.encryptor;

import com.security.utils.StringSecurity;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Triple DES (DESede) decryption of the hex-encoded part of a product key. The key is the app's
 * hidden key, read through StringSecurity; it is never held here in plain text.
 */
public class TripleDes {

    private final SecretKey key;

    /**
     * Throws when the hidden key is missing or shorter than the 24 bytes DESede needs.
     */
    public TripleDes() throws Exception {
        String hiddenKey = StringSecurity.getKey();
        if (hiddenKey == null) {
            throw new GeneralSecurityException("No key for TripleDes");
        }
        // DESedeKeySpec uses the first 24 bytes of the UTF-8 key and throws InvalidKeyException
        // for fewer. A longer key is cut to 24 bytes.
        this.key = SecretKeyFactory.getInstance("DESede")
                .generateSecret(new DESedeKeySpec(hiddenKey.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Decrypts upper- or lower-case hex text and returns the plain text; throws
     * IllegalArgumentException for text that is not hex or does not decrypt with the key.
     */
    public String decryptHexString(String hexString) {
        // Each byte takes two hex digits, so an odd length can never be valid. Null is refused the
        // same way.
        if (hexString == null || hexString.length() % 2 != 0) {
            throw new IllegalArgumentException("Not a hex string");
        }
        byte[] data = new byte[hexString.length() / 2];
        for (int i = 0; i < data.length; i++) {
            int high = Character.digit(hexString.charAt(2 * i), 16);
            int low = Character.digit(hexString.charAt(2 * i + 1), 16);
            // Character.digit gives -1 for a character that is not a digit in radix 16.
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Not a hex string");
            }
            // Example: "A7" gives 10 << 4 | 7 = 0xA7 = 167, stored as the byte -89.
            data[i] = (byte) ((high << 4) | low);
        }
        try {
            // The data must be whole 8-byte blocks ending in valid padding. Otherwise doFinal
            // throws, and the caller gets IllegalArgumentException.
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("Unable to decrypt", e);
        }
    }
}
