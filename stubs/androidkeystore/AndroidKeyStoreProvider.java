/*
 * Stand-in for the device's AndroidKeyStore, which Robolectric lacks: a security provider named
 * "AndroidKeyStore" with a KeyStore whose entries every instance shares, as on a device, and RSA
 * and EC key pair generators that take a KeyGenParameterSpec and store the pair under its alias.
 * Keys are made by the JDK's own generators and are not hardware-backed. The host registers it as
 * Android does at process start.
 */
package androidkeystore;

import java.security.Provider;

public class AndroidKeyStoreProvider extends Provider {

    public static final String NAME = "AndroidKeyStore";

    public AndroidKeyStoreProvider() {
        super(NAME, "1.0", "Stand-in for the device's AndroidKeyStore");
        put("KeyStore.AndroidKeyStore", AndroidKeyStoreSpi.class.getName());
        put("KeyPairGenerator.RSA", KeyPairGeneratorSpi.Rsa.class.getName());
        // Unlike the device's AndroidKeyStore, no AES or HMAC KeyGenerator is registered here.
        put("KeyPairGenerator.EC", KeyPairGeneratorSpi.Ec.class.getName());
    }
}
