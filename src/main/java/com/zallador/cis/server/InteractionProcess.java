/*
 * Keeps the models of one subsession in a table keyed "modelName/modelId". getInteractionModel
 * reads the table and, when SerPersister is activated, falls back to restoreModel;
 * getInteractionAdapter and getInteractionObject also create a model on a miss. Adding or removing
 * a model adjusts the session manager's model count when its singleton exists. serialize and
 * deserialize move model keys, page URLs and NDO manager state to and from a SerSubsession.
 * destroy tears everything down once and then removes the process from its session.
 */
package com.zallador.cis.server;

import com.zallador.cis.adapter.NDOManager;
import com.zallador.cis.context.ILookupContext;
import com.zallador.cis.context.LookupContext;
import com.zallador.cis.server.serialization.SerAdapter;
import com.zallador.cis.server.serialization.SerPersister;
import com.zallador.cis.server.serialization.SerSubsession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A subsession of an {@link InteractionSession}: holds the interaction models (adapters) of one
 * browser window or popup, keyed by model name and model id, and the subsession's lookup context.
 */
public class InteractionProcess implements IInteractionProcess
{
	/**
	 * Name under which the subsession's NDO manager is bound in m_lookupContext.
	 */
	private static final String NDOMANAGER_BINDING = "com.zallador.cis.NDOManager";

	private String             m_processId;
	private InteractionSession m_session;
	private ClassLoader        m_loader;
	private boolean            m_isModelessProcess;
	private InteractionProcess m_firstInteractionProcess;
	private Hashtable          m_models = new Hashtable();     // key => InteractionModel
	/**
	 * Keys of models between markModelActivated and markModelPassivated; invalidateAdapterForHA
	 * never drops these.
	 */
	private HashSet            m_activatedModels = new HashSet();
	private LookupContext      m_lookupContext = new LookupContext();
	private boolean            m_markedForDestroy = false;
	private boolean            m_isDestroyed = false;
	private IAdapter           m_lastInteractionObject;
	/**
	 * Page URLs restored by deserialize; getPageInfo falls back to them when no live adapter
	 * matches.
	 */
	private Map                m_pageInfo = new HashMap();     // modelId => page URL (restored state)
	/**
	 * True while deserialize or restoreModel runs; reported through isHaDeserializeRequired.
	 */
	private boolean            m_haDeserializeRequired = false;
	/**
	 * NDO manager state that deserialize could not hand over because no NDO manager was bound yet.
	 */
	private SerSubsession      m_pendingSerSubsession;

	public InteractionProcess(String processId, InteractionSession session, ClassLoader loader, boolean isModelessProcess)
	{
		m_processId = processId;
		m_session = session;
		m_loader = loader;
		m_isModelessProcess = isModelessProcess;
	}

	/**
	 * A null id counts as empty, so ("Order", null) and ("Order", "") share the key "Order/".
	 * deserialize splits a key at its first '/', so "Order/42" gives name "Order" and id "42".
	 */
	private static String buildKey(String modelName, String modelId)
	{
		return modelName + "/" + (modelId == null ? "" : modelId);
	}

	public String getProcessId()
	{
		return m_processId;
	}

	public String getSessionId()
	{
		return m_session.getSessionId();
	}

	public InteractionSession getSession()
	{
		return m_session;
	}

	public void setFirstInteractionProcess(InteractionProcess firstInteractionProcess)
	{
		m_firstInteractionProcess = firstInteractionProcess;
	}

	public ILookupContext getSessionLookupContext()
	{
		return m_session.getLookupContext();
	}

	public ILookupContext getProcessLookupContext()
	{
		return m_lookupContext;
	}

	/**
	* Returns the model or null. With session persistence a model that is not in memory is
	* restored from its persisted state.
	*/
	public InteractionModel getInteractionModel(String modelName, String modelId)
	{
		InteractionModel model = (InteractionModel)m_models.get(buildKey(modelName, modelId));
		// Restoration is tried only with persistence activated, and with a null id mapped to "" to
		// match the stored key.
		if (model == null && SerPersister.isActivated())
		{
			model = restoreModel(modelName, modelId == null ? "" : modelId);
		}
		return model;
	}

	public InteractionModel createNewInteractionModel(String modelName, String modelId, InteractionAdapterInitParams initParams)
	{
		return createModel(modelName, modelId, initParams, true, false);
	}

	/**
	 * makeCurrent and skipInit are passed to the model: createNewInteractionModel sets
	 * makeCurrent, while restoreModel sets skipInit because deserialize supplies the state.
	 */
	private InteractionModel createModel(String modelName, String modelId, InteractionAdapterInitParams initParams, boolean makeCurrent, boolean skipInit)
	{
		if (modelId == null)
		{
			modelId = "";
		}
		InteractionModel model = new InteractionModel(modelName, this, modelId, initParams, m_loader, makeCurrent, skipInit);
		// put replaces any model already stored under the same key.
		m_models.put(buildKey(modelName, modelId), model);
		if (InteractionSessionMgr.s_singleton != null)
		{
			InteractionSessionMgr.s_singleton.increaseNumberOfModels();
		}
		return model;
	}

