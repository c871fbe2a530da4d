/*
 * Backs a configuration page that lists the sessions and users held by an NjxSettings object
 * loaded from the servlet context, and saves them to file. init builds fresh settings and fills
 * the two grids with each session and user whose state is not DELETE. The refresh methods rebuild
 * one grid and bump that grid's change index. Grid rows carry a state that the request hooks act
 * on: DUPLICATE and DELETE before data collection, and EDIT, MODIFY and DIRTY after the invoke
 * phase. The status, the message and the selected user are serialized, and deserialize calls init
 * before restoring them.
 */
package com.zallador.natural.njx.conftool;

import com.zallador.cis.bmobile.java.SimplegridInfo;
import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.serialization.ISerAdapter;
import com.zallador.natural.conftool.NwoGlobal;
import com.zallador.natural.njx.HaConnectionUtil;

import java.util.List;

public class SessionConfigurationAdapter extends Adapter
{
	/**
	 * Key under which serialize stores this adapter's state and deserialize reads it back; it is
	 * built from the class name, so it differs for each class.
	 */
	private final static String S_STATE = SessionConfigurationAdapter.class.getName() + ".state";
	
	private SimplegridInfo m_sessions;
	private SimplegridInfo m_users;
	/**
	 * Set by init and null before it runs; findUser is the only method here that checks it for
	 * null before use.
	 */
	private NjxSettings m_njxSettings;
	
	/**
	 * Incremented each time the session grid is rebuilt or the edit page is opened;
	 * m_changeindexUser is bumped in the same way for the user grid.
	 */
	private int m_changeindex = 0;
	private int m_changeindexUser = 0;

	/**
	 * Either null or "ERROR", as set by onLastActivityTimeoutChanged or restored by deserialize;
	 * getValid reads it.
	 */
	private String m_statusLastActivityTimeout;
	/**
	 * msgtype is "S" after a successful save and "E" after a failure, and msgtext holds the text
	 * that goes with it.
	 */
	private String m_msgtype;
	private String m_msgtext;
	/**
	 * User being edited; starts as an empty NjxUser and is replaced in deserialize when a matching
	 * user is found in the reloaded settings.
	 */
	private NjxUser m_njxUser = new NjxUser();
	private NjxUser m_njxNewUser;

	
	public SessionConfigurationAdapter()
	{
		m_sessions = new SimplegridInfo();
		m_users = new SimplegridInfo();
	}
	
	public NjxUser getNjxUser()
	{
		return m_njxUser;
	}

	public void setNjxUser(NjxUser njxUser)
	{
		m_njxUser = njxUser;
	}

	public NjxUser getNjxNewUser()
	{
		return m_njxNewUser;
	}

	public void setNjxNewUser(NjxUser njxNewUser)
	{
		m_njxNewUser = njxNewUser;
	}

	public String getMsgtype()
	{
		return m_msgtype;
	}

	public void setMsgtype(String msgtype)
	{
		m_msgtype = msgtype;
	}

	public String getMsgtext()
	{
		return m_msgtext;
	}

	public void setMsgtext(String msgtext)
	{
		m_msgtext = msgtext;
	}

	/**
	 * Returns false in HA mode, or when the timeout status equals "ERROR" ignoring case; a null
	 * status counts as valid.
	 */
	public boolean getValid()
	{
		if(HaConnectionUtil.isHA())
		{
			return false;	// no updates in HA modus
		}
		return !"ERROR".equalsIgnoreCase(m_statusLastActivityTimeout);
	}

	/**
	 * The value is always derived in getValid, so the argument is ignored.
	 */
	public void setValid(boolean valid)
	{
		/* do nothing */
	}

	public String getStatusLastActivityTimeout()
	{
		return m_statusLastActivityTimeout;
	}

	public void setStatusLastActivityTimeout(String statusLastActivityTimeout)
	{
		m_statusLastActivityTimeout = statusLastActivityTimeout;
	}	
	
	
	public int getChangeindex()
	{
		return m_changeindex;
	}
	
	public void setChangeindex(int changeindex)
	{
		m_changeindex = changeindex;
	}

	public int getChangeindexUser()
	{
		return m_changeindexUser;
	}
	
