/*
 * Stand-in for the device's AndroidKeyStore (see AndroidKeyStoreProvider): the KeyStore. A key
 * entry holds a private key and a certificate carrying its public key; a certificate entry holds a
 * trusted certificate.
 */
package androidkeystore;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AndroidKeyStoreSpi extends KeyStoreSpi {

    /**
     * Entries live only in this JVM's memory; the device's keystore keeps them across app
     * restarts.
     */
    private static final Map<String, Entry> ENTRIES = new ConcurrentHashMap<>();

    private static final class Entry {
        final PrivateKey privateKey;
        final Certificate certificate;
        final Date created = new Date();

        Entry(PrivateKey privateKey, Certificate certificate) {
            this.privateKey = privateKey;
            this.certificate = certificate;
        }
    }

    static void storeKeyPair(String alias, KeyPair pair) {
        ENTRIES.put(alias, new Entry(pair.getPrivate(), new KeyCertificate(pair.getPublic())));
    }

    @Override
    public Key engineGetKey(String alias, char[] password) {
        Entry entry = ENTRIES.get(alias);
        // Returns the JDK's private key, which can be encoded; a device keystore's private key
        // returns null from getEncoded.
        return entry == null ? null : entry.privateKey;
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
        Certificate certificate = engineGetCertificate(alias);
        return certificate == null ? null : new Certificate[]{certificate};
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
        Entry entry = ENTRIES.get(alias);
        return entry == null ? null : entry.certificate;
    }

    @Override
    public Date engineGetCreationDate(String alias) {
        Entry entry = ENTRIES.get(alias);
        return entry == null ? null : entry.created;
    }

    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
        // Throws here, while the device's AndroidKeyStore imports a private key given with its
        // certificate chain.
        throw new UnsupportedOperationException("keys are made by the key pair generators");
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
        throw new UnsupportedOperationException("keys are made by the key pair generators");
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) {
        ENTRIES.put(alias, new Entry(null, cert));
    }

    @Override
    public void engineDeleteEntry(String alias) {
        ENTRIES.remove(alias);
    }

    @Override
    public Enumeration<String> engineAliases() {
        return Collections.enumeration(ENTRIES.keySet());
    }

    @Override
    public boolean engineContainsAlias(String alias) {
        return ENTRIES.containsKey(alias);
    }

    @Override
    public int engineSize() {
        return ENTRIES.size();
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
        Entry entry = ENTRIES.get(alias);
        return entry != null && entry.privateKey != null;
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
        Entry entry = ENTRIES.get(alias);
        return entry != null && entry.privateKey == null;
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
        for (Map.Entry<String, Entry> entry : ENTRIES.entrySet()) {
            if (entry.getValue().certificate.equals(cert)) {
                return entry.getKey();
            }
        }
        return null;
    }

    @Override
    public void engineStore(OutputStream stream, char[] password) {
        throw new UnsupportedOperationException("AndroidKeyStore cannot be written to a stream");
    }

    /** AndroidKeyStore is loaded with null: there is nothing to read. */
    @Override
    public void engineLoad(InputStream stream, char[] password) {
        if (stream != null) {
            throw new IllegalArgumentException("AndroidKeyStore takes no stream");
        }
    }

    /** The certificate of a generated key pair: it carries the public key and is not signed. */
    private static final class KeyCertificate extends Certificate {
        private final PublicKey publicKey;

        KeyCertificate(PublicKey publicKey) {
            // On a device a generated pair gets a self-signed X509Certificate. This stub returns a
            // plain Certificate instead, so casting it to X509Certificate fails and getEncoded
            // gives only the public key's encoding.
            super("X.509");
            this.publicKey = publicKey;
        }

        @Override
        public byte[] getEncoded() {
            return publicKey.getEncoded();
        }

        @Override
        public void verify(PublicKey key) {
            throw new UnsupportedOperationException("the certificate is not signed");
        }

        @Override
        public void verify(PublicKey key, String sigProvider) {
            verify(key);
        }

        @Override
        public String toString() {
            return "Certificate of " + publicKey.getAlgorithm() + " key";
        }

        @Override
        public PublicKey getPublicKey() {
            return publicKey;
        }
    }
}
