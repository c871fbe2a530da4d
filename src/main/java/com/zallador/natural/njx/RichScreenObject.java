package com.zallador.natural.njx;

import java.io.Serializable;

/**
 * A host screen object (name, value, changed status) kept during a page switch until the new
 * page is shown; first marks the first object of its screen.
 */
public class RichScreenObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String value;
    private String status;
    private boolean first;

    public RichScreenObject() {
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public boolean isFirst() { return first; }
    public void setFirst(boolean first) { this.first = first; }
}
