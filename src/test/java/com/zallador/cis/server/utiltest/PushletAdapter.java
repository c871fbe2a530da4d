package com.zallador.cis.server.utiltest;

import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.util.PUSHLETInfo;

/** Test page adapter with a PUSHLET control: other requests fire a synchronization event to the page. */
public class PushletAdapter extends Adapter
{
	PUSHLETInfo m_pushlet;

	public void init()
	{
		m_pushlet = new PUSHLETInfo(this);
		m_pushlet.setValueProp("pushlet");
	}

	public PUSHLETInfo getPushlet() { return m_pushlet; }

	public void onFire()
	{
		m_pushlet.fireSynchronizationEvent();
	}

	public void onClosePushlet()
	{
		m_pushlet.close();
	}
}
