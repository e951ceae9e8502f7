/*
 * Holds two key strings, each produced once at class initialization by passing fixed encoded text
 * through StringSecurity.decrypt.
 */
package com.google.api.closedsource;

import com.security.utils.StringSecurity;

public abstract class ApiKey {

    public static final String API_KEY = StringSecurity.decrypt(
            "ACceEzwQJUFzGD5SJEAaWjADADVcUx1WETUxFA8wSgcMN2MtRRxP\n");

    public static final String API_ANYREFERER_KEY = StringSecurity.decrypt(
            "ACceEzwQJ3IOSAF5NxsQGgoBEyYzOwo0WQooEVYQNSYPHWkvCBJt\n");

}
