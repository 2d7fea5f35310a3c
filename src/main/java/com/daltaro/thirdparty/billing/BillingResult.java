/*
 * Pairs a response code with a readable message that always ends in, or is, the code's
 * description.
 */
package com.daltaro.thirdparty.billing;

/**
 * Outcome of a billing operation: Google Play's response code (0 = OK) and a message that names it.
 */
public class BillingResult
{
	private final int response;
	private final String message;

	public BillingResult( int response, String message )
	{
		this.response = response;
		// A null or blank message becomes the description alone; otherwise the description is
		// appended. For example, (-1005, "User canceled.") gives "User canceled. (response:
		// -1005:User cancelled)".
		if( message == null || message.trim().length() == 0 )
		{
			this.message = BillingHelper.getResponseDesc( response );
		}
		else
		{
			this.message = message + " (response: " + BillingHelper.getResponseDesc( response ) + ")";
		}
	}

	public boolean isSuccess()
	{
		// Only code 0 succeeds; every helper code and every Play error code counts as a failure.
		return response == BillingHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}

	public String getMessage()
	{
		return message;
	}

	@Override
	public String toString()
	{
		return "BillingResult: " + message;
	}
}
