package archive;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copies files, through the registered FileIo (native I/O) when there is one.
 */
public final class FileCopier {
	private static FileIo fileIo;

	private FileCopier() {
	}

	public static synchronized void setFileIo(FileIo io) {
		fileIo = io;
	}

	/**
	 * @param mode Unix mode for the new file (applied where the file system supports it)
	 * @param listener not used
	 * @return the CRC32 of the data when checksum is set, else null.
	 */
	public static Long copy(File src, File dst, int mode, int bufSize, boolean sync, boolean checksum, Object listener)
			throws IOException {
		FileIo io;
		synchronized (FileCopier.class) {
			io = fileIo;
		}
		if (io != null) {
			long v = io.copy(src, dst, 0, 0, true, sync, src.length());
			FileUtils.setUnixMode(dst, mode);
			return checksum ? Long.valueOf(v) : null;
		}
		Checksum sum = checksum ? new Checksum() : null;
		InputStream in = new FileInputStream(src);
		try {
			ChannelFileOutputStream out = new ChannelFileOutputStream(dst);
			try {
				byte[] buf = new byte[bufSize > 0 ? bufSize : 65536];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					if (sum != null) sum.update(buf, 0, n);
				}
				if (sync) out.channel.force(false);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		FileUtils.setUnixMode(dst, mode);
		return sum == null ? null : Long.valueOf(sum.getValue());
	}
}
