package com.qrcodereader;

import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * decrypt reads a QR-code login payload: Base64 text of a 16-byte IV followed by AES/CBC/PKCS5Padding
 * cipher text of UTF-8 text. The key is the project setting qr.aes.key in qrcode.properties on the
 * class path. Text that is not such a payload makes it throw, and callers then try their Base64
 * scheme. decrypt1 is applied to hidden strings and hands them back as they are.
 */
public class AESEncryption {

    private static final String KEY_RESOURCE = "/qrcode.properties";
    private static final String KEY_PROPERTY = "qr.aes.key";
    private static final int IV_LENGTH = 16;

    private static SecretKeySpec key;

    public static String decrypt(String text) throws Exception {
        byte[] data = Base64.decode(text, Base64.DEFAULT);
        if (data.length <= IV_LENGTH) {
            throw new IllegalArgumentException("Not an AES payload");
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, getKey(), new IvParameterSpec(Arrays.copyOf(data, IV_LENGTH)));
        byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        // The decoder reports malformed UTF-8, so bytes decrypted from some other text throw here.
        return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(plain)).toString();
    }

    public static String decrypt1(String text) {
        return text;
    }

    private static synchronized SecretKeySpec getKey() throws IOException {
        if (key == null) {
            Properties properties = new Properties();
            InputStream in = AESEncryption.class.getResourceAsStream(KEY_RESOURCE);
            if (in == null) {
                throw new IOException(KEY_RESOURCE + " not found");
            }
            try {
                properties.load(in);
            } finally {
                in.close();
            }
            String value = properties.getProperty(KEY_PROPERTY);
            if (value == null) {
                throw new IOException(KEY_PROPERTY + " not set");
            }
            key = new SecretKeySpec(Base64.decode(value.trim(), Base64.DEFAULT), "AES");
        }
        return key;
    }
}
