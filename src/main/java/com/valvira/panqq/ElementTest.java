package com.valvira.panqq;

import com.hp.hpl.sparta.Sparta;

public class ElementTest
  extends NodeTest
{
  private final String text;
  
  ElementTest(String text1)
  {
    text = Sparta.intern(text1);
  }
  
  @Override
public void process(NodeTestVisitor visitor)
  {
    visitor.visitText(this);
  }
  
  @Override
public boolean canHandle()
  {
    return false;
  }
  
  public String getText()
  {
    return text;
  }
  
  @Override
public String toString()
  {
    return text;
  }
}
