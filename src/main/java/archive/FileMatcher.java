/*
 * Predicate over files; FileUtils.countMatching counts the files whose accept returns false.
 */
package archive;

import java.io.File;

public interface FileMatcher {

  public abstract boolean accept(final File file);

}
