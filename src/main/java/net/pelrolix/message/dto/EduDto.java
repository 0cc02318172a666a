package net.pelrolix.message.dto;

import org.json.JSONObject;

/**
 * 교육과정 한 줄 (Education/getEduList 응답, 키는 PelrolixConfig.EduConf 를 채우는 것과 같다).
 */
public class EduDto {

	public String edu_code;
	public String edu_name;
	public String edu_exp;
	public String edu_img;
	public String edu_thum_img;

	public EduDto() {
	}

	/**
	 * optString returns "" for a missing key, so no field is ever null after this constructor.
	 */
	public EduDto(JSONObject obj) {
		edu_code = obj.optString("edu_code");
		edu_name = obj.optString("edu_name");
		edu_exp = obj.optString("edu_exp");
		edu_img = obj.optString("edu_img");
		edu_thum_img = obj.optString("edu_thum_img");
	}
}
