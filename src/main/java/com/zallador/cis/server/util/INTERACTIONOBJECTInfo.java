package com.zallador.cis.server.util;

import com.zallador.cis.server.IAdapter;

/**
 * Navigation state of a subsession, bound in its context as "com.zallador.cis.INTERACTIONOBJECTInfo":
 * the name of the current page, the interaction object (adapter) before it, and the flags used
 * when switching between them.
 */
public class INTERACTIONOBJECTInfo {

    private String m_pageName;
    private IAdapter m_previousInteractionObject;
    private boolean m_navigationDisabled;
    private boolean m_notifyChanged;

    public INTERACTIONOBJECTInfo(String pageName) {
        m_pageName = pageName;
    }

    public String getPageName() {
        return m_pageName;
    }

    public IAdapter getPreviousInteractionObject() {
        return m_previousInteractionObject;
    }

    public void setPreviousInteractionObject(IAdapter previousInteractionObject) {
        m_previousInteractionObject = previousInteractionObject;
    }

    /** True while the next navigation of the adapter must be suppressed. */
    public boolean isNavigationDisabled() {
        return m_navigationDisabled;
    }

    public void setNavigationDisabled(boolean navigationDisabled) {
        m_navigationDisabled = navigationDisabled;
    }

    /** True if the previous interaction object must be told about the switch. */
    public boolean isNotifyChanged() {
        return m_notifyChanged;
    }

    public void setNotifyChanged(boolean notifyChanged) {
        m_notifyChanged = notifyChanged;
    }
}
