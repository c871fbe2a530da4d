package com.zallador.cis.server.testadapters;

import com.zallador.cis.server.Adapter;

/** Example page adapter of the tests: a name, a greeting built from it, and a method that fails. */
public class HelloAdapter extends Adapter
{
	String m_name = "";
	String m_greeting = "";

	public String getName() { return m_name; }
	public void setName(String value) { m_name = value; }
	public String getGreeting() { return m_greeting; }

	public void onGreet()
	{
		m_greeting = "Hello " + m_name;
	}

	public void onFail()
	{
		throw new IllegalStateException("failure on purpose");
	}
}
