// Stand-in for the repackaged Gson's TypeToken: captures the type argument of an anonymous subclass.
package com.linique.cloudpsd.json.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeToken<T> {
	private final Type type;

	protected TypeToken() {
		type = ((ParameterizedType) getClass().getGenericSuperclass())
				.getActualTypeArguments()[0];
	}

	public Type getType() {
		return type;
	}
}
