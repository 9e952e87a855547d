package com.zaldenex.sociax.t4.model;

import java.io.Serializable;

/**
 * Base of every item that the app's lists hold.
 */
public abstract class SociaxItem implements Serializable {
}
