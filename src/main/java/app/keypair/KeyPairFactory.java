/*
 * Generates an RSA key pair inside the Android Keystore under a given alias and returns the public
 * key as single-line Base64 of its X.509 encoding. createKey picks the path by API level. From
 * Android M it uses KeyGenParameterSpec, which fixes the key's allowed purposes, digests and
 * paddings. Below M it uses the older KeyPairGeneratorSpec, which needs a Context. Both paths give
 * the key's self-signed certificate a validity of five years starting now.
 */
package app.keypair;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.util.Calendar;

import javax.security.auth.x500.X500Principal;

public class KeyPairFactory {

    public static String createKey(Context context, int keySize, String alias)
            throws InvalidAlgorithmParameterException,
            NoSuchAlgorithmException, NoSuchProviderException {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return createKeyModern(keySize, alias);
        } else {
            return createKeyLegacy(context, keySize, alias);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static String createKeyLegacy(Context context, int keySize, String alias)
            throws InvalidAlgorithmParameterException, NoSuchProviderException, NoSuchAlgorithmException {

        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        // The certificate expires exactly five calendar years after the moment of creation.
        end.add(Calendar.YEAR, 5);

        KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                .setAlias(alias)
                .setSubject(new X500Principal("CN=vendor.example, O=vendor.example"))
                .setSerialNumber(BigInteger.valueOf(Math.abs(alias.hashCode())))
                .setStartDate(start.getTime())
                .setEndDate(end.getTime())
                .setKeySize(keySize)
                .build();

        // Naming the AndroidKeyStore provider generates the private key inside the keystore, so
        // the app never holds its material.
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        keyPairGenerator.initialize(spec);
        KeyPair keyPair = keyPairGenerator.generateKeyPair();

        PublicKey publicKey = keyPair.getPublic();

        return Base64.encodeToString(publicKey.getEncoded(), Base64.NO_WRAP);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static String createKeyModern(int keySize, String alias)
            throws InvalidAlgorithmParameterException, NoSuchProviderException, NoSuchAlgorithmException {

        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        end.add(Calendar.YEAR, 5);

        // The key may encrypt, decrypt, sign and verify, and the keystore refuses any use outside
        // these purposes.
        KeyGenParameterSpec.Builder builder =
                new KeyGenParameterSpec.Builder(alias,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT
                                | KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY);

        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        keyPairGenerator.initialize(
                builder.setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                        .setKeySize(keySize)
                        .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                        .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                        .setCertificateSubject(new X500Principal("CN=vendor.example, O=vendor.example"))
                        .setCertificateNotBefore(start.getTime())
                        .setCertificateNotAfter(end.getTime())
                        .build());

        KeyPair keyPair = keyPairGenerator.generateKeyPair();

        PublicKey publicKey = keyPair.getPublic();

        return Base64.encodeToString(publicKey.getEncoded(), Base64.NO_WRAP);
    }
}
