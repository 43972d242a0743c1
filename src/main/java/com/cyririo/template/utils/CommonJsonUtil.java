package com.cyririo.template.utils;

import com.alibaba.fastjson.JSONObject;

/** Reads the common fields of the servers' JSON replies: {"erron":"0","msg":"...","data":{...}}. */
public class CommonJsonUtil {

	/** The reply's status: "0" means success. */
	public static String getErron(String json) {
		return JSONObject.parseObject(json).getString("erron");
	}

	/** The reply's message for the user. */
	public static String getMsg(String json) {
		return JSONObject.parseObject(json).getString("msg");
	}

	/** The session token of a log-in reply, under data. */
	public static String getToken(String json) {
		return JSONObject.parseObject(json).getJSONObject("data").getString("token");
	}
}
