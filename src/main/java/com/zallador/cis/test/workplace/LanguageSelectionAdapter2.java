package com.zallador.cis.test.workplace;

import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.workplace.MFWorkplaceSessionUtil;

/**
 * Adapter 2 to switch language between English and German.
 */
public class LanguageSelectionAdapter2 extends Adapter {
    
    private MFWorkplaceSessionUtil m_workplaceUtil;
    
    public LanguageSelectionAdapter2() {
        super();
    }

    public void init() {
        super.init();
    }    
    
    public String getStyle() {
        if (m_workplaceUtil != null) {
            return m_workplaceUtil.getWorkplaceStyle();
        }
        return super.getStyle();
    }
    
    public String getLanguage() {
    	return natlan2cislan();
    }
    
    public void reactOnInvokePhaseStart() {
        if (m_workplaceUtil == null) {
            try {
                m_workplaceUtil = MFWorkplaceSessionUtil.createInstance(this);
            } catch(Error err) {
                ServerLog.appendException(err);
            }
        }
        super.reactOnInvokePhaseStart();
    }
    
    public void destroy() {
        super.destroy();
    }

    public void onLanguageChanged() {
        if (m_workplaceUtil != null) {
            String methodName = getLanguageNotificationMethodName();
            m_workplaceUtil.invokeMethodInCurrentActivities(methodName, "natpage"); //tell the pages running in memory that the language has changed
	        setLanguage (natlan2cislan());   //store the CIS language code
	        m_workplaceUtil.refreshContent();// refresh the content in the workplace
            m_workplaceUtil.replaceLiteralInFunctionTree(); // refresh the literals in the function tree
            if (m_workplaceUtil.hasStartedActivities()) {
                m_workplaceUtil.replaceLiteralInPageTitles(); // refresh the page titles
            } 
            m_workplaceUtil.updateWorkplace(); //update the workplace
        }
    }
    
    /** Builds the method name for dispatching the onLanguageChanged notification
     * to the currently running pages. Examples are onLanguage1, onLanguage2.
     * 
     * CIS language codes are translated into Natural language numbers.
     */
    private String getLanguageNotificationMethodName() {
    	String natlan = getLanguage(); // uses the CIS language values en/de
    	if ("en".equalsIgnoreCase(getLanguage())) {
    		natlan = "1"; //Natural language number for English
    	}
    	if ("de".equalsIgnoreCase(getLanguage())) {
    		natlan = "2";
    	}
        return new StringBuilder("onLanguage").append (natlan).toString();
    }
    
    /** 
     * Returns a CIS language code 'en' or 'de' for the current natural language 
     * '1' or '2'. Other values are returned unchanged.
     */
    private String natlan2cislan() {
    	String lan = super.getLanguage();
    	if ("1".equals(lan)) {
    		return "en";
    	} else if ("2".equals(lan)) {
    		return "de";
    	} 
    	return lan;
    }
}
