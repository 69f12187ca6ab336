package archive;

import arc.xml.xpath.XPath;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Element of an XML tree: name, attributes, child elements and text. Path arguments are XPath
 * subsets ("a/b", "@x", "a/@x", "a[@n='v']", "a[2]", "..") resolved from this element; a null or
 * empty path means the element itself. Lookups return null when nothing matches.
 */
public class XmlElement extends XmlNode {

    /** The element name; tagName and qualifiedName hold the same string. */
    public String name;
    public String tagName;
    public String qualifiedName;
    public XmlElement parent = null;
    /** Child elements, null when there are none. */
    public ArrayList children = null;
    /** XmlAttribute list, null when there are none. */
    public ArrayList attributes = null;
    /** Text content as written by builders; getText(null) falls back to value. */
    public String text = null;
    /** Text content as parsed, or the typed value set by a definition. */
    public Object value = null;
    public Object definition = null;

    private static final Map paths = new ConcurrentHashMap();

    public XmlElement(String name) {
        setName(name);
    }

    public XmlElement(String name, Object value) {
        setName(name);
        if (value != null)
            this.text = value.toString();
    }

    public XmlElement(String name, double value) {
        this(name, (Object) Double.valueOf(value));
    }

    public final void setName(String name) {
        // interned so that callers may compare names with ==
        this.name = this.tagName = this.qualifiedName = (name == null ? null : name.intern());
    }

    public final void setDefinition(Object definition) {
        this.definition = definition;
    }

    // --- XmlNode

    @Override
    public final XmlElement getOwner() {
        return parent;
    }

    @Override
    public final String getQName() {
        return qualifiedName;
    }

    @Override
    public final String getLocalName() {
        int colon = name.indexOf(':');
        return colon == -1 ? name : name.substring(colon + 1);
    }

    @Override
    public final String getValue() {
        return getText(null);
    }

    @Override
    public final void setValue(String value) {
        this.text = value;
        this.value = null;
    }

    // --- tree building

    public final void addChild(XmlElement child) {
        if (child == null)
            return;
        if (children == null)
            children = new ArrayList();
        child.parent = this;
        children.add(child);
    }

    public final void add(XmlElement child) {
        addChild(child);
    }

    public final void add(Collection elements) {
        addAll(elements);
    }

    public final void addAll(Collection elements) {
        if (elements != null)
            for (Object o : elements)
                addChild((XmlElement) o);
    }

    public final void addAttribute(XmlAttribute attribute) {
        if (attributes == null)
            attributes = new ArrayList();
        attribute.owner = this;
        attributes.add(attribute);
    }

    /**
     * Sets the attribute's value, adding it when absent.
     */
    public final void setAttribute(String name, String value) {
        XmlAttribute a = getAttributeNode(name);
        if (a == null)
            addAttribute(new XmlAttribute(name, value));
        else
            a.setValue(value);
    }

    public final boolean removeChild(XmlElement child) {
        if (children == null || !children.remove(child))
            return false;
        child.parent = null;
        if (children.isEmpty())
            children = null;
        return true;
    }

    public final boolean removeAttribute(XmlAttribute attribute) {
        if (attributes == null || !attributes.remove(attribute))
            return false;
        attribute.owner = null;
        if (attributes.isEmpty())
            attributes = null;
        return true;
    }

    /**
     * Removes every node the path selects; returns how many were removed.
     */
    public final int remove(String path) {
        List nodes = select(path);
        int n = 0;
        if (nodes != null) {
            for (Object o : nodes) {
                if (o instanceof XmlElement) {
                    XmlElement e = (XmlElement) o;
                    if (e.parent != null && e.parent.removeChild(e))
                        n++;
                } else {
                    XmlAttribute a = (XmlAttribute) o;
                    if (a.owner != null && a.owner.removeAttribute(a))
                        n++;
                }
            }
        }
        return n;
    }

