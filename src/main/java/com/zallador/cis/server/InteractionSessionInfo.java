package com.zallador.cis.server;

/**
 * Monitoring info of one session. lastActivityTime and logonTime are the milliseconds elapsed
 * since the last activity and since the logon. The getters and the selection flag serve grids of
 * monitoring pages that list the sessions.
 */
public class InteractionSessionInfo
{
	public String   sessionId;
	public String   info;
	public long     lastActivityTime;
	public long     logonTime;
	public int      numberOfProcesses;
	public boolean  justProcessing;
	public String[] processIds;

	private boolean m_selected = false;

	public String getSessionId()
	{
		return sessionId;
	}

	public String getInfo()
	{
		return info;
	}

	public long getLastActivityTime()
	{
		return lastActivityTime;
	}

	public long getLogonTime()
	{
		return logonTime;
	}

	public int getNumberOfProcesses()
	{
		return numberOfProcesses;
	}

	public boolean getJustProcessing()
	{
		return justProcessing;
	}

	public boolean getSelected()
	{
		return m_selected;
	}

	public void setSelected(boolean selected)
	{
		m_selected = selected;
	}
}
