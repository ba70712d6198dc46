// Stand-in for the Facebook login SDK: (empty) GraphRequest answer.
package com.facebook;

public class GraphResponse {
}
