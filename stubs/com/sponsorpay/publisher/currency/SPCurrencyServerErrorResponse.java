// Stand-in for the SponsorPay (Fyber) currency server's error answer.
package com.sponsorpay.publisher.currency;

public interface SPCurrencyServerErrorResponse {
	String getErrorMessage();
}