    /**
     * Sets the text of the node at the path, creating the path when missing.
     */
    public final void set(String path, String value) {
        if (path == null || path.length() == 0) {
            setValue(value);
            return;
        }
        XmlNode node;
        try {
            node = parse(path).findOrCreate(this, 0, true, value);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
        if (node != null)
            node.setValue(value);
    }

    /**
     * A deep copy without a parent.
     */
    public XmlElement copy() {
        XmlElement e = new XmlElement(name);
        e.text = text;
        e.value = value;
        e.definition = definition;
        if (attributes != null)
            for (Object o : attributes) {
                XmlAttribute a = (XmlAttribute) o;
                e.addAttribute(new XmlAttribute(a.qualifiedName, a.value));
            }
        if (children != null)
            for (Object o : children)
                e.addChild(((XmlElement) o).copy());
        return e;
    }

    /**
     * Merges other into this element: its attributes replace ours of the same name, its text
     * replaces ours when set, and copies of its children are appended.
     */
    public final void merge(XmlElement other) {
        if (other == null)
            return;
        if (other.attributes != null)
            for (Object o : other.attributes) {
                XmlAttribute a = (XmlAttribute) o;
                setAttribute(a.qualifiedName, a.getValue());
            }
        if (other.getText(null) != null)
            setValue(other.getText(null));
        if (other.children != null)
            for (Object o : other.children)
                addChild(((XmlElement) o).copy());
    }

    public final XmlElement build() {
        return this;
    }

    public final boolean hasChildren() {
        return children != null && !children.isEmpty();
    }

    public final boolean hasElements() {
        return hasChildren();
    }

    public final XmlElement getChild(int index) {
        if (children == null || index < 0 || index >= children.size())
            return null;
        return (XmlElement) children.get(index);
    }

    // --- path evaluation

    private static XPath parse(String path) {
        XPath p = (XPath) paths.get(path);
        if (p == null) {
            try {
                p = XPath.parse(path);
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
            if (paths.size() < 1000)
                paths.put(path, p);
        }
        return p;
    }

    private static boolean isSelf(String path) {
        return path == null || path.length() == 0 || path.equals(".") || path.equals("/");
    }

    /**
     * All nodes (XmlElement or XmlAttribute) the path selects, or null.
     */
    public final List select(String path) {
        if (isSelf(path)) {
            List l = new ArrayList(1);
            l.add(this);
            return l;
        }
        return parse(path).select(this);
    }

    /**
     * The first node the path selects; with create, the missing path is built.
     */
    public final XmlNode findFirst(String path, boolean create) {
        if (isSelf(path))
            return this;
        if (!create) {
            List l = select(path);
            return l == null || l.isEmpty() ? null : (XmlNode) l.get(0);
        }
        return parse(path).findOrCreate(this, 0, true, null);
    }

    public final Object findFirst(String path) {
        return findFirst(path, false);
    }

    public final boolean exists(String path) {
        return findFirst(path, false) != null;
    }

    public final int count(String path) {
        List l = select(path);
        return l == null ? 0 : l.size();
    }

    /**
     * The first element at the path, or null (also when the path names an attribute).
     */
    public final XmlElement selectNode(String path, boolean create) {
        XmlNode n = findFirst(path, create);
        return n instanceof XmlElement ? (XmlElement) n : null;
    }

    public final XmlElement getChild(String path, boolean create) {
        return selectNode(path, create);
    }

    public final XmlElement getChild(String path) {
        return selectNode(path, false);
    }

    public final XmlElement getElement(String path, boolean create) {
        return selectNode(path, create);
    }


    public final XmlElement element(String path) {
        return selectNode(path, false);
    }

    public final XmlElement element(String path, boolean create) {
        return selectNode(path, create);
    }

    public final XmlElement findChild(String path, boolean create) {
        return selectNode(path, create);
    }


    /**
     * The elements at the path, or null when there are none.
     */
    public final List selectAll(String path) {
        List l = select(path);
        if (l == null)
            return null;
        List r = new ArrayList(l.size());
        for (Object o : l)
            if (o instanceof XmlElement)
                r.add(o);
        return r.isEmpty() ? null : r;
    }

    public final List elements(String path) {
        return selectAll(path);
    }

    public final List getElements(String path) {
        return selectAll(path);
    }

    public final List getChildren(String path) {
        return selectAll(path);
    }

    public final List getAll(String path) {
        return selectAll(path);
    }

    public final List children(String path) {
        return selectAll(path);
    }

    /**
     * The text of the first node at the path (element text or attribute value), or null.
     */
    public final String selectValue(String path) {
        XmlNode n = findFirst(path, false);
        return n == null ? null : n.getValue();
    }

    public final String value(String path) {
        return selectValue(path);
    }

    public final String getValue(String path) {
        return selectValue(path);
    }

    public final String getString(String path) {
        return selectValue(path);
    }

    public final String findValue(String path) {
        return selectValue(path);
    }

    public final String xpathValue(String path) {
        return selectValue(path);
    }

    /**
     * Own text when path is null; otherwise the value at the path.
     */
    public final String getText(String path) {
        if (path == null) {
            if (text != null)
                return text;
            return value == null ? null : value.toString();
        }
        return selectValue(path);
    }

    /**
     * Like selectValue, but a plain name with neither '/' nor '@' is looked up as an attribute
     * first and then as a child element.
     */
    public final String getAttribute(String path) {
        if (path != null && path.indexOf('/') == -1 && path.indexOf('@') == -1 && path.indexOf('[') == -1) {
            XmlAttribute a = getAttributeNode(path);
            if (a != null)
                return a.getValue();
        }
        return selectValue(path);
    }

    public final String getString(String path, String dflt) {
        String v = selectValue(path);
        return v == null ? dflt : v;
    }

    public final String attribute(String path, String dflt) {
        String v = getAttribute(path);
        return v == null ? dflt : v;
    }

    public final String getOrDefault(String path, String dflt) {
        return getString(path, dflt);
    }

    public final String stringValue(String path, String dflt) {
        return getString(path, dflt);
    }

    public final String valueOrDefault(String path, String dflt) {
        return getString(path, dflt);
    }

    /**
     * The values of all nodes at the path, or null when there are none.
     */
    public final List selectValues(String path) {
        List l = select(path);
        if (l == null || l.isEmpty())
            return null;
        List r = new ArrayList(l.size());
        for (Object o : l)
            r.add(((XmlNode) o).getValue());
        return r;
    }

    public final List values(String path) {
        return selectValues(path);
    }

    public final List getValues(String path) {
        return selectValues(path);
    }

    // --- own text for a definition

    /**
     * Own text; a typed value is formatted with the definition's type when there is one.
     */
    public final String contentFor(BaseNode def) {
        if (text != null || value == null)
            return text;
        if (def != null && def.type != null) {
            try {
                return def.type.format(value);
            } catch (Throwable t) {
            }
        }
        return value.toString();
    }

    public final String value(BaseNode def) {
        return contentFor(def);
    }

    public final String getValue(BaseNode def) {
        return contentFor(def);
    }

    public final String textValue(BaseNode def) {
        return contentFor(def);
    }

    // --- typed values (absent gives the default, or false/0/null)

    public final boolean booleanValue(String path, boolean dflt) {
        String v = selectValue(path);
        return v == null ? dflt : Boolean.parseBoolean(v.trim());
    }

    public final boolean booleanValue(String path) {
        return booleanValue(path, false);
    }

    public final boolean getBoolean(String path) {
        return booleanValue(path, false);
    }

    public final boolean getBoolean(String path, boolean dflt) {
        return booleanValue(path, dflt);
    }

    public final boolean getBooleanValue(String path) {
        return booleanValue(path, false);
    }

    public final boolean getFlag(String path) {
        return booleanValue(path, false);
    }

    public final boolean getBooleanAttribute(String path) {
        return getBooleanAttribute(path, Boolean.FALSE).booleanValue();
    }

    public final Boolean getBooleanAttribute(String path, Boolean dflt) {
        String v = getAttribute(path);
        return v == null ? dflt : Boolean.valueOf(v.trim());
    }

    public final int getInt(String path, int dflt) {
        String v = selectValue(path);
        return v == null ? dflt : Integer.parseInt(v.trim());
    }

    public final int intValue(String path) {
        return getInt(path, 0);
    }

    public final int getIntValue(String path) {
        return getInt(path, 0);
    }

    public final int getIntAttribute(String path, int dflt) {
        String v = getAttribute(path);
        return v == null ? dflt : Integer.parseInt(v.trim());
    }

    public final long getLong(String path, long dflt) {
        String v = selectValue(path);
        return v == null ? dflt : Long.parseLong(v.trim());
    }

    public final long getLong(String path) {
        return getLong(path, 0L);
    }

    public final long longValue(String path) {
        return getLong(path, 0L);
    }

    public final long longValue(String path, long dflt) {
        return getLong(path, dflt);
    }

    public final long getLongValue(String path) {
        return getLong(path, 0L);
    }

    public final long getLongValue(String path, long dflt) {
        return getLong(path, dflt);
    }

    public final long longValueOf(String path) {
        return getLong(path, 0L);
    }

    public final long asLong() {
        return getLong(null, 0L);
    }

    public final double getDouble(String path, double dflt) {
        String v = selectValue(path);
        return v == null ? dflt : Double.parseDouble(v.trim());
    }

    private static final String[] DATE_FORMATS = { "dd-MMM-yyyy HH:mm:ss.SSS", "dd-MMM-yyyy HH:mm:ss",
            "dd-MMM-yyyy", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd" };

    /**
     * The date at the path, or null when absent or not in a known date form. An element with a
     * millisec attribute is read from it.
     */
    public final Date getDate(String path) {
        XmlNode n = findFirst(path, false);
        if (n == null)
            return null;
        if (n instanceof XmlElement) {
            XmlAttribute ms = ((XmlElement) n).getAttributeNode("millisec");
            if (ms != null && ms.getValue() != null)
                return new Date(Long.parseLong(ms.getValue().trim()));
        }
        String v = n.getValue();
        if (v == null)
            return null;
        v = v.trim();
        for (String f : DATE_FORMATS) {
            try {
                SimpleDateFormat df = new SimpleDateFormat(f, Locale.ENGLISH);
                df.setLenient(false);
                return df.parse(v);
            } catch (Exception e) {
            }
        }
        return null;
    }

    public final Date dateValue(String path) {
        return getDate(path);
    }

    // --- attribute nodes

    /**
     * The attribute of this element with the given name, or null.
     */
    public final XmlAttribute getAttributeNode(String name) {
        if (attributes == null || name == null)
            return null;
        for (Object o : attributes) {
            XmlAttribute a = (XmlAttribute) o;
            if (name.equals(a.qualifiedName) || name.equals(a.localName))
                return a;
        }
        return null;
    }

    public final XmlAttribute attributeNode(String name) {
        return getAttributeNode(name);
    }

    public final XmlAttribute findAttribute(String name) {
        return getAttributeNode(name);
    }

    // --- paths of this element

    /**
     * Slash-separated names from the root down to this element, e.g. "a/b/c".
     */
    public final String getPath() {
        return parent == null ? name : parent.getPath() + "/" + name;
    }

    /**
     * This element's step within its parent: the name, with a position when siblings share it,
     * e.g. "b[2]".
     */
    public final String getSegment() {
        if (parent == null || parent.children == null)
            return name;
        int n = 0, pos = 0;
        for (Object o : parent.children) {
            XmlElement c = (XmlElement) o;
            if (c.name.equals(name)) {
                n++;
                if (c == this)
                    pos = n;
            }
        }
        return n > 1 ? name + "[" + pos + "]" : name;
    }

    public final String getChildPath() {
        return getSegment();
    }

    // --- serialisation

    /**
     * The element as XML text.
     */
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        write(b);
        return b.toString();
    }


    protected void write(StringBuilder b) {
        b.append('<').append(name);
        if (attributes != null)
            for (Object o : attributes) {
                XmlAttribute a = (XmlAttribute) o;
                String v = a.getValue();
                if (v == null)
                    continue;
                b.append(' ').append(a.qualifiedName).append("=\"");
                escape(b, v, true);
                b.append('"');
            }
        String t = getText(null);
        if (t == null && children == null) {
            b.append("/>");
            return;
        }
        b.append('>');
        if (t != null)
            escape(b, t, false);
        if (children != null)
            for (Object o : children)
                ((XmlElement) o).write(b);
        b.append("</").append(name).append('>');
    }

    /**
     * Appends s with the XML special characters replaced by entities.
     */
    public static void escape(StringBuilder b, String s, boolean attribute) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&':
                b.append("&amp;");
                break;
            case '<':
                b.append("&lt;");
                break;
            case '>':
                b.append("&gt;");
                break;
            case '"':
                if (attribute)
                    b.append("&quot;");
                else
                    b.append(c);
                break;
            default:
                b.append(c);
            }
        }
    }

    static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
