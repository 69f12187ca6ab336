package archive;

import arc.archive.ArchiveRegistry;
import arc.export.matching.ObjectRefCompiler;
import arc.streams.StreamCopy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Asset/File writer
 */
public final class AssetExtractor
	implements FileWriter {

	private ObjectRefCompiler	compiler;
	private Entry				asset;
	private TypeDescriptor			construct;
	private long				timeout;
	private Listener		sink;
	private RefVisitor		callback;
	private boolean				overwrite;
	private boolean				ignoreErrors;

	/**
	 * Creates a FileWriter that will consume a stream and write the contents
	 * to a file in the specified directory.
	 *
	 * @param compiler           the ObjectRefCompiler to report to
	 * @param asset              not used
	 * @param e                  the Entry to process
	 * @param construct          the construct describing the destination
	 * @param timeout            passed on to the stream copy and to
	 *                           progress reporting
	 * @param sink               the Listener the output stream reports to
	 * @param callback           the RefVisitor told about processed files
	 * @param overwrite          if this or ignoreErrors is set, processing
	 *                           errors are rethrown; otherwise the write
	 *                           simply fails
	 * @param ignoreErrors       see overwrite
	 */
	public AssetExtractor(
	         ObjectRefCompiler compiler,
	         Entry asset,
	         Entry e,
	         TypeDescriptor construct,
	         long timeout,
	         Listener sink,
	         RefVisitor callback,
	         boolean overwrite,
	         boolean ignoreErrors) {

		this.compiler		= compiler;
		this.asset 			= e;
		this.construct 		= construct;
		this.timeout 		= timeout;
		this.sink 			= sink;
		this.callback 		= callback;
		this.overwrite 		= overwrite;
		this.ignoreErrors 	= ignoreErrors;
	}

	/**
	 * This method is called to let a FileWriter write it's data to
	 * a file using the data in the supplied ByteSource.
	 *
	 * @param  source  the ByteSource to source input from, closed when done
	 * @param dir              the File representing the directory to write to
	 * @param metadata         the metadata to write, or null to use the
	 *                         asset's own
	 *
	 * @return true if a file was successfully written, or false
	 *         otherwise
	 */
	@Override
	public final boolean write(ByteSource source, File dir, XmlElement metadata) {
		try {
			boolean success 	= false;
			String basePath 	= dir.getAbsolutePath();
			File file 			= dir;

			if (asset.isListened()) {
				ObjectRefCompiler.notifyEntryWritten(
				    compiler, construct, asset, timeout);
			}

			try {
				if (construct.values != null) {
					// we have a variable name computation, use it
					String elementName = ObjectRefCompiler.filePath(
					        compiler, asset, construct.values);

					if (StringUtils.isNotEmpty(elementName)) {
						file = new File(file, elementName);

						if (!file.exists()) {
							FileUtils.makeDirsWithMode(
							    file, ObjectRefCompiler.getDirectoryMode(compiler));
						}
					}
				}

				if (construct.range != null) {
					// use range to compute sub-directory paths
					if (construct.range.start == 2 &&
					        StringUtils.isNotEmpty(asset.parentPath)) {
						file = ObjectRefCompiler.resolvePathPrefix(
						        compiler, file, asset.parentPath, construct.range.end);
						FileUtils.makeDirsWithMode(
						    file, ObjectRefCompiler.getDirectoryMode(compiler));
					}
				}

				// single-file entries only get a directory of their target name
				if (asset.singleFile) {
					if (construct.range != null && construct.range.start == 2) {
						// create corresponding directory
						File path = new File(file, asset.targetName);

						if (!path.exists()) {
							FileUtils.makeDirsWithMode(
							    path, ObjectRefCompiler.getDirectoryMode(compiler));
							success = true;
						}
					}
				} else {
					// single-file flag is not set, compute a file-name extension if
					// necessary.
					SlashSeparatedName format = asset.contentType;
					String name = null;

					if (format != null &&
					        ArchiveRegistry.supports(format) &&
					        construct.isEnabledFlag()) {
						// compressed file
						if (construct.isForced() &&
						        StringUtils.isNotEmpty(asset.name)) {
							file = requireInside(dir, new File(file, asset.name));
						}

						boolean includeBaseName = true;

						if (construct.format != null) {
							String rootName = ObjectRefCompiler.elementName(
							        compiler, asset, construct.format);

							if (StringUtils.isNotEmpty(rootName)) {
								file = new File(file, rootName);
								includeBaseName = false;
							}
						}

						if (file.exists() && file.isFile()) {
							// Source in a directory but destination exists as a file
							throw new Exception(
							    "Destination is a file. Can't extract archive into a file!");
						}

						if (source != null) {
							boolean cleanDest = construct.level == 2;

							if (!StringUtils.equalsNullSafe(
							            basePath, file.getAbsolutePath())) {
								if (cleanDest) {
									FileUtils.clearDirectory(file);
								} else {
									file = ObjectRefCompiler.resolveUniqueFile(
									    compiler, construct.level, file, null);
								}
							}

							if (file != null) {
								ByteSourceReader reader = ObjectRefCompiler.sourceReader(compiler, source);
								ArchiveStream archive = ArchiveRegistry.open(
								        new ContentStream(reader),
								        format);

								try {
									ContentEntry.extract(
									        archive,
									        file,
									        includeBaseName,
									        cleanDest,
									        false,
									        null,
									        true);

									success = true;
								} finally {
									archive.close();
								}

								ArchiveStream.release(reader);
							}
						}

						name = StringUtils.isEmpty(asset.name) ? "__asset__" + asset.id : asset.name;
					} else {
						name = StringUtils.isEmpty(asset.name) ?
						       "__asset__" + asset.id : asset.name;

						Format nameFormat = construct.format;

						String subExtension = null;

						// We are saving an actual data-file. Compute its
						// destination name, which may carry an extension taken
						// from the name format or from the source name.
						String sourceExtension = ObjectRefCompiler.fileExtension(
						        compiler,
						        name,
						        asset);

						subExtension = sourceExtension;

						if (nameFormat != null) {
							// Get name segment definition
							String fileName = ObjectRefCompiler.elementName(
							        compiler, asset, nameFormat);

							if (StringUtils.isNotEmpty(fileName)) {
								if (StringUtils.isNotEmpty(nameFormat.extension)) {
									subExtension = nameFormat.extension;
								}

								if (StringUtils.isNotEmpty(subExtension)) {
									fileName += "." + subExtension;
								}

								name = fileName;
							} else {
								if (StringUtils.isNotEmpty(nameFormat.extension) &&
								        !name.endsWith(nameFormat.extension)) {
									int iDot = name.lastIndexOf(".");

									// a name without extension gets one appended
									name = (iDot < 0 ? name : name.substring(0, iDot)) + "." + nameFormat.extension;
								}
							}
						}

						// Output directed to destination dir.
						if (source != null) {
							File target = requireInside(dir, new File(file, name));

							File path = ObjectRefCompiler.createUniqueFile(
							        compiler, construct.level, target, null);

							if (path != null) {
								name = path.getName();
								FileOutputStream fos = new FileOutputStream(path);

								try {
									ProgressOutputStream writer = ObjectRefCompiler.progressStream(
									        compiler,
									        fos,
									        sink);

									StreamCopy.copy(source, writer, timeout);
								} finally {
									fos.close();
								}

								success = true;

								FileUtils.makeAccessible(path, false);
							}
						}
					}

					if (construct.exportOptions != null &&
					        construct.exportOptions.recursive) {
						String suffix = ".meta.xml";
						File path = requireInside(dir, new File(file, name + suffix));
						path = ObjectRefCompiler.createUniqueFile(
						        compiler, construct.level, path, suffix);

						if (path != null) {
							FileOutputStream fos = new FileOutputStream(path);

							try {
								StringBuilder text = new StringBuilder();

								if (metadata != null) {
									text.append(metadata.toString());
								} else {
									text.append(asset.xml.toString());
								}

								fos.write(text.toString().getBytes("UTF-8"));

								FileUtils.makeAccessible(path, false);

								success = true;
							} finally {
								fos.close();
							}
						}
					}

					if (success) {
						// Only deliver the asset path if we actually
						// processed a file.
						ObjectRefCompiler.exportReferencedPaths(compiler, construct, file, asset, callback);
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
				if (overwrite || ignoreErrors) {
					throw new Exception(
					    "Error processing file: " +
					    (StringUtils.isEmpty(asset.name) ?
					     "<no-name>" : asset.name) +
					    " [construct: " +
					    (construct.name == null ? "<unnamed>" : construct.name) +
					    "]: " + e.getClass() + ": " + e.getMessage(), e);
				}

				return false;
			} finally {
				if (source != null) {
					source.close();
				}
			}

			if (asset.isListened() && success) {
				// Update operation counter and report progress only if
				// something was actually written.
				ObjectRefCompiler.recordOperation(compiler);
				ObjectRefCompiler.reportProgress(compiler, construct, asset, timeout);
			}

			return success;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	// Returns the file if it lies within the base directory, fails otherwise
	private static File requireInside(File base, File file)
		throws IOException {

		String basePath = base.getCanonicalPath();
		String path = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ?
		                basePath : basePath + File.separator;

		if (!path.equals(basePath) && !path.startsWith(prefix)) {
			throw new IOException(
			    "Destination lies outside the target directory: " + file.getPath());
		}

		return file;
	}

	// Rethrows any throwable unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
