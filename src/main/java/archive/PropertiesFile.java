/*
 * Reads and writes one XML properties file. getProperties parses it on first use and caches the
 * root element; a missing, empty or unreadable file gives an empty properties element instead of
 * an error. saveProperties truncates and rewrites a given file from an element's text form,
 * printing failures to standard error rather than throwing.
 */
package archive;

import arc.xml.XmlDoc;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class PropertiesFile
{
	public final File file;
	private XmlElement cachedProperties;

	public PropertiesFile(File file)
	{
		this.file = file;
	}

	public final XmlElement getProperties()
	{
		// Cached after the first read, including the empty fallback, so later changes to the file
		// are not seen through this object.
		if (cachedProperties == null) {
			cachedProperties = readProperties(file);
		}
		return cachedProperties;
	}

    private XmlElement readProperties(File file)
    {
        try {
            // A file that cannot be read or has length 0 skips parsing and gets the empty element.
            if (file.canRead() && file.length() > 0) {
            	return parseProperties(file);
            }
        } catch (Throwable re) {
        	System.err.println(String.format("Failed to read configuration from file %s: %s", file, re));
        }

        return new XmlElement("properties");
    }

    public final void saveProperties(File file, XmlElement properties)
    {
        try {
			// Writes only a new file or a writable existing one; otherwise nothing happens and
			// nothing is reported.
			if (!file.exists() || file.canWrite()) {
				file.getParentFile().mkdirs();
				RandomAccessFile rafile = new RandomAccessFile(file, "rw");
				try {
					// Truncating first matters because rw mode keeps any old bytes past the end of
					// the new text.
					rafile.setLength(0);
					rafile.writeBytes(properties.toString());
				} finally {
					rafile.close();
				}
			}
        } catch (Throwable re) {
        	System.err.println(String.format("Failed to write configuration to file %s: %s", file, re));
        }
    }

    private static XmlElement parseProperties(File file) throws XmlDoc.ExParseError, IOException, ParserConfigurationException, SAXException
    {
    	FileInputStream fin = new FileInputStream(file);
        try {
	        XmlDoc doc = new XmlDoc();
	        doc.parse(new InputStreamReader(fin));
	        // The stream is closed in finally whether or not parsing succeeds.
	        return doc.document;
        } finally {
        	fin.close();
        }
    }
}
