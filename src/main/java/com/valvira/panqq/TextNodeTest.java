package com.valvira.panqq;

/**
 * Test which matches a text node.
 */
public class TextNodeTest extends BaseLocator {
  
  static final TextNodeTest INSTANCE=new TextNodeTest();
  
  private TextNodeTest () {}
  
  @Override
  public void accept (NodeVisitor visitor) throws ProtocolException {
    visitor.visitText(this);
  }
  
  @Override
  public String toString () {
    return "[text()]";
  }

}
