/*
 * Writes an SDO graph to a java.util.logging Logger, marked as incoming or outgoing. At FINEST the
 * whole graph is serialized as indented XML, with the logon password property blanked during
 * serialization and put back afterwards. At FINER only the type URI plus the header and trailer
 * are written, and at coarser levels nothing is logged. logGraph stores the graph in a field that
 * the password helpers read, and the password is held in a field between the two helper calls.
 */
package com.zallador.natural.njx;

import com.zallador.sdo.impl.XMLHelperImpl;
import com.zallador.sdo.impl.XMLOption;

import commonj.sdo.DataObject;
import commonj.sdo.impl.HelperProvider;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SdoGraphLogger
{
    /**
     * Password taken out of the graph by savePassword() and written back by restorePassword();
     * reset to an empty string after restoring.
     */
    private String savePassword;
    private DataObject graph;
    
    /**
     * Chooses the property by namespace suffix: password for NatLogon and NatLogonR types,
     * passwordProp for securelogin. Returns true only when a non-null value was found and blanked,
     * so restoring is skipped when nothing was changed.
     */
    private boolean savePassword()
    {
        boolean savePasswd = false;
        String namespace = graph.getType().getURI();
        if (namespace.endsWith("/cisnatural/NatLogon") ||
        	namespace.endsWith("/cisnatural/NatLogonR")) 
        {
        	DataObject natLogon = graph.getDataObject("data");
            savePassword = (String) natLogon.get("password");
            if (savePassword != null) {
                natLogon.set("password", "");
                savePasswd = true;
            }
        }
        else if (namespace.endsWith("/cisnatural/securelogin")) 
        {
        	DataObject securelogin = graph.getDataObject("data");
            savePassword = (String) securelogin.get("passwordProp");
            if (savePassword != null) {
            	securelogin.set("passwordProp", "");
                savePasswd = true;
            }
        }
    	return savePasswd;
    }
    
    /**
     * Writes the held value back into the same property that savePassword() chose; logGraph calls
     * it only after savePassword() returned true.
     */
    private boolean restorePassword()
    {
        boolean restorePasswd = false;
        String namespace = graph.getType().getURI();
        if (namespace.endsWith("/cisnatural/NatLogon") ||
            namespace.endsWith("/cisnatural/NatLogonR")) 
        {
            DataObject natLogon = graph.getDataObject("data");
            natLogon.set("password", savePassword);
            savePassword = "";
            restorePasswd = true;
        }
        else if (namespace.endsWith("/cisnatural/securelogin")) 
        {
            DataObject securelogin = graph.getDataObject("data");
            securelogin.set("passwordProp", savePassword);
            savePassword = "";
            restorePasswd = true;
        }
    	return restorePasswd;
    }
    
    private String serializeGraph(DataObject sdoGraph)
    {
        // Produces indented output without an XML declaration; the helper is cast to XMLHelperImpl
        // to call save with these options.
        XMLOption xmlOptions = XMLOption.getDefaultSaveOptions();
        xmlOptions.setOptionValue(XMLOption.INDENT, Boolean.TRUE);
        xmlOptions.setOptionValue(XMLOption.OMIT_XML_DECLARATION, Boolean.TRUE);
        XMLHelperImpl xmlHelper = (XMLHelperImpl) HelperProvider.getXMLHelper();
        return xmlHelper.save(sdoGraph, sdoGraph.getType().getURI(), sdoGraph.getType().getName(), xmlOptions);
    }
    
    public void logGraph(DataObject sdoGraph, Logger logger, boolean invocationArgument)
    {
        this.graph = sdoGraph;
        String trace = "";
        if (logger.isLoggable(Level.FINEST)) {
            boolean restorePasswd;
        	// Save the password in case it is a secure logon
        	restorePasswd = savePassword();
        	// Serialize the graph
            trace = serializeGraph(sdoGraph);
            // The password is restored whenever it was blanked.
            if (restorePasswd) {
                // Restore the password
                restorePassword();
            }
        }
        else if (logger.isLoggable(Level.FINER)) {
        	// Log only uri, header and trailer
            StringBuilder sb = new StringBuilder();
            // The header and trailer are serialized as separate documents and appended after the
            // URI line.
            sb.append(sdoGraph.getType().getURI()).append("\n");
            DataObject header = sdoGraph.getDataObject("header");
            sb.append(serializeGraph(header));
            DataObject trailer = sdoGraph.getDataObject("trailer");
            sb.append(serializeGraph(trailer));
            trace = sb.toString();
        }
    	// Log the graph at FINER level
    	if (logger.isLoggable(Level.FINER)) {
            if (invocationArgument) {
            	logger.finer("<<<<<< doProcess in"); // start of incoming graph
            }
            else {
            	logger.finer(">>>>>>> doProcess out"); // start of outgoing graph
            }
            logger.finer(trace); // incoming/outgoing graph
    	}
    }
}
