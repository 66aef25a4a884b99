/*
 * Parses a JSON reply into its code, msg and data object, and keeps -1 and the format-error text
 * when parsing fails.
 */
package com.pelrevio.vo.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 接口返回：{"code":0,"msg":"...","data":{...}}
 */
public class CimWSReturnJson {
	private int code = -1;
	private String msg = "数据格式错误";
	private JSONObject jsonObject;

	public CimWSReturnJson(String json) {
		try {
			JSONObject object = new JSONObject(json);
			// getInt throws when code is missing or not a number, so msg and data then keep their
			// defaults; a missing or non-object data leaves the object null.
			code = object.getInt("code");
			msg = object.optString("msg", "");
			jsonObject = object.optJSONObject("data");
		} catch (JSONException e) {
			// 格式错误：保持 code -1
		}
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	/**
	 * data 节点，没有时为 null
	 */
	public JSONObject getJsonObject() {
		return jsonObject;
	}
}
