package com.valvira.panqq;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

/**
 * Compiled XPath expression.
 * 
 * Only a subset of location path specifications is supported.
 */
public class XPathExpression {
  
  private static Hashtable cache=new Hashtable();

  /**
   * Creates an XPath expression.
   * 
   * @param expr xpath expression.
   * 
   * @throws ProtocolException thrown if the expression is invalid.
   */
  private XPathExpression (String expr) throws ProtocolException {
    this(expr,new InputStreamReader(
      new ByteArrayInputStream(expr.getBytes())));
  }
  
  /**
   * Creates an XPath expression.
   * 
   * @param expr xpath expression.
   * @param reader reader.
   * 
   * @throws ProtocolException thrown if the expression is invalid.
   */
  private XPathExpression (String expr, Reader reader)
      throws ProtocolException {
    super();
    try {
      expression=expr;
      boolean descendant;
      TextTokenizer tok=new TextTokenizer(reader);
      tok.ordinaryChar('/');
      tok.ordinaryChar('.');
      tok.wordChars(':',':');
      tok.wordChars('_','_');
      if (tok.nextToken()=='/') {
        absolute=true;
        if (tok.nextToken()=='/') {
          tok.nextToken();
          descendant=true;
        } else {
          descendant=false;
        }
      } else {      
        absolute=false;
        descendant=false;
      }
      steps.push(new LocationStep(this,descendant,tok));
      boolean done=false;
      while (!done) {
        int c=tok.tokenType;
        switch (c) {
          case '/':
            if (tok.nextToken()=='/') {
              tok.nextToken();
              descendant=true;
            } else {
              descendant=false;
            }
            steps.push(new LocationStep(this,descendant,tok));
            break;
          case -1:
            done=true;
            break;
          default:
            throw new ProtocolException(this,"at end of XPATH expression",
              tok,"end of expression");
        }
      }
    } catch (IOException e) {
      throw new ProtocolException(this,e);
    }
  }
  
  private XPathExpression (boolean absolute, LocationStep [] steps) {
    for (int i=0;i<steps.length;i++) {
      this.steps.addElement(steps[i]);
    }
    this.absolute=absolute;
    expression=null;
  }
  
  private Stack steps=new Stack();
  private String expression;
  private boolean absolute;
  
  private String buildPath () {
    StringBuffer buf=new StringBuffer();
    boolean first=true;
    for (Enumeration e=steps.elements();e.hasMoreElements();) {
      LocationStep step=(LocationStep)(e.nextElement());
      if (!first || absolute) {
        buf.append('/');
        if (step.isDescendant()) {
          buf.append('/');
        }
      }
      buf.append(step.toString());
      first=false;
    }
    return buf.toString();
  }
  
  /**
   * Compiles an XPath expression.
   * 
   * @param expr xpath expression.
   * 
   * @return XPathExpression.
   * @throws ProtocolException thrown if the expression is invalid.
   */
  public static XPathExpression compile (String expr) throws ProtocolException {
    synchronized (cache) {
      XPathExpression xe=(XPathExpression)(cache.get(expr));
      if (xe==null) {
        xe=new XPathExpression(expr);
        cache.put(expr,xe);
      }
      return xe;
    }
  }
  
  /**
   * Returns location steps.
   * 
   * @return Enumeration of location steps.
   */
  public Enumeration getSteps () {
    return steps.elements();
  }
  
  /**
   * Returns clone of the expression.
   * 
   * @return XPathExpression.
   */
  @Override
  public Object clone () {
    int s=steps.size();
    LocationStep [] ls=new LocationStep[s];
    int i=0;
    for (Enumeration e=steps.elements();e.hasMoreElements();) {
      ls[i++]=(LocationStep)(e.nextElement());
    }
    return new XPathExpression(absolute,ls);
  }
  
  /**
   * Returns true if the path starts from root.
   * 
   * @return true if the path is absolute.
   */
  public boolean isAbsolute () {
    return absolute;
  }
  
  /**
   * Returns true if the path ends with an attribute.
   * 
   * @return true if the path ends with an attribute.
   */
  public boolean endsWithAttribute () {
    LocationStep ls=(LocationStep)(steps.peek());
    return ls.isAttribute();
  }
  
  @Override
  public String toString () {
    if (expression==null) {
      expression=buildPath();
    }
    return expression;
  }
  
}
