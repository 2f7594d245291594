/*
 * Robolectric tests of the biometric plug-in through the shared host. Each test sends calls on the
 * BIOMETRIC channel and device steps, then compares the printed reply text. Prompts stay pending
 * until a fingerprint or fingerprint-error step, so replies to authenticate are read after that
 * step.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BiometricTest extends HostTestBase {

    /**
     * The reply expected when an open prompt is ended by error code 10.
     */
    private static final String CANCELLED = "success {authorizationStatus: \"cancel\", payLoad: \"Authentication cancelled by the user.\"}";

    /**
     * The returned text is used in the signing test as a Base64 X.509 EC public key.
     */
    private String generate(String keyName) {
        return success(BIOMETRIC, "generateECKeyPair", "keyName", keyName, "keySize", 256,
                "authorizationRequired", true, "invalidateIfNewFingerEnrolled", true);
    }

    /**
     * A weak prompt: no key name and no data to sign, so a success carries only a status.
     */
    private Host.Reply weak() {
        return host.call(BIOMETRIC, "authenticate", args("strong", false));
    }

    @Test
    public void generatedKeyIsAvailableUntilDeleted() {
        generate("bio-delete");
        assertEquals("success true", reply(BIOMETRIC, "isKeyAvailable", "keyName", "bio-delete"));
        assertEquals("success true", reply(BIOMETRIC, "deleteECPrivateKey", "keyName", "bio-delete"));
        // After a delete the key is reported unavailable, and a second delete reports false.
        assertEquals("success false", reply(BIOMETRIC, "isKeyAvailable", "keyName", "bio-delete"));
        assertEquals("success false", reply(BIOMETRIC, "deleteECPrivateKey", "keyName", "bio-delete"));
    }

    @Test
    public void biometryTypesFollowTheHardware() throws Exception {
        step("biometrics on");
        assertEquals("success [\"fingerprint\"]", reply(BIOMETRIC, "checkBiometryTypes"));
        step("biometrics off");
        assertEquals("success []", reply(BIOMETRIC, "checkBiometryTypes"));
    }

    @Test
    public void strongAuthenticationSignsTheDataWithTheKey() throws Exception {
        String publicKey = generate("bio-sign");
        step("biometrics on");
        Host.Reply reply = host.call(BIOMETRIC, "authenticate", args("strong", true, "keyName", "bio-sign", "dataToSign", "payload",
                "dialogTitle", "T", "localizedReason", "R", "cancelButton", "C"));
        // The reply is still unanswered after the call, so its value is read only after the
        // fingerprint step.
        assertEquals("no reply yet", text(reply));
        step("fingerprint");
        Map<?, ?> result = (Map<?, ?>) reply.value;
        assertEquals("success", result.get("authorizationStatus"));
        Signature verifier = Signature.getInstance("SHA256withECDSA");
        // Verifying "payload" with SHA256withECDSA against the generated public key shows that the
        // signature was made with the matching private key, through the crypto object
        // HostBiometricPrompt passes back.
        verifier.initVerify(KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey))));
        verifier.update("payload".getBytes(StandardCharsets.UTF_8));
        assertTrue(verifier.verify(Base64.getDecoder().decode((String) result.get("payLoad"))));
    }

    @Test
    public void weakAuthenticationSucceedsWithTheFingerAndKeepsItsKey() throws Exception {
        step("biometrics on");
        // Two rounds show that a finished weak prompt does not block the next one.
        for (int i = 0; i < 2; i++) {
            Host.Reply reply = weak();
            step("fingerprint");
            assertEquals("success {authorizationStatus: \"success\"}", text(reply));
        }
    }

    @Test
    public void onePromptAtATimeAndErrorsEndIt() throws Exception {
        step("biometrics on");
        Host.Reply first = weak();
        // A second prompt while one is open is refused at once with a cancel status, while the
        // first stays pending.
        assertEquals("success {authorizationStatus: \"cancel\", payLoad: \"Authentication already in progress. Canceling this one.\"}", text(weak()));
        step("fingerprint-error 10");
        assertEquals(CANCELLED, text(first));
        Host.Reply second = weak();
        // Error 7 is reported with the too-many-attempts message, not as a cancel.
        step("fingerprint-error 7");
        assertEquals("success {authorizationStatus: \"error\", payLoad: \"Too many attempts to use biometrics sensor. Try again in 30 seconds.\"}", text(second));
        Host.Reply third = weak();
        step("fingerprint");
        assertEquals("success {authorizationStatus: \"success\"}", text(third));
    }

    @Test
    public void authenticationNeedsBiometricsAndAKnownKey() throws Exception {
        step("biometrics off");
        // With biometrics off, authenticate fails at once without a prompt.
        assertEquals("success {authorizationStatus: \"error\", payLoad: \"No biometry on device.\"}", text(weak()));
        step("biometrics on");
        // A strong request naming a key that was never generated is refused with an error status.
        assertEquals("success {authorizationStatus: \"error\", payLoad: \"Biometrics error. Try re-enable biometrics setting in app.\"}",
                reply(BIOMETRIC, "authenticate", "strong", true, "keyName", "unknown", "dataToSign", "payload"));
    }
}