	public void setChangeindexUser(int changeindexUser)
	{
		m_changeindexUser = changeindexUser;
	}

	public SimplegridInfo getSessions()
	{
		return m_sessions;
	}

	public void setSessions(SimplegridInfo sessions)
	{
		m_sessions = sessions;
	}

	public SimplegridInfo getUsers()
	{
		return m_users;
	}

	public void setUsers(SimplegridInfo users)
	{
		m_users = users;
	}

	/**
	 * Dereferences m_njxSettings directly, so init must have run first.
	 */
	public NwoGlobal getNwoGlobals()
	{
		return m_njxSettings.getGlobal();
	}

	
	/**
	 * Walks the user list in order and returns the first entry whose name equals userName or, when
	 * idNumber is not negative, whose id equals idNumber. Both tests run on each entry, so an id
	 * match on an early entry wins over a name match on a later one. A null name together with id
	 * -1 matches nothing.
	 */
	private NjxUser findUser(String userName, long idNumber)
	{
		if(m_njxSettings == null)
		{
			return null;
		}

		List<NjxUser> nwoUsers = m_njxSettings.getNwoUsers();
		for(int i = 0; i < nwoUsers.size(); i++)
		{
			NjxUser nwoUser = nwoUsers.get(i);
			if((userName != null && userName.equals(nwoUser.getUserName())))
			{
				return nwoUser;
			}
			if(idNumber >= 0 && nwoUser.getIdNumber() == idNumber)
			{
				return nwoUser;
			}
		}
		return null;
	}
	
	
	/**
	 * Clears both grids and the timeout status and bumps both change indexes, then loads new
	 * settings and creates the blank new user. After that it adds each non-DELETE session and user
	 * to the grids. In HA mode it also has the client show a warning.
	 */
	public void init()
	{
		m_sessions.clear();
		m_users.clear();
		m_statusLastActivityTimeout = null;
		m_changeindex++;
		m_changeindexUser++;
		
		m_njxSettings = new NjxSettings(findServletContext());
		m_njxNewUser = m_njxSettings.createUser();

		List<NjxSession> nwoSessions = m_njxSettings.getNwoSessions();		
		for(int i = 0; i < nwoSessions.size(); i++)
		{
			NjxSession nwoSession = nwoSessions.get(i);
			if(nwoSession.getState() != NjxSession.SessionState.DELETE)
			{
				m_sessions.addItem(nwoSession);
			}
		}
		List<NjxUser> nwoUsers = m_njxSettings.getNwoUsers();
		for(int i = 0; i < nwoUsers.size(); i++)
		{
			NjxUser nwoUser = nwoUsers.get(i);
			if(nwoUser.getState() != NjxUser.UserState.DELETE)
			{
				m_users.addItem(nwoUser);
			}
		}
		

		if(HaConnectionUtil.isHA())
		{
			getCISAddons().setPropertyValue("invokeMethod", "javascript:BM_showSystemMessageBS5('Updates in High Availability modus not supported.','warning')");
		}
	}
	
	
	/**
	 * Rebuilds only the session grid from the settings already in memory, skipping DELETE entries;
	 * nothing is reread from file.
	 */
	public void onRefreshSessionlist()
	{
		m_sessions.clear();
		List<NjxSession> nwoSessions = m_njxSettings.getNwoSessions();		
		for(int i = 0; i < nwoSessions.size(); i++)
		{
			NjxSession nwoSession = nwoSessions.get(i);
			if(nwoSession.getState() != NjxSession.SessionState.DELETE)
			{
				m_sessions.addItem(nwoSession);
			}
		}
		m_changeindex++;
	}
	
	
	public void onRefreshUserlist()
	{
		m_users.clear();
		List<NjxUser> nwoUsers = m_njxSettings.getNwoUsers();
		for(int i = 0; i < nwoUsers.size(); i++)
		{
			NjxUser nwoUser = nwoUsers.get(i);
			if(nwoUser.getState() != NjxUser.UserState.DELETE)
			{
				m_users.addItem(nwoUser);
			}
		}
		m_changeindexUser++;
	}
	
	
	public void onSaveConfiguration()
	{
		// Returns null on success; otherwise the returned error text is kept as the message, with
		// type "E".
		m_msgtext = m_njxSettings.saveAllSettingsToFile();
		if(m_msgtext == null)
		{
			m_msgtype = "S";
			m_msgtext = "Configuration was saved successfully.";
		}
		else
		{
			m_msgtype = "E";
		}
	}


