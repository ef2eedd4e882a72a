/*
 * Callbacks that tell a host when an ad is shown, finished for a reward, or closed.
 */
package com.obvorix.junefyberlibrary;

public interface FyberAdListener {
	public void adShown();
	public void adFinishedForReward();
	public void adClosed();

}
