package com.zallador.cis.server;

/**
 * The default request data converter: values are used as received.
 */
public class DefaultRequestDataConverter extends RequestDataConverter
{
	public DefaultRequestDataConverter()
	{
	}

	protected String convert(String value, boolean isQueryString)
	{
		return value;
	}
}
