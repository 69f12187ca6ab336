package arc.file.matching;

import archive.FileUtils;

import java.io.File;

/**
 * Exception thrown when the {@link ConstructMetadata} fails to extract metadata from a file.
 *
 */
public class ConstructMetadata$ConstructMetadataException extends Exception
{
  /**
   * Create a new instance of <code>ConstructMetadataException</code>
   */
  public ConstructMetadata$ConstructMetadataException(final File clFile, final Throwable error) {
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
