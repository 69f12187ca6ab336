package archive;

import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.PrintStream;

/**
 * Prints each entry it is given, then hands it on to the delegate.
 */
public final class LoggingVisitor implements RefVisitor {

	private final PrintStream out;
	private final RefVisitor delegate;

	public LoggingVisitor(PrintStream out, RefVisitor delegate) {
		this.out = out;
		this.delegate = delegate;
	}

	@Override
	public boolean visit(TypeDescriptor node, Entry a, ObjectRefState cs, FileWriter cw) {
		if (out != null) {
			out.println("export: " + a);
		}
		return delegate.visit(node, a, cs, cw);
	}

	@Override
	public boolean visitPath(String path) throws ExSyntaxError, XPath.ExInvalid {
		return delegate.visitPath(path);
	}
}
