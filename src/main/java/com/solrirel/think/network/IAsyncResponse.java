/*
 * Callback contract: one method for failure, one carrying a result.
 */
package com.solrirel.think.network;

public interface IAsyncResponse
{
	public void onError();
    public void onSuccess(Object result);
}
