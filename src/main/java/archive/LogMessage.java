/*
 * One log entry: a severity level, an optional location and the message text.
 */
package archive;

public final class LogMessage {

	int level;
	String location;
	String text;

	public LogMessage(int level, String location, String text) {
		this.level = level;
		this.location = location;
		this.text = text;
	}

}
