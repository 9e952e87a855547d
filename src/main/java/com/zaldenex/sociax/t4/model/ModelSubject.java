/*
 * Pairs a department id string with its title. The no-argument constructor leaves both null, and
 * only the title can change after construction.
 */
package com.zaldenex.sociax.t4.model;

/**
 * A hospital department.
 */
public class ModelSubject extends SociaxItem {
    private String hdepartment_id;
    private String title;

    public ModelSubject() {
    }

    public ModelSubject(String hdepartment_id, String title) {
        this.hdepartment_id = hdepartment_id;
        this.title = title;
    }

    public String getHdepartment_id() {
        return hdepartment_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
