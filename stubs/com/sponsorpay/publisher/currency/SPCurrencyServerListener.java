// Stand-in for the SponsorPay (Fyber) virtual currency server listener (the stand-in has no currency server).
package com.sponsorpay.publisher.currency;

public interface SPCurrencyServerListener {
	void onSPCurrencyServerError(SPCurrencyServerErrorResponse response);

	void onSPCurrencyDeltaReceived(SPCurrencyServerSuccessfulResponse response);
}
