// Stand-in for the Facebook SDK 3.x error type (FacebookException).
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
