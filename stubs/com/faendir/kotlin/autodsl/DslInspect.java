/*
 * Stand-in for the com.faendir autodsl annotation DslInspect, which the registry does not serve.
 * It marks a class whose builder the autodsl processor inspects; nothing reads it at run time.
 */
package com.faendir.kotlin.autodsl;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface DslInspect {
}
