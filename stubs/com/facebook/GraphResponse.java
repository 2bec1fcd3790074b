// Stand-in for the Facebook SDK's GraphResponse (passed to the callback, not read by the app).
package com.facebook;

public class GraphResponse {
}
