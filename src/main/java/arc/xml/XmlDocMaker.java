/*
 * Tracks a tree under construction as a stack of open elements, with the root at the bottom and
 * the element being filled on top; the named constructor creates the root and opens it.
 */
package arc.xml;

import archive.XmlElement;

import java.util.Stack;

public final class XmlDocMaker
{
  public XmlElement root;
  public Stack stack;
  
  public XmlDocMaker() {
    this.root = null;
    this.stack = new Stack();
  }
  
  public XmlDocMaker(final String s) {
    this.root = null;
    this.stack = new Stack();
    this.root = new XmlElement(s);
    this.stack.push(this.root);
  }
  
  public final XmlElement getRoot() {
    // With nothing open, both getters fall back to the root field, which stays null for a maker
    // built without a name.
    if (this.stack.isEmpty()) {
      return this.root;
    }
    return (XmlElement)this.stack.firstElement();
  }
  
  public final XmlElement getCurrent() {
    if (this.stack.isEmpty()) {
      return this.root;
    }
    return (XmlElement)this.stack.peek();
  }

  /**
   * Raised when content is added while no element is open.
   */
  public static class ExNoRootNode extends Exception
  {
    public ExNoRootNode() {
      super("There is no root node: start an element first");
    }
  }
}
