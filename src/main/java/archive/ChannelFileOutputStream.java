package archive;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.OpenOption;
import java.nio.file.StandardOpenOption;

/**
 * File output over a FileChannel; in sync mode every write goes to storage before it returns.
 */
public final class ChannelFileOutputStream extends OutputStream {
	private static volatile boolean syncMode;

	public final FileChannel channel;

	public static void setSyncMode(boolean sync) {
		syncMode = sync;
	}

	public ChannelFileOutputStream(File file) throws IOException {
		OpenOption[] opts = syncMode
				? new OpenOption[] { StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE, StandardOpenOption.DSYNC }
				: new OpenOption[] { StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE };
		this.channel = FileChannel.open(file.toPath(), opts);
	}

	@Override
	public void write(int b) throws IOException {
		write(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		ByteBuffer buf = ByteBuffer.wrap(b, off, len);
		while (buf.hasRemaining()) {
			channel.write(buf);
		}
	}

	@Override
	public void close() throws IOException {
		channel.close();
	}
}
