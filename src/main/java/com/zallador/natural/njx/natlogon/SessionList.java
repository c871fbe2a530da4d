package com.zallador.natural.njx.natlogon;

import com.zallador.cis.adapter.IMethodProcessorContext;
import com.zallador.natural.njx.NatControl;
import com.zallador.natural.unicode.config.NUSessionDetails;
import com.zallador.natural.unicode.config.SessionData;

import commonj.sdo.DataObject;

import java.util.Locale;

/**
 * This class takes care of the session list and the connect details of the main logon page.
 */
public class SessionList {
	/** Container for the list of Connection Session details */
    private final NUSessionDetails nuSessionDetailsList;
    /** Local selected session id */
    private int iSessID;
    /** DataObject that contains the list of fields in the logon page that the user may interact with*/
    private final DataObject graphDataNode;
    /** reference to the NatLogonPage for this session */
    private NatLogonPage natLogonPage;

    /**
     * Creates and initializes the SessionList
     * 
     * @param control Related NatControl opened for this session
     * @param sList Connection Session details
     * @param natLogon reference to the NatLogonPage for this session
     */
	public SessionList(NatControl control, NUSessionDetails sList, NatLogonPage natLogon) {
        // Starts with the first session selected.
        nuSessionDetailsList = sList;
        iSessID       = 0;
        graphDataNode = control.getSdoGraphData();
        natLogonPage = natLogon;
    }
    
    /**
     * dataSetValue - sets a boolean value into the SDO data graph
     *
     * @param  propName name of the property name into which the value shall be set
     * @param  propValue value to be set into the SDO data graph
     */
    private void dataSetValue(String propName, boolean propValue) {
        // Silently ignores a missing graph or a property the page type does not define, so pages
        // without some fields still work. Flags are stored as the strings "true" and "false".
        if (graphDataNode != null) {
        	if ((graphDataNode.getType().getProperty(propName)) != null) {
                if (propValue) {
                	graphDataNode.set(propName, Boolean.TRUE.toString());
                } else {
                	graphDataNode.set(propName, Boolean.FALSE.toString());
                }
            }
        }
    }
    
    /**
     * dataSetValue - sets a String value into the SDO data graph
     *
     * @param  propName name of the property name into which the value shall be set
     * @param  propValue value to be set into the SDO data graph
     */
    private void dataSetValue(String propName, String propValue) {
    	// A null value leaves the previous property value in place instead of clearing it.
    	if (graphDataNode==null || propValue==null) {
    		return;
    	}
    	if ((graphDataNode.getType().getProperty(propName)) != null) {
    		graphDataNode.set(propName, propValue);
    	}
    }
    
    /**
     * dataSetValue - sets a int value into the SDO data graph
     *
     * @param  propName name of the property name into which the value shall be set
     * @param  propValue value to be set into the SDO data graph
     */
    private void dataSetValue(String propName, int propValue) {
    	if (graphDataNode==null) {
    		return;
    	}
    	if ((graphDataNode.getType().getProperty(propName)) != null) {
    		// The graph holds ids as strings, e.g. 3 is stored as "3".
    		String cIDVal = Integer.toString(propValue);
    		graphDataNode.set(propName, cIDVal);
    	}
    }
    
    /**
     * This method is to show error message in the error message panel.
     * 
     * @param graphDataNode_event Data graph node to interface the data exchange from the GUI
     * @param errorString error message to show in the logon page
     */
    public void showErrorMessage(DataObject graphDataNode_event, String errorString) {
		// Show the error messages on the default page.
		if (graphDataNode != null) {
			// Visibility goes to the page graph while the text goes to the event node passed in.
			dataSetValue("errorMsgPanelVisib", true); //makeVisible
			graphDataNode_event.set("errorMsgProp", errorString);
		}
    }

    /**
     * This method sets the oidc subpage visible or invisible.
     * 
     * @param isVisible Make oidcloginvisible subpage visible
     */
    public void visibleOidcSubpage(boolean isVisible) {
    	dataSetValue("oidcloginvisible", isVisible);
    }    

	/**
     * This method sets onConnect button visible
     * 
     * @param isVisible Make Connect button visible
     */
    public void visibleConnectButton(boolean isVisible) {
    	dataSetValue("onConnectVisible", isVisible);
    }

    /**
     * This method sets connect detail panel visible.
     * 
     * @param isVisible Make the connect detail panel visible
     */
    public void visibleConnectDetailPanel(boolean isVisible) {
    	dataSetValue("connectDetailsVisib", isVisible);
    }    

