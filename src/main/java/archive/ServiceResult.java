/*
 * Groups a reply's XML, an item collection and a part stream; only code in this package can
 * construct it.
 */
package archive;

import java.util.Collection;

public final class ServiceResult {
    protected ServiceResult() {
    }

    public XmlElement xml;
    public Collection items;
    public PartSource data;
}
