/*
 * Hashes a string with a named MessageDigest algorithm and returns the digest as lowercase hex, or
 * null if anything fails.
 */
package app.digest;

import java.security.MessageDigest;

public class DigestHelper {

    public static String hash(String data, String algorithm) {

        try {

            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            byte[] digest = messageDigest.digest(data.getBytes());
            return toHex(digest);

        } catch (Exception e) {

            e.printStackTrace();
        }

        return null;
    }

    private static String toHex(byte[] in) {
        final char[] hexArray = "0123456789abcdef".toCharArray();
        char[] hexChars = new char[in.length * 2];
        for ( int j = 0; j < in.length; j++ ) {
            // Masking with 0xFF turns a signed byte into 0..255, e.g. byte -1 becomes 255, written
            // as "ff".
            int v = in[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
}