    /**
     * This method sets the logon message panel visible.
     * 
     * @param isVisible Make the log on message panel visible
     */
    public void visibleLogonMsgPanel(boolean isVisible) {
    	dataSetValue("logonMsgVisible", isVisible);
    }    

    /**
     * This method sets set password panel visible.
     * 
     * @param isVisible Make the set password panel visible
     */
    public void visibleSetPasswordPanel(boolean isVisible) {
    	dataSetValue("setPassVisible", isVisible);
    }

    /**
     * This method sets user name and password input field panel visible.
     * 
     * @param isVisible Make the user name and password panel visible
     */
    public void visibleUserPassword(boolean isVisible) {
    	// The connect detail panel is always shown, even when the user and password fields are
    	// hidden.
    	visibleConnectDetailPanel(true);
    	dataSetValue("visibleUserPassword", isVisible);
    }
    
    /**
     * This method makes Natural application select panel visible
     * 
     * @param isVisible Make Natural application select panel visible
     */
    public void visibleNaturalApp(boolean isVisible) {
    	dataSetValue("visibleNaturalApp", isVisible);
    }

    /**
     * This method makes Host and Port input fields visible
     * 
     * @param isVisible Make Host and Port input fields visible
     */
    public void visibleNaturalHostPort(boolean isVisible) {
    	dataSetValue("visibleHostPort", isVisible);
    }

    /**
     * This method makes Session select field visible
     * 
     * @param isVisible Make Session select field visible (for multiple sessions)
     */
    public void visibleSession(boolean isVisible) {
    	dataSetValue("sessionIDVisible", isVisible);
    }
    
    /**
     * initSessionList - init session list
     *
     * @param  sData session data, or null if no session is given yet
     * @param  failedConnection the flag whether the connection was successful
     */
    private void initSessionList(SessionData sData, boolean failedConnection) {
    	// The password panel is folded only on a fresh start, not after a failed connection.
    	if (!failedConnection) {
    		// fold the password panel
    		dataSetValue("setPassFolded", true);
    	}
        
        dataSetValue("imageVal", "images/logonimage.jpg");
        // Without given session data the selectable list is rebuilt from all configured sessions.
        if (sData == null) {
            initSessionIDList(graphDataNode);
        }
        // A negative id skips writing the selection.
        if (iSessID >= 0) {
        	dataSetValue("sessionIDval", iSessID);
        	// The name lookup runs only when the page has a session name field.
        	if ((graphDataNode.getType().getProperty("sessionName")) != null)
        		dataSetValue("sessionName", nuSessionDetailsList.getSessionArrayEntry(iSessID).getSessionName());
        }
    }

    /**
     * getSelectedSessionID - returns the ID of selected session
     *
     * @return ID of selected session
     */
    private int getSelectedSessionID() {	    		
    	Object objctSessionName = null;
    	String sessionIDxVal = null;
    	// Pages select either by session name or by numeric index, depending on which property the
    	// page type defines.
    	if ((graphDataNode.getType().getProperty("sessionName")) != null) {
   			
    		objctSessionName = graphDataNode.get("sessionName");
    		sessionIDxVal = (String)objctSessionName;
    		// An empty selection resets to the first session and rebuilds the list.
    		if (sessionIDxVal == null || sessionIDxVal.length()==0) {
    			iSessID = 0;
	            dataSetValue("imageVal", "images/logonimage.jpg");
	            initSessionIDList(graphDataNode);
	            
	            dataSetValue("sessionIDval", iSessID);
	        	dataSetValue("sessionName", nuSessionDetailsList.getSessionArrayEntry(iSessID).getSessionName());
    			return iSessID;
    		}
    		else {
        		// The result of the name lookup is kept and returned as it is.
        		iSessID = nuSessionDetailsList.getSessionArrayIDByName(sessionIDxVal);
    			return iSessID;
    		}         		        
    	}
    	else {
	        String idxString = (String)graphDataNode.get("sessionIDval");
	        if (idxString == null || idxString.length()==0) {
	        	iSessID = 0;
	            dataSetValue("imageVal", "images/logonimage.jpg");
	            initSessionIDList(graphDataNode);
	            
	            dataSetValue("sessionIDval", iSessID);
	            return iSessID;
	        }
	        else  /* get what the user has chosen */
	        	iSessID = Integer.parseInt(idxString);
    		return iSessID;
    	}
    }
    
