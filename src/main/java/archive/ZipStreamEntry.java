/*
 * Presents one zip entry and its byte source as an EntrySource, taking the name, size and
 * compression from the ZipEntry. The class also carries a command-line copy tool in main. The tool
 * parses switches and options, then copies a source to a destination the requested number of
 * times. It uses the native file copier when asked and possible, and otherwise a stream copy with
 * an optional checksum wrapper. When timing is on, it prints buffer, sync, time, length and rate
 * figures after each copy.
 */
package archive;

import arc.file.NativeFileIo;
import arc.streams.StreamCopy;
import arc.utils.CommandLineArguments;

import java.io.File;
import java.io.OutputStream;
import java.util.zip.ZipEntry;

/** A Source that corresponds to an entry in a zip file.
  */
public class ZipStreamEntry implements EntrySource {
	public ZipStreamEntry(final ZipEntry entry, final ByteSource source) {
		this.entry	= entry;
		this.source	= source;
	}
	
	@Override
	public final boolean isCompressed() {
		// Only DEFLATED counts as compressed, so STORED entries report false.
		return entry.getMethod() == ZipEntry.DEFLATED;
	}
	
	@Override
	public final String getLabel() {
		return entry.getName();
	}
	
	@Override
	public final String getTitle() { 
		return null;
	}
	
	@Override
	public final long getLength() { 
		// ZipEntry reports -1 when the size is unknown.
		return entry.getSize();
	}
	
	@Override
	public final ByteSource openStream() { 
		// Every call returns the same ByteSource that was given to the constructor.
		return source;
	}
	
