// Stand-in for the repackaged Gson's Expose: marks the fields a Gson built with excludeFieldsWithoutExposeAnnotation() reads and writes.
package com.linique.cloudpsd.json.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Expose {
}
