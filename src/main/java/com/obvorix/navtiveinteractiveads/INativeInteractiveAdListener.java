/*
 * Callbacks for a native interactive ad: wrong or correct taps, the install screen, install
 * clicks, cancellation, and display.
 */
package com.obvorix.navtiveinteractiveads;

public interface INativeInteractiveAdListener {
	public void nativeInteractiveAdTappedWrong();
	public void nativeInteractiveAdTappedCorrect();
	public void nativeInteractiveAdInstallScreenAppear();
	public void installButtonClicked();
    public void nativeInteractiveAdCancelled();
    public void nativeInteractiveAdShown();
}
