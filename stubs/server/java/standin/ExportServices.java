package standin;

/**
 * STAND-IN SERVER (test support): the service the export engine asks before it requests a
 * metadata transform. The stand-in offers one XSLT transform profile, "identity", which leaves
 * the metadata as it is (asset.get ignores the transform argument).
 */
final class ExportServices {

    private ExportServices() {
    }

    static void register(Services s) {
        s.register("asset.meta.transform.provider.describe", "Describes the metadata transform providers and their profiles.",
                0, 0, 0, 0, Services.el("provider", "string", "Provider type, e.g. XSLT."), c -> {
                    String type = c.arg("provider", "XSLT");
                    c.result.append("<provider type=\"").append(Services.esc(type)).append("\">");
                    if (type.equals("XSLT")) {
                        c.result.append("<profile name=\"identity\"/>");
                    }
                    c.result.append("</provider>");
                });
    }
}
