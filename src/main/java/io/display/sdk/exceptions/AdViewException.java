/*
 * Checked exception raised when an ad's view cannot be produced.
 */
package io.display.sdk.exceptions;

public class AdViewException extends Exception {
    public AdViewException(String message) {
        super(message);
    }
}
