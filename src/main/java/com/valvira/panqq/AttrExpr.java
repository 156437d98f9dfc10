/*
 * Boolean expression node that carries an attribute name and prints it with a leading "@".
 */
package com.valvira.panqq;

public abstract class AttrExpr extends BooleanExpr {
    private final String attrName;

    AttrExpr(String attrName) {
        this.attrName = attrName;
    }

    public String getAttrName() {
        return this.attrName;
    }

    @Override
    public String toString() {
        return "@" + this.attrName;
    }
}
