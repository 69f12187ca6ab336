package archive;

import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;
import arc.function.ExSyntaxError;
import arc.function.MissingElementContextException;
import arc.xml.XmlDoc;
import arc.xml.xpath.XPath;

import java.io.File;
import java.util.List;

/**
 * A rule that finds the side-car files of a file.
 */
public interface SearchRule {
    MetadataConverter getConverter();

    void enableVerbose();

    boolean isRawXml();

    List search(File root, File start) throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError,
            arc.function.FunctionErrorException, MissingElementContextException,
            arc.function.NamedFunction.InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError,
            arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, java.text.ParseException,
            javax.xml.parsers.ParserConfigurationException, org.xml.sax.SAXException;
}
