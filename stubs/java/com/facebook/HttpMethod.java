/* Stand-in for the Facebook SDK HTTP method enum. */
package com.facebook;

public enum HttpMethod {
    GET,
    POST
}
