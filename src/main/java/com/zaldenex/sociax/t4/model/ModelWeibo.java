package com.zaldenex.sociax.t4.model;

/**
 * A post that the "more" popup acts on.
 */
public class ModelWeibo extends SociaxItem {
}
