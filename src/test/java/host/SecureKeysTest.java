/*
 * Tests the secure-keys plug-in through its channel: RSA key pairs, signing, encryption, saving
 * certificates, hashing, random passwords and password-based AES. Generated keys go into the
 * AndroidKeyStore stub, whose entries all instances share. That is why each test uses its own key
 * name. Results such as public keys and signatures come back as strings and are fed into later
 * calls.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class SecureKeysTest extends HostTestBase {

    /**
     * A PEM-encoded certificate used only to check that a parsable certificate is accepted and
     * stored.
     */
    static final String PEM = "-----BEGIN CERTIFICATE-----\n"
            + "MIIBNTCB3aADAgECAggOYDYuHSSHrDAKBggqhkjOPQQDAjAPMQ0wCwYDVQQDEwRk\n"
            + "ZW1vMCAXDTI2MTIxNTE4MzgwOFoYDzIxMjYxMTIxMTgzODA4WjAPMQ0wCwYDVQQD\n"
            + "EwRkZW1vMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEIO/VoKNUGot94ff5PNpw\n"
            + "U2MBfnwzPfJvcCTzhzDy/DM81fJYYRmaSX8UTMfRkWWEq6eFEObq0SiFnwGRN82j\n"
            + "0KMhMB8wHQYDVR0OBBYEFHZgMJUx26SncAwyqaO5Z3/QGQGhMAoGCCqGSM49BAMC\n"
            + "A0cAMEQCIGqm/oZvKVazIJik5UM4MSCxU7KpYCLz16A+YyxtKrwpAiBhbvRa/8bB\n"
            + "ZjxpjaPGpuNxzCCwOyCG8+G+GbkiXwYeUw==\n"
            + "-----END CERTIFICATE-----\n";

    @Test
    public void generatedRsaKeyIsKeptUnderItsName() throws Exception {
        // The public key comes back as Base64 of an X.509-encoded key. A 2048-bit modulus shows
        // that keySize was used.
        String publicKey = success(KEYS, "generateRSAKeyPair", "keySize", 2048, "keyName", "rsa-gen");
        RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)));
        assertEquals(2048, key.getModulus().bitLength());
        // A generated key name counts as having a certificate, because the stored pair carries
        // one.
        assertEquals("success true", reply(KEYS, "checkIfCertificateExists", "keyName", "rsa-gen"));
        assertEquals("success false", reply(KEYS, "checkIfCertificateExists", "keyName", "none"));
    }

    @Test
    public void signatureVerifiesOnlyForItsMessageAndKey() {
        success(KEYS, "generateRSAKeyPair", "keySize", 2048, "keyName", "rsa-sign");
        String signature = success(KEYS, "signDataWithRSAPrivateKey", "keyName", "rsa-sign", "dataToSign", "hello");
        assertEquals("success true", reply(KEYS, "verifySignedDataWithRSAPublicKey", "keyName", "rsa-sign", "message", "hello", "signedData", signature));
        // Changing one letter of the message gives false, not an error. An unknown key name also
        // gives false.
        assertEquals("success false", reply(KEYS, "verifySignedDataWithRSAPublicKey", "keyName", "rsa-sign", "message", "hellO", "signedData", signature));
        assertEquals("success false", reply(KEYS, "verifySignedDataWithRSAPublicKey", "keyName", "unknown", "message", "hello", "signedData", signature));
    }

    @Test
    public void rsaEncryptionRoundTrips() {
        success(KEYS, "generateRSAKeyPair", "keySize", 2048, "keyName", "rsa-crypt");
        String cipherText = success(KEYS, "encryptDataWithRSAPublicKey", "keyName", "rsa-crypt", "dataToEncrypt", "secret");
        // Decrypting the cipher text under the same key name restores the plain text.
        assertEquals("success \"secret\"", reply(KEYS, "decryptDataWithRSAPrivateKey", "keyName", "rsa-crypt", "dataToDecrypt", cipherText));
    }

    @Test
    public void onlyARealCertificateIsSaved() {
        assertEquals("success true", reply(KEYS, "saveCertificate", "keyName", "cert", "key", PEM));
        assertEquals("success true", reply(KEYS, "checkIfCertificateExists", "keyName", "cert"));
        // Text that is not a certificate gives false, and nothing is stored under that name.
        assertEquals("success false", reply(KEYS, "saveCertificate", "keyName", "bad-cert", "key", "not a certificate"));
        assertEquals("success false", reply(KEYS, "checkIfCertificateExists", "keyName", "bad-cert"));
    }

    @Test
    public void hashesInHexAndRefusesOtherAlgorithms() {
        // The digest comes back as lowercase hex: 64 characters for SHA-256 and 40 for SHA-1.
        assertEquals("success \"ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad\"",
                reply(KEYS, "hashData", "dataToHash", "abc", "algorithmName", "SHA-256"));
        assertEquals("success \"a9993e364706816aba3e25717850c26c9cd0d89d\"",
                reply(KEYS, "hashData", "dataToHash", "abc", "algorithmName", "SHA-1"));
        String sha512 = success(KEYS, "hashData", "dataToHash", "abc", "algorithmName", "SHA-512");
        // SHA-512 gives 64 bytes, which is 128 hex characters; only the prefix and the length are
        // checked.
        assertTrue(sha512.startsWith("ddaf35a193617aba") && sha512.length() == 128);
        // Algorithms outside the accepted set fail with the hash_error code.
        assertTrue(reply(KEYS, "hashData", "dataToHash", "abc", "algorithmName", "MD5").startsWith("error hash_error "));
    }

    @Test
    public void passwordsHaveTheAskedSize() {
        String first = success(KEYS, "generateSecurePassword", "passwordSize", 16);
        String second = success(KEYS, "generateSecurePassword", "passwordSize", 16);
        // [!-~] covers the printable ASCII characters from ! to ~, so there are no spaces, and the
        // length must be exactly 16.
        assertTrue(first.matches("[!-~]{16}"));
        // Two passwords in a row must differ, so no fixed seed is reused.
        assertNotEquals(first, second);
        // A size below 1 fails with the code "error".
        assertEquals("error error Invalid size. Must be more or equals to 1.", reply(KEYS, "generateSecurePassword", "passwordSize", 0));
    }

    @Test
    public void aesTextDecryptsOnlyWithItsPassword() {
        String cipherText = success(KEYS, "encryptDataWithAES", "dataToEncrypt", "text", "password", "pw", "iterationsNumber", 10000);
        assertEquals(3, Base64.getDecoder().decode(cipherText)[0]);
        // A wrong password with the same iteration count fails with code -1 instead of returning
        // altered text.
        assertEquals("error -1 The task failed.", reply(KEYS, "decryptDataWithAES", "dataToDecrypt", cipherText, "password", "wrong", "iterationsNumber", 10000));
        assertEquals("text", success(KEYS, "decryptDataWithAES", "dataToDecrypt", cipherText, "password", "pw", "iterationsNumber", 10000));
    }
}
