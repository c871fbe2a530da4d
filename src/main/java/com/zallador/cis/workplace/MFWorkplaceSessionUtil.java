package com.zallador.cis.workplace;

import com.zallador.cis.adapter.INDOAdapter;
import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.IAdapter;
import com.zallador.cis.server.IInteractionSessionMgr;
import com.zallador.cis.server.InteractionSessionMgrFactory;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.server.util.NODEInfo;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Lets a page running inside the workplace work on the workplace of its session: its style,
 * its activities, its function tree texts after a language change, and the workplace frames.
 */
public class MFWorkplaceSessionUtil {

	Adapter m_adapter;
	MFWorkplaceAdapter m_workplace;

	private MFWorkplaceSessionUtil(Adapter adapter, MFWorkplaceAdapter workplace) {
		m_adapter = adapter;
		m_workplace = workplace;
	}

	/**
	 * @param adapter the adapter that processes the current request
	 * @throws Error if no workplace is bound in the session of the adapter
	 */
	public static MFWorkplaceSessionUtil createInstance(Adapter adapter) {
		Object workplace = adapter.findSessionContext().lookup(IWorkplace.IWORKPLACE_LOOKUP, false);
		if (!(workplace instanceof MFWorkplaceAdapter)) {
			throw new Error("MFWorkplaceSessionUtil: no workplace bound under " + IWorkplace.IWORKPLACE_LOOKUP);
		}
		return new MFWorkplaceSessionUtil(adapter, (MFWorkplaceAdapter)workplace);
	}

	/**
	 * The style of the workplace, or null while the workplace has not loaded its info yet.
	 */
	public String getWorkplaceStyle() {
		if (m_workplace.getMFWorkplaceInfo() == null) {
			return null;
		}
		return m_workplace.getStyle();
	}

	/**
	 * Invokes the method in the page adapter of every current activity of the given page type.
	 * Page type "natpage" or "xcipage" selects the data-bound (NDO) pages; null or any other value
	 * selects all pages. A page is called through its generic invokeMethod(String) if it has one,
	 * else through its public method of that name without parameters. Activities whose adapter is
	 * gone or lacks the method are skipped; a failing call is logged.
	 */
	public void invokeMethodInCurrentActivities(String methodName, String pageType) {
		IInteractionSessionMgr sessionMgr = InteractionSessionMgrFactory.getInteractionSessionMgr();
		IMFWorkplaceActivity[] activities = m_workplace.findCurrentActivities();
		for (int i = 0; i < activities.length; i++) {
			IMFWorkplaceActivity activity = activities[i];
			if (activity.getAdapterClassName() == null) {
				continue;
			}
			try {
				IAdapter adapter = sessionMgr.findAdapterInSubsession(activity.getSessionId(), activity.getSubsessionId(),
					activity.getAdapterClassName(), activity.getAdapterId(), activity.getPageApplication());
				if (adapter == null || !matchesPageType(adapter, pageType)) {
					continue;
				}
				invokeMethod(adapter, methodName);
			} catch (Throwable t) {
				ServerLog.append("E", "MFWorkplaceSessionUtil.invokeMethodInCurrentActivities(): " + methodName + " failed in subsession " + activity.getSubsessionId());
				ServerLog.appendException(t);
			}
		}
	}

	private boolean matchesPageType(IAdapter adapter, String pageType) {
		if ("natpage".equalsIgnoreCase(pageType) || "xcipage".equalsIgnoreCase(pageType)) {
			return adapter instanceof INDOAdapter;
		}
		return true;
	}

	private void invokeMethod(IAdapter adapter, String methodName) throws Exception {
		Method method;
		try {
			method = adapter.getClass().getMethod("invokeMethod", new Class[] {String.class});
			method.invoke(adapter, new Object[] {methodName});
			return;
		} catch (NoSuchMethodException e) {
		}
		try {
			method = adapter.getClass().getMethod(methodName, new Class[0]);
		} catch (NoSuchMethodException e) {
			return;
		}
		method.invoke(adapter, new Object[0]);
	}

	/**
	 * Reloads the page shown in the content frame.
	 */
	public void refreshContent() {
		m_adapter.refreshTarget("CONTENT");
	}

	/**
	 * True if at least one activity of the workplace has been started.
	 */
	public boolean hasStartedActivities() {
		MFWorkplaceAdapter.Activity[] activities = m_workplace.findActivities();
		for (int i = 0; i < activities.length; i++) {
			if (!activities[i].m_notStarted) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds the workplace info again the way the workplace built it at start (bootstrap URL or
	 * class) and hands it to the workplace.
	 */
	public void reloadInitWorkplaceInfo() {
		m_workplace.exchangeMFWorkplaceInfo(m_workplace.createInitWorkplaceInfo());
	}

	/**
	 * Brings the workplace frames up to date.
	 */
	public void updateWorkplace() {
		m_workplace.updateWorkplace(m_adapter);
	}

	/**
	 * Translates again the texts and tooltips of the topics and tree nodes that carry a text id,
	 * in the current language. Does nothing if the workplace info has no translation reference.
	 */
	public void replaceLiteralInFunctionTree() {
		MFWorkplaceInfo info = m_workplace.getMFWorkplaceInfo();
		if (info == null || !info.hasTranslationReference()) {
			return;
		}
		MFWorkplaceTopic[] topics = info.findTopics();
		for (int i = 0; i < topics.length; i++) {
			if (topics[i].getTextId() != null) {
				topics[i].setText(translate(info, topics[i].getTextId()));
			}
			if (topics[i].getTooltipId() != null) {
				topics[i].setTooltip(translate(info, topics[i].getTooltipId()));
			}
			List nodes = topics[i].getTree().findListOfTreeNodes();
			for (int j = 0; j < nodes.size(); j++) {
				NODEInfo node = (NODEInfo)nodes.get(j);
				if (node.getTextId() != null) {
					node.setText(translate(info, node.getTextId()));
				}
				if (node instanceof MFWorkplaceTreeNodeGeneral) {
					MFWorkplaceTreeNodeGeneral wpNode = (MFWorkplaceTreeNodeGeneral)node;
					if (wpNode.getTooltipId() != null) {
						wpNode.setTooltip(translate(info, wpNode.getTooltipId()));
					}
				}
			}
		}
		// rebuild the topic buttons with the new texts
		m_workplace.loadWorkplaceInfo();
	}

	/**
	 * Translates again the titles of the activities that carry a title id, in the current language.
	 */
	public void replaceLiteralInPageTitles() {
		MFWorkplaceInfo info = m_workplace.getMFWorkplaceInfo();
		if (info == null || !info.hasTranslationReference()) {
			return;
		}
		MFWorkplaceAdapter.Activity[] activities = m_workplace.findActivities();
		for (int i = 0; i < activities.length; i++) {
			if (activities[i].getTitleId() != null) {
				m_workplace.updatePageTitle(activities[i].getSubsessionId(), translate(info, activities[i].getTitleId()));
			}
		}
	}

	private String translate(MFWorkplaceInfo info, String textId) {
		return m_adapter.replaceLiteralFromProject(info.getTranslationProject(), info.getTranslationReference(), textId);
	}

}
