// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util.xmlb.annotations;

import com.intellij.util.xmlb.Converter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Stores a settings property as an XML attribute, through [converter] when given. */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface Attribute {
  String value() default "";

  @SuppressWarnings("rawtypes")
  Class<? extends Converter> converter() default Converter.class;
}
