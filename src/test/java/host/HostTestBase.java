/*
 * Shared set-up for the host tests. Each test gets a new Host that prints to a discarded stream,
 * and the test classes share its channel names. Helpers turn key/value lists into argument maps,
 * call a channel and cut a reply down to its text after " -> ". It also holds one permission
 * scenario for the plug-ins whose permission errors use code 200.
 */
package host;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

import org.junit.Before;

/** Starts the example host for each test; calls go through the plug-ins' channels as Dart's do. */
abstract class HostTestBase {

    static final String KEYS = "lib.quarara.pl/secure_keys_handler";
    static final String BIOMETRIC = "lib.quarara.pl/ibs_flutter_biometric_auth";
    static final String IMAGE = "lib.quarara.pl/ibs_flutter_qr_reader_image";
    static final String CAMERA = "lib.quarara.pl/ibs_flutter_qr_reader_camera";
    static final String GEO = "lib.quarara.pl/ibs_flutter_geolocator";

    Host host;

    @Before
    public void startHost() {
        // Printed output is thrown away; tests read Host.Reply objects and host.lines instead.
        host = new Host(new PrintStream(OutputStream.nullOutputStream()));
    }

    /**
     * Takes alternating keys and values: args("timeoutMillis", 5000) gives {timeoutMillis=5000}.
     * No arguments give an empty map, so reply() always sends a map. An odd count fails on the
     * last key, and a key that is not a String fails the cast.
     */
    static Map<String, Object> args(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** The reply as the host prints it, without the channel and method. */
    String reply(String channel, String method, Object... keysAndValues) {
        return text(host.call(channel, method, args(keysAndValues)));
    }

    static String text(Host.Reply reply) {
        String line = reply.toString();
        // Keeps everything after the first " -> ", for example "success true".
        return line.substring(line.indexOf(" -> ") + 4);
    }

    /** The value of a successful reply. */
    @SuppressWarnings("unchecked")
    <T> T success(String channel, String method, Object... keysAndValues) {
        Host.Reply reply = host.call(channel, method, args(keysAndValues));
        // Any reply that is not a success fails the test with the full printed line, so callers
        // can use the value directly.
        if (!"success".equals(reply.kind)) {
            throw new AssertionError(reply.toString());
        }
        // The cast is unchecked: a wrong T fails only where the caller assigns the value.
        return (T) reply.value;
    }

    /** hasPermission, then a request that is denied while a second one is refused, then one granted. */
    void assertPermissionRequests(String channel, String permission) throws Exception {
        assertEquals("success false", reply(channel, "hasPermission"));
        // Passing null, not an empty map, matches how these requests are made without arguments.
        Host.Reply denied = host.call(channel, "requestPermission", null);
        assertEquals("error 200 " + permission + " permission is already in progress", reply(channel, "requestPermission"));
        step("deny");
        assertEquals("error 200 The user has denied " + permission + " access", text(denied));
        Host.Reply granted = host.call(channel, "requestPermission", null);
        step("grant");
        // A granted request answers success with no value, and hasPermission turns true
        // afterwards.
        assertEquals("success null", text(granted));
        assertEquals("success true", reply(channel, "hasPermission"));
    }

    void step(String line) throws Exception {
        host.step(line);
    }
}
