/*
 * Converts a JSONArray into a list of its JSONObject elements. The result is empty for null, empty
 * or unreadable input.
 */
package app.extensions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonArrayKt {

	public static final List<JSONObject> toJsonObjectList(JSONArray jsonArray) {
		List<JSONObject> result;
		// Null and empty arrays return early without entering the try block.
		if (jsonArray == null || jsonArray.length() == 0) {
			return kotlin.collections.CollectionsKt.emptyList();
		}
		try {
			ArrayList arrayList = new ArrayList();
			int length = jsonArray.length() - 1;
			if (length >= 0) {
				int index = 0;
				while (true) {
					int nextIndex = index + 1;
					// getJSONObject throws for an element that is not an object; the catch then
					// logs and discards the whole result, not only that element.
					JSONObject jsonObject = jsonArray.getJSONObject(index);
					kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(jsonObject, "getJSONObject(i)");
					arrayList.add(jsonObject);
					if (nextIndex > length) {
						break;
					}
					index = nextIndex;
				}
			}
			// toList copies the collected objects into a Kotlin read-only List.
			result = kotlin.collections.CollectionsKt.toList(arrayList);
		} catch (Exception e) {
			ExceptionLogKt.logException(jsonArray, e);
			result = kotlin.collections.CollectionsKt.emptyList();
		}
		return result;
	}
}
