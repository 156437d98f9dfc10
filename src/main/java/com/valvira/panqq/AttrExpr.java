package com.valvira.panqq;

public abstract class AttrExpr extends BooleanExpr {
    private final String label;

    AttrExpr(String label) {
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
