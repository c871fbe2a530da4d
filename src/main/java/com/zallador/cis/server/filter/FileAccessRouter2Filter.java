package com.zallador.cis.server.filter;

import com.zallador.cis.server.Params;
import com.zallador.cis.server.ServerLog;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Forwards requests whose path segment after the context names a routed application
 * to the FileAccessRouter2Servlet. All other requests pass on through the chain.
 */
public class FileAccessRouter2Filter implements Filter
{
	@Override
	public void destroy()
	{
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException
	{
		boolean routed = false;

		if (Params.s_router2enabled && Params.hasRoutedApplications())
		{
			if (request instanceof HttpServletRequest)
			{
				HttpServletRequest httpRequest = (HttpServletRequest) request;
				// The URI is HTML-escaped before parsing, and this escaped form is also what the
				// servlet receives as attribute.
				String uri = StringEscapeUtils.escapeHtml(httpRequest.getRequestURI());
				if(uri != null && uri.startsWith("/"))
				{
					//routed application is the next segment, find the second / 
					int i = uri.indexOf("/", 1);
					// i > 1 requires a non-empty first segment; for "/ctx/app/page.html", i is 4.
					if(i > 1)
					{
						// check if the segment after the context is the name of a routed application
						int j = uri.indexOf("/", i + 1);
						// A slash must follow the application segment: in the example j is 8 and
						// the segment is "app". "/ctx/app" without a trailing slash is not routed.
						if(j > 0 && Params.isRoutedApplication(uri.substring(i + 1 ,j)))
						{
							RequestDispatcher disp = httpRequest.getRequestDispatcher("/servlet/FileAccessRouter2Servlet");
							httpRequest.setAttribute("myoriginalrequest", uri);
							disp.forward(httpRequest, response);
							routed = true;
						}
					}
				}
			}
		}
		ServerLog.append("D", "FileAccessRouter2Filter.doFilter(): forwarded " + routed);

		// A forwarded request must not go down the chain too, or two components would write the
		// response.
		if (!routed)
		{
			chain.doFilter(request, response);
		}
	}

	@Override
	public void init(FilterConfig config)
	{
	}
}
