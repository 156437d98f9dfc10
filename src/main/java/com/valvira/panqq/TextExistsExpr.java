/*
 * Stateless boolean expression that passes itself to a visitor, which chooses the behaviour by
 * this type.
 */
package com.valvira.panqq;

/**
 * Test which matches a text node.
 */
public class TextExistsExpr extends BooleanExpr {
  
  static final TextExistsExpr INSTANCE=new TextExistsExpr();
  
  /**
   * Private so that the shared INSTANCE is the only one.
   */
  private TextExistsExpr () {}
  
  @Override
  public void accept (BooleanExprVisitor visitor) throws XPathException {
    visitor.visit(this);
  }
  
  @Override
  public String toString () {
    return "[text()]";
  }

}
