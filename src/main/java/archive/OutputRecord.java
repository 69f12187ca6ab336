package archive;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The record file of one test cycle, named "<test>-<yyyyMMdd-HHmmss-SSS>-<cycle>.txt" in the record
 * directory; the outcome of the cycle and of its nested tests are written to it.
 */
public final class OutputRecord {
	public final File file;
	public final PrintStream out;
	public int passCount;
	public int failCount;

	public OutputRecord(File dir, Date testTime, int iteration, String qualifiedName) throws IOException {
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create record directory " + dir);
		}
		String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(testTime);
		this.file = new File(dir, qualifiedName + "-" + stamp + "-" + iteration + ".txt");
		// appended to, should another cycle have the same name
		this.out = new PrintStream(new FileOutputStream(file, true), true, "UTF-8");
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof OutputRecord && ((OutputRecord) o).file.equals(file);
	}

	@Override
	public int hashCode() {
		return file.hashCode();
	}
}
