package archive;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Whole-word matching of text, ignoring case. Words are runs of letters and digits.
 * <ul>
 * <li>A word pattern is one or more alternatives separated by '|'; an alternative is a phrase of
 * words that must follow each other in the text. '*' in a word matches any characters.</li>
 * <li>A query combines words and "quoted phrases" with and (also implied between terms), or,
 * not (also a leading '-') and parentheses, e.g. <code>fox and (dog or cat) not bird</code>.</li>
 * </ul>
 */
public final class WordMatcher {

	private WordMatcher() {
	}

	/**
	 * A parsed query.
	 */
	public abstract static class Query {
		abstract boolean matches(List<String> words);
	}

	public static boolean matchWords(String text, String pattern) {
		List<String> words = words(text);
		for (String alternative : pattern.split("\\|")) {
			List<String> phrase = words(alternative.replace("*", "\u0001"));
			if (!phrase.isEmpty() && containsPhrase(words, phrase)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Turns a list of words into a pattern that matches any one of them.
	 */
	public static String toWordPattern(String words) {
		return String.join("|", words(words.replace("*", "\u0001")));
	}

	public static Query parse(String query) {
		QueryParser p = new QueryParser(query);
		Query q = p.or();
		return (q == null) ? new Phrase(new ArrayList<String>()) : q;
	}

	public static boolean matches(String text, Query query) {
		return query.matches(words(text));
	}

	// Lower-cased words; the placeholder character \u0001 (from '*') counts as a word character.
	private static List<String> words(String text) {
		List<String> words = new ArrayList<String>();
		StringBuilder w = new StringBuilder();
		for (int i = 0; i <= text.length(); i++) {
			char c = (i < text.length()) ? text.charAt(i) : ' ';
			if (Character.isLetterOrDigit(c) || c == '\u0001') {
				w.append(c);
			} else if (w.length() > 0) {
				words.add(w.toString().toLowerCase(Locale.ROOT));
				w.setLength(0);
			}
		}
		return words;
	}

	private static boolean containsPhrase(List<String> words, List<String> phrase) {
		for (int i = 0; i + phrase.size() <= words.size(); i++) {
			boolean all = true;
			for (int j = 0; j < phrase.size() && all; j++) {
				all = wordMatches(words.get(i + j), phrase.get(j));
			}
			if (all) {
				return true;
			}
		}
		return false;
	}

	private static boolean wordMatches(String word, String pattern) {
		if (pattern.indexOf('\u0001') < 0) {
			return word.equals(pattern);
		}
		StringBuilder re = new StringBuilder();
		for (String part : pattern.split("\u0001", -1)) {
			if (re.length() > 0) {
				re.append(".*");
			}
			re.append(java.util.regex.Pattern.quote(part));
		}
		return word.matches(re.toString());
	}

	private static final class Phrase extends Query {
		private final List<String> phrase;

		Phrase(List<String> phrase) {
			this.phrase = phrase;
		}

		@Override
		boolean matches(List<String> words) {
			return phrase.isEmpty() || containsPhrase(words, phrase);
		}
	}

	private static final class Not extends Query {
		private final Query q;

		Not(Query q) {
			this.q = q;
		}

		@Override
		boolean matches(List<String> words) {
			return !q.matches(words);
		}
	}

	private static final class Both extends Query {
		private final Query a;
		private final Query b;
		private final boolean and;

		Both(Query a, Query b, boolean and) {
			this.a = a;
			this.b = b;
			this.and = and;
		}

		@Override
		boolean matches(List<String> words) {
			return and ? (a.matches(words) && b.matches(words)) : (a.matches(words) || b.matches(words));
		}
	}

	// or := and { 'or' and } ; and := unary { ['and'] unary } ; unary := ('not'|'-') unary | '(' or ')' | phrase
	private static final class QueryParser {
		private final List<String> tokens = new ArrayList<String>();
		private int pos;

		QueryParser(String s) {
			StringBuilder t = new StringBuilder();
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '"') {
					int end = s.indexOf('"', i + 1);
					if (end < 0) {
						end = s.length();
					}
					flush(t);
					tokens.add("\"" + s.substring(i + 1, end));
					i = end;
				} else if (c == '(' || c == ')' || c == '|' || c == '&' || (c == '-' && t.length() == 0)) {
					flush(t);
					tokens.add(String.valueOf(c));
				} else if (Character.isWhitespace(c)) {
					flush(t);
				} else {
					t.append(c);
				}
			}
			flush(t);
		}

		private void flush(StringBuilder t) {
			if (t.length() > 0) {
				tokens.add(t.toString());
				t.setLength(0);
			}
		}

		private String peek() {
			return (pos < tokens.size()) ? tokens.get(pos) : null;
		}

		Query or() {
			Query q = and();
			while (q != null && ("|".equals(peek()) || "or".equalsIgnoreCase(peek()))) {
				pos++;
				Query r = and();
				if (r != null) {
					q = new Both(q, r, false);
				}
			}
			return q;
		}

		Query and() {
			Query q = unary();
			while (q != null && peek() != null && !")".equals(peek()) && !"|".equals(peek()) && !"or".equalsIgnoreCase(peek())) {
				if ("&".equals(peek()) || "and".equalsIgnoreCase(peek())) {
					pos++;
				}
				Query r = unary();
				if (r != null) {
					q = new Both(q, r, true);
				}
			}
			return q;
		}

		Query unary() {
			String t = peek();
			if (t == null) {
				return null;
			}
			pos++;
			if (t.equals("-") || t.equalsIgnoreCase("not")) {
				Query q = unary();
				return (q == null) ? null : new Not(q);
			}
			if (t.equals("(")) {
				Query q = or();
				if (")".equals(peek())) {
					pos++;
				}
				return q;
			}
			if (t.equals(")")) {
				return null;
			}
			String text = t.startsWith("\"") ? t.substring(1) : t;
			return new Phrase(words(text.replace("*", "\u0001")));
		}
	}

}
