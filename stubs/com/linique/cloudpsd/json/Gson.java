// Stand-in for the repackaged Gson's Gson: hands on to com.google.gson.Gson.
package com.linique.cloudpsd.json;

import java.lang.reflect.Type;

public class Gson {
	private final com.google.gson.Gson gson;

	Gson(com.google.gson.Gson gson) {
		this.gson = gson;
	}

	public <T> T fromJson(String json, Type typeOfT) {
		return gson.fromJson(json, typeOfT);
	}
}
