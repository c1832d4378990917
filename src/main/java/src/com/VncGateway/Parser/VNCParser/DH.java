package src.com.VncGateway.Parser.VNCParser;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Diffie-Hellman key agreement on the 64-bit values that the MS-Logon security types exchange.
 */
public class DH {

    private BigInteger base;
    private BigInteger prime;
    private BigInteger privateKey;

    public DH(long base, long prime) {
        this.base = unsigned(base);
        this.prime = unsigned(prime);
    }

    /**
     * Chooses a private key and returns base^key mod prime, the value sent to the server.
     */
    public long createInterKey() {
        privateKey = new BigInteger(62, new SecureRandom()).add(BigInteger.ONE);
        return base.modPow(privateKey, prime).longValue();
    }

    /**
     * The shared key from the server's value.
     */
    public long createEncryptionKey(long serverKey) {
        return unsigned(serverKey).modPow(privateKey, prime).longValue();
    }

    public static byte[] longToBytes(long value) {
        byte[] bytes = new byte[8];
        for (int i = 7; i >= 0; i--) {
            bytes[i] = (byte) (value & 0xff);
            value >>>= 8;
        }
        return bytes;
    }

    private static BigInteger unsigned(long value) {
        return new BigInteger(1, longToBytes(value));
    }
}
