/*
 * A string-keyed map whose values can be read by a dot-separated path, walking one level of nested
 * maps per segment.
 */
package nl.renrivan.ysis.android.util;

import java.util.HashMap;
import java.util.Map;

public class NestedMap extends HashMap<String, Object> {

	public <T> T getNestedValueByKey(String key, T defaultValue) {
		return getNestedValueByKey(this, key, defaultValue);
	}

	private <T> T getNestedValueByKey(Map<String, ?> map, String key, T defaultValue) {
		if (map == null)
			return defaultValue;
		// The limit of 2 splits off only the first segment, so "a.b.c" becomes "a" and "b.c", and
		// the rest recurses.
		String[] keys = key.split("\\.", 2);
		Object value = map.get(keys[0]);
		if (value == null)
			return defaultValue;
		if (keys.length > 1) {
			if (value instanceof Map) {
				@SuppressWarnings("unchecked")
				Map<String, ?> valueAsMap = (Map<String, ?>) value;
				return getNestedValueByKey(valueAsMap, keys[1], defaultValue);
			} else {
				// could only be reached when there are more keys but we ran out of nested maps
				return defaultValue;
			}
		}

		// The cast is unchecked, so a wrong T only fails later, where the caller uses the value.
		@SuppressWarnings("unchecked")
		T castedValue = (T) value;
		return castedValue;
	}
}