	public InteractionModel getInteractionAdapter(String modelName, String modelId, InteractionAdapterInitParams initParams)
	{
		InteractionModel model = getInteractionModel(modelName, modelId);
		if (model == null)
		{
			model = createModel(modelName, modelId, initParams, false, false);
		}
		return model;
	}

	public Object getInteractionObject(String modelName, String modelId, String application)
	{
		return getInteractionObject(modelName, modelId, application, null);
	}

	public Object getInteractionObject(String modelName, String modelId, String application, String pageName)
	{
		InteractionModel model = getInteractionModel(modelName, modelId);
		if (model == null)
		{
			InteractionAdapterInitParams params = new InteractionAdapterInitParams();
			params.application = application;
			params.pageName = pageName;
			// A page name "Orders" yields the page file "Orders.html"; without a page name, no
			// file name is set.
			if (pageName != null)
			{
				params.pageFileName = pageName + ".html";
			}
			model = createModel(modelName, modelId, params, false, false);
		}
		return model.getInteractionObject();
	}

	public boolean checkIfAdapterExists(String modelName, String modelId)
	{
		return getInteractionModel(modelName, modelId) != null;
	}

	public void destroyModel(String modelName, String modelId)
	{
		String key = buildKey(modelName, modelId);
		InteractionModel model = (InteractionModel)m_models.remove(key);
		// Dropped from the activated set as well, so a later model under the same key starts
		// unmarked; the count falls only if a model was really removed.
		m_activatedModels.remove(key);
		if (model != null)
		{
			model.destroy();
			if (InteractionSessionMgr.s_singleton != null)
			{
				InteractionSessionMgr.s_singleton.decreaseNumberOfModels();
			}
		}
	}

	/**
	* Destroys all models, releases the subsession's lookup context and removes this process from
	* its session (which removes the session when it was the last process).
	*/
	public void destroy()
	{
		// Makes repeated calls return at once.
		if (m_isDestroyed)
		{
			return;
		}
		m_isDestroyed = true;

		// Works on a snapshot of the models and empties the table first; each destroy failure is
		// logged and the loop goes on.
		Object[] models = m_models.values().toArray();
		m_models.clear();
		m_activatedModels.clear();
		for (int i = 0; i < models.length; i++)
		{
			try
			{
				((InteractionModel)models[i]).destroy();
			}
			catch (Throwable t)
			{
				ServerLog.appendException(t);
			}
			if (InteractionSessionMgr.s_singleton != null)
			{
				// The count is lowered even when that model's destroy threw.
				InteractionSessionMgr.s_singleton.decreaseNumberOfModels();
			}
		}
		m_lookupContext.releaseAllReferences();
		m_lastInteractionObject = null;
		// Runs last, after models and references are released.
		m_session.destroyProcess(m_processId);
	}

	public void markForDestroy()
	{
		m_markedForDestroy = true;
	}

	public boolean getMarkForDestroy()
	{
		return m_markedForDestroy;
	}

	public boolean checkIfMarkedForDestroy()
	{
		return m_markedForDestroy;
	}

	public void markAdapterForDestroy(String modelName, String modelId)
	{
		InteractionModel model = getInteractionModel(modelName, modelId);
		if (model != null)
		{
			model.markForDestroy();
		}
	}

	public boolean checkIfAdapterIsMarkedForDestroy(String modelName, String modelId)
	{
		InteractionModel model = getInteractionModel(modelName, modelId);
		return model != null && model.getMarkedForDestroy();
	}

	public void markModelActivated(String modelName, String modelId)
	{
		m_activatedModels.add(buildKey(modelName, modelId));
	}

	public void markModelPassivated(String modelName, String modelId)
	{
		m_activatedModels.remove(buildKey(modelName, modelId));
	}

	public void setLastInteractionObject(IAdapter adapter)
	{
		m_lastInteractionObject = adapter;
	}

	public IAdapter getLastInteractionObject()
	{
		return m_lastInteractionObject;
	}

	/**
	* Returns the page URL of the adapter with the given model id in this subsession, or null.
	*/
	public String getPageInfo(String modelId)
	{
		// Live adapters win over restored URLs. An adapter matches when its adapter id equals
		// modelId and it has a page URL, so modelId must not be null.
		Iterator it = m_models.values().iterator();
		while (it.hasNext())
		{
			Object obj = ((InteractionModel)it.next()).getInteractionObject();
			if (obj instanceof Adapter && modelId.equals(((Adapter)obj).findAdapterId()) && ((Adapter)obj).findPageURL() != null)
			{
				return ((Adapter)obj).findPageURL();
			}
		}
		return (String)m_pageInfo.get(modelId);
	}

	/**
	* With session persistence, drops the in-memory model unless it is just processing, so that
	* its persisted state is read again at the next access. Without persistence nothing happens.
	*/
	public void invalidateAdapterForHA(String modelName, String modelId)
	{
		if (!SerPersister.isActivated())
		{
			return;
		}
		String key = buildKey(modelName, modelId);
		// A model that is currently activated stays in memory; any other is removed and later
		// reread from its persisted state.
		if (!m_activatedModels.contains(key))
		{
			if (m_models.remove(key) != null && InteractionSessionMgr.s_singleton != null)
			{
				InteractionSessionMgr.s_singleton.decreaseNumberOfModels();
			}
		}
	}

