/*
 * Gathers metadata XML elements for a base file by running each registered search rule in the
 * order it was added and turning every matched file into an element. A file goes through the
 * rule's own converter if it has one; otherwise it is parsed as XML. Results from earlier rules
 * therefore come first. The verbose flag is read only inside addRule, so it must be set before a
 * rule is added for that rule to log.
 */
package archive;

import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;
import arc.function.ExSyntaxError;
import arc.function.MissingElementContextException;
import arc.xml.XmlDoc;
import arc.xml.xpath.XPath;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class FileSearchCollection implements FileCollector {

	/**
	 * Created on the first addRule call and null until then; collect treats null as having no
	 * rules.
	 */
	private List rules = null;
	
    public boolean verbose = false;
    
	
	public final void addRule(SearchRule rule) {
	    if (this.rules == null) {
	        this.rules = new ArrayList();
	    }
		// Verbose is passed on only when a rule is added, so setting the field later does not
		// reach rules already registered.
		if (this.verbose) {
			rule.enableVerbose();
		}
		this.rules.add(rule);
	}
	

	@Override
	public final List collect(File baseFile, File root) throws HierarchicalId.ExNotHierarchicalId , XmlDocType.ExInvalid , ExSyntaxError , arc.function.FunctionErrorException , MissingElementContextException , arc.function.NamedFunction.InvalidNumberOfArguments , XmlDoc.ExInvalidPathSyntax , XmlDoc.ExParseError , arc.xml.xpath.ExSyntaxError , XPath.ExInvalid , java.io.IOException , java.text.ParseException , javax.xml.parsers.ParserConfigurationException , org.xml.sax.SAXException {

		List result = null;
		
		// With no rules this returns null rather than an empty list; with rules but no matches it
		// returns an empty list.
		if (this.rules != null && this.rules.size() != 0) {
		   //collect all metadata documents defined by each rule 
		   result = new ArrayList();
	       for(Iterator outer = this.rules.iterator(); outer.hasNext(); ) {
	           SearchRule rule = (SearchRule)outer.next();
	           MetadataConverter converter = rule.getConverter();
	           List matches = rule.search(baseFile, root);
               if (matches != null) {
            	   for(Iterator inner = matches.iterator(); inner.hasNext(); ) {
            		   File file = (File)inner.next();
            		   XmlElement metadata = null;
            		   // A converter set on the rule takes precedence over plain XML parsing, and
            		   // a null from either path silently drops that file.
            		   if (converter != null) {
            			   metadata = converter.convert(file);
            		   }else {
            			   metadata = FileSearchCollection.readMetadata(file, rule.isRawXml());
            		   }
            		   if (metadata != null) {
            			   result.add(metadata);
            		   }
            	   }
               }
	       }
		}
	
		return result;
	}
	
	/**
	 * Parses the file as validated UTF-8 XML. When raw is false the parsed root is wrapped in a
	 * new raw-xml element; when raw is true it is returned as is. Any failure is wrapped in an
	 * Exception naming the file and rethrown undeclared.
	 */
	private static XmlElement readMetadata(File file, boolean raw) {
		XmlElement result = null;
		try {
			java.io.FileInputStream stream = new java.io.FileInputStream(file);
			try {
				XmlDoc document = new XmlDoc();
				document.validating = true;
				result = document.parse(new java.io.InputStreamReader(stream, "UTF-8"));
				if (result != null) {
					if (raw == false) {
						XmlElement metadata = new XmlElement("raw-xml");
						metadata.addChild(result);
						result = metadata;
					}
				}
			}catch(Throwable e) {
				throw new Exception("XmlDoc Error parsing XML from metadata file \'" + FileUtils.normalizedPath(file) + "\'", e);
			}finally {
				// Runs whether or not parsing succeeds; a failed open happens before this try and
				// goes straight to the outer handler.
				stream.close();
			}
		}catch(Throwable e) {
			throw sneakyThrow(e);
		}
		return result;
	}

	//rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast lets the original exception propagate without a throws clause, and
		// the return type only lets callers write throw.
		throw (T) thrown;
	}
}
