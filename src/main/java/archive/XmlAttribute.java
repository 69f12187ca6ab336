package archive;

/**
 * Attribute of an Xml element.
 */
public final class XmlAttribute extends XmlNode {
    XmlElement owner = null;
    String qualifiedName;
    public String localName;
    Object value;

    public XmlAttribute(String qName, Object o) {
        int colon;
         if ((colon = qName.indexOf(':')) == -1) {
             localName = this.qualifiedName = qName;
         }
         else {
             localName = qName.substring(colon + 1);
             qualifiedName = qName;
         }
        value = o;
    }

    @Override
    public final boolean equals(Object o) {
        // namespaces qualified name must match
        if (!(o instanceof XmlAttribute))
            return false;
        XmlAttribute att2 = (XmlAttribute) o;
        if (!qualifiedName.equals(att2.qualifiedName))
            return false;

        return StringUtils.equalsNullSafe(valueFor(null),
                                          att2.valueFor(null));
    }

    @Override
    public final XmlElement getOwner() {
        return owner;
    }

    @Override
    public final String getQName() {
        return qualifiedName;
    }

    @Override
    public final String getLocalName() {
        return localName;
    }

    /**
     * Returns the value of this attribute as a string.
     */
    @Override
    public final String getValue() {
        return valueFor(null);
    }

    /**
     * Formats the value with the type of the given attribute node, if any.
     * Falls back to the plain string form when formatting fails.
     */
    public final String valueFor(AttributeNode a) {
        if (value == null)
            return null;
        if (a == null)
            return value.toString();

        try {
            return a.type.format(value);
        }
        catch (Throwable e) {
        }
        return value.toString();
    }

    @Override
    public final void setValue(String textValue) {
        value = textValue;
    }

    @Override
    public final String toString() {
        StringBuilder x = new StringBuilder();
        x.append(qualifiedName).append('=').append('"').append(valueFor(null)).append('"');

        return x.toString();
    }
}
