package com.valvira.panqq;

public class TextNode
  extends PacketHandler
{
  private final String text;
  
  TextNode(String text1)
  {
    text = TextDecoder.decode(text1);
  }
  
  @Override
public void process(NodeVisitor2 visitor)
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