	public boolean isHaDeserializeRequired()
	{
		return m_haDeserializeRequired;
	}

	public void applyPendingHASubsessionState(NDOManager ndoManager)
	{
		if (m_pendingSerSubsession != null && ndoManager != null)
		{
			// The pending state is cleared before it is passed on, so it is applied at most once;
			// with a null manager it stays pending.
			SerSubsession pending = m_pendingSerSubsession;
			m_pendingSerSubsession = null;
			ndoManager.deserialize(pending);
		}
	}

	/**
	* Writes the subsession id, one key per model, the page URLs and the NDO manager state.
	* The models themselves are persisted when they are passivated.
	*/
	void serialize(SerSubsession serSubsession)
	{
		serSubsession.setSubSessionId(m_processId);
		// A copy of the restored URLs, overwritten by each live adapter's URL; m_pageInfo itself
		// is left unchanged.
		Map pageInfo = new HashMap(m_pageInfo);
		Iterator it = m_models.keySet().iterator();
		while (it.hasNext())
		{
			String key = (String)it.next();
			// Every model key is written, including those of models without a page URL.
			serSubsession.addAdapterKey(key);
			Object obj = ((InteractionModel)m_models.get(key)).getInteractionObject();
			if (obj instanceof Adapter && ((Adapter)obj).findPageURL() != null)
			{
				pageInfo.put(((Adapter)obj).findAdapterId(), ((Adapter)obj).findPageURL());
			}
		}
		serSubsession.setPageInfo(pageInfo);
		Object ndoManager = m_lookupContext.lookup(NDOMANAGER_BINDING, false);
		// NDO manager state is written only when an NDOManager is bound.
		if (ndoManager instanceof NDOManager)
		{
			((NDOManager)ndoManager).serialize(serSubsession);
		}
	}

	/**
	* Restores the models listed in the subsession from their persisted states; the NDO manager
	* state is passed on by applyPendingHASubsessionState.
	*/
	void deserialize(SerSubsession serSubsession)
	{
		if (serSubsession.getPageInfo() != null)
		{
			m_pageInfo.putAll(serSubsession.getPageInfo());
		}
		Object ndoManager = m_lookupContext.lookup(NDOMANAGER_BINDING, false);
		if (ndoManager instanceof NDOManager)
		{
			((NDOManager)ndoManager).deserialize(serSubsession);
		}
		else
		{
			// Kept until applyPendingHASubsessionState receives a manager.
			m_pendingSerSubsession = serSubsession;
		}
		// A missing key list is treated as empty.
		List keys = serSubsession.getAdapterKeys() == null ? new ArrayList() : serSubsession.getAdapterKeys();
		// Stays set for the whole loop and is cleared in finally even when a restore fails.
		m_haDeserializeRequired = true;
		try
		{
			for (int i = 0; i < keys.size(); i++)
			{
				String key = (String)keys.get(i);
				int pos = key.indexOf('/');
				String modelName = key.substring(0, pos);
				String modelId = key.substring(pos + 1);
				InteractionModel model = (InteractionModel)m_models.get(key);
				// Missing models are rebuilt from their persisted state; models already present
				// have it reapplied when any exists.
				if (model == null)
				{
					restoreModel(modelName, modelId);
				}
				else
				{
					SerAdapter si = SerPersister.readPersistedModel(getSessionId(), m_processId, modelName, modelId);
					if (si != null)
					{
						model.deserialize(si);
					}
				}
			}
		}
		finally
		{
			m_haDeserializeRequired = false;
		}
	}

	private InteractionModel restoreModel(String modelName, String modelId)
	{
		SerAdapter si = null;
		try
		{
			// A read failure is logged and then handled the same way as missing state, returning
			// null.
			si = SerPersister.readPersistedModel(getSessionId(), m_processId, modelName, modelId);
		}
		catch (Throwable t)
		{
			ServerLog.append("W", "InteractionProcess.restoreModel(): no persisted state for " + modelName + "/" + modelId);
		}
		if (si == null)
		{
			return null;
		}
		// The init parameters come from the persisted adapter, not from the caller.
		InteractionAdapterInitParams params = new InteractionAdapterInitParams();
		params.application = si.getApplication();
		params.pageFileName = si.getPageFileName();
		params.pageName = si.getPageFileNameWithoutExtension();
		// Saves the old flag value so that, when deserialize calls this, the flag stays true after
		// it returns.
		boolean oldFlag = m_haDeserializeRequired;
		m_haDeserializeRequired = true;
		try
		{
			// Created without making it current and with init skipped, and counted through
			// createModel.
			InteractionModel model = createModel(modelName, modelId, params, false, true);
			model.deserialize(si);
			return model;
		}
		finally
		{
			m_haDeserializeRequired = oldFlag;
		}
	}
}
