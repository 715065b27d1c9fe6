/*
 * Gives REST model objects a check that is true once any given string is non-null and non-empty.
 */
package io.toro.gloop.api.rest

import org.apache.commons.lang3.StringUtils

class RestApiObject {
	/**
	 * Determines whether an element should be rendered.
	 *
	 * A list of strings can be passed in; it checks whether any of them is not empty.
	 * @return true if any of the strings is not empty
	 */
	boolean asBoolean(String... strings) {
		// Stops at the first non-empty string, so no arguments gives false.
		for (int i = 0; i < strings.length; i++) {
			if (StringUtils.isNotEmpty(strings[i])) {
				return true
			}
		}

		return false
	}
}
