/*
 * Serializes archive options as one archive element: an expand attribute, then optional namespace,
 * filter-suffix, filter-expression and template children, and finally an inherit-licences
 * attribute when that flag is set.
 */
package archive;

import java.util.Iterator;
import java.util.List;

/**
 * Archive options; expand is true by default.
 */
public final class ArchiveXmlWriter
{

	// attributes

	public String namespace;
	public List   filterSuffixes;
	public List   filterExpressions;
	public String template;
	/**
	 * Private with no setter, so the expand attribute is always written as true.
	 */
	private boolean expand = true;
	public boolean inheritLicences;


	// methods

	/** Write XML tag to an XML object. */
	public final void writeXml(XmlBuilder out)
	{
		out.startElement("archive", (String[]) null);
		out.attribute("expand", this.expand);

		if (this.namespace != null)
		{
			out.element("namespace", null, this.namespace);
		}
		if (this.filterSuffixes != null)
			for (Iterator i = this.filterSuffixes.iterator(); i.hasNext();)
			{
				FilterRule r = (FilterRule)i.next();
				// Each list item must be a FilterRule; its type becomes a type attribute only when
				// it is not null.
				out.element("filter-suffix",  (r.type != null) ? new String[]{"type", r.type} : null, r.expression);
			}
		if (this.filterExpressions != null)
			for (Iterator i = this.filterExpressions.iterator(); i.hasNext();)
			{
				FilterRule r = (FilterRule)i.next();
				out.element("filter-expression", (r.type != null) ? new String[]{"type", r.type} : null, r.expression);
			}
		// A null or empty template writes no element.
		if (StringUtils.isNotEmpty(this.template))
		{
			out.element("template", null, this.template);
		}
		if (this.inheritLicences)
		{
			out.attribute("inherit-licences", this.inheritLicences);
		}
		out.endElement();
	}


}
