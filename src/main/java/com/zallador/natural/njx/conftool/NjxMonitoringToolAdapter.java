/*
 * Backs a monitoring page that lists the server's interaction sessions, removes a chosen one,
 * refreshes server caches and carries message and selection state across serialization. init,
 * refresh and removeSession all end in initSessions, which reloads the session array from the
 * superclass and rebuilds the grid wrapper that reads it. serialize saves the message fields and
 * the selected session id. deserialize reruns init before restoring them, so the selection is
 * applied to freshly loaded sessions.
 */
package com.zallador.natural.njx.conftool;

import com.zallador.cis.bmobile.java.SimplegridInfo;
import com.zallador.cis.server.InteractionSessionInfo;
import com.zallador.cis.server.serialization.ISerAdapter;
import com.zallador.cis.zzz.ServerInfoModel;
import com.zallador.natural.njx.HaConnectionUtil;

public class NjxMonitoringToolAdapter extends ServerInfoModel {
	
	// Adapter specific characteristics
	private static final String S_STATE = NjxMonitoringToolAdapter.class.getName()+".state";
    private String m_msgtype;
    private String m_msgtext;

	/**
	 * Raised by one on every initSessions call, so a new adapter reads 1 after init and the value
	 * grows with each reload of the session list.
	 */
	private int m_changeindex = 0;
	/**
	 * Snapshot from getSessions, read by SessionInfo.getItems and by the selection loops; each
	 * reload replaces the whole array.
	 */
	private InteractionSessionInfo[] m_sessionItems;
	private SessionInfo m_ajaxSessions;
	/**
	 * Holds the id the user picked; removeSession matches it against the list and deserialize
	 * rebuilds it from saved state.
	 */
	private Session m_selectedSession = new Session();
	
	public Session getSelectedSession() {
		return m_selectedSession;
	}
	public SessionInfo getAjaxSessions() {
		return m_ajaxSessions;
	}
	public void setAjaxSessions(SessionInfo v) {
		m_ajaxSessions = v;
	}
	public int getChangeindex() {
		return m_changeindex;
	}
	public void setChangeindex(int v) {
		m_changeindex = v;
	}
	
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

	/**
	 * Inner class, so getItems returns whatever array the outer adapter holds at the time of the
	 * call.
	 */
	public class SessionInfo extends SimplegridInfo {
		public Object[] getItems() {
			return m_sessionItems;
		}
	}

	public class Session {
		private String m_sessionId;
		public String getSessionId() {
			return m_sessionId;
		}
		public void setSessionId(String v) {
			m_sessionId = v;
		}
	}
	
	@Override
	public void init() {
		super.init();
		// Server data is refreshed before initSessions reads the session list.
		super.refresh();
		
		initSessions();
        // When HaConnectionUtil.isHA() is true, sets the invokeMethod property to a script call
        // that shows a warning in the page.
        if (HaConnectionUtil.isHA()) {
        	getCISAddons().setPropertyValue("invokeMethod", "javascript:BM_showSystemMessageBS5('Updates in High Availability modus not supported.','warning')");
        }
	}
	
	public void initSessions() {
		m_sessionItems = super.getSessions();
		m_ajaxSessions = new SessionInfo();
		m_changeindex++;
	}
	
	@Override
	public void refresh() {
		super.refresh();
		initSessions();
	}

	/**
	 * Marks the first item whose id equals the selected id, ignoring case, and calls super.remove,
	 * then reloads so the grid shows the result. If the selected id is null, equalsIgnoreCase is
	 * false for every item and nothing is removed.
	 */
	public void removeSession() {
		for (int i = 0; i < m_sessionItems.length; i++) {
			if (m_sessionItems[i].getSessionId().equalsIgnoreCase(m_selectedSession.getSessionId())) {
				m_sessionItems[i].setSelected(true);
				super.remove();
				initSessions();
				break;
			}
		}
	}
	
	/**
	 * Clears the access path buffer and text buffers first, then creates a new class loader.
	 */
	public void refreshAllCaches() {
		super.refreshAccessPathBuffer();
		super.refreshTextBuffers();
		super.createNewClassLoader();
	}
	
	public void onSelectSession() {
	}
	
	/**
	 * Pairs with NjxServerLogAdapter.onBack, which switches back to "njxmonitoringtool".
	 */
	public void showServerLogResponsive() {
		switchToPage("njxserverlog");
	}

    /**
     * Replaces the selection with a new Session holding v, then sets each item's flag to whether
     * its id equals v. Unlike removeSession, this match is case-sensitive. With v null or no list
     * loaded, only the id is stored.
     */
    private void restoreSelectedSession(String v) {
        // restore selected session
        m_selectedSession = new Session();
        m_selectedSession.setSessionId(v);
        if (v != null && m_sessionItems != null) {
            for (int i = 0; i < m_sessionItems.length; i++) {
                boolean vselected = v.equals(m_sessionItems[i].getSessionId()); 
                m_sessionItems[i].setSelected(vselected);
            }
        }
    }
    
    @Override
    public void serialize(ISerAdapter iSerAdapter) {
        super.serialize(iSerAdapter);
        
        ReadonlyAdapterState state = new ReadonlyAdapterState();
        state.put("msgtype", m_msgtype);
        state.put("msgtext", m_msgtext);
        
        // A null m_selectedSession is saved as a null id.
        state
        .put("selectedSessionId", m_selectedSession != null ? m_selectedSession.getSessionId() : null)
        ;

        
        iSerAdapter.addSerializableAdapterContent(S_STATE, state);
    }

    @Override
    public void deserialize(ISerAdapter iSerAdapter) {
        super.deserialize(iSerAdapter);

        // restore and apply state data
        ReadonlyAdapterState rstate = (ReadonlyAdapterState) iSerAdapter
                .getSerializableAdapterContent(S_STATE);

        // reinitialize the adapter before applying the saved state
        init();
        
        // init has already run at this point, so sessions are reloaded even without saved state,
        // and the adapter keeps the values init produced.
        if (rstate == null) {
            return;
        }
        
        m_msgtype = rstate.getString("msgtype");
        m_msgtext = rstate.getString("msgtext");
        
        // restore selected session
        restoreSelectedSession(rstate
        .getString("selectedSessionId")
        )
        ;
        
    }
	
	/**
	 * These overrides only delegate to the superclass.
	 */
	@Override
	public void reactOnDataTransferStart() {
		super.reactOnDataTransferStart();
	}
	
	@Override
	public void reactOnDataTransferEnd() {
		super.reactOnDataTransferEnd();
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
