/*
 * Links an adapter to a pushlet servlet connection: builds the servlet URL from session and
 * adapter data, and keeps the HTTP response to which fireSynchronizationEvent writes a script that
 * makes the browser frame resubmit its model. The constructor scans web.xml for the servlet
 * registration and throws if it is missing. An event fired before a response is set is remembered
 * and fired once setHTTPServletResponse supplies one; close drops the response.
 */
package com.zallador.cis.server.util;

import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.workplace.MFWorkplaceAdapter;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

/**
 *
 * PUSHLETInfo administers the shared information about one pushlet.<br>
 */
public class PUSHLETInfo
  {
  Adapter              m_adapter;
  HttpServletResponse  m_httpResponse;
  String               m_valueProp;
  String               m_pushletURL;
  /**
   * Set when an event fires while no response is known, and cleared once it has been fired.
   */
  boolean              m_fireEventOnGettingResponse;

  // getter and setter
  public String getValueProp()
    {
    return m_valueProp;
    }

  public void setValueProp(String valueProp)
    {
    m_valueProp = valueProp;
    }

  /**
   * No interval is kept: the getter always returns -1 and the setter ignores its argument.
   */
  public long getIntervalInMillis()
    {
    return -1;
    }

  public void setIntervalInMillis(long l_intervalInMillis)
    {
    }

  public void setHTTPServletResponse(HttpServletResponse hsp)
    {
    m_httpResponse = hsp;
    // The flag is cleared before firing, so a pending event is fired only once.
    if (m_fireEventOnGettingResponse)
      {
      m_fireEventOnGettingResponse = false;
      fireSynchronizationEvent();
      }
    }

  public HttpServletResponse getHTTPServletResponse()
    {
    return m_httpResponse;
    }

  public String getPushletURL()
    {
    // Built on first call and cached, so later changes to the value property or adapter ids are
    // not reflected.
    if (m_pushletURL == null)
      {
      StringBuffer sb = new StringBuffer();
      sb.append("../servlet/Pushlet?");
      sb.append("SESSIONID");
      sb.append("=");
      sb.append(m_adapter.findSessionId());
      sb.append("&");
      sb.append("SUBSESSIONID");
      sb.append("=");
      sb.append(m_adapter.findSubsessionId());
      sb.append("&");
      sb.append("CLASSNAME");
      sb.append("=");
      sb.append(m_adapter.getClass().getName());
      sb.append("&");
      sb.append("VALUEPROP");
      sb.append("=");
      sb.append(m_valueProp);
      sb.append("&");
      sb.append("APPLICATION");
      sb.append("=");
      String page = m_adapter.findPageApplication();
      sb.append(page);
      String modelID = m_adapter.findAdapterId();
      // MODELID is appended only when the adapter id is non-null and non-empty.
      if (modelID != null && !modelID.equals(""))
        {
        sb.append("&");
        sb.append("MODELID");
        sb.append("=");
        sb.append(modelID);
        }
      m_pushletURL = sb.toString();
      }
    return m_pushletURL;
    }

  // constructor
  public PUSHLETInfo(Adapter p_adapter)
    {
    m_adapter = p_adapter;

    // check that the Pushlet servlet is registered in web.xml
    boolean bAvailable = false;
    // Any line containing the Pushlet class name counts as a registration.
    String[] lines = WebResourceReader.readTextFileIntoStrings("/WEB-INF/web.xml", true);
    for (int i = 0; i < lines.length; i++)
      {
      if (lines[i] != null && lines[i].indexOf("com.zallador.cis.server.Pushlet") >= 0)
        {
        bAvailable = true;
        break;
        }
      }
    if (!bAvailable)
      {
      throw new RuntimeException("PUSHLET control unavailable. Your web.xml does not "
        + "register servlet PUSHLET. Please compare with a standard CISServer "
        + "installation and mix in the corresponding lines.");
      }
    }

  public void fireSynchronizationEvent()
    {
    MFWorkplaceAdapter wpAd = (MFWorkplaceAdapter)m_adapter.findSessionContext().lookup(
      "compositeintegrator/IWorkplace", false);

    // With no workplace the page check is skipped; otherwise the page must be the active content
    // page under "/app/file" or "../app/file", else nothing is sent.
    if (wpAd != null)
      {
      String pageId = "/" + m_adapter.findPageApplication() + "/" + m_adapter.findPageFileName();
      if (!wpAd.checkIfPageIsActiveContentPage(m_adapter.findSubsessionId(), pageId, m_adapter.findAdapterId()))
        {
        pageId = ".." + pageId;
        if (!wpAd.checkIfPageIsActiveContentPage(m_adapter.findSubsessionId(), pageId, m_adapter.findAdapterId()))
          {
          // page is not the active content page
          return;
          }
        }
      }

    // No response yet: the error is logged and the event is deferred until setHTTPServletResponse.
    if (m_httpResponse == null)
      {
      ServerLog.append("E", "PUSHLET: response is not set so far!");
      m_fireEventOnGettingResponse = true;
      }
    else
      {
      try
        {
        PrintWriter out = m_httpResponse.getWriter();

        StringBuffer sb = new StringBuffer();
        sb.append("<script language=JavaScript>");
        sb.append("parent.csciframe.resetCheckIO(); ");
        sb.append("parent.csciframe.submitModel('submit');");
        sb.append("</script>");
        out.print(sb.toString());
        out.flush();
        }
      catch (Throwable e)
        {
        // Any write failure, checked or not, is rethrown wrapped in a DelegateError.
        throw new DelegateError(e);
        }
      }
    }

  /**
   * In case of a closed page the object has to be closed as well
   */
  public void close()
    {
    m_httpResponse = null;
    }
  }
