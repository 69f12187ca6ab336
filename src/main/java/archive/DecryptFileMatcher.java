package archive;

import arc.encrypt.Encrypt;

import java.io.File;
import java.io.PrintStream;

/**
 * The per-file work of pencrypt: -check reports whether a file is encrypted, -decrypt writes its
 * plain text to the destination (a tree mirroring a source directory). A file that fails is
 * reported and not accepted, so FileUtils.countMatching counts it.
 */
public final class DecryptFileMatcher implements FileMatcher {
	private final boolean decrypt;
	private final PrintStream o;
	private final String toPath;
	private final boolean srcIsDir;
	private final String dstPath;
	private final File src;
	private final boolean useDst;
	private final byte[] pass;
	private final boolean check;

	public DecryptFileMatcher(boolean decrypt, PrintStream o, String toPath, boolean srcIsDir, String dstPath, File src,
			boolean useDst, byte[] pass, boolean check) {
		this.decrypt = decrypt;
		this.o = o;
		this.toPath = toPath;
		this.srcIsDir = srcIsDir;
		this.dstPath = dstPath;
		this.src = src;
		this.useDst = useDst;
		this.pass = pass;
		this.check = check;
	}

	@Override
	public boolean accept(File f) {
		boolean encrypted = DecryptTool.checkEncrypted(f, check, o);
		if (!decrypt) return true;
		String path = f.getAbsolutePath();
		if (!encrypted) {
			DecryptTool.printFailureSimple(path, "Not encrypted using persistent encryption", o);
			return false;
		}
		File dst = destination(f);
		try {
			if (dst.getParentFile() != null) dst.getParentFile().mkdirs();
			Encrypt.decrypt(f, dst, pass);
			o.println();
			o.println("  File " + path + " decrypted to: " + dst.getAbsolutePath());
			return true;
		} catch (Throwable t) {
			dst.delete();
			String msg = t.getMessage() == null ? t.toString() : t.getMessage();
			if (msg.contains("Decryption failed (magic)") || msg.contains("BadPadding")) {
				DecryptTool.printFailureWithFix(path, "Password supplied may be incorrect",
						new String[] { "Supply the password the data was encrypted with,", "Base64 encoded, with -pass or -passfile" }, o);
			} else {
				DecryptTool.printFailure(path, msg, true, o);
			}
			return false;
		}
	}

	/**
	 * The file to write: below the destination directory at the source's relative path, or the
	 * destination itself for a single source file (inside it when it is a directory).
	 */
	private File destination(File f) {
		File dst = new File(useDst ? dstPath : toPath);
		if (srcIsDir) {
			String rel = src.toPath().relativize(f.toPath()).toString();
			return new File(dst, rel);
		}
		return dst.isDirectory() ? new File(dst, f.getName()) : dst;
	}
}
