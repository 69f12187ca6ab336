package archive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Small list helpers; null counts as empty.
 */
public final class ListUtil {

    private ListUtil() {
    }

    /** A modifiable list of the values. */
    public static List asList(Object[] values) {
        return new ArrayList(Arrays.asList(values));
    }

    public static List toList(Object[] values) {
        return asList(values);
    }

    public static boolean isNullOrEmpty(Collection list) {
        return CollectionUtil.isEmpty(list);
    }

    public static boolean isEmpty(Collection list) {
        return isNullOrEmpty(list);
    }

    public static int size(Collection list) {
        return list == null ? 0 : list.size();
    }

    /** A new list of a's elements followed by b's; null when both are empty. */
    public static List combine(List a, List b) {
        if (isNullOrEmpty(a) && isNullOrEmpty(b)) {
            return null;
        }
        List l = new ArrayList(size(a) + size(b));
        if (a != null) {
            l.addAll(a);
        }
        if (b != null) {
            l.addAll(b);
        }
        return l;
    }

    /** Adds o to the list, making the list when it is null; returns the list. */
    public static List append(List list, Object o) {
        if (list == null) {
            list = new ArrayList();
        }
        list.add(o);
        return list;
    }

    public static List add(List list, Object o) {
        return append(list, o);
    }

    /** Adds all of items to the list, making the list when it is null; returns the list. */
    public static List appendAll(List list, List items) {
        if (items == null) {
            return list;
        }
        if (list == null) {
            list = new ArrayList();
        }
        list.addAll(items);
        return list;
    }

    public static boolean hasItems(Collection list) {
        return !isNullOrEmpty(list);
    }

    public static boolean isNotEmpty(Collection list) {
        return !isNullOrEmpty(list);
    }

	/**
	 * The snapshot tool: records the state of one or more directory trees, one line per file or
	 * directory ("F" or "D", size in bytes, modification time in ms since the epoch, path relative
	 * to the root, tab separated), then a total per root. Output goes to the file given with -o, or
	 * to standard output.
	 */
	public static void run(String[] args) {
		java.io.PrintStream out = System.out;
		java.util.List<java.io.File> roots = new java.util.ArrayList<java.io.File>();
		String outPath = null;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-o") && i + 1 < args.length) {
				outPath = args[++i];
			} else if (!args[i].startsWith("-")) {
				roots.add(new java.io.File(args[i]));
			} else {
				roots.clear();
				break;
			}
		}
		if (roots.isEmpty()) {
			System.err.println("Usage: snapshot [-o <output file>] <directory> [<directory> ...]");
			System.exit(1);
			return;
		}
		try {
			if (outPath != null) out = new java.io.PrintStream(new java.io.FileOutputStream(outPath), true, "UTF-8");
			for (java.io.File root : roots) {
				if (!root.isDirectory()) throw new java.io.IOException("Not a directory: " + root.getAbsolutePath());
				out.println("# snapshot " + root.getAbsolutePath());
				long[] totals = new long[3];
				snapshot(root, "", out, totals);
				out.println("# total " + totals[0] + " file(s), " + totals[1] + " directory(s), " + totals[2] + " byte(s)");
			}
		} catch (Throwable t) {
			System.err.println("snapshot: error: " + t.getMessage());
			System.exit(1);
		} finally {
			if (out != System.out) out.close();
		}
	}

	private static void snapshot(java.io.File dir, String path, java.io.PrintStream out, long[] totals) {
		java.io.File[] files = dir.listFiles();
		if (files == null) return;
		java.util.Arrays.sort(files);
		for (java.io.File f : files) {
			String p = path + f.getName();
			if (f.isDirectory()) {
				totals[1]++;
				out.println("D\t-\t" + f.lastModified() + "\t" + p + "/");
				snapshot(f, p + "/", out, totals);
			} else {
				totals[0]++;
				totals[2] += f.length();
				out.println("F\t" + f.length() + "\t" + f.lastModified() + "\t" + p);
			}
		}
	}
}
