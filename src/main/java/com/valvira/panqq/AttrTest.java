/*
 * Holds an attribute name as a node test whose value counts as a string, passes itself to a
 * NodeTestVisitor for double dispatch, and prints as "@" plus the name.
 */
package com.valvira.panqq;

public class AttrTest extends NodeTest{

    private final String attrName;

    AttrTest(String attrName) {
        this.attrName = attrName;
    }

    @Override
    public void accept(NodeTestVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public boolean isStringValue() {
        return true;
    }

    public String getAttrName() {
        return attrName;
    }

    @Override
    public String toString() {
        return new StringBuffer().append("@").append(attrName).toString();
    }

}
