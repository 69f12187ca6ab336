package archive;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A JSON array, built from a parsed list or from a Java array.
 */
public class JsonList implements Iterable {

	public final List list;

	public JsonList(Object values) {
		list = new ArrayList();
		if (values instanceof Collection) {
			list.addAll((Collection) values);
		} else if (values != null && values.getClass().isArray()) {
			int n = Array.getLength(values);
			for (int i = 0; i < n; i++)
				list.add(Array.get(values, i));
		} else {
			throw new arc.json.JSONException("JSONArray initial value should be a string or collection or array.");
		}
	}

	@Override
	public Iterator iterator() {
		return list.iterator();
	}
}
