package soldelix.parserjson;

import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 서버 응답(JSON)을 읽는 파서. 현재 JSON 객체 하나를 가리키며, 값은 모두 문자열로 돌려준다.
 */
public class ParserJson {

	private JSONObject mJson;

	/** UTF-8 바이트를 JSON 객체로 읽는다. 실패하면 false. */
	public boolean convJson(byte[] data) {
		// A null input returns false and leaves the current object untouched.
		if (data == null) return false;
		try {
			// Malformed UTF-8 is replaced rather than rejected. On a parse failure mJson keeps the
			// previous object, so later reads return old values.
			mJson = new JSONObject(new String(data, Charset.forName("UTF-8")));
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	/** 현재 객체를 주어진 JSON 객체 문자열로 바꾼다. */
	public boolean chgJson(String jsonObject) {
		if (jsonObject == null) return false;
		try {
			mJson = new JSONObject(jsonObject);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	/** 키의 값을 문자열로 돌려준다. 배열·객체는 JSON 문자열로, 키가 없으면 null. */
	public String parsingObject(String key) {
		if (mJson == null || !mJson.has(key)) return null;
		// JSON null comes back as the text "null" and numbers as their text, e.g. {"n":3} gives
		// "3".
		return String.valueOf(mJson.opt(key));
	}

	/** JSON 배열 문자열의 각 원소를 문자열로 돌려준다. 배열이 아니면 null. */
	public ArrayList<String> parsingArray(String jsonArray) {
		if (jsonArray == null) return null;
		try {
			JSONArray array = new JSONArray(jsonArray);
			ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < array.length(); i++)
				list.add(String.valueOf(array.get(i)));
			return list;
		} catch (JSONException e) {
			return null;
		}
	}
}
