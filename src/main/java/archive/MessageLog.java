/*
 * Collects log messages in order and keeps a count per severity. The add methods append a
 * LogMessage and bump the matching counter, toReport renders every stored message into one string,
 * and lastMessage returns the newest one. The message list is created on the first add.
 */
package archive;

import java.util.Vector;

public final class MessageLog {

	/**
	 * Counts per level: 1 warning, 2 error, 3 fatal, matching LogMessage.level.
	 */
	int warnings = 0;
	int errors = 0;
	int fatals = 0;
	Vector messages = null;

	public final void addWarning(String location, String text) {
		addMessage(new LogMessage(1, location, text));
		warnings++;
	}

	public final void addError(String location, String text) {
		addMessage(new LogMessage(2, location, text));
		errors++;
	}

	public final void addFatal(String location, String text) {
		addMessage(new LogMessage(3, location, text));
		fatals++;
	}

	public final String toReport() {
		StringBuilder b;
		LogMessage item;
		// With nothing logged there is no report and null is returned.
		if (warnings != 0 || errors != 0 || fatals != 0) {
			b = new StringBuilder(1024);
			for (int i = 0; i < messages.size(); i++) {
				item = (LogMessage) messages.get(i);
				b.append("[");
				b.append(String.valueOf(i + 1));
				b.append(", ");
				switch (item.level) {
				case 1:
					b.append("WARNING");
					break;
				case 2:
					b.append("ERROR");
					break;
				case 3:
					b.append("FATAL");
					break;
				}
				b.append("]: ");
				if (item.location != null) {
					b.append("at ");
					b.append(item.location);
					b.append(": ");
				}
				b.append(item.text);
				b.append(" ");
			}
			return b.toString();
		}
		return null;
	}

	/**
	 * The last message logged, as "location: text", or null when there is none.
	 */
	public final String lastMessage() {
		if (messages == null || messages.isEmpty())
			return null;
		LogMessage item = (LogMessage) messages.lastElement();
		return item.location == null ? item.text : item.location + ": " + item.text;
	}

	private void addMessage(LogMessage item) {
		if (messages == null)
			messages = new Vector();
		messages.add(item);
	}

}
