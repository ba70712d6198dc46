// Stand-in for the Facebook login SDK: GraphRequest methods.
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
