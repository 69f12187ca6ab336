/*
 * Command-line tool that either reports whether files start with a fixed header value or decrypts
 * them with a Base64 password. main parses the switches, takes the password from pass or from the
 * first line of passfile, checks that src exists and picks a destination. It then hands the
 * per-file work to a DecryptFileMatcher run through FileUtils.countMatching and prints the
 * returned count as the failed total when it is positive. Output goes to System.out or to a log
 * file. processEntry prints one padded row per entry and adds to the file and byte totals.
 */
package archive;

import arc.archive.FieldFormat;
import arc.utils.CommandLineArguments;
import arc.utils.CommandLineArguments.ExSyntax;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

public class DecryptTool {

	long fileCount;
	long totalBytes;

	public DecryptTool() {
		
	}
	public long getFileCount() {
		return fileCount;
	}

	public long getTotalBytes() {
		return totalBytes;
	}

	/**
	 * Builds a row from the id padded to 32, the size in hex padded to 8 and in decimal padded to
	 * 10, then the path; it always returns true.
	 */
	public boolean processEntry(FileEntry fse) {
		String _f_ = "";
		_f_ = FieldFormat.padField( _f_, fse.id, 32 );
		_f_ = FieldFormat.padField( _f_, FieldFormat.toHex(fse.size), 8 );
		_f_ = FieldFormat.padField( _f_, FieldFormat.toDecimal(fse.size), 10 );
		_f_ += fse.path;
		System.out.println( _f_ );

		fileCount += 1;
		totalBytes += fse.size;
		return true;
	}
	public static void main(String[] args) {

		CommandLineArguments cl = new CommandLineArguments();
		cl.addSwitch( "help", "Display command help" );
		cl.addFlag( "check", "Check if the data is encrypted using persistent encryption" );
		cl.addFlag( "decrypt", "Decrypt the data" );
		cl.addArgument( "src", StringType.INSTANCE, "Source file or source directory", true );
		cl.addArgument( "pass", StringType.INSTANCE, "Decrypt only use. Password for decryption", false );
		cl.addArgument( "passfile", StringType.INSTANCE, "Decrypt only use. File containing the password for decryption", false );
		cl.addArgument( "dst", StringType.INSTANCE, "Decrypt only use. Destination file or destination directory", false );

		cl.addArgument( "log", StringType.INSTANCE, "Log file. Output will be redirected to this location", false );

		try {
			cl.parse( args );

			if( cl.isSet( "help" ) ) {
				printHelp( cl );
				// help exits with status 1 before any other option is validated.
				System.exit( 1 );
			}
			boolean decrypt = cl.isSet( "decrypt" );
			boolean check = cl.isSet( "check" );
			PrintStream o;
			FileOutputStream oo = null;

			boolean useLog = cl.hasValue( "log" );
			if( useLog ) {
				String logger = cl.getValue( "log" );
				oo = new FileOutputStream( logger );
			}

			// When log is given, all report output and the failure summary go to that file, which
			// is closed before main ends.
			o = useLog ? new PrintStream( oo ) : System.out;

			if( !decrypt && !check ) {
				throw new ExSyntax( "Muse either use check or decrypt switch" );
			}

			boolean usePass = cl.hasValue( "pass" );
			boolean usePassFile = cl.hasValue( "passfile" );
			// Check-only runs need no password; decrypt needs pass or passfile.
			if( !usePass && !usePassFile && decrypt ) {
				throw new ExSyntax( "Option decrypt requires the use of either option 'pass' or 'passfile'" );
			}

			// passfile wins when both are given, because pass is read only when passfile is
			// absent.
			String strdpass = usePassFile ? null : cl.getValue( "pass" );
			if( usePassFile ) {
				File f2 = usePassFile ? new File( cl.getValue( "passfile" ) ) : null;

				if( f2.isFile() ) {
                    BufferedReader bufread = new BufferedReader( new InputStreamReader( new FileInputStream( f2 ) ) );
                    // Only the first line is used and trimmed; an empty file yields null and a
                    // syntax error.
                    strdpass = bufread.readLine();
                    bufread.close();
					
					if( strdpass == null ) {
						throw new ExSyntax( "Option passline is pointing to an invalid file\nIt needs to point to a file containing the password on the first line" );
					}
					strdpass = strdpass.trim();
				}
				else {
					throw new ExSyntax( "Option passfile needs to point to a file containing\nthe password on the first line" );
				}
			}

			// The password text is Base64-decoded to raw bytes; null stays null for check-only
			// runs.
			byte[] pass = strdpass == null ? null : Base64.decode( strdpass );
			File src = new File( cl.getValue( "src" ) );
			File dst = null;
			boolean useDst = cl.hasValue( "dst" );
			boolean srcIsDirectory;
			if( src.isFile() ) {
				srcIsDirectory = false;
			}
			else if( src.isDirectory() ) {
				srcIsDirectory = true;
			}
			else {
				throw new ExSyntax( "Option src needs to be a valid path" );
			}
			
			// without a dst option a fresh temporary path is used as destination
			File ff = File.createTempFile( "pencrypt" ,"" );
			// Deleting the temp file keeps just a unique path name, so that destination does not
			// exist yet when it is used.
			ff.delete();

			// dstPath and toPath receive the same value in both branches.
			String dstPath = useDst ? cl.getValue( "dst" ) : ff.getAbsolutePath();
			String toPath = useDst ? cl.getValue( "dst" ) : ff.getAbsolutePath();

			dst = new File( dstPath );
			// A directory source needs a destination that is a directory or does not exist yet; a
			// single-file source accepts an existing file.
			if( dst.exists() && !dst.isDirectory() && srcIsDirectory ) {
				printFailure( dst.getAbsolutePath(), "Specified destination path exists and is not a directory", false, o );
				if( useLog ) {
					o.close();
				}
				return;
			}
			int failed = 0;
			try {
				DecryptFileMatcher mm = new DecryptFileMatcher( decrypt, o, toPath, srcIsDirectory, dstPath, src, useDst, pass, check );
                // The matcher's count is taken as the number of failures, and only a positive
                // count prints the summary.
                if ((failed = FileUtils.countMatching(src, mm)) > 0)
                    {
					o.println();
					o.println("  --------------------");
                    o.println("  Total failed:       "+failed);

					}
			}
			catch( Throwable e ) {
				// Errors while processing are printed and main exits with status 1.
				e.printStackTrace();
				failed = -1;
			}
			if( useLog ) {
				o.close();
			}
			// Only a thrown error sets a negative count; a positive failure count still reaches
			// the plain return below.
			if( failed < 0 ) {
				System.exit( 1 );
			}
			return;

		}
		catch( ExSyntax _e_ ) {
			System.out.println( _e_.getMessage() );
			System.out.println();
			printHelp( cl );
		}
		catch( Throwable e ) {

			// The message text is matched to tell usage errors apart from other errors.
			if( e.getMessage() != null && e.getMessage().contains( "Unexpected switch or option" ) ) {
				System.out.println( e.getMessage() );
				System.out.println();
				printHelp( cl );
			}
			else if( e.getMessage() != null && e.getMessage().contains( "You must initialize the xml-security library" ) ) {
				// A failure mentioning the xml-security library is reported against the source as
				// a possibly wrong password.
				String src = ( new File( cl.getValue( "src" ) ) ).getAbsolutePath();
				printFailure( src, "Password supplied may be incorrect", true, System.out );
			}
			else {
				e.printStackTrace();
			}
		}

		// Every catch path falls through to here with status 1; the success path has already
		// returned.
		System.exit( 1 );

	}

