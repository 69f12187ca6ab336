package archive;

import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;
import arc.function.ExSyntaxError;
import arc.function.MissingElementContextException;
import arc.xml.XmlDoc;
import arc.xml.xpath.XPath;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Abstract implementation of a file search rule naming a matching heuristic.
 */
public abstract class RecursiveFileSearch implements SearchRule {

    /**
     * Captures a drive prefix such as "c:/" (one or two letters) or a share prefix such as
     * "//host/". Matching ignores case.
     */
    private static java.util.regex.Pattern rootPattern = java.util.regex.Pattern.compile("^([a-z]{1,2}:/|//[^/]+/).*", java.util.regex.Pattern.CASE_INSENSITIVE);
	
    /**
     * matches and depth are instance fields. A rule therefore runs one search at a time, and depth
     * must return to zero between searches.
     */
    boolean verbose = false;
    private int depth;
    int maxDepth;
    private boolean rawXml;
    
    String rootPath = null;

    List matches = null;
    MetadataConverter converter = null;
        
    /**
     * Constructor
     */
    public RecursiveFileSearch(boolean raw) {
    		this.rawXml = raw;
    		this.converter = null;
    		this.rootPath = null;
    		this.matches = null;
    }

	/**
	 * Fetch the file to metadata XML object converter to be used for all
	 * matches from this rule, or `null` to abide by the property setting
	 * of the rule-set, or XML metadata files are used verbatim.
	 * @return The metadata converter object.
	 */
    @Override
    public final MetadataConverter getConverter() {
    		return this.converter;
    }

	/**
	 * Method requesting the SearchRule to provide additional diagnostic support.
	 */
    @Override
    public final void enableVerbose() {
        this.verbose = true;
    }
    
    /**
     * The list is created on the first match only, so a search without matches returns null.
     */
    protected final void addMatch(File file) {
    		if (this.matches == null) {
    			this.matches = new ArrayList();
    		}
    		this.matches.add(file);
    }
    
	/**
	 * Property defines that external metadata is included verbatim
	 * in the result or further to expanded to XML
	 * @return - `true` results in exact representation of metadata files. 
	 */
    @Override
    public final boolean isRawXml() {
    		return this.rawXml;
    }
    
    /**
     * Recursive search for matching files in a directory tree
     */
    @Override
    public List search(File root, File start) throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, arc.function.FunctionErrorException, MissingElementContextException, arc.function.NamedFunction.InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, java.text.ParseException, javax.xml.parsers.ParserConfigurationException, org.xml.sax.SAXException {
    	    	
    		// Cleared so matches from an earlier search are not returned again.
    		this.matches = null;
    		//adjust starting location when the search rules provide a root prefix
    		if (StringUtils.isEmpty(this.rootPath) == false && this.rootPath.equalsIgnoreCase(".") == false && this.rootPath.equalsIgnoreCase("./") == false) {
    			//resolve device prefixes
    			String driveLetter = null;
    			// A relative rootPath is resolved against root, not against start. An empty
    			// rootPath, "." or "./" leaves start unchanged.
    			String startPath = FileUtils.normalizedPath(root);
    			java.util.regex.Matcher m =  RecursiveFileSearch.rootPattern.matcher(startPath);
    			if (m.matches()) {
    				driveLetter = m.group(1);
    			}
    			String newPath = this.rootPath;
    			if (this.rootPath.startsWith("/") == false) {
    				if (StringUtils.isEmpty(driveLetter) == false) {
    					// The prefix is cut off before joining so normalizing cannot eat into it.
    					// Example: "C:/data/in" becomes "/data/in", and "//srv/share/x" becomes
    					// "/share/x".
    					startPath = "/" + startPath.substring(driveLetter.length());
    				}
    				// Example: "/data/in" with rootPath "../meta" is joined to "/data/in/../meta"
    				// and then normalized.
    				newPath = ArchiveStream.normalizePath(startPath + "/" + this.rootPath, "/", ".", "..");
    			}
    			if (StringUtils.isEmpty(driveLetter) == false) {
    				// The prefix is put back without its trailing slash, because newPath starts
    				// with "/". Example: "C:" plus "/data/meta".
    				newPath = driveLetter.substring(0, driveLetter.length() - 1) + newPath;
    			}
    			start = new File(newPath);
    		}
    		this.searchFolder(root, start);
    		
        return this.matches;
    }
    
