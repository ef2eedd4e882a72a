package com.solrirel.adnet;

public interface IAdListener {

	void adShown();

	void adClicked();

	void adCancelled();
}
