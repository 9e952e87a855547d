/*
 * A checked exception without a message, declared by AdapterSociaxList.refreshNew.
 */
package com.zaldenex.sociax.t4.exception;

public class VerifyErrorException extends Exception {
}