    /**
     * Walk through the recursive file structure searching for matches.
     */
    protected final void searchFolder(File baseFile, File folder) throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid , ExSyntaxError , arc.function.FunctionErrorException , MissingElementContextException , arc.function.NamedFunction.InvalidNumberOfArguments , XmlDoc.ExInvalidPathSyntax , XmlDoc.ExParseError , arc.xml.xpath.ExSyntaxError , XPath.ExInvalid , java.text.ParseException , javax.xml.parsers.ParserConfigurationException , org.xml.sax.SAXException {

    	if (this.verbose) {
            System.out.println("Searching Folder: " + FileUtils.normalizedPath(folder));
    	}
        if (!folder.isDirectory() || !folder.exists()) {
        	if (this.verbose) {
                System.out.println("\tError: Unable to process path. " + ((folder.exists())?"Not a directory":"Directory doesn\'t exist."));
        	}
        }
        //first look at all the files
        if (folder.isDirectory() && folder.exists()) {
            File[] files = FileUtils.listing(folder);
            for(int ix=0, length=files.length; ix<length; ix++) {
                File file = files[ix];
                if (file.isFile()) {
                	if (this.verbose) {
                    	System.out.println("\tTesting File: " + file.getName());
                    }
                    if (this.accept(file, baseFile)) {
                        this.addMatch(file);
                        if (this.verbose) {
                        		System.out.println("\t\t* Match Found");
                        }
                    }
                }
            }
        }
        //then dive into the directory structure looking for matching files in each directory
        if (this.depth < this.maxDepth) {
            File[] files = FileUtils.listing(folder);
            for(int ix=0, length=files.length; ix<length; ix++) {
                File file = files[ix];
                if (file.isDirectory()) {
                    ++this.depth;
                    try {
                        this.searchFolder(baseFile, file);
                    } finally {
                        --this.depth;
                    }
                }
            }
        }
    }

	/**
	 * Implemented in specialized file search rules to match individual files.
	 * @param candidate The file to be tested.
	 * @param baseFile The file documenting the search and containing the actual data
	 * @return - `true` when the `candidate` file matches the file search rule.
	 * @throws HierarchicalId.ExNotHierarchicalId Raised by an invalid hierarchical id. 
	 * @throws XmlDocType.ExInvalid Raised by erroneous XML document structure. 
	 * @throws ExSyntaxError Raised by a reported function syntax error. 
	 * @throws arc.function.FunctionErrorException Raised by a reported function implementation error.
	 * @throws MissingElementContextException Raised by template processing without context.
	 * @throws arc.function.NamedFunction.InvalidNumberOfArguments Raised by an invalid number of function arguments.
	 * @throws XmlDoc.ExInvalidPathSyntax Raised by a reported XPath syntax error.
	 * @throws XmlDoc.ExParseError Raised by invalid XML document source.
	 * @throws arc.xml.xpath.ExSyntaxError Raised by a reported XPath syntax error. 
	 * @throws XPath.ExInvalid Raised by an invalid element in the XPath syntax.
	 * @throws java.text.ParseException Raised from date literal parsing.
	 * @throws javax.xml.parsers.ParserConfigurationException Raised by a mal-configured parsing subsystem.
	 * @throws org.xml.sax.SAXException Raised from within the XML parsing subsystem.
	 */
	public abstract boolean accept(File candidate, File baseFile) throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, arc.function.FunctionErrorException, MissingElementContextException , arc.function.NamedFunction.InvalidNumberOfArguments , XmlDoc.ExInvalidPathSyntax , XmlDoc.ExParseError , arc.xml.xpath.ExSyntaxError , XPath.ExInvalid , java.text.ParseException , javax.xml.parsers.ParserConfigurationException , org.xml.sax.SAXException;
}
