package app.extensions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonArrayKt {

	/**
	 * Converts every element to a JSONObject, all or nothing.
	 */
	public static final List<JSONObject> toJsonObjectList(JSONArray jsonArray) {
		List<JSONObject> result;
		// A null or empty array returns at once and is never logged.
		if (jsonArray == null || jsonArray.length() == 0) {
			return dd.l_2.c();
		}
		try {
			ArrayList arrayList = new ArrayList();
			// length holds the last valid index, so the loop visits 0 through length.
			int length = jsonArray.length() - 1;
			if (length >= 0) {
				int index = 0;
				while (true) {
					int nextIndex = index + 1;
					JSONObject jsonObject = jsonArray.getJSONObject(index);
					od.k_2.d(jsonObject, "getJSONObject(i)");
					arrayList.add(jsonObject);
					if (nextIndex > length) {
						break;
					}
					index = nextIndex;
				}
			}
			result = dd.l_2.L(arrayList);
		} catch (Exception e) {
			ExceptionLogKt.logException(jsonArray, e);
			result = dd.l_2.c();
		}
		return result;
	}
}
