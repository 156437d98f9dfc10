package com.valvira.panqq;

public abstract class NumberTag extends TaggedRecord {
    private final int value;

    NumberTag(String name, int value) {
        super(name);
        this.value = value;
    }

    public double getValue() {
        return value;
    }

    protected String describe(String name) {
        return new StringBuffer()
                .append("[")
                .append(super.toString())
                .append(name)
                .append("'")
                .append(value)
                .append("']")
                .toString();
    }
}