    /**
     * Sets the input criteria and maximum lengths of the UserId and Password fields
     * depending on the session type.
     * 
     * @param sData Session data
     */
    private void buildUserIdPassword(SessionData sData) {
    	boolean isOnMainFrame   = sData.matchesSessionTypeMF();
    	boolean isOnMF_NSC      = sData.matchesSessionTypeMF_NSC();
        boolean is91CharPass    = sData.matchesSessionType91();
        boolean userUppercase = sData.isUserUppercase();
        String userMaxLen   = "32";
        String passwdMaxLen = "32";

        // Clears any character restriction left from a previously selected session.
        dataSetValue("userValProp","");

        // This session type restricts user names to letters, digits, '-' and '_' and forces upper
        // case.
        if (isOnMF_NSC) {
        	dataSetValue("userValProp","[0-9a-zA-Z_-]+");
        	dataSetValue("userValHintProp","Only the following characters are allowed for the user name: A-Z, 0-9, - _");
        	userUppercase = true;
        }
        
        // Length limits: mainframe types without the 91 type allow 8 and 8; with the 91 type the
        // user gets 8 on mainframe and 32 elsewhere and the password 128; all other types allow 32
        // and 32.
        if ((isOnMainFrame || isOnMF_NSC) && !is91CharPass) {
        	userMaxLen   = "8";
        	passwdMaxLen = "8";
        }
        else {
        	if (is91CharPass) {
        		if (isOnMainFrame || isOnMF_NSC) {
        			userMaxLen = "8";
        		}
        		else {
        			userMaxLen = "32";
        		}
        		passwdMaxLen   = "128";
        	}
        }

        if (userUppercase) {
        	Object objctUser = graphDataNode.get("userName");
        	String userStr = "";
        	if (objctUser != null) {
        		userStr = objctUser.toString();
        		// A fixed locale keeps upper-casing independent of the server's default locale,
        		// which for some languages maps letters differently.
        		userStr = userStr.toUpperCase(Locale.ENGLISH);
 	    	    graphDataNode.set("userName", userStr);
        	}
        }
        
        dataSetValue("userMaxLen", userMaxLen);
        dataSetValue("passwdMaxLen", passwdMaxLen);
   }

    /**
     * buildConnectParameters - This method handles the input and display criteria
     * of the connect parameters
     * 
     * @param context Native method call adapter context
     * @param sData Session data 
     */
    private void buildConnectParameters(IMethodProcessorContext context, SessionData sData) {
        String authUserID = "";
        
        boolean applicAuthentication  = false;
        boolean httpAuthentication    = false;
        
        // Java EE authentication takes precedence; HTTP single sign-on is checked only when Java
        // EE is off.
        if (sData.getJavaEEAuthentication()) {
        	// The Java EE authentication has precedence
        	applicAuthentication = natLogonPage.getApplicAuthentication();
        }
        else if (natLogonPage.getHttpAuthenticationDefined()) {
        	// Next priority is HTTP-SSO authentication
        	httpAuthentication = sData.getWebServerAuthentication();
        }
        
        boolean authentication = applicAuthentication || httpAuthentication;
        
        //Decide the criterias to show the userId and Password boxes
        boolean showPassword = !sData.getUseStoredUser();
        if (authentication) {
        	showPassword = !sData.getUseStoredUser();
        }
        
        // OIDC logon always hides the user and password fields.
        if ("true".equalsIgnoreCase(sData.getUseOidc())) {
        	showPassword = false;
        }
        visibleUserPassword(showPassword);

        // Display the authenticated user instead of the user and password input fields
        boolean usrDisplayField = false;
        if (authentication) {
        	if (applicAuthentication) {
    			authUserID = natLogonPage.getApplicAuthUserID();
        	}
        	else {
    			authUserID = natLogonPage.getHttpAuthUserID();
        	}
        	// The authenticated user replaces the input fields only when its id is not empty.
        	usrDisplayField = authUserID.length() > 0;
        }

        if (usrDisplayField) {
        	dataSetValue("userNameDisplay", true);
        	dataSetValue("passwordVisible", false);
        	dataSetValue("pwdStatusProp", "INVISIBLE");
        	dataSetValue("setPassVisible", false);
         	dataSetValue("logoutButtonVisisble", true);
         	dataSetValue("userName", authUserID);
        }
        else {
        	dataSetValue("passwordVisible", true);
        	dataSetValue("pwdStatusProp", "CLEARED");
        	dataSetValue("userNameDisplay", false);
        	dataSetValue("logoutButtonVisisble", false);
        	// The set-password panel follows the visibility of the password fields.
        	dataSetValue("setPassVisible", showPassword);
        	if (showPassword) {
                buildUserIdPassword(sData);
        	}
        }
    }
    
