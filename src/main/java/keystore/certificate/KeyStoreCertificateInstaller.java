/*
 * Parses certificate text, taken as UTF-8 bytes, into an X.509 certificate and stores it as a
 * trusted-certificate entry under the given alias in the Android key store.
 */
package keystore.certificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class KeyStoreCertificateInstaller {
    public static void installCertificate(String certificate, String name) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
        final KeyStore keystore = KeyStore.getInstance("AndroidKeyStore");
        final X509Certificate x509Certificate = (X509Certificate)
                CertificateFactory.getInstance("X.509").generateCertificate(
                        new ByteArrayInputStream(certificate.getBytes(StandardCharsets.UTF_8)));
        // The key store must be loaded before entries can be set, and the Android key store takes
        // no input stream or password, so null is passed.
        keystore.load(null);
        // An existing entry under the same alias is overridden, and trusted-certificate entries
        // take no protection parameter.
        keystore.setEntry(name, new KeyStore.TrustedCertificateEntry(x509Certificate), null);
    }
}
