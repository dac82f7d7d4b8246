/*
 * Static byte helpers: repeating-key XOR, big-endian long conversion, and exponentiation modulo
 * 2000363657. The modular arithmetic draws random tokens, encodes a block as 3 raised to it, and
 * derives a 4-byte checksum.
 */
package unnamed;

import java.security.SecureRandom;
import java.util.Random;

/**
 * A class implementing a simple XOR cipher. This class also hosts the random source of the key exchange's tokens.
 */
public class XorCipher {

    private static final Random random = new SecureRandom();
    public static final byte[] key = new byte[] {
            0x00, 0x00, 0x00, 0x00
    };

    /**
     * Hidden and unused constructor.
     */
    private XorCipher() {
    }

    /**
     * XORs each input byte with the key, wrapping to the key's first byte after its last. The
     * result has the input's length, an empty input gives an empty array, and an empty key with
     * non-empty input throws.
     */
    public static byte[] xorBytes(byte[] input, byte[] key) {
        byte[] ret = new byte[input.length];
        int j = 0;
        for (int i=0; i<input.length; i++) {
            if (j == key.length) {
                j = 0;
            }
            ret[i] = (byte)(input[i] ^ key[j]);
            j++;
        }
        return ret;
    }

    /**
     * XOR is its own inverse, so applying the same key again restores the input.
     */
    public static byte[] xorRestore(byte[] input, byte[] key) {
        return xorBytes(input, key);
    }

    public static byte[] newToken() {
        long token = 0;
        do {
            // Clearing the sign bit keeps both the XOR with the clock and the remainder
            // non-negative. After 0 and 1 are rejected, tokens lie between 2 and 2000363656.
            token = random.nextLong() & 0x7fffffffffffffffL;
            token = (System.currentTimeMillis() ^ token) % 2000363657L;
        } while (!isValidSeed(token));
        return longToBytes(token);
    }

    public static byte[] encodeBlock(byte[] data) {
        return longToBytes(modPow(3, bytesToLong(data), 2000363657L));
    }

    public static byte[] checksum(byte[] data, byte[] secret) {
        long result = modPow(bytesToLong(data), bytesToLong(secret), 2000363657L);
        byte[] resultBytes = longToBytes(result);
        byte[] checksum = new byte[4];
        // The remainder is below 2^31, so the upper four bytes of the big-endian result are zero;
        // only the lower four are kept.
        System.arraycopy(resultBytes, 4, checksum, 0, checksum.length);
        return checksum;
    }

    public static boolean isValidSeed(long seed) {
        return !(seed == 0 || seed == 1);
    }

    private static long modPow(long base, long exp, long m) {
        // Left-to-right square-and-multiply over exponent bits 62 down to 0.
        long bit = 0x4000000000000000L;
        long result = 1;
        while (bit != 0) {
            result = (result * result) % m;
            if ((exp & bit) != 0) {
                result = (result * base) % m;
                bit >>= 1;
            }
            else {
                bit >>= 1;
            }
        }
        return result;
    }

    private static byte[] longToBytes(long n) {
        long mask = 0xff;
        byte[] ret = new byte[8];
        // Big-endian: 258 becomes 0,0,0,0,0,0,1,2.
        for (int i=ret.length-1; i>=0; i--) {
            ret[i] = (byte)(n & mask);
            n >>= 8;
        }
        return ret;
    }

    /**
     * Reads the first eight bytes big-endian, so shorter arrays throw.
     */
    private static long bytesToLong(byte[] data) {
        long mask = 0xff;
        long ret = 0;
        for (int i=0; i<8; i++) {
            ret |= (data[i] & mask);
            if (i == 7) {
                break;
            }
            ret <<= 8;
        }
        return ret;
    }

}
