package com.valvira.panqq;

public abstract class TaggedRecord extends BaseLocator {
    private final String label;

    TaggedRecord(String label) {
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }

    @Override
    public String toString() {
        return "@" + this.label;
    }
}
