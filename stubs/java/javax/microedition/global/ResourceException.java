/*
 * Stand-in for JSR 238 (Mobile Internationalization), which MicroEmulator 2.0.4 lacks: only the
 * members this program calls. Strings come from a resource bundle file on the class path,
 * /global/<locale>/<baseName>.properties (UTF-8 lines "id=text"), falling back to
 * /global/<baseName>.properties; the supported locales are listed one a line in
 * /global/<baseName>.locales. Not the real API implementation or file format.
 */
package javax.microedition.global;

public class ResourceException extends RuntimeException {
    public static final int NO_RESOURCES_FOR_BASE_NAME = 3;
    public static final int RESOURCE_NOT_FOUND = 5;

    private final int errorCode;

    public ResourceException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
