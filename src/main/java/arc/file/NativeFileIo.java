package arc.file;

import archive.FileCopier;
import archive.FileIo;

import java.io.File;

/**
 * A native <code>FileIo</code> implementation for copying data between files.
 * <p>
 * The native classes require that the native file I/O library can be loaded from the Java library path.
 * The <code>isAvailable</code> method will test if the native library is present.
 * </p>
 */
public class NativeFileIo implements FileIo
{
  /** <code>true</code> once the initial check to try and load the native file I/O has been made */
  private static boolean initialized = false;
  /** <code>true</code> if the native file I/O methods have been successfully loaded */
  private static boolean loaded = false;
  /**
   * Test if the native file I/O methods have been successfully loaded
   *
   * @return <code>true</code> if the native file I/O methods have been successfully loaded
   */
  public static synchronized boolean isAvailable() {
    // only attempt to load the library the first time this method is called.
    if (!initialized) {
      // The load is attempted only on the first call. The result is cached whether or not the load
      // succeeded.
      loadLibrary();
      // This is set even after a failed load, so later calls return false without trying to load
      // the library again.
      initialized = true;
    }
    return loaded;
  }
  /** Load the native library implementing the file I/O methods */
  private static synchronized void loadLibrary() {
    // already loaded, no point trying again..
    if (loaded) return;
    // Loading, doInit and registration with FileCopier must all finish without throwing before
    // loaded becomes true. If doInit throws, the native copier is never registered.
    try {
      // attempt to load the native library
      System.loadLibrary("arcfileio");

      // initialize the native library
      final NativeFileIo  io;

      (io = new NativeFileIo()).doInit();
      // register the native implementation as the file I/O used for copying
      FileCopier.setFileIo(io);

      // native library loaded successfully
      loaded = true;
    }
    catch (final UnsatisfiedLinkError ule) {
      // failed to load the native library, this is ok, it just means the native file I/O is not available
    }
    catch (final Throwable error) {
      // Any other failure, such as an error from doInit, is printed and swallowed. loaded stays
      // false, so isAvailable reports the library as unavailable.
      error.printStackTrace();
    }
  }
  /** Initialize the native file I/O library */
  protected final native void doInit();
  /**
   * Copy the file specified by <code>fileFrom</code> to <code>fileTo</code>, using the native file I/O library.
   */
  @Override
  public final long copy(final File fileFrom, final File fileTo, final int msInterval, final int msSettle, final boolean overwrite, final boolean doSync, final long expectedBytes) {
    // get the paths of the files being copied
    final String pathFrom;
    final String pathTo;

    // Relative File objects are resolved against the JVM's current directory before the paths
    // reach the native code.
    pathFrom = fileFrom.getAbsolutePath();
    pathTo = fileTo.getAbsolutePath();
    // The native result is returned unchanged.
    return doCopy(pathFrom,pathTo, msInterval, msSettle, overwrite, doSync, expectedBytes);
  }
  /**
   * Copy the file specified by <code>pathFrom</code> to <code>pathTo</code>, using the native file I/O library.
   */
  protected final native long doCopy(final String pathFrom, final String pathTo, final int msInterval, final int msSettle, final boolean overwrite, final boolean doSync, final long expectedBytes);
  /**
   * Test if the file's immutable flag has been set.
   *
   * @param filepath the path of the file to check
   * @return <code>true</code> if the file has the immutable flag set.
   */
  protected final native boolean doIsImmutable(final String filepath);
  /**
   * Set the file's immutable flag
   *
   * @param filepath the path of the file to update
   * @param doSet <code>true</code> to set the immutable flag, <code>false</code> to clear the flag.
   */
  protected final native void doSetImmutable(final String filepath, final boolean doSet);
  /**
   * Set the value of an extended attribute.
   *
   * @param filepath the path of the file to update.
   * @param name the name of the extended attribute
   * @param value the value for the attribute
   * @return <code>true</code> if the operation was performed.
   */
  protected final native boolean doSetExtendedAttribute(final String filepath, final String name, final byte[] value);
  /**
   * Remove an extended attribute.
   *
   * @param filepath the path of the file to update.
   * @param name the name of the extended attribute to remove
   * @return <code>true</code> if the operation was performed.
   */
  protected final native boolean doRemoveExtendedAttribute(final String filepath, final String name);
  /**
   * Attempt to retrieve the value of an extended attribute.
   *
   * @param filepath the path of the file to read.
   * @param name the name of the extended attribute
   * @return the value of the attribute.
   */
  protected final native byte[] doExtendedAttribute(final String filepath, final String name);
}