	public void onSaveUser()
	{
		saveUser(m_njxUser.getNwoUser());		
		// The file is saved, and the modal hidden when that succeeds, even when saveUser returned
		// early because the name was empty.
		m_msgtext = m_njxSettings.saveAllSettingsToFile();
		if(m_msgtext != null)
		{
			m_msgtype = "E";
			return;
		}
		getCISAddons().setPropertyValue("invokeMethod", "javascript:parent.$('#' + 'usermodal' ).modal('hide')");
	}

	
	/**
	 * Same flow as onSaveUser, but for the user that init created, and it hides the new-user
	 * dialog on success.
	 */
	public void onSaveNewUser()
	{
		saveUser(m_njxNewUser.getNwoUser());		
		m_msgtext = m_njxSettings.saveAllSettingsToFile();
		if(m_msgtext != null)
		{
			m_msgtype = "E";
			return;
		}
		getCISAddons().setPropertyValue("invokeMethod", "javascript:parent.$('#' + 'newusermodal' ).modal('hide')");
	}
	

	/**
	 * A user with a null or empty name is not stored. Otherwise the user goes into the settings
	 * list and the user grid is rebuilt.
	 */
	private void saveUser(NjxUser nwoUser)
	{
		if((nwoUser.getUserName() == null)|| nwoUser.getUserName().length() < 1)
		{
			return;	// name empty
		}
		
		m_njxSettings.saveUserToList(nwoUser);
		onRefreshUserlist();
	}
	
	
	public void onReloadConfiguration()
	{
		init();
	}
	
	
	/**
	 * The edit page gets the same settings object this adapter saves, so edits made there land in
	 * the list that onSaveConfiguration writes.
	 */
	public void onCreateSession()
	{
		NjxSession nwoSession = m_njxSettings.createSession();
		
		EditSessionAdapter editSession = (EditSessionAdapter) super.findAdapterForPage("njxeditsession");
		editSession.setNjxSession(nwoSession);
		editSession.setNjxSettings(m_njxSettings);
		m_changeindex++;
		super.switchToPage("njxeditsession");
	}

	
	/**
	 * Text that does not parse as an int leaves the value at -1, which is flagged just like values
	 * outside 0 to 43200. For example, "600" clears the status, while "abc" and "50000" set it to
	 * "ERROR".
	 */
	public void onLastActivityTimeoutChanged()
	{
		String sTmp = getNwoGlobals().getLastActivityTimeout();
		int iTmp = -1;
		try
		{
			iTmp = Integer.parseInt(sTmp);
		}
		catch(Exception e)	{}
		
		if(iTmp < 0 || iTmp > 43200)
		{
			m_statusLastActivityTimeout = "ERROR";
		}
		else
		{
			m_statusLastActivityTimeout = null;
		}
	}
	
	
	public void reactOnDataTransferStart()
	{
		super.reactOnDataTransferStart();
	}

	
	public void reactOnDataTransferEnd()
	{
		super.reactOnDataTransferEnd();
	}
	
	
	/**
	 * Handles at most one DUPLICATE or DELETE session per request: the loop stops at the first
	 * one, so any others are handled on later requests. DELETE entries are removed from the
	 * settings list here.
	 */
	public void reactOnDataCollectionStart()
	{
		boolean sessonsChanged = false;
		List<NjxSession> nwoSessions = m_njxSettings.getNwoSessions();
		for(int i = 0; i < nwoSessions.size(); i++)
		{
			NjxSession nwoSession = nwoSessions.get(i);
			switch(nwoSession.getState())
			{
			case DUPLICATE:
				// -- This status means the session must be duplicated and 
				// set to OK.
				m_njxSettings.duplicateSession(nwoSession);
				nwoSession.setState(NjxSession.SessionState.OK);
				sessonsChanged = true;
				break;
			case DELETE:
				// -- This status means the session must be removed from list.
				nwoSessions.remove(i);
				sessonsChanged = true;
				break;
			default:
				break;
			}
			// Ends the pass after the first change, so no index after a removal is visited in the
			// same pass.
			if(sessonsChanged)
			{
				break;
			}
		}
		
		if(sessonsChanged)
		{
			onRefreshSessionlist();
		}
		
		// Users get the same one-change-per-request handling as sessions.
		boolean userListChanged = false;
		List<NjxUser> nwoUsers = m_njxSettings.getNwoUsers();
		for(int i = 0; i < nwoUsers.size(); i++)
		{
			NjxUser nwoUser = nwoUsers.get(i);
			switch(nwoUser.getState())
			{
			case DELETE:
				nwoUsers.remove(i);
				userListChanged = true;
				break;
			case DUPLICATE:
				m_njxSettings.duplicateUser(nwoUser);
				nwoUser.setState(NjxUser.UserState.OK);
				userListChanged = true;
				break;
			default:
				break;
			}
			if(userListChanged)
			{
				break;
			}
		}

		if(userListChanged)
		{
			onRefreshUserlist();
		}
		
		super.reactOnDataCollectionStart();
	}
	
	
	public void reactOnInvokePhaseEnd()
	{
		List<NjxSession> nwoSessions = m_njxSettings.getNwoSessions();
		for(int i = 0; i < nwoSessions.size(); i++)
		{
			NjxSession nwoSession = nwoSessions.get(i);
			switch(nwoSession.getState())
			{
			// While the form is invalid, the edit request is dropped: the row returns to OK, an
			// error message is set, and the method returns early. This skips the remaining rows
			// and the superclass hook.
			case EDIT:
				if(getValid() == false)
				{
					nwoSession.setState(NjxSession.SessionState.OK);
					m_msgtype = "E";
					m_msgtext = "Please first correct the errornous fields.";
					return;
				}
				EditSessionAdapter editSession = (EditSessionAdapter) super.findAdapterForPage("njxeditsession");
				editSession.setNjxSession(nwoSession);
				editSession.setNjxSettings(m_njxSettings);
				m_changeindex++;
				super.switchToPage("njxeditsession");
				break;
			// A modified row saves all settings to file and rebuilds the session grid, while DIRTY
			// reloads everything through init.
			case MODIFY:
				onSaveConfiguration();
				onRefreshSessionlist();
				break;
			case DIRTY:
				onReloadConfiguration();
				break;
			default:
				break;
			}
		}
		
		super.reactOnInvokePhaseEnd();
	}
	
	
	@Override
	public void serialize(ISerAdapter as)
	{
		super.serialize(as);
		ReadonlyAdapterState content = new ReadonlyAdapterState();
		content.put("statusLastActivityTimeout", m_statusLastActivityTimeout);
		content.put("msgtype", m_msgtype);
		content.put("msgtext", m_msgtext);
		// Without a selected user only the id is stored, as -1, which findUser treats as no id.
		if(m_njxUser != null)
		{
			content.put("userName", m_njxUser.getUserName());
			content.put("userIdNumber", m_njxUser.getIdNumber());
		}
		else
		{
			content.put("userIdNumber", -1L);
		}
	    as.addSerializableAdapterContent(S_STATE, content);
	}
	

	@Override
	public void deserialize(ISerAdapter as)
	{
		super.deserialize(as);
		ReadonlyAdapterState content = (ReadonlyAdapterState) as.getSerializableAdapterContent(S_STATE);
		// init runs even when no state was saved, so the adapter always reloads its settings; the
		// restored fields then overwrite what init reset.
		init();
		if(content == null)
		{
			return;
		}
		m_statusLastActivityTimeout = content.getString("statusLastActivityTimeout");
		m_msgtype = content.getString("msgtype");
		m_msgtext = content.getString("msgtext");
		// The user is looked up again in the newly loaded settings by name or id; without a match,
		// m_njxUser keeps its current value.
		NjxUser njxUserTmp = findUser(content.getString("userName"), content.getLong("userIdNumber", -1L));
		if(njxUserTmp != null)
		{
			m_njxUser = njxUserTmp;
		}
	}	
	
	
	
	public void reactOnDataCollectionEnd()
	{

		super.reactOnDataCollectionEnd();
	}

	
}
