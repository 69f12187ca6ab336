package archive;

import java.util.Collection;

/**
 * Small null-safe helpers.
 */
public final class Util {

	private Util() {
	}

	/**
	 * Null-safe equality.
	 */
	public static boolean matches(Object a, Object b) {
		return Utils.equal(a, b);
	}

	public static boolean isEmpty(Collection c) {
		return CollectionUtil.isEmpty(c);
	}

	public static boolean isNotEmpty(Collection c) {
		return CollectionUtil.notEmpty(c);
	}

	/** The throwable as an unchecked exception: itself when unchecked, else wrapped. */
	public static RuntimeException wrap(Throwable t) {
		return t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
	}

	/**
	 * Prints the element's children as an indented tree, one element a line: its name, its
	 * attributes as -name value, and its text; the children of each follow one tab deeper.
	 */
	public static void print(XmlElement e, java.io.PrintStream out, int indent) {
		if (e == null || e.children == null)
			return;
		for (Object o : e.children) {
			if (!(o instanceof XmlElement))
				continue;
			XmlElement c = (XmlElement) o;
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < indent; i++)
				sb.append('\t');
			sb.append(c.name);
			if (c.attributes != null)
				for (Object a : c.attributes)
					sb.append(" -").append(((XmlAttribute) a).qualifiedName).append(' ').append(((XmlAttribute) a).getValue());
			String text = c.getText(null);
			if (text != null && text.trim().length() > 0)
				sb.append(' ').append(text.trim());
			out.println(sb);
			print(c, out, indent + 1);
		}
	}

}
