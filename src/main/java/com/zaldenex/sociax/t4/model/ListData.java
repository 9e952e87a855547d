/*
 * An ArrayList with nothing added, used as the type of paged lists such as the doctor list.
 */
package com.zaldenex.sociax.t4.model;

import java.util.ArrayList;

public class ListData<T> extends ArrayList<T> {
}
