/*
 * Checked exception thrown by public SDK calls such as loadAd().
 */
package io.display.sdk.exceptions;

public class DioSdkException extends Exception {
    public DioSdkException(String message) {
        super(message);
    }
}
