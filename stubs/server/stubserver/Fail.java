// Part of the stand-in for the app's PHP backend, which cannot be had (see StubServer).
package stubserver;

/**
 * An answer other than success: its message goes out as the reply's "Error" value.
 */
final class Fail extends RuntimeException {
    Fail(String error) {
        super(error, null, false, false);
    }
}
