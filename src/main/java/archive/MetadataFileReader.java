/*
 * Converts a file's text to an XML element: the content goes through XmlInput and XmlWriter under
 * a root name, and the output is parsed with validation. Any failure yields null instead of an
 * exception.
 */
package archive;

import arc.xml.XmlDoc;

import java.io.File;

public final class MetadataFileReader implements MetadataConverter {

    private String rootName;

    public MetadataFileReader(String name) {
        this.rootName = name;
    }

    @Override
    public final XmlElement convert(File file) {

        XmlElement result = null;
        if (file.isFile() && file.exists()) {
            try {
                // Bytes are decoded with the platform default charset.
                String fileContent = new String(java.nio.file.Files.readAllBytes(file.toPath()));
                XmlInput input = new XmlInput(fileContent);
                // The root falls back to data when the name is null or empty.
                String xml = XmlWriter.toXml(input, ((StringUtils.isEmpty(this.rootName))?"data":this.rootName));
                if (xml != null) {
                    XmlDoc document = new XmlDoc();
                    document.validating = true;
                    document.parse(xml);
                    result = document.document;
                }
            }catch(Throwable e) {
            	//ignore, just don't set metadata
            }
        }
        return result;
    }
}
