package com.zallador.cis.server.testadapters;

import com.zallador.cis.server.serialization.ISerAdapter;
import com.zallador.cis.server.serialization.SerAdapter;
import com.zallador.cis.server.serialization.SerPageContext;
import com.zallador.natural.njx.conftool.ReadonlyAdapterState;

/**
 * The hello adapter with session persistence: the name goes into its adapter content, the greeting
 * into the page context's data string (the field that is encrypted when a key is set), as the
 * data-bound adapters keep their page data.
 */
public class PersistentHelloAdapter extends HelloAdapter
{
	@Override
	public void serialize(ISerAdapter serAdapter)
	{
		super.serialize(serAdapter);
		serAdapter.addSerializableAdapterContent("hello", new ReadonlyAdapterState().put("name", m_name));
		SerPageContext pageContext = new SerPageContext();
		pageContext.setSdoString(m_greeting);
		((SerAdapter) serAdapter).setPageContext(pageContext);
	}

	@Override
	public void deserialize(ISerAdapter serAdapter)
	{
		super.deserialize(serAdapter);
		m_name = ((ReadonlyAdapterState) serAdapter.getSerializableAdapterContent("hello")).getString("name");
		m_greeting = ((SerAdapter) serAdapter).getPageContext().getSdoString();
	}
}
