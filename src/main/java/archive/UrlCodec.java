package archive;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Percent-encoding and decoding of URL parameters.
 */
public final class UrlCodec {
    static {
        Charset.forName("utf8");
    }

    /**
     * Percent-escapes space, '%', ';' and '?' characters.
     */
    public static String encode(String text) {
        StringBuilder x = new StringBuilder(text.length() << 1);

        int n = text.length();
        char ch;
        for (int i = 0; i < n; i++)
            switch (ch = text.charAt(i)) {
                case '?': x.append("%3F"); break;
                case '%': x.append("%25"); break;
                case ';': x.append("%3B"); break;
                case ' ': x.append("%20"); break;
                default: x.append(ch); break;
            }

        return x.toString();
    }

    /**
     * Decodes percent-escaped characters. Returns null for an empty result.
     */
    public static String decode(String text) {
        StringBuilder x = new StringBuilder(text.length());
        char ch = 0;

        for (int i = 0; i < text.length(); i++) {
            switch(ch = text.charAt(i)) {
                case '%': ch = (char) Integer.parseInt(text.substring(i + 1, i + 3), 16);
                          i += 2;
            }
            x.append(ch);
        }

        return x.length() == 0 ? null : x.toString();
    }

    /**
     * Splits URL-encoded content on <code>delim</code> into key and URL-decoded value
     * pairs, using ParamTokenizer. If <code>text</code> is null, this
     * method returns null.
     */
    public static Collection split(String text, char delim) {
        if (text == null)
            return null;

        Collection params = new ArrayList();
        for (ParamTokenizer t = new ParamTokenizer(text, delim); t.hasNext();)
            params.add(t.next());

        return params;
    }
}