	public static void printHelp( CommandLineArguments cl ) {
		cl.printUsage( "pencrypt", System.out );
	}

	/**
	 * src chooses the Source label over the Destination label.
	 */
	public static void printFailure( String file, String message, boolean src, PrintStream output ) {
		output.println();
		output.println( " Decryption failed " );
		output.println( " -----------------" );
		output.println( ( src ? "    Source:         " : "    Destination:    " ) + file );
		output.println( "    Cause:          " + message );
	}

	/**
	 * Reads the first 42 bytes of f and compares the long at the start with a fixed value. A short
	 * file leaves magic at -1, and a directory or missing path opens no stream, so both are
	 * reported as not encrypted. On a match with pout set, it also prints the longs at offsets 12
	 * and 20 and the int at 36.
	 */
	public static boolean checkEncrypted( File f, boolean pout, PrintStream o ) {
		try {
			byte[] v = new byte[42];
			long magic = -1;

			InputStream strin = null;
			if( f.isFile() ) {
				strin = new FileInputStream( f );
				try {
					StreamUtils.readFully( strin, v, 0, v.length );
					magic = ByteUtils.readLong( v, 0 );
				}
				catch( EOFException e ) {
				}
			}
			if( 401515510636l == magic ) {
				if( pout ) {
					o.println();
					o.println( "  File " + (f).getAbsolutePath() + " results:" );
					o.println( "  --------------------" );
					o.println( "      Encrypted: yes" );
					o.println( "      UID:       " + ByteUtils.readLong( v, 12 ) );
					o.println( "      Key ID:    " + ByteUtils.readLong( v, 20 ) );
					o.println( "      CipherID:  " + ByteUtils.readInt( v, 36 ) );
					o.println( "  --------------------" );
				}
				strin.close();
				return true;
			}
			else {
				if( pout ) {
					o.println();
					o.println( "  File " + (f).getAbsolutePath() + " results:" );
					o.println( "  ----------------------" );
					o.println( "      Encrypted: no" );
					o.println( "      UID:       unknown" );
					o.println( "      Key ID:    unknown" );
					o.println( "  ----------------------" );
				}
				if( strin != null ) {
					strin.close();
				}
				return false;
			}
		}
		catch( Throwable t ) {
			// Failures while opening, reading or closing propagate without being declared.
			throw sneakyThrow( t );
		}

	}

	public static void printFailureSimple( String file, String message, PrintStream output ) {
		printFailure( file, message, true, output );

	}

	/**
	 * The first fix line goes beside the Fix label and later lines are indented to align; fix must
	 * hold at least one element.
	 */
	public static void printFailureWithFix( String file, String message, String[] fix, PrintStream output ) {
		output.println();
		output.println( " Decryption failed" );
		output.println( " -----------------" );
		output.println( "    Source:         " + file );
		output.println( "    Cause:          " + message );
		output.println( "    Fix:            " +  fix[0] );
		for(int i=1; i<fix.length; i++) {
			output.println( "                    " +  fix[i] );			
			
		}
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings( "unchecked" )
	private static <T extends Throwable> RuntimeException sneakyThrow( Throwable t ) throws T {
		throw (T) t;
	}

}
