package com.zallador.natural.njx.conftool;

import com.zallador.cis.admin.ServerLogAdapter;
import com.zallador.cis.server.serialization.ISerAdapter;
import com.zallador.natural.njx.HaConnectionUtil;

/*
 * Wrapper for Natural configuration tool server log adapter.
 */
public class NjxServerLogAdapter extends ServerLogAdapter {
	
	// Adapter specific characteristics
	private static final String S_STATE = NjxServerLogAdapter.class.getName()+".state";
	/**
	 * Kept from deserialize until the next data transfer starts. It is applied once right after
	 * init and cleared when the data transfer starts, so submitted values are kept.
	 */
	private ReadonlyAdapterState m_pendingState;
	
	//message type
	private String m_msgtype;
	//message text
	private String m_msgtext;
	
	public String getMsgtype() {
		return m_msgtype;
	}
	public void setMsgtype(String v) {
		m_msgtype = v;
	}
	public String getMsgtext() {
		return m_msgtext;
	}
	public void setMsgtext(String v) {
		m_msgtext = v;
	}

	@Override
	public void init() {
		super.init();
        if (HaConnectionUtil.isHA()) {
        	getCISAddons().setPropertyValue("invokeMethod", "javascript:BM_showSystemMessageBS5('Updates in High Availability modus not supported.','warning')");
        }
	}
	
    public void onBack() {
        switchToPage("njxmonitoringtool");
    }
    
    private void applyState(ReadonlyAdapterState rstate) {
    	if (rstate == null) {
			return;
		}
		setTitle(rstate.getString("title"));
		setDirectoryName(rstate.getString("directoryName"));
		setFileName(rstate.getString("fileName"));
		setSearchString(rstate.getString("searchString"));
		setSearchDirection(rstate.getString("searchDirection"));

		// only apply a positive refresh interval
		int i = rstate.getInt("seconds", 0);
		if (i > 0) {
			setSeconds(i);
		}

		// The refresh runs before the saved log text is restored, so freshly read text takes
		// priority. The saved text is used only if the refresh left the text null or empty.
		onRefresh();

		String logtext = rstate.getString("logText");
        if ((getLogText() == null || getLogText().length() == 0) && logtext != null) {
    		setLogText(logtext);
        }

    	// Messages are restored last, after onRefresh, so the saved values replace anything set
    	// during the refresh.
    	m_msgtype = rstate.getString("msgtype");
    	m_msgtext = rstate.getString("msgtext");
    }

	@Override
    public void serialize(ISerAdapter iSerAdapter) {
        super.serialize(iSerAdapter);
        
        ReadonlyAdapterState state = new ReadonlyAdapterState();
        state.put("msgtype", m_msgtype);
        state.put("msgtext", m_msgtext);

        state
        .put("seconds", getSeconds())
        .put("title", getTitle())
        .put("directoryName", getDirectoryName())
        .put("fileName", getFileName())
        .put("searchString", getSearchString())
        .put("searchDirection", getSearchDirection())
        .put("logText", getLogText())
        ;
        
        iSerAdapter.addSerializableAdapterContent(S_STATE, state);
    }

    @Override
    public void deserialize(ISerAdapter iSerAdapter) {
        super.deserialize(iSerAdapter);

        // restore and apply state data
        m_pendingState = (ReadonlyAdapterState) iSerAdapter.getSerializableAdapterContent(S_STATE);

        // reinitialize the adapter before applying the saved state
        init();
        // Applied right after init. The state is cleared when the data transfer starts.
        applyState(m_pendingState);
    }
	
	@Override
	public void reactOnDataTransferStart() {
		super.reactOnDataTransferStart();
		m_pendingState = null;
	}
	
	@Override
	public void reactOnDataTransferEnd() {
		super.reactOnDataTransferEnd();
		// Applied here only if the state was not already cleared at transfer start. It is then
		// cleared so later transfers do not reapply it.
		if (m_pendingState != null) {
			applyState(m_pendingState);
			m_pendingState = null;
		}
	}
	
	@Override
	public void reactOnDataCollectionStart() {
		super.reactOnDataCollectionStart();
	}

	@Override
	public void reactOnInvokePhaseEnd() {
		super.reactOnInvokePhaseEnd();
	}
	
	@Override
	public void reactOnDataCollectionEnd() {
		super.reactOnDataCollectionEnd();
	}

}
