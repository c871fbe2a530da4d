package com.zallador.cis.adapter;

import com.zallador.cis.context.ILookupContext;
import com.zallador.cis.server.Adapter;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * What a method processor (the host call behind a page) may ask of the adapter that runs it:
 * ids, request, lookup contexts and page settings.
 */
public interface IMethodProcessorContext
{
  public String findAdapterId();

  public HttpServletRequest findHttpServletRequest();

  public String findLayoutName();

  public ServletContext findServletContext();

  public ILookupContext findSessionContext();

  public String findSessionId();

  public ILookupContext findSubSessionContext();

  public String findSubsessionId();

  public Adapter.CISAddons getCISAddons();

  public boolean isNatUpperCase();

  public boolean isNotifyparentonpopupclosed();

  public boolean isRunningInWorkplace();

  public boolean isHA();
}
