/*
 * Contract for objects that can render themselves as a JSON string.
 */
package com.search.gurbani.common;

public interface JSONConvertable {
	String toJSONString();
}
