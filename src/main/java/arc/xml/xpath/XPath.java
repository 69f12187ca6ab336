/*
 * Holds a path as a list of element and attribute steps, builds it from a string, and walks it
 * over an XmlElement tree. parse splits plain slash-separated paths itself and hands any path
 * containing '[' to XPathCompiler. selectFrom recurses step by step and gathers every match, while
 * findOrCreate recurses depth first, returns the first node that resolves the whole path and, when
 * asked, adds missing nodes, filling predicate values in through autoCreate. In both walks a '..'
 * step moves to the parent and an attribute step is the last one resolved.
 */
package arc.xml.xpath;

import archive.AttributeConstructor;
import archive.AttributeStep;
import archive.ElementConstructor;
import archive.ElementStep;
import archive.Step;
import archive.StringUtils;
import archive.XPathExpression;
import archive.XPathUnion;
import archive.XmlAttribute;
import archive.XmlElement;
import archive.XmlNode;
import arc.xml.xpath.parser.XPathCompiler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class XPath
{
  /**
   * Null until set or until a step is added; select returns null for a null list, while
   * findOrCreate and selectFrom need it non-null.
   */
  public List steps;
  
  public XPath() {
    this.steps = null;
  }
  
  private XPath(final List steps) {
    this.steps = steps;
  }
  
  public static XPath parse(final String s) throws ExSyntaxError, XPath.ExInvalid {
    // Leading and trailing slashes are dropped first; a path made only of slashes normalizes to
    // null and yields an empty step list.
    final String normalize = normalize(s);
    if (normalize == null) {
      return new XPath(new ArrayList());
    }
    // A path without '[' has no predicates and is split here; e.g. "/a/b/@c" normalizes to
    // "a/b/@c", the loop adds element steps a and b, and the tail "@c" becomes an attribute step
    // named c.
    if (normalize.indexOf(91) == -1) {
      final int countSegments = StringUtils.countSegments(normalize, '/');
      final ArrayList list = new ArrayList(countSegments);
      int next = 0;
      int indexOf = normalize.indexOf('/', next);
      while (indexOf != -1) {
        final String substring = normalize.substring(next, indexOf);
        if (substring.startsWith("@")) {
          final String attributeName = substring.substring(1);
          list.add(new AttributeStep(attributeName));
          if (list.size() <= countSegments) {
            throw new XPath.ExInvalid(substring, "trailing separaators after attribute");
          }
          return new XPath(list);
        }
        else {
          list.add(new ElementStep(substring));
          next = indexOf + 1;
          if (next >= normalize.length()) {
            break;
          }
          indexOf = normalize.indexOf('/', next);
        }
      }
      // The loop only adds segments followed by a slash, so the text after the last one is added
      // here; an empty normalized path adds nothing.
      if (next < normalize.length()) {
        final String lastSegment = normalize.substring(next);
        if (lastSegment.startsWith("@")) {
          final String attributeName = lastSegment.substring(1);
          list.add(new AttributeStep(attributeName));
        }
        else {
          list.add(new ElementStep(lastSegment));
        }
      }
      return new XPath(list);
    }
    return XPathCompiler.compile(normalize);
  }
  
  /**
   * Strips every leading and trailing slash, e.g. "//a/b/" becomes "a/b"; input made only of
   * slashes returns null, because the leading loop reaches a one-character string.
   */
  public static String normalize(String substring) {
    while (substring.startsWith("/")) {
      if (substring.length() == 1) {
        return null;
      }
      substring = substring.substring(1);
    }
    while (substring.endsWith("/")) {
      substring = substring.substring(0, substring.length() - 1);
    }
    return substring;
  }
  
  public final void addStep(final Step step) {
    if (this.steps == null) {
      this.steps = new ArrayList();
    }
    this.steps.add(step);
  }
  
  public final List select(final XmlElement xmlElement) {
    // An empty step list also gives null, because selectFrom returns null when the index equals
    // the size.
    if (this.steps == null) {
      return null;
    }
    return this.selectFrom(xmlElement, 0);
  }
  
  // Resolves the step at index n below xmlElement; when b is set, missing nodes are created with the given text.
  public XmlNode findOrCreate(final XmlElement xmlElement, final int n, final boolean b, final String text) {
    if (n == this.steps.size()) {
      return null;
    }
    final Step step = (Step)this.steps.get(n);
    if (step instanceof ElementStep) {
      final ElementStep elementStep = (ElementStep)step;
      // A '..' step climbs to the parent and is never created, so at the root it yields null even
      // when creation is requested.
      if (elementStep.name.equals("..")) {
        final XmlElement parent = xmlElement.parent;
        if (parent == null) {
          return null;
        }
        if (n == this.steps.size() - 1) {
          return parent;
        }
        return this.findOrCreate(parent, n + 1, b, text);
      }
      else {
        Map hashMap = null;
        // Positions among same-named siblings are counted only when the predicate asks for an
        // index; otherwise every child is matched with index 0.
        if (elementStep.predicate == null ? false : elementStep.predicate.requiresIndex()) {
          hashMap = new HashMap();
        }
        final List children = xmlElement.children;
        if (children != null) {
          for (final XmlElement child : (List<XmlElement>)children) {
            int intValue = 0;
            if (hashMap != null) {
              final String s = child.name;
              final Integer previous = (Integer)hashMap.get(s);
              if (previous == null) {
                intValue = 0;
              }
              else {
                // Position among siblings of the same name: for children a, b, a the indexes are
                // 0, 0 and 1.
                intValue = previous + 1;
              }
              hashMap.put(s, intValue);
            }
            // A matching child that cannot resolve the remaining steps is passed over and the
            // search goes on with its later siblings, so the first full match in document order
            // wins.
            if (elementStep.matches(child, intValue)) {
              if (n == this.steps.size() - 1) {
                return child;
              }
              final XmlNode orCreate = this.findOrCreate(child, n + 1, b, text);
              if (orCreate != null) {
                return orCreate;
              }
            }
          }
        }
        // Reached only when no child resolved the rest of the path; the new element takes the
        // step's name and, through autoCreate, the attributes or child elements its predicate
        // names.
        if (b) {
          final XmlElement created = new XmlElement(elementStep.name);
          xmlElement.addChild(created);
          final XPathExpression predicate = elementStep.predicate;
          if (predicate != null) {
            this.autoCreate(created, predicate);
          }
          if (n == this.steps.size() - 1) {
            // Only a newly created last element gets the text; an existing match is returned with
            // its text unchanged.
            created.text = text;
            return created;
          }
          return this.findOrCreate(created, n + 1, b, text);
        }
        else {
          return null;
        }
      }
    }
    // An attribute step returns at once without looking at later steps; an existing attribute
    // keeps its value, and only a missing one is created with text.
    final AttributeStep attributeStep = (AttributeStep)step;
    XmlAttribute xmlAttribute = xmlElement.getAttributeNode(attributeStep.name);
    if (xmlAttribute == null && b) {
      xmlAttribute = new XmlAttribute(attributeStep.name, text);
      xmlElement.addAttribute(xmlAttribute);
    }
    return xmlAttribute;
  }
  
  /**
   * Turns a predicate into content: a union recurses into each operand, and an attribute or
   * element constructor of kind 1 adds an attribute or child whose value is its value expression's
   * text; anything else throws.
   */
  private void autoCreate(final XmlElement xmlElement, final XPathExpression xPathExpression) {
    try {
      if (xPathExpression instanceof XPathUnion) {
        final XPathUnion xPathUnion = (XPathUnion)xPathExpression;
        final Collection unmodifiableCollection = Collections.unmodifiableCollection(xPathUnion.operands);
        final Iterator<XPathExpression> iterator = (Iterator<XPathExpression>) unmodifiableCollection.iterator();
        while (iterator.hasNext()) {
          final XPathExpression operand = iterator.next();
          this.autoCreate(xmlElement, operand);
        }
        return;
      }
      if (xPathExpression instanceof AttributeConstructor) {
        final AttributeConstructor attributeConstructor = (AttributeConstructor)xPathExpression;
        final String name = attributeConstructor.name;
        if (attributeConstructor.kind != 1) {
          throw new Exception("Can only create XPath elements with attributes that have constant values.");
        }
        else {
          final String string = attributeConstructor.valueExpression.toString();
          xmlElement.addAttribute(new XmlAttribute(name, string));
          return;
        }
      }
      if (xPathExpression instanceof ElementConstructor) {
        final ElementConstructor elementConstructor = (ElementConstructor)xPathExpression;
        final String elementName = elementConstructor.name;
        if (elementConstructor.kind != 1) {
          throw new Exception("Can only create XPath elements with element that have constant values.");
        }
        else {
          final String elementText = elementConstructor.valueExpression.toString();
          xmlElement.addChild(new XmlElement(elementName, elementText));
        }
      }
      else {
        throw new Exception("Cannot auto create XPaths with expressions other than 'attr=value' or 'attr1=value and attr2=value'.");
      }
    }
    catch (Throwable thrown) {
      // Rethrows the checked Exception raised above without wrapping it, so findOrCreate needs no
      // throws clause.
      throw sneakyThrow(thrown);
    }
  }
  
  /**
   * Unlike findOrCreate, collects matches from every branch, and returns null rather than an empty
   * list when nothing matches.
   */
  public List selectFrom(final XmlElement xmlElement, final int n) {
    if (n == this.steps.size()) {
      return null;
    }
    final Step step = (Step)this.steps.get(n);
    if (step instanceof ElementStep) {
      final ElementStep elementStep = (ElementStep)step;
      // '..' moves to the parent, as in findOrCreate.
      if (elementStep.name.equals("..")) {
        final XmlElement parent = xmlElement.parent;
        if (parent == null) {
          return null;
        }
        if (n < this.steps.size() - 1) {
          return this.selectFrom(parent, n + 1);
        }
        final ArrayList self = new ArrayList(1);
        self.add(parent);
        return self;
      }
      List list = null;
      final List children = xmlElement.children;
      if (children != null) {
        // The index here is the child's position among its same-named siblings, as in findOrCreate.
        final Map counts = new HashMap();
        for (int i = 0; i < children.size(); ++i) {
          final XmlElement child = (XmlElement)children.get(i);
          final Integer previous = (Integer)counts.get(child.name);
          final int index = previous == null ? 0 : previous + 1;
          counts.put(child.name, index);
          if (elementStep.matches(child, index)) {
            if (n == this.steps.size() - 1) {
              if (list == null) {
                list = new ArrayList();
              }
              list.add(child);
            }
            else {
              final List selectFrom = this.selectFrom(child, n + 1);
              if (selectFrom != null) {
                if (list == null) {
                  // The first non-null deeper result becomes the accumulator; each recursive call
                  // builds its own list, so appending to it touches no other result.
                  list = selectFrom;
                }
                else {
                  list.addAll(selectFrom);
                }
              }
            }
          }
        }
      }
      return list;
    }
    final AttributeStep attributeStep = (AttributeStep)step;
    final XmlAttribute attribute = xmlElement.getAttributeNode(attributeStep.name);
    if (attribute == null) {
      return null;
    }
    final ArrayList match = new ArrayList(1);
    match.add(attribute);
    return match;
  }
  
  @Override
  public final String toString() {
    // Joins step names with '/', e.g. steps a and b give "a/b"; a null or an empty step list gives
    // null.
    if (this.steps == null) {
      return null;
    }
    String s = null;
    for (final Step step : (List<Step>)this.steps) {
      if (s == null) {
        s = step.name;
      }
      else {
        s = s + "/" + step.name;
      }
    }
    return s;
  }
  
  // Rethrows a checked exception without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
    // The cast is unchecked and erased, so the original throwable propagates unchanged; the return
    // type only lets callers write throw sneakyThrow(...).
    throw (T) thrown;
  }

  /**
   * A path whose steps are not allowed, e.g. a step after an attribute. Unchecked, like
   * ExSyntaxError: path lookups are called from code that declares neither.
   */
  public static class ExInvalid extends RuntimeException
  {
    public final String segment;
    
    public ExInvalid(final String segment, final String msg) {
      super("Invalid XPath at '" + segment + "': " + msg);
      this.segment = segment;
    }
  }
}
