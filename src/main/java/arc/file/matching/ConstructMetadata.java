package arc.file.matching;

import archive.ContentEntry;
import archive.EntryProperties;
import archive.ElementDef;
import archive.FileCollector;
import archive.FileUtils;
import archive.ListUtil;
import archive.StringUtils;
import archive.XmlElement;
import arc.utils.DateTime;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Applies metadata elements to a target.
 */
public final class ConstructMetadata
{
  public boolean enabled = false;
  public boolean verbose = false;

  /**
   * entries stays null until the first item is added.
   */
  public final void addItem(final FileCollector col) {
    if (entries == null)
      entries = new ArrayList();
    entries.add(col);
  }
  public List entries;
  public List pending;
  public void applyMetadata(final EntryProperties desc,final List md) throws ExSyntaxError, XPath.ExInvalid {
    // A null list leaves desc untouched.
    if (md == null) return;
    List extra = null;
    // Sort the metadata elements into the target's fields, unrecognised elements are collected as extra entries
    for (final Iterator i=md.iterator();i.hasNext();) {
      final XmlElement  c;
      
      // Names are compared with ==, so an element matches only when its name is the same String
      // instance as the literal, such as an interned one.
      if ((c = (XmlElement)i.next()).name == "geoshape") {
        // assign the geoshape element
        desc.metadata = c;
      }
      else if (c.name == "name") {
        final String  target;
        
        // If there is a 'name' element in the metadata use this as the name of the object
        if (StringUtils.isNotEmpty(target = c.value((ElementDef)null)))
          desc.target = target;
      }
      else if (c.name == "namespace") {
        final String  checksum;
        
        // If there is a 'namespace' element in the metadata use this as the namespace of the object
        if (StringUtils.isNotEmpty(checksum = c.value((ElementDef)null)))
          desc.checksum = checksum;
        // Set the 'relative' flag
        desc.complete = c.booleanValue("@relative",false);
      }
      else if (c.name == "licences") {
        final Collection  licences;
        
        // Grab the licences if any and save on to the target
        if (ContentEntry.isNotEmpty(licences = c.values("licence")))
          desc.errors = licences;
      }
      else if (c.name == "acquisition-start") {
        final String  start;
        
        // An empty value is skipped. A value that cannot be parsed is logged and leaves created as
        // it was.
        if (StringUtils.isNotEmpty(start = c.value((ElementDef)null))) {
          try {
            // Attempt to parse the acquisition start date
            desc.created = DateTime.parse(start);
          }
          catch (final Throwable error) {
            System.err.println("FCP: Error coverting 'acquisition-start' metadata. Invalid date format '"+start+"', expected 'dd-MMM-yyyy HH:mm:ss.SSS'");
          }
        }
      }
      else if (c.name == "acquisition-end") {
        final String  end;
        
        if (StringUtils.isNotEmpty(end = c.value((ElementDef)null))) {
          try {
            // Attempt to parse the acquisition end date
            desc.modified = DateTime.parse(end);
          }
          catch (final Throwable error) {
            System.err.println("FCP: Error coverting 'acquisition-end' metadata. Invalid date format '"+end+"', expected 'dd-MMM-yyyy HH:mm:ss.SSS'");
          }
        }
      }
      else if (c.name == "asset") {
        // Elements are applied in list order, so a later 'asset' or 'acquisition-*' element
        // overwrites dates set by an earlier one. Any error here is ignored.
        try {
          XmlElement  element;
          
          // Attempt to grab any explicitly defined start/end dates
          if ((element=c) != null) {
            Date d;
            
            if ((d = element.dateValue("acquisition-start")) != null)
              desc.created = d;
            if ((d = element.dateValue("acquisition-end")) != null)
              desc.modified = d;
          }
        }
        catch (final Throwable error) { }
      }
      else
        extra = ListUtil.add(extra,c);
    }
    // desc.entries is replaced only when at least one element was not recognised; otherwise it
    // keeps its previous value.
    if (extra != null)
      desc.entries = extra;
  }
  /**
   * Exception thrown when the {@link ConstructMetadata} fails to extract metadata from a file.
   *
   */
  public static class ConstructMetadataException extends Exception
  {
    /**
     * Create a new instance of <code>ConstructMetadataException</code>
     */
    public ConstructMetadataException(final File clFile, final Throwable error) {
      // The message holds the normalized path followed by the message of each throwable in the cause
      // chain, one per line.
      super("An error occured extracting metadata for file '"+FileUtils.normalizedPath(clFile)+"'.\n"+describeError(error),error);
    }
    /**
     * Describe this error
     *
     * @param error the exception to describe
     * @return the text describing this error
     */
    private static String describeError(final Throwable error) {
      Throwable cause;
      String desc;

      // store the description of this error
      desc = error.getMessage()+"\n";
      // append the description of the cause
      if ((cause = error.getCause()) != null) desc += describeError(cause);
      return desc;
    }
  }
}
