package arc.utils;

import archive.Type;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Command-line options of the tools and shell commands: switches ("-v"), options with a value
 * ("-bsize 4096", parsed by the option's Type) and positional arguments. Options and switches are
 * written with a leading "-"; "--" ends them.
 */
public class CommandLineArguments {

	/**
	 * A command line that does not fit the declared options.
	 */
	public static class ExSyntax extends Exception {
		public ExSyntax(String message) {
			super(message);
		}
	}

	private static final class Decl {
		String name;
		String description;
		Type type;
		boolean required;
	}

	/** Shown above the options by printUsage, when set. */
	public String description;

	private final Map<String, Decl> switches = new LinkedHashMap<String, Decl>();
	private final Map<String, Decl> options = new LinkedHashMap<String, Decl>();
	private final List<Decl> positionals = new ArrayList<Decl>();
	private int minArgs = -1;
	private int maxArgs = -1;

	private final Map<String, Object> values = new LinkedHashMap<String, Object>();
	private final List<String> set = new ArrayList<String>();
	private final List<String> arguments = new ArrayList<String>();

	private static Decl decl(String name, Type type, String description, boolean required) {
		Decl d = new Decl();
		d.name = name;
		d.type = type;
		d.description = description;
		d.required = required;
		return d;
	}

	public void addFlag(String name, String description) {
		switches.put(name, decl(name, null, description, false));
	}

	public void addSwitch(String name, String description) {
		addFlag(name, description);
	}

	public void addOption(String name, Type type, String description, boolean required) {
		options.put(name, decl(name, type, description, required));
	}

	public void addArgument(String name, Type type, String description, boolean required) {
		addOption(name, type, description, required);
	}

	/** A positional argument. */
	public void addArgument(String name, String description) {
		positionals.add(decl(name, null, description, true));
	}

	public void addPositional(String name, String description) {
		addArgument(name, description);
	}

	/** The least and most positional arguments; by default exactly the declared ones. */
	public void setArgumentCount(int min, int max) {
		this.minArgs = min;
		this.maxArgs = max;
	}

	public void parse(String[] args) throws ExSyntax {
		values.clear();
		set.clear();
		arguments.clear();
		boolean optionsEnded = false;
		for (int i = 0; i < (args == null ? 0 : args.length); i++) {
			String a = args[i];
			if (!optionsEnded && a.equals("--")) {
				optionsEnded = true;
			} else if (!optionsEnded && a.startsWith("-") && a.length() > 1) {
				String name = a.substring(1);
				if (switches.containsKey(name)) {
					set.add(name);
				} else if (options.containsKey(name)) {
					if (i + 1 >= args.length) throw new ExSyntax("Missing value for option: -" + name);
					Decl d = options.get(name);
					String v = args[++i];
					values.put(name, convert(d, v));
					set.add(name);
				} else {
					throw new ExSyntax("Unexpected switch or option: " + a);
				}
			} else {
				arguments.add(a);
			}
		}
		// help may be asked for without the required options
		if (set.contains("help")) return;
		for (Decl d : options.values()) {
			if (d.required && !values.containsKey(d.name)) throw new ExSyntax("Missing required option: -" + d.name);
		}
		int min = minArgs >= 0 ? minArgs : positionals.size();
		int max = maxArgs >= 0 ? maxArgs : positionals.size();
		if (arguments.size() < min) {
			String name = arguments.size() < positionals.size() ? positionals.get(arguments.size()).name : "argument";
			throw new ExSyntax("Missing argument: " + name);
		}
		if (arguments.size() > max) throw new ExSyntax("Unexpected argument: " + arguments.get(max));
	}

	private static Object convert(Decl d, String v) throws ExSyntax {
		if (d.type == null) return v;
		if (!d.type.accepts(v)) throw new ExSyntax("Invalid value for option -" + d.name + ": " + v + " (expected " + d.type.describe() + ")");
		try {
			Object o = d.type.parse(v);
			return o == null ? v : o;
		} catch (Throwable t) {
			throw new ExSyntax("Invalid value for option -" + d.name + ": " + v);
		}
	}

	public boolean hasFlag(String name) {
		return set.contains(name);
	}

	public boolean isSet(String name) {
		return set.contains(name);
	}

	public boolean hasValue(String name) {
		return values.containsKey(name);
	}

	public String getValue(String name) {
		return getValue(name, null);
	}

	public String getValue(String name, String defaultValue) {
		Object v = values.get(name);
		return v == null ? defaultValue : v.toString();
	}

	public String getString(String name) {
		return getValue(name, null);
	}

	public int getIntOption(String name, int defaultValue) {
		Object v = values.get(name);
		if (v == null) return defaultValue;
		if (v instanceof Number) return ((Number) v).intValue();
		return Integer.parseInt(v.toString().trim());
	}

	public int getInteger(String name, Integer defaultValue) {
		return getIntOption(name, defaultValue == null ? 0 : defaultValue.intValue());
	}

	public String getPositional(int index) {
		return index < arguments.size() ? arguments.get(index) : null;
	}

	public String getArgument(int index) {
		return getPositional(index);
	}

	public void printUsage(String app, PrintStream out) {
		StringBuilder sb = new StringBuilder("Usage: ").append(app);
		for (Decl d : switches.values()) {
			sb.append(" [-").append(d.name).append(']');
		}
		for (Decl d : options.values()) {
			String o = "-" + d.name + " <" + typeName(d) + ">";
			sb.append(' ').append(d.required ? o : "[" + o + "]");
		}
		for (Decl d : positionals) {
			sb.append(" <").append(d.name).append('>');
		}
		out.println(sb);
		if (description != null) {
			out.println();
			out.println(description);
		}
		out.println();
		int w = 0;
		for (Decl d : all()) {
			w = Math.max(w, d.name.length() + 1);
		}
		for (Decl d : all()) {
			String n = (positionals.contains(d) ? "" : "-") + d.name;
			StringBuilder line = new StringBuilder("  ").append(n);
			for (int i = n.length(); i < w + 2; i++) line.append(' ');
			out.println(line.append(d.description == null ? "" : d.description));
		}
	}

	private List<Decl> all() {
		List<Decl> l = new ArrayList<Decl>(switches.values());
		l.addAll(options.values());
		l.addAll(positionals);
		return l;
	}

	private static String typeName(Decl d) {
		String n = d.type == null ? null : d.type.typeName();
		return n == null ? "value" : n;
	}
}
