// Stand-in for the Facebook SDK 3.x session states (SessionState).
package com.facebook;

public enum SessionState {
	OPENED, CLOSED
}
