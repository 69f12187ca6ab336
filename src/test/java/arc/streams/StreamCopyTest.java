package arc.streams;

import static org.junit.jupiter.api.Assertions.*;

import archive.ByteArrayData;
import archive.CaptureStream;
import archive.CopyOptions;
import archive.CycleContext;
import archive.StringSource;
import archive.ValueStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InterruptedIOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StreamCopyTest {

	@Test
	void copiesWholeStreamOrGivenLength() throws Exception {
		CaptureStream out = new CaptureStream(-1);
		assertEquals(9, StreamCopy.copy(new StringSource("h\u00e9llo \u00fc"), out));
		assertEquals("h\u00e9llo \u00fc", out.getText());
		ByteArrayOutputStream part = new ByteArrayOutputStream();
		assertEquals(3, StreamCopy.copy(new StringSource("abcdef"), part, 3));
		assertEquals("abc", part.toString());
	}

	@Test
	void honoursOptionsAndCancellation() throws Exception {
		CopyOptions o = new CopyOptions();
		o.bufferSize = 5000;
		o.startOffset = 10;
		o.doubleBuffered = true;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertEquals(100000 - 10, StreamCopy.copy(new ValueStream(100000), out, -1, o));
		byte[] b = out.toByteArray();
		assertEquals(10, b[0]);
		assertEquals((byte) (99999 & 0xff), b[b.length - 1]);
		assertEquals(4096, StreamCopy.mapBufferSize(5000));
		assertThrows(InterruptedIOException.class,
				() -> StreamCopy.copy(new ByteArrayData(new byte[10]), new ByteArrayOutputStream(), () -> true));
	}

	@Test
	void fileSourceKnowsLengthAndPosition(@TempDir File dir) throws Exception {
		File f = new File(dir, "data.bin");
		Files.write(f.toPath(), "0123456789".getBytes());
		CycleContext src = new CycleContext(f);
		assertEquals("bin", src.extension);
		assertEquals(10, src.size());
		assertEquals(4, src.skip(4));
		assertEquals(6, src.remaining());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StreamCopy.copy(src, out);
		assertEquals("456789", out.toString());
		assertEquals(0, src.remaining());
		src.close();
	}
}
