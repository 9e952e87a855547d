/*
 * Carries the message of a failed server call, taken from the server's msg or from the underlying
 * I/O or JSON error, for callers to toast.
 */
package com.zaldenex.sociax.t4.exception;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
