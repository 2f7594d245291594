/*
 * Reports whether the Android Keystore holds an entry under the given alias, so callers can test
 * it before generating or using a key.
 */
package app.keystore;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public class KeyAliasChecker {

    public static boolean hasAlias(String alias) throws KeyStoreException,
            CertificateException, NoSuchAlgorithmException, IOException {

        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        return keyStore.containsAlias(alias);
    }

}
