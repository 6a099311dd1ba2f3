// Stand-in for the repackaged Gson's GsonBuilder: hands on to com.google.gson.GsonBuilder.
package com.linique.cloudpsd.json;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.linique.cloudpsd.json.annotations.Expose;

public class GsonBuilder {
	private final com.google.gson.GsonBuilder builder = new com.google.gson.GsonBuilder();

	public GsonBuilder excludeFieldsWithoutExposeAnnotation() {
		builder.setExclusionStrategies(new ExclusionStrategy() {
			@Override
			public boolean shouldSkipField(FieldAttributes f) {
				return f.getAnnotation(Expose.class) == null;
			}

			@Override
			public boolean shouldSkipClass(Class<?> clazz) {
				return false;
			}
		});
		return this;
	}

	public Gson create() {
		return new Gson(builder.create());
	}
}
