package standin;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * STAND-IN SERVER (test support): the service the export engine asks before it requests a
 * metadata transform. The stand-in offers one XSLT transform profile, "stamp", which adds
 * {@code <stamp>transformed</stamp>} to the asset's metadata; asset.get applies it when its
 * transform argument names it.
 */
final class ExportServices {

    static final String PROFILE = "stamp";

    private static final String XSLT = "<xsl:stylesheet version=\"2.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
            + "<xsl:template match=\"@*|node()\"><xsl:copy><xsl:apply-templates select=\"@*|node()\"/></xsl:copy></xsl:template>"
            + "<xsl:template match=\"meta\"><xsl:copy><xsl:apply-templates select=\"@*|node()\"/>"
            + "<stamp>transformed</stamp></xsl:copy></xsl:template></xsl:stylesheet>";

    private ExportServices() {
    }

    static void register(Services s) {
        s.register("asset.meta.transform.provider.describe", "Describes the metadata transform providers and their profiles.",
                0, 0, 0, 0, Services.el("provider", "string", "Provider type, e.g. XSLT."), c -> {
                    String type = c.arg("provider", "XSLT");
                    c.result.append("<provider type=\"").append(Services.esc(type)).append("\">");
                    if (type.equals("XSLT")) {
                        c.result.append("<profile name=\"").append(PROFILE).append("\"/>");
                    }
                    c.result.append("</provider>");
                });
    }

    /** Applies the profile asset.get's transform argument names to the asset XML written from start on. */
    static void transform(Services.Call c, int start) throws Exception {
        // the text of <transform><profile>NAME</profile></transform> is the profile's name
        if (!PROFILE.equals(c.arg("transform"))) {
            return;
        }
        Transformer x = TransformerFactory.newInstance().newTransformer(new StreamSource(new StringReader(XSLT)));
        x.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter w = new StringWriter();
        x.transform(new StreamSource(new StringReader(c.result.substring(start))), new StreamResult(w));
        c.result.setLength(start);
        c.result.append(w);
    }
}
