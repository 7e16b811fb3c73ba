package com.pelrofen.base;

/**
 * A request to one of the SDK's servers failed; the code is the HTTP status, or 0 when no answer
 * came.
 */
public class RequestException extends Exception
{
	public RequestException(int code, Throwable cause)
	{
		super("request failed, code " + code, cause);
	}
}
