/*
 * Unchecked exception holding a numeric code and a message; getMessage returns that stored message
 * instead of the superclass's null one.
 */
package app.core.analytics.net;

public final class ApiException extends RuntimeException {
    private int code;
    private String message;

    public ApiException(int code, String message) {
        super();
        this.code = code;
        this.message = message;
    }

    @Override
    public String getMessage() {
        return this.message;
    }
}
