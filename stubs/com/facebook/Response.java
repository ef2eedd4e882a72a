// Stand-in for the Facebook SDK 3.x Graph response (Response): holds what a request answered.
package com.facebook;

public class Response {
	private final Object mGraphObject;

	Response(Object graphObject) {
		mGraphObject = graphObject;
	}
}
