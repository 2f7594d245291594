/*
 * Null-check helpers that throw exceptions whose stack traces begin at the code that called them.
 * trimStack removes every frame up to and including the last frame of this class.
 * checkNotNullParam also names the calling class and method in its message.
 */
package app.nullcheck;

import runtime.NullPointerError;

import java.util.Arrays;

public class Preconditions {

    private Preconditions() {}

    public static void throwNpe() {
        throw trimStack(new NullPointerError());
    }

    public static void checkNotNullParam(final Object obj, final String name) {
        if (obj != null) {
            return;
        }
        throwParamNull(name);
    }

    public static void checkNotNull(final Object obj, final String name) {
        if (obj != null) {
            return;
        }
        throw trimStack(new IllegalStateException(name + " must not be null"));
    }

    private static void throwParamNull(final String name) {
        // Index 0 is getStackTrace, 1 is throwParamNull and 2 is checkNotNullParam, so 3 is
        // normally the method whose parameter was null.
        final StackTraceElement ste = Thread.currentThread().getStackTrace()[3];
        final String className = ste.getClassName();
        final String method = ste.getMethodName();
        throw trimStack(new IllegalArgumentException(
                "Parameter specified as non-null is null: method " + className + "." + method + ", parameter " + name));
    }

    public static boolean areEqual(final Object a, final Object b) {
        return a == null ? b == null : a.equals(b);
    }

    private static <T extends Throwable> T trimStack(final T ex) {
        return trimStackTo(ex, Preconditions.class.getName());
    }

    /**
     * start ends one past the last frame of the excluded class. For example, with five frames
     * where frames 0 and 1 belong to it, start becomes 2 and three frames remain. With no match,
     * start goes from -1 to 0 and the whole trace is kept.
     */
    static <T extends Throwable> T trimStackTo(final T ex, final String excludeToClassName) {
        final StackTraceElement[] stackTrace = ex.getStackTrace();
        final int size = stackTrace.length;

        int start = -1;
        for (int i = 0; i < size; i++) {
            if (excludeToClassName.equals(stackTrace[i].getClassName())) {
                // found one stack element belonging to the excluded class
                start = i;
            }
        }
        // when found, the stack is trimmed above the last StackTraceElement of the excluded class
        start += 1;

        ex.setStackTrace(Arrays.copyOfRange(stackTrace, start, size));

        return ex;
    }

}
