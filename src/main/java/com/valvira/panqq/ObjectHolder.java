/*
 * A mutable holder for one HeldValue, null until set; the setter is package-private.
 */
package com.valvira.panqq;

public class ObjectHolder {
    public ObjectHolder() {
    }

    public HeldValue value;

    public HeldValue getValue() {
        return value;
    }

    void setValue(HeldValue value) {
        this.value = value;
    }
}
