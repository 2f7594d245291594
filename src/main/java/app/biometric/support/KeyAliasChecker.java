/*
 * Reports whether the Android Keystore holds an entry under the given alias. It returns false both
 * when the alias is absent and when the store cannot be obtained or loaded.
 */
package app.biometric.support;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public class KeyAliasChecker {

  public static boolean hasKeyAlias(String alias) {
    try {
      KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
      keyStore.load(null);
      return keyStore.containsAlias(alias);
    } catch (KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException exception) {
      return false;
    }
  }

}
