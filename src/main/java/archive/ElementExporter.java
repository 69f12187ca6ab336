/*
 * Base for exporters that produce output from an element and its content, always reporting a count
 * and size of one.
 */
package archive;

import arc.xml.XmlDoc.ExInvalidPathSyntax;

import java.io.IOException;

public abstract class ElementExporter implements Exporter 
{
	
	@Override
	public final void finish()
	{
	}
	
	@Override
	public final int getCount()  {
		return 1;
	}

	@Override
	public final int getSize()  {
		return 1;
	}

	public abstract void exportElement(XmlElement record, ByteSource content)  throws ExInvalidPathSyntax, IOException;

	/**
	 * Raw copying is rejected; output comes only through exportElement.
	 */
	@Override
	public final void writeTo(ByteSource input, String path) 
	{
		throw new AssertionError("Cannot copy to generated output");
	}
}
