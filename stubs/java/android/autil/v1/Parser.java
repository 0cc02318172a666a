// Stand-in for android.autil.v1.Parser (outside utility library, not served): turns a JSON
// response body into a Parser.Data; the list of a response is its "data" array.
package android.autil.v1;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parser {

	public static Data parse(String body) throws JSONException {
		return new Data(new JSONObject(body));
	}

	public static class Data {
		private final JSONObject mData;
		private final JSONArray mList;

		public Data(JSONObject data) {
			mData = data;
			JSONArray list = data.optJSONArray("data");
			mList = list != null ? list : new JSONArray();
		}

		/** 응답 전체 */
		public JSONObject getData() {
			return mData;
		}

		/** "data" 배열 (없으면 빈 배열) */
		public JSONArray getListData() {
			return mList;
		}

		public int getListCnt() {
			return mList.length();
		}
	}
}
