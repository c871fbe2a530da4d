package com.zallador.cis.server;

import javax.servlet.http.HttpServletRequest;

/**
 * Helpers for HTTP requests of the page servlets.
 */
public class HTTPRequestUtil
{
	/**
	* Returns the SAML artifact sent with the request (parameter named by the cisconfig attribute
	* samlparametername, default "SAMLArt"), or null.
	*/
	public static String retrieveSAMLArtifact(HttpServletRequest request)
	{
		String parameterName = "SAMLArt";
		if (CISConfig.getInstance() != null && CISConfig.getInstance().getSAMLParameterName() != null)
		{
			parameterName = CISConfig.getInstance().getSAMLParameterName();
		}
		return request.getParameter(parameterName);
	}
}
