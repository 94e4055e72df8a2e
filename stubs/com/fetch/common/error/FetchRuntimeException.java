// Stand-in for Fetch's agent API, which no registry serves: the error its calls throw.
package com.fetch.common.error;

public class FetchRuntimeException extends RuntimeException
{
	public FetchRuntimeException(String message)
	{
		super(message);
	}
}
