package archive;

import java.io.OutputStream;

/** An XML printer to a stream whose finish step does nothing.
  */
final class XmlPrinterStream extends XmlPrinter {
	/**
	 * Only the stream is handed to the printer.
	 */
	XmlPrinterStream(PrinterContext context, OutputStream out) { 
		super(out);
	}
	
	/**
	 * No-op override, so nothing is flushed or closed here.
	 */
	@Override
	protected final void finish() {} 
}
