// Stand-in for Google Play in-app billing (which cannot be had here): the outcome of a billing call.
package com.torvono.billing.util;

public class IabResult
{
	final int mResponse;
	final String mMessage;

	IabResult( int response, String message )
	{
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess()
	{
		return mResponse == 0;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}

	@Override
	public String toString()
	{
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
