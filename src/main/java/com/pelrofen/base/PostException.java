package com.pelrofen.base;

/**
 * Sending a request's body failed.
 */
public class PostException extends RequestException
{
	public PostException(int code, Throwable cause)
	{
		super(code, cause);
	}
}
