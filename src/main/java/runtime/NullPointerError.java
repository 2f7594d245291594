/*
 * A message-less NullPointerException subtype with only a no-argument constructor.
 */
package runtime;

/**
 * Thrown by Preconditions.throwNpe.
 */
public class NullPointerError extends NullPointerException {

    public NullPointerError() {
        super();
    }
}