    /**
     * This method returns the currently selected session
     * 
     * @return selected session data object
     */
    public SessionData getSelectedSession() {
        int sessionID = getSelectedSessionID();
        SessionData sessionData = null;

        sessionData = nuSessionDetailsList.getSessionArrayEntry(sessionID);
         return (sessionData);
    }
    
    /**
     * This method is the entry point to the session list logic.
     * All session options can be determined from this method.
     *
     * @param  context Native method call adapter context
     * @param  methodName Name of the method to be called
     * @param  sData session data, or null to use the selected session
     * @param  failedConnection the flag whether the connection was successful
     * @return the session data used
     */
    public SessionData buildSessionList(IMethodProcessorContext context, String methodName,
            SessionData sData, boolean failedConnection) {
    	// The graphDataNode is the SDO data graph object of the logon page
        if (graphDataNode == null) {
        	// Without a page graph nothing is shown and the given session data is returned
        	// unchanged.
        	return sData;
        }
        
        if (!failedConnection) {
        	if (methodName.equalsIgnoreCase("xciInit") || methodName.equalsIgnoreCase("xciProcessAsDefault")) {
            	visibleLogonMsgPanel(false);
        	}
        }

        visibleConnectButton(true);
        visibleConnectDetailPanel(true);
        
        // Only the initial call sets up the list; later events read the user's current selection.
        if (methodName.equalsIgnoreCase("xciInit")) {
            initSessionList(sData, failedConnection);
        }
        else {
            iSessID = getSelectedSessionID();
		}

        // Without explicit session data the selected session is used.
        if (sData==null) {
        	sData = nuSessionDetailsList.getSessionArrayEntry(iSessID);
        }

        if (sData != null) {
            // Find out if the host and port fields will be visible or hidden.
            dataSetValue("visibleHostPort", !sData.getUseServerDetails());

            if (!failedConnection) {
            	buildConnectParameters(context, sData);
			}

            // Do we need the 'Natural application' select field.
            visibleNaturalApp(!sData.getUseNaturalApp());

            // Do we need the 'Natural parameters' input field.
            dataSetValue("visibleNaturalParams", !sData.getUseParameters());

            // Do we need the custom property RDCUSR input field.
            dataSetValue("visibleCustomInfo", !sData.getUseCustomInfo());
            
            // Do  we need the language input field
            dataSetValue("visibleLanguage", !sData.getUseLanguage());

            // Do  we need the style sheet input field
            dataSetValue("visibleStyleSheet", !sData.getUseStyleSheet());

            // The language is set only while the combo is empty, so a user's choice survives later
            // events; without a configured language it defaults to entry 1, English.
            if (graphDataNode.get("languageCombo") == null) {
            	if (sData.getUseLanguage()) 
                    dataSetValue("languageCombo", sData.getLanguage());
				else {
					dataSetValue("languageCombo", 1);
	            	dataSetValue("languageName", "English");
				}
			}            
        }
        return sData;
    }
    
    /**
     * Sets all the session names or IDs into the selectable <select> field
     * 
     * @param graphDataNode Object where the session names or IDs are to be stored
     */
    private void initSessionIDList(DataObject graphDataNode) {
		dataSetValue("sessionIDVisible", true);
		StringBuilder sb = new StringBuilder();
		String name;
		DataObject validVal;
		int iSize = nuSessionDetailsList.getSessionArraySize();        
		boolean isSessionName=false;
        if ((graphDataNode.getType().getProperty("sessionName"))!=null) {
        	isSessionName = true;
        }
    	// Names are joined by ';', e.g. "A;B;C", when the page has a name field; otherwise each
    	// session adds a valid-value entry whose id is its index as a string.
    	for (int i = 0; i < iSize; i++) {
    		name = nuSessionDetailsList.getSessionArrayEntry(i).getSessionName();
    		if (isSessionName) {
    			if (i>0)
    				sb.append(";");
    			sb.append(name);
    		}
    		else {
        		validVal = graphDataNode.createDataObject("sessionIDValidValues");
                if (validVal != null) {
               		validVal.set("id",Integer.toString(i));
               		validVal.set("name",name);
                }
    		}
    	}
    	if (isSessionName) {
        	name= sb.toString();
    		dataSetValue("sessionNames", name);
    	}
	}
}
