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
public class XPath {
  
  private static Hashtable cache=new Hashtable();

  /**
   * Creates an XPath expression.
   * 
   * @param expr xpath expression.
   * 
   * @throws XPathException thrown if the expression is invalid.
   */
  private XPath (String expr) throws XPathException {
    this(expr,new InputStreamReader(
      new ByteArrayInputStream(expr.getBytes())));
  }
  
  /**
   * Creates an XPath expression.
   * 
   * @param expr xpath expression.
   * @param reader reader.
   * 
   * @throws XPathException thrown if the expression is invalid.
   */
  private XPath (String expr, Reader reader)
      throws XPathException {
    super();
    try {
      expression=expr;
      boolean descendant;
      SimpleStreamTokenizer tok=new SimpleStreamTokenizer(reader);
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
      steps.push(new Step(this,descendant,tok));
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
            steps.push(new Step(this,descendant,tok));
            break;
          case -1:
            done=true;
            break;
          default:
            throw new XPathException(this,"at end of XPATH expression",
              tok,"end of expression");
        }
      }
    } catch (IOException e) {
      throw new XPathException(this,e);
    }
  }
  
  private XPath (boolean absolute, Step [] steps) {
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
      Step step=(Step)(e.nextElement());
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
   * @return XPath.
   * @throws XPathException thrown if the expression is invalid.
   */
  public static XPath compile (String expr) throws XPathException {
    synchronized (cache) {
      XPath xe=(XPath)(cache.get(expr));
      if (xe==null) {
        xe=new XPath(expr);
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
   * @return XPath.
   */
  @Override
  public Object clone () {
    int s=steps.size();
    Step [] ls=new Step[s];
    int i=0;
    for (Enumeration e=steps.elements();e.hasMoreElements();) {
      ls[i++]=(Step)(e.nextElement());
    }
    return new XPath(absolute,ls);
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
    Step ls=(Step)(steps.peek());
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
