package arc.file.matching;

import archive.FileUtils;
import archive.ContentEntry;
import archive.Expression;
import archive.FunctionContext;
import archive.HierarchicalName;
import archive.OptionProvider;
import archive.SlashSeparatedName;
import archive.StringUtils;
import archive.VariableScope;
import arc.archive.ArchiveRegistry;
import arc.function.parser.FunctionCompiler;

import java.io.File;
import java.util.List;

/**
 * Helper to extract an archive file into a directory beside it
 */
public final class ConstructExtractArchive
{
  /** How the directory for the extracted archive is named */
  public enum NameType { FILENAME, FUNCTION, LITERAL }
  /**
   * preservePaths and preserveTimes are only passed through to ContentEntry.extract.
   */
  private boolean preservePaths;
  private boolean preserveTimes;
  private boolean allowExisting;
  /**
   * When set, extract returns null instead of extracting if the target directory already exists.
   */
  private boolean skipExisting;
  /** the name type used to create the directory name for the extracted archive */
  private NameType nameType = NameType.FILENAME;
  /** the literal value (or function) used to create the name of the directory for the extracted archive */
  private String nameValue = null;



  /** the name of the archive format used to extract the archive */
  private HierarchicalName archiveReader;
  /** the detected archive extension */
  private String archiveExtension;
  /**
   * Create a new instance of <code>ConstructExtractArchive</code>
   */
  public ConstructExtractArchive(final boolean allowExistingDirectory, final boolean skipExistingDirectory, final boolean preservePaths, final boolean preserveTimes, final NameType type, final String value) {
    super();
    this.preservePaths = preservePaths;
    this.preserveTimes = preserveTimes;
    allowExisting = allowExistingDirectory;
    skipExisting = skipExistingDirectory;
    nameType = type;
    nameValue = value;
    archiveReader = null;
    if (StringUtils.isNotEmpty(null)) {
      archiveReader = new SlashSeparatedName(null);
    }
    archiveExtension = null;
  }
  /**
   * Reset the detected archive format ready for further use by this instance
   */
  public final void reset() {
    // detectArchive returns true at once while archiveReader is set. Call this before checking a
    // different file, or the previous file's format is reused.
    archiveReader = null;
    archiveExtension = null;
  }
  /**
   * Detect whether the file name has a registered archive extension
   *
   * @return <code>true</code> if an archive format was detected
   */
  public final boolean detectArchive(final File file) {
    // archive format already detected
    if (archiveReader != null) return true;
    final List<String>  items;
    // break the name of the file into 'parts'
    items = FileUtils.packageSegments(file.getName());
    // nothing to check
    if (ContentEntry.isEmpty(items)) return false;
    // The first segment with a registered extension wins, and the search stops there.
    for (final String rem : items) {
      OptionProvider provider;
      if ((provider = ArchiveRegistry.forExtension(rem)) != null) {
        // Only the first name reported by the provider is used as the reader name.
        archiveReader = new SlashSeparatedName(provider.getNames()[0]);
        // store the value of the archive extension being used
        archiveExtension = rem;
        break;
      }
    }
    // This is false when no segment matched a registered extension.
    return archiveReader != null;
  }
  /**
   * Extract the archive contents to the target directory
   */
  public final File extract(final File file) {
    try {
      // A null file, or a name with no registered archive extension, gives null rather than an
      // exception.
      if (file == null) return null;
      // test to see if the file name is an expected archive file name
      if (!detectArchive(file)) return null;
      final File subdir;
      // get the original file name
      final String name;
      final String baseName;
      String destination = null;

      // The base name drops "." plus the detected extension from the end of the name. For example,
      // "photos.zip" with extension "zip" gives 10 - (3 + 1) = 6 characters, "photos". This
      // assumes the name ends with that extension.
      name = file.getName();
      // calculate the base name of the new directory to store the archive contents
      if (StringUtils.isNotEmpty(archiveExtension))
        baseName = name.substring(0,name.length() - (archiveExtension.length() + 1));
      else
        baseName = FileUtils.stripExtension(name);
      if (nameType == NameType.FILENAME)
        destination = baseName;
      else if (nameType == NameType.LITERAL)
        destination = nameValue;
      else if (nameType == NameType.FUNCTION) {
        String path;
        Expression fn;
        VariableScope vs;
        VariableScope scope;

        // path is only the name of the parent directory, not its full path. It is "/" when the
        // file has no parent.
        path = (file.getParentFile() == null)?"/":file.getParentFile().getName();
        fn = FunctionCompiler.compile(nameValue,FunctionContext.defaultContext());
        (vs = new VariableScope()).set("filename",name);
        vs.set("name",baseName);
        vs.set("path",path);
        // setCurrent returns the previous scope, and the finally block restores it even if
        // evaluation throws.
        scope = VariableScope.setCurrent(vs);
        try {
          try {
            // An empty result is only logged; destination keeps that empty value.
            destination = fn.evaluate().toString();
            if (StringUtils.isEmpty(destination))
              System.out.println("ConstructExtractArchive: No directory name returned from function ["+nameValue+"], with input [name="+name+",path="+path+"]");
          }
          catch (final Throwable error) {
            // The failure is logged and rethrown.
            System.out.println("ConstructExtractArchive: Error processing function ["+nameValue+"], with input [name="+name+",path="+path+"]");
            throw error;
          }
        }
        finally {
          // restore the previous variable scope
          VariableScope.setCurrent(scope);
        }
      }
      // handle paths preceeded with a slash
      if (destination.startsWith("/")) destination = destination.substring(1);
      // extract the entire archive contents to the directory
      subdir = new File(file.getParentFile(),destination);
      // make sure the directory does not already exist
      if (!subdir.exists())
        FileUtils.makeDirs(subdir);
      else if (skipExisting) {
        // the directory exists skip the archive
        reset();
        return null;
      }
      else if (!allowExisting)
        throw new Exception("Unable to extract archive '"+name+"'. Target directory already exists ('"+FileUtils.normalizedPath(subdir)+"')");
      ContentEntry.extract(ArchiveRegistry.open(file,archiveReader),subdir,preservePaths,preserveTimes,allowExisting,false,null,true);
      // reset value, ready for next entry
      reset();
      // return the location the archive was extracted to
      return subdir;
    }
    catch (final Throwable error) {
      // Checked exceptions, including the one for an existing directory, propagate unwrapped even
      // though extract declares none.
      throw sneakyThrow(error);
    }
  }
  /** Rethrow any throwable without declaring it */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
    // The cast to T is unchecked at runtime, so the original throwable is thrown as is. The return
    // type lets callers write 'throw sneakyThrow(...)'.
    throw (T) thrown;
  }
}
