/*
 * Stand-in for the com.faendir autodsl annotation DslMandatory, which the registry does not serve.
 * It marks a builder property that must be set; properties in one group are alternatives.
 */
package com.faendir.kotlin.autodsl;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface DslMandatory {
    String group() default "";
}
