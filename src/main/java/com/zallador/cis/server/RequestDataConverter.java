package com.zallador.cis.server;

/**
 * Converts data received with a page request (parameter values, query strings) before the
 * servlets use them. The converter class is named by the cisconfig attribute
 * requestdataconverter (default {@link DefaultRequestDataConverter}, which changes nothing);
 * it must extend this class and have a public no-argument constructor.
 */
public abstract class RequestDataConverter
{
	private static RequestDataConverter s_converter;
	private static String               s_converterClassName;

	/**
	* @param value the received value; null stays null
	* @param isQueryString true if value is a whole query string ("a=1&amp;b=2"), false for the
	*        value of a single parameter
	*/
	public static String convertString(String value, boolean isQueryString)
	{
		if (value == null)
		{
			return null;
		}
		return findConverter().convert(value, isQueryString);
	}

	private static synchronized RequestDataConverter findConverter()
	{
		String className = DefaultRequestDataConverter.class.getName();
		if (CISConfig.getInstance() != null && CISConfig.getInstance().getRequestDataConverter() != null)
		{
			className = CISConfig.getInstance().getRequestDataConverter();
		}
		if (s_converter == null || !className.equals(s_converterClassName))
		{
			try
			{
				s_converter = (RequestDataConverter)Class.forName(className).getDeclaredConstructor().newInstance();
			}
			catch (Throwable t)
			{
				ServerLog.append("E", "RequestDataConverter: cannot use converter class " + className);
				ServerLog.appendException(t);
				s_converter = new DefaultRequestDataConverter();
			}
			s_converterClassName = className;
		}
		return s_converter;
	}

	protected abstract String convert(String value, boolean isQueryString);
}
