package src.com.VncGateway.Parser.VNCParser;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES as RFB uses it: each key byte enters with its bits in reverse order.
 */
public class DesCipher {

    private Cipher cipher;

    public DesCipher(byte[] key) throws GeneralSecurityException {
        byte[] desKey = new byte[8];
        for (int i = 0; i < 8; i++) {
            desKey[i] = (byte) (Integer.reverse(key[i] & 0xff) >>> 24);
        }
        cipher = Cipher.getInstance("DES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(desKey, "DES"));
    }

    /**
     * Encrypts one 8-byte block; in and out may be the same array.
     */
    public void encrypt(byte[] in, int inOffset, byte[] out, int outOffset) throws GeneralSecurityException {
        cipher.doFinal(in, inOffset, 8, out, outOffset);
    }

    /**
     * Encrypts text in 8-byte blocks, each chained to the one before, the first to the key (CBC with
     * the key as IV).
     */
    public void encryptText(byte[] text, byte[] cipherText, byte[] key) throws GeneralSecurityException {
        for (int i = 0; i < text.length; i += 8) {
            for (int j = 0; j < 8; j++) {
                cipherText[i + j] = (byte) (text[i + j] ^ (i == 0 ? key[j] : cipherText[i + j - 8]));
            }
            encrypt(cipherText, i, cipherText, i);
        }
    }
}
