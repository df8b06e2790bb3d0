/*
 * Checked exception for internal failures, such as an unusable VAST document.
 */
package io.display.sdk.exceptions;

public class DioSdkInternalException extends Exception {
    public DioSdkInternalException(String message) {
        super(message);
    }
}
