/*
 * Builds a random string of printable ASCII characters from SecureRandom, one character per
 * requested position.
 */
package app.keypair;

import java.security.SecureRandom;

public class RandomStringGenerator {

    public static String randomString(int length) {

        SecureRandom secureRandom = new SecureRandom();
        StringBuilder stringBuilder = new StringBuilder();
        // A zero or negative length skips the loop and returns an empty string.
        while (length-- > 0) {

            // printable ASCII from '!' (33) to '~' (126)
            char character = (char) (secureRandom.nextInt(94) + 33);
            stringBuilder.append(character);
        }

        return stringBuilder.toString();
    }

}
