/*
 * A node test that matches elements by tag name; the name is interned through Sparta once, at
 * construction, and visitors dispatch back to it through accept.
 */
package com.valvira.panqq;

import com.hp.hpl.sparta.Sparta;

public class ElementTest
  extends NodeTest
{
  private final String tagName;
  
  ElementTest(String name)
  {
    tagName = Sparta.intern(name);
  }
  
  @Override
public void accept(NodeTestVisitor visitor)
  {
    visitor.visit(this);
  }
  
  @Override
public boolean isStringValue()
  {
    return false;
  }
  
  public String getTagName()
  {
    return tagName;
  }
  
  @Override
public String toString()
  {
    return tagName;
  }
}
