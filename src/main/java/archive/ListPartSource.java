/*
 * Serves attachments added up front from an in-memory list, in insertion order, through the
 * PartSource cursor. A position index advances on each next and never rewinds, so remaining counts
 * only the parts not yet handed out, while size and iterator cover the whole list. It never
 * reports itself finished and ignores setFinished.
 */
package archive;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ListPartSource implements PartSource {

	public ListPartSource() {
		super();
		parts = new ArrayList(2);
	}

	public void add(Attachment part) {
		parts.add(part);
	}

	public int size() {
		return parts.size();
	}

	public Iterator iterator() {
		return parts.iterator();
	}

	@Override
	public boolean hasNext() {
		return position < parts.size();
	}

	@Override
	public Attachment next() {
		if (!hasNext())
			return null;

		Attachment part = (Attachment) parts.get(position++);

		return part;
	}

	@Override
	public void close() {
		// A positive closeDepth, set from outside through the public field, suppresses closing;
		// otherwise every part is closed, including parts already returned by next.
		if (closeDepth > 0)
			return;

		for (Iterator i = parts.iterator(); i.hasNext();) {
			Attachment part = (Attachment) i.next();

			try {
				part.close();
			} catch (Throwable e) {
				// failures while closing a part are ignored
			}
		}
	}
	
	@Override
	public int remaining() {
		return parts.size() - position;
	}
	
	@Override
	public boolean isFinished() {
		return false;
	}
	
	@Override
	public void setFinished(boolean finished) { }

	private List parts = null;
	private int position = 0;
	public int closeDepth = 0;
};
