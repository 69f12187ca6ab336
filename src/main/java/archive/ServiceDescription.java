/*
 * Holds the description of one server service: either just a name, or fields parsed from an XML
 * element covering text, data counts, definition, access and execution settings.
 */
package archive;

import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

public final class ServiceDescription {
    public final boolean hasInput() {
        // Input is expected when either bound is positive. For example, in-min 0 and in-max 1
        // gives true, while both zero gives false.
        return this.inMin > 0 || this.inMax > 0;
    }

    public final boolean hasOutput() {
        return this.outMin > 0 || this.outMax > 0;
    }

    public ServiceDescription(String name) {
        this.name = name;
    }

    public ServiceDescription(XmlElement elm) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
        this.name = elm.getAttributeNode("name").valueFor((AttributeNode)null);
        this.description = elm.getText("description");
        XmlElement data;
        // With no data element, all four bounds are zero, so both hasInput and hasOutput return
        // false.
        if((data = elm.getChild("data", false)) == null) {
            this.inMin = this.inMax = this.outMin = this.outMax = 0;
        } else {
            this.inMin = data.getInt("in-min", 0);
            this.inMax = data.getInt("in-max", 0);
            this.outMin = data.getInt("out-min", 0);
            this.outMax = data.getInt("out-max", 0);
        }

        this.definition = elm.getChild("definition", false);
        this.access = elm.getText("access");
        // When the element omits them, execute defaults to local and can-abort defaults to false.
        this.execute = elm.getString("execute", "local");
        this.canAbort = elm.getBoolean("can-abort", false);
    }

    public String name;
    public String description;
    public XmlElement definition;
    public int inMin;
    public int inMax;
    public int outMin;
    public int outMax;
    public String access;
    public String execute;
    public boolean canAbort;
}
