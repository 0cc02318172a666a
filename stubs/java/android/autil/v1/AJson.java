// Stand-in for android.autil.v1.AJson (outside utility library, not served): JSON helpers.
package android.autil.v1;

import org.json.JSONArray;
import org.json.JSONObject;

public class AJson {

	/** 배열의 index 번째 객체 (객체가 아니면 null) */
	public static JSONObject parseJSONObject(JSONArray array, int index) {
		return array.optJSONObject(index);
	}
}
