// Stand-in for the SponsorPay (Fyber) currency server's answer with the coins earned since the last request.
package com.sponsorpay.publisher.currency;

public interface SPCurrencyServerSuccessfulResponse {
	double getDeltaOfCoins();
}
