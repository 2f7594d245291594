/*
 * Stand-in for the device's AndroidKeyStore (see AndroidKeyStoreProvider): key pair generators
 * that take a KeyGenParameterSpec, make the pair with the JDK's own generator and store it under
 * the spec's alias.
 */
package androidkeystore;

import android.security.keystore.KeyGenParameterSpec;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

public abstract class KeyPairGeneratorSpi extends java.security.KeyPairGeneratorSpi {

    private final String algorithm;
    private KeyGenParameterSpec spec;
    private SecureRandom random;

    KeyPairGeneratorSpi(String algorithm) {
        this.algorithm = algorithm;
    }

    public static final class Rsa extends KeyPairGeneratorSpi {
        public Rsa() {
            super("RSA");
        }
    }

    public static final class Ec extends KeyPairGeneratorSpi {
        public Ec() {
            super("EC");
        }
    }

    @Override
    public void initialize(int keysize, SecureRandom random) {
        throw new IllegalArgumentException("AndroidKeyStore needs a KeyGenParameterSpec");
    }

    @Override
    public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
        if (!(params instanceof KeyGenParameterSpec)) {
            throw new InvalidAlgorithmParameterException("AndroidKeyStore needs a KeyGenParameterSpec");
        }
        this.spec = (KeyGenParameterSpec) params;
        this.random = random;
    }

    @Override
    public KeyPair generateKeyPair() {
        if (spec == null) {
            throw new IllegalStateException("not initialized");
        }
        try {
            // Only the spec's alias, key size and algorithm parameters are used. Purposes,
            // digests, paddings and user authentication are ignored, while a device keystore
            // enforces them whenever the key is used.
            KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm);
            if (spec.getAlgorithmParameterSpec() != null) {
                generator.initialize(spec.getAlgorithmParameterSpec(), random);
            } else {
                generator.initialize(spec.getKeySize(), random);
            }
            KeyPair pair = generator.generateKeyPair();
            AndroidKeyStoreSpi.storeKeyPair(spec.getKeystoreAlias(), pair);
            return pair;
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException e) {
            throw new IllegalStateException(e);
        }
    }
}
