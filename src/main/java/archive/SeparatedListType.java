package archive;

import arc.config.SimpleConfigParser;

import java.util.ArrayList;
import java.util.List;

/**
 * A list value: the text split at the separator, each non-empty part parsed with the element type.
 */
public final class SeparatedListType implements SimpleConfigParser.ValueType {
	private final String separator;
	private final SimpleConfigParser.ValueType element;

	public SeparatedListType(String separator, SimpleConfigParser.ValueType element) {
		this.separator = separator;
		this.element = element;
	}

	@Override
	public Object parse(String text) throws Exception {
		List<Object> list = new ArrayList<>();
		for (String part : text.split(java.util.regex.Pattern.quote(separator))) {
			if (part.trim().length() > 0) {
				list.add(element.parse(part.trim()));
			}
		}
		return list;
	}
}