	private ZipEntry entry;
	private ByteSource source;
	
	
	public static void main(final String[] args) {
		final CommandLineArguments	arguments = new CommandLineArguments();
		
		arguments.addFlag("help", "Display command help");
		arguments.addSwitch("v", "Display transfer information");	
		arguments.addSwitch("vv", "Display processing information");	
		arguments.addSwitch("checksum", "Compute checksum (CRC32). By default no checksum generated.");
		arguments.addSwitch("db", "Double buffered. If defaults to single buffered.");
		arguments.addSwitch("datasync", "Force output data to stable storage.");
		arguments.addSwitch("osync", "Open output in synchronous mode.");
		arguments.addSwitch("native", "If available, use native I/O to perform (file) copy.");
		arguments.addOption("bsize", BufferSizes.sizes, "Buffer size in bytes. If not specified, defaults to 4096. If specified, will be mapped to one of the available buffer sizes.", false);
		arguments.addOption("count", BufferSizes.sizes, "Number of times to copy/re-copy. Defaults to 1.", false);
		arguments.addPositional("src",	"Source file");
		arguments.addPositional("dst",	"Destination file");
		
		try {
			/* Parse */
			arguments.parse(args);

			/* If asked for help, print & exit */
			if (arguments.hasFlag("help")) {
				printUsage(arguments);
				// Help exits with status 1 before any copying.
				System.exit(1);
			}

			/* We have parsed the command line. Now do the actual work */
			final int bufferSize		= arguments.getIntOption("bsize",   4 * 1024);
			final int count				= arguments.getIntOption("count", 1);
			final boolean doubleBuffered 	= arguments.hasFlag("db");
			final boolean checksum		= arguments.hasFlag("checksum");
			final boolean verbose		= arguments.hasFlag("v");
			final boolean veryVerbose	= arguments.hasFlag("vv");
			final boolean dataSync		= arguments.hasFlag("datasync");
			final boolean syncMode		= arguments.hasFlag("osync");	
			boolean useNative			= arguments.hasFlag("native");

			final String srcName 	= arguments.getPositional(0);
			final String dstName 	= arguments.getPositional(1);
			
			long length 	= -1;
			Checksum sum	= null;
			ElapsedTimer timer = null;
		
			/* Prepare options */
			final CopyOptions options	= new CopyOptions();
			options.bufferSize			= bufferSize;
			options.doubleBuffered		= doubleBuffered;
			options.startOffset			= 0;

			// The note appears only in verbose mode, and only when StreamCopy maps the requested
			// size to a different one.
			if (verbose && StreamCopy.mapBufferSize(bufferSize) != bufferSize)
			{
				/* Inform the user we won't get the buffer size requested - it's close but mapped to one of the known sizes */
				final int actualBufferSize = StreamCopy.mapBufferSize(bufferSize);
				
				System.out.print("Note: specified buffer size " + bufferSize + " byte(s) has been mapped to " + actualBufferSize + " bytes. Available sizes are: [");
				// Sizes are printed from the last index down, with a comma before every entry
				// except the first one printed.
				for (int idx = StreamCopy.SIZES.length - 1; idx >= 0  ; --idx) {
					if (idx != StreamCopy.SIZES.length - 1) {
						System.out.print(", ");
					}
					System.out.print(StreamCopy.SIZES[idx]);
				}
				System.out.println("]");
				System.out.println();
			}
			
			if (syncMode) {
				// This is a static setting on ChannelFileOutputStream, so it is made once before
				// any output is opened.
				ChannelFileOutputStream.setSyncMode(true);
			}
			
			if (useNative) {
				if (NativeFileIo.isAvailable()) {
					if (verbose) {
						System.out.println("Using native I/O");
					}
				} else {
					if (verbose) {
						System.out.println("Cannot use native I/O. Could not find native I/O library: arcfileio");
					}
					// Clearing the flag sends every pass straight to the stream copy.
					useNative = false;
				}
			}
			
			/* Open source and destination */
			for (int i = 0; i < count; ++i) {

				// Decides for each pass whether the stream copy below still has to run.
				boolean usedNative = false;
				
				if (useNative) {
					final File	srcFile = ResourceStreams.toFile(srcName);
					final File 	dstFile = ResourceStreams.toFile(dstName);
					
					// Native copying needs both names to resolve to files; otherwise this pass
					// falls back to streams.
					if (srcFile != null && dstFile != null) {
						length 			= srcFile.length();
						usedNative	= true;
						
						if (verbose) {
							// In the native path only -v starts the timer, so -vv alone gives no
							// timing report here.
							timer = new ElapsedTimer();
							timer.startTime = Clock.now();
						}
						
						final Long l = FileCopier.copy(srcFile, dstFile, 0x1B6, bufferSize, dataSync, checksum, null);
						
						// The value returned by the copier is used only as the checksum.
						if (checksum) {
							sum = new Checksum(l.longValue());
						}
					} else {
						if (verbose) {
							System.out.println("Native I/O is only possible with files. Using non-native I/O.");
						}
					}
				}
				
				if (!usedNative) {
					final ByteSource src = ResourceStreams.openInput(srcName);

					try {
						/* Get length */
						length = src.length();

						final OutputStream dst = ResourceStreams.openOutput(dstName);

						try {							
							OutputStream out = dst;

							// Wrapping the destination makes the checksum cover exactly the bytes
							// that are written.
							if (checksum) {
								sum = new Checksum();
								out = new ChecksumOutputStream(dst, sum);
							}

							/* If asked to time, start the clock */
							if (verbose || veryVerbose) {
								timer = new ElapsedTimer();
								timer.startTime = Clock.now();
							}
							
							if (veryVerbose) {
								System.out.println("Copying..: " + timer.elapsed());
							}
	
							// length, read from the source, is both the byte count for the copy
							// and the figure shown in the report.
							StreamCopy.copy(src, out, length, options);

							if (veryVerbose) {
								System.out.println("Completed: " + timer.elapsed());
							}
							
							// Flushing before the sync step moves buffered bytes into the channel
							// that force then writes to storage.
							dst.flush();

							if (veryVerbose) {
								System.out.println("Flushed: " + timer.elapsed());
							}
	
							// force(false) syncs file content but not necessarily metadata, and
							// only when dst is a ChannelFileOutputStream.
							if (dataSync) {
								if (dst instanceof ChannelFileOutputStream) {
									((ChannelFileOutputStream)dst).channel.force(false);
								}
								
								if (veryVerbose) {
									System.out.println("Data sync: " + timer.elapsed());
								}
							}
						} finally {
							// The destination closes in the inner finally and the source in the
							// outer one, so both close even when the copy fails.
							dst.close();
						}

						if (veryVerbose) {
							System.out.println("Closed Output: " + timer.elapsed());
						}
					} finally {
						src.close();
					}
				}

				ElapsedTime elapsedTime = null;
							
				if (timer != null) {
					elapsedTime = timer.elapsed();
				}
				
				if (null != sum) {
					// The checksum is printed as upper-case hexadecimal.
					System.out.println("Check sum: " + Long.toHexString(sum.getValue()).toUpperCase());
					System.out.println();
				}
				
				// A timing report is printed only when a timer was started, which depends on -v or
				// -vv.
				if (elapsedTime != null) {
					System.out.println("Buffer size:      " + StreamCopy.mapBufferSize(bufferSize));
					System.out.println("Double buffered:  " + doubleBuffered);
					System.out.println("Force to storage: " + dataSync);
					System.out.println();
					System.out.println("Total time:       " + elapsedTime);
					System.out.println("Length:           " + length + " byte(s)");
					System.out.println("Length:           " + ByteSizes.formatSize(length));
					System.out.println();
					final double 	seconds = elapsedTime.totalSeconds();
					// The rate is derived by ByteSizes from the source length and the elapsed
					// seconds.
					System.out.println("Rate:             " + ByteSizes.ratio(length, seconds) + " " + ByteSizes.formatRate(length, seconds));
				}
			}
		} catch (final CommandLineArguments.ExSyntax e) {
			// A command-line syntax error prints its message and the usage, then exits with status
			// 1.
			System.out.println(e.getMessage());
			System.out.println();
			printUsage(arguments);
			System.exit(1);
		} catch (final Throwable e) {
			// Any other failure prints a stack trace and exits with status 1.
			e.printStackTrace();
			System.exit(1);
		}
	}
	
	public static void printUsage(final CommandLineArguments arguments) {
		// Usage is printed under the program name copy.
		arguments.printUsage("copy", System.out);
	}
	
}
