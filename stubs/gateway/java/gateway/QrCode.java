package gateway;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The text of the room's QR code, as a gateway shows it for the app to scan: "<host>#<qr>" (the
 * room's address, then rem1, a scan that logs in without the room code, or rem0), encrypted as the
 * app's AESEncryption.decrypt reads it: Base64 of a random 16-byte IV and the AES/CBC/PKCS5Padding
 * cipher text, with the project's key qr.aes.key of qrcode.properties (on the class path).
 */
public final class QrCode {

    private QrCode() {
    }

    public static String text(Settings settings) throws IOException, GeneralSecurityException {
        Properties setting = new Properties();
        try (InputStream in = QrCode.class.getResourceAsStream("/qrcode.properties")) {
            if (in == null) {
                throw new IOException("qrcode.properties not on the class path");
            }
            setting.load(in);
        }
        byte[] key = Base64.getDecoder().decode(setting.getProperty("qr.aes.key").trim());
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal((settings.get("host") + "#" + settings.get("qr")).getBytes(StandardCharsets.UTF_8));
        byte[] payload = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, payload, 0, iv.length);
        System.arraycopy(sealed, 0, payload, iv.length, sealed.length);
        return Base64.getEncoder().encodeToString(payload);
    }
}
