/*
 * Service inputs whose content is held in memory: a single long value, or named string content.
 */
package archive;

import java.io.IOException;

public class InlineAttachment extends ServiceInput {
	
	public InlineAttachment(long value) throws IOException
	{
		super(null, new ValueStream(value), null);
	}

	
	public InlineAttachment(String name, String content) throws IOException
	{
		super(name, new StringSource(content), null);
	}


}
