/*
 * Decrypts a string with RNCryptorNative using a password, logging any failure and returning null
 * in its place.
 */
package app.crypto;

import tgio.rncryptor.RNCryptorNative;

public class NativeDecryptor {

    public static String decryptNative(String data, String password, int iterations) {

        try {

            RNCryptorNative cryptor = new RNCryptorNative();
            return cryptor.decrypt(data, password);

        } catch (Exception se) {

            se.printStackTrace();
        }

        return null;
    }
}
