package com.zaldenex.sociax.t4.exception;

public class ListAreEmptyException extends Exception {
    public ListAreEmptyException(String message) {
        super(message);
    }
}
