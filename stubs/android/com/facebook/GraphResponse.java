/* Stand-in for the Facebook SDK's GraphResponse (sign-in service, not rebuilt): the type a
 * stand-in GraphRequest hands to its callback beside the answered JSON object. */
package com.facebook;

public class GraphResponse {
}
