package com.valvira.panqq;

public class AttrTest extends NodeTest{

    private final String userName;

    AttrTest(String userName) {
        this.userName = userName;
    }

    @Override
    public void process(NodeTestVisitor visitor) {
        visitor.visitAtSegment(this);
    }

    @Override
    public boolean canHandle() {
        return true;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    public String toString() {
        return new StringBuffer().append("@").append(userName).toString();
    }

}
