/*
 * Parses one screen XML string from the host and applies it to the page state held by NatControl
 * and a NatSDOGraph. evaluateScreen handles all property elements first, then walks every element
 * in document order. The screen element decides rich versus legacy and whether the page must
 * switch. Object and method elements of a rich screen either update the graph directly or, once a
 * switch is detected, are queued in SavedScreen. SavedScreen later replays that queue through a
 * fresh instance via addSavedObject and addSavedMethod.
 */
package com.zallador.natural.njx;

import com.zallador.natural.unicode.logging.NatLogger;

import commonj.sdo.DataObject;

import java.util.HashMap;
import java.util.logging.Level;

public class NaturalScreen
{
    private static final NatLogger LOGGER = NatLogger.getLogger (NaturalScreen.class.getName());
    /**
     * Parsed screen DOM, set once in the constructor and read by evaluateScreen and
     * isRichScreenType.
     */
    private transient org.w3c.dom.Document m_document;
    private transient NatControl natCtrl_;
    /**
     * Becomes true when evaluateScreenElement detects a layout or page change and is never reset
     * in this instance. From then on, object and method elements are queued in SavedScreen instead
     * of applied, and the saved UPDATE property is not applied.
     */
    private boolean m_bPageSwitch;
    /**
     * Set only by a screen element of type rich. Object and method elements are ignored until it
     * is set, so any that come before the screen element in document order are skipped.
     */
    private boolean m_bIsRichScreen;
    /**
     * Receives object values, method results and valid-value lists for this screen.
     */
    private transient NatSDOGraph natSdoGraph;

    public NaturalScreen (String screen, NatControl natCtrl)
    {
        LOGGER.log (Level.FINE, "Received screen: {0}", screen);
        natCtrl_ = natCtrl;
        // Parsing runs before the graph is created, so a parse failure throws RuntimeException out
        // of the constructor and no instance is produced.
        m_document = getScreenDocument(screen);
        natSdoGraph = new NatSDOGraph(natCtrl_);
    }

    private org.w3c.dom.Document getScreenDocument (String screen)
    {
        // The DocumentBuilder is shared through NatControl, so it is reset after a successful
        // parse to clear its state for the next screen.
        javax.xml.parsers.DocumentBuilder docBuilder = natCtrl_.getDocumentBuilder();
        org.w3c.dom.Document doc = null;
        java.io.StringReader sr = new java.io.StringReader(screen);
        org.xml.sax.InputSource is = new org.xml.sax.InputSource(sr);

        try {
            doc = docBuilder.parse(is);
            docBuilder.reset();
        }
        catch (org.xml.sax.SAXException se) {
            // Both failure paths log and then throw an unchecked RuntimeException, so a parse
            // error surfaces as an exception rather than a null document; this message includes
            // the full screen text.
            StringBuilder sb = new StringBuilder (120);
            sb.append("SAXException in getScreenDocument: ");
            sb.append (" Screen: " + screen);
            String sMessage = se.getMessage();
            if (sMessage != null) {
                sb.append("Exception msg: ").append(sMessage);
            }
            LOGGER.severe(sb.toString());
            throw new java.lang.RuntimeException ("Severe internal error: cannot parse screen");
        }
        catch (java.io.IOException ie) {
            LOGGER.logSevereException (getClass().getName(),
                "getScreenDocument", ie);
            throw new java.lang.RuntimeException ("Severe internal error: cannot parse screen");
        }

        return doc;
    }

    /**
     * Stores the mode in the graph trailer's xmlDataMode property. A missing trailer is skipped,
     * and any exception is logged as a warning and swallowed, so screen evaluation continues.
     */
    private void setXmlDataMode (String xmlDataMode)
    {
        try {
            DataObject sdoGraphTrailer = natCtrl_.getSdoGraphTrailer();
            if (sdoGraphTrailer != null) {
                sdoGraphTrailer.set("xmlDataMode", xmlDataMode);
            }
        }
        catch (Exception e) {
            LOGGER.logWarnException (getClass().getName(),"setXmlDataMode", e);
        }
    }

    /**
     * Replays a method queued during a page switch. It calls executeMethod directly, so the
     * page-switch check in evaluateMethodElement does not apply and the call cannot be queued
     * again.
     */
    public void addSavedMethod(RichScreenMethod savedMethods)
    {
        executeMethod (savedMethods.getName(), savedMethods.getParamValMap());
    }//end addSavedMethod


    /**
     * Replays one queued object into the graph; SavedScreen.addSavedObjects passes first as true
     * only for the first entry, so the graph is cleared once before the replay. Status is compared
     * case-sensitively: Deleted removes the named value, Modified and Created both set it, and any
     * other status is ignored.
     */
    public void addSavedObject(RichScreenObject richScreenObject, boolean first)
    {
        if (first) {
            natSdoGraph.deleteAllGraphData();
        }
        if (richScreenObject.getStatus().equals ("Deleted")) {
            natSdoGraph.deleteDataByName (richScreenObject.getName());
        } else if (richScreenObject.getStatus().equals ("Modified")){
            LOGGER.finer ("Call setDataByName " + richScreenObject.getName() +
                " " + richScreenObject.getValue() + " " +
                richScreenObject.getStatus());
            natSdoGraph.setDataByName (richScreenObject.getName(),
                richScreenObject.getValue());
        } else if (richScreenObject.getStatus().equals ("Created")){
            LOGGER.finer ("Call setDataByName " + richScreenObject.getName() +
                " " + richScreenObject.getValue() + " " +
                richScreenObject.getStatus());
            natSdoGraph.setDataByName (richScreenObject.getName(),
                richScreenObject.getValue());
        }
    }//end addSavedObject()

    /**
     * Records the screen id. For rich screens it takes layout and page type from attributes; for
     * any other screen it uses the legacy layout and queues the legacy page URL as a saved object.
     * It then chooses between switching page, handling a page close, or only applying the text
     * direction.
     */
    private void evaluateScreenElement(org.w3c.dom.Element element)
    {
        String layoutName = "";
        String pagetype = "";
        String type;
        boolean rtl = false;

        type = element.getAttribute ("type");
        String screenID = element.getAttribute ("id");
        // getAttribute returns an empty string for an absent attribute, so a missing id sets an
        // empty screen ID.
        natCtrl_.setScreenID (screenID);

        //  Set direction, rtl or ltr
        if (element.getAttribute ("rtl").equalsIgnoreCase ("true")) {
            rtl = true;
        }

        if (type != null && type.equals ("rich")) {
            m_bIsRichScreen = true;
            layoutName = element.getAttribute ("layout");
            pagetype = element.getAttribute ("pagetype");
        } else {
            // pagetype stays empty on this path, so the switch test below is always true for a
            // non-rich screen and such screens always switch page.
            layoutName = natCtrl_.getLegacyLayoutName();
            String legacyPageUrl = natCtrl_.getLegacyPageURL();

            //it's not a real rich object, but to use the saveScreenObject it
            //looks like -> MODIFIED. Status is part of the real rich-screen's objects
            String rsobjectsstatus = "Modified";
            String rsobjectsname = "subPageVal.0";

            // first is passed as true, so saveScreenObject clears any queued objects and restarts
            // the queue with the subPageVal.0 entry holding the legacy page URL.
            natCtrl_.setLastScreenLegacy (true);
            //If the last screen is legacy, save the subpage params
            natCtrl_.getSavedScreen().saveScreenObject (rsobjectsname,
                legacyPageUrl, rsobjectsstatus, true);

        }

        // Switches when a non-empty layout differs from the current one, or when the page type is
        // anything but default. Example: a rich screen with layout A, current layout A and
        // pagetype default takes neither branch of this test; the same screen with any other
        // pagetype switches. Only a rich screen whose pagetype is exactly default can reach the
        // two branches below.
        if ((layoutName != null && layoutName.length() > 0 &&
            !natCtrl_.getCurrentLayoutName().equals (layoutName)) ||
            !pagetype.equals ("default"))
        {
            //layout/page is changed, so switch to the new page
            m_bPageSwitch = true;
            LOGGER.finer ("Switch from page " + natCtrl_.getCurrentLayoutName() +
                " to page " + layoutName);
            natCtrl_.setSwitchToPage (layoutName, pagetype, "", rtl);
        }
        else if (natCtrl_.isPageClose())
        {
            // A pending page close reuses setSwitchToPage with the same arguments but leaves
            // m_bPageSwitch false, so objects and methods are still applied directly.
            natCtrl_.setSwitchToPage (layoutName, pagetype, "", rtl);
        }
        else
        {
            // Layout and page are unchanged, so only the text direction is updated.
            natCtrl_.setDirection (rtl);
        }//else
    }   //evaluateScreenElement

    /**
     * Applies one object element to the graph, or queues it while a page switch is pending. first
     * is true only for the first object element of the screen. On the direct path the graph is
     * cleared once before the first update; on a switch, saveScreenObject clears the saved queue
     * instead.
     */
    private void evaluateObjectElement (org.w3c.dom.Element element, boolean first)
    {
        String name;
        String value;
        String status;

        name = element.getAttribute ("name");
        value = element.getAttribute ("value");
        status = element.getAttribute ("changedstatus");
        if (first && !m_bPageSwitch) {
            natSdoGraph.deleteAllGraphData();
        }

        // getAttribute yields an empty string rather than null for absent attributes, so this test
        // passes for every element. An object without changedstatus matches no status below and is
        // ignored, or is queued with an empty status and ignored on replay.
        if (name != null && value != null && status != null)
        {
            if (!m_bPageSwitch) {
                // Status matching is case-insensitive here; Modified and Created both set the
                // value.
                if (status.equalsIgnoreCase ("Deleted")) {
                    natSdoGraph.deleteDataByName (name);
                } else if (status.equalsIgnoreCase ("Modified")){
                    natSdoGraph.setDataByName (name, value);

                } else if (status.equalsIgnoreCase ("Created")){
                    natSdoGraph.setDataByName (name, value);
                }
            } else {
                natCtrl_.getSavedScreen().saveScreenObject(name, value, status, first);
            }
        }
    }   //end evaluateObjectElement()

    /**
     * Applies one session property to NatControl by name and always returns 0; unknown names are
     * only logged.
     */
    private int evaluatePropertyElement (org.w3c.dom.Element element)
    {
        final int errorCode = 0;
        String name = element.getAttribute ("name");
        String value = element.getAttribute("value");

        LOGGER.finest ("Received property element: " + name +
            " value=" + value);
        if (name.equals ("LANGUAGE"))   {
            LOGGER.finer ("Set Language to: " + value);
            natCtrl_.setLanguage(value);
        }
        else if (name.equals ("THSEP")) {
            LOGGER.finer ("Set thousand separator to: " + value);
            natCtrl_.setThSepChar (value);
        }
        else if (name.equals ("THSEP_ENABLED")) {
            LOGGER.finer ("Set thousand separator to: "+value+
                ". THIS IS IGNORED AT THE MOMENT");
        }
        else if (name.equals ("DC"))    {
            LOGGER.finer ("Set decimal character to: " + value);
            natCtrl_.setDecsep (value);
        }
        else if (name.equals ("EMFM"))  {
            LOGGER.finer ("Set EMFM to: " + value);//EMFM
            // Only the exact value 1 enables EMFM; any other value, including an empty one,
            // disables it.
            if (value.equals ("1")) {
                natCtrl_.setEmfm (true);
            } else {
                natCtrl_.setEmfm (false);
            }
        }
        else if (name.equals ("DTFORM")) {//DTFORM
            LOGGER.log(Level.FINER, "Set DATE format to: {0}" , value);
            // Maps the one-letter code to a pattern, for example G gives DD.MM.YYYY. An unknown
            // code passes an empty format to setDateFormat.
            String dateFormat = "";
            if (value.equals ("I")) {
                dateFormat = "YYYY-MM-DD";//ISO
            }
            else if (value.equals ("E")) {
                dateFormat = "DD/MM/YYYY";//EUR
            }
            else if (value.equals ("G")) {
                dateFormat = "DD.MM.YYYY";//GERMAN
            }
            else if (value.equals ("U")) {
                dateFormat = "MM/DD/YYYY";
            }
            natCtrl_.setDateFormat(dateFormat);
        }
        else if (name.equals ("UPDATE")) {
                // The value is kept in SavedScreen only when the server protocol version is at
                // least the threshold below; otherwise it is just logged. evaluateScreen applies
                // it after all elements when no page switch is pending.
                int spVersion = natCtrl_.getServerProtocolVersion();
                if (spVersion >= 67240193) {
                    natCtrl_.getSavedScreen().setUpdatePropertyValue(value);
                } else {
                    LOGGER.log(Level.FINE,"Found UPDATE property with value {0} in Chimera version {1}", 
                    		new Object[] {value,spVersion});
                }
        }
        else if (name.equals("CLOSEPOPUPS"))
        {
            // parseBoolean gives true only for "true" in any letter case; anything else, including
            // an empty value, gives false.
            boolean closeAll = Boolean.parseBoolean(value);
            natCtrl_.setCloseAllPopups(closeAll);
        }
        else
        {
            LOGGER.log(Level.FINE,"Property element: {0} is unknown!",name);
        }

        return errorCode;
    }   //end evaluatePropertyElement

    /**
     * Collects the method's param children into a name-to-value map. It then runs the method at
     * once, or queues the name and map in SavedScreen while a page switch is pending.
     */
    private int evaluateMethodElement (org.w3c.dom.Element element)
    {
        final int errorCode = 0;
        java.util.HashMap<String,String> paramValMap;

        String name = element.getAttribute ("name");
        // getElementsByTagName matches param elements at any depth below this one. A repeated
        // param name keeps the last value because put overwrites.
        org.w3c.dom.NodeList paramNodes = element.getElementsByTagName ("param");
        int paramNumber = paramNodes.getLength();
        paramValMap = new java.util.HashMap<String,String> ();
        for (int i = 0; i < paramNumber; i++)
        {
            org.w3c.dom.Element paramElement = (org.w3c.dom.Element) paramNodes.item(i);
            String paramName = paramElement.getAttribute ("name");
            String paramVal = paramElement.getAttribute("value");
            paramValMap.put(paramName, paramVal);
        }//for

        if (!m_bPageSwitch) {
            executeMethod (name, paramValMap);
        } else {
            natCtrl_.getSavedScreen().saveScreenMethods(name, paramValMap);
        }

        return errorCode;
    }

    /**
     * Dispatches on the method name, ignoring case, to the graph or NatControl. Parameter keys are
     * looked up in lower case first, then in upper case, and a missing key becomes an empty
     * string.
     */
    public void executeMethod (String name, HashMap<String, String> paramValMap)
    {
        if (name.equalsIgnoreCase("nat:page.add"))
        {
            natSdoGraph.setGraphValues(paramValMap);

        }
        else if (name.equalsIgnoreCase("nat:page.message"))
        {
            // An empty parameter map sets no message at all.
            if (!paramValMap.isEmpty())
            {
                String messType = "";
                String shortMess = "";
                String longMess = "";

                Object temp = paramValMap.get("type");
                if (temp == null) {
                    temp = paramValMap.get("TYPE");

                }
                if (temp != null) {
                    messType = temp.toString();
                }

                temp = paramValMap.get("short");
                if (temp == null) {
                    temp = paramValMap.get("SHORT");
                }
                if (temp != null) {
                    shortMess = temp.toString();
                }

                temp = paramValMap.get("long");
                if (temp == null) {
                    temp = paramValMap.get("LONG");
                }
                if (temp != null) {
                    longMess = temp.toString();
                }
                // setOutputMessage takes the long text before the short one.
                natCtrl_.setOutputMessage(messType, longMess, shortMess);
            }//if (!paramValMap.isEmpty())
        }
        else if (name.equalsIgnoreCase("nat:page.valueList"))
        {
            // Runs only with exactly two parameters, read as the id and text lists; with any other
            // count nothing is set.
            if (paramValMap.size() == 2)
            {
                Object temp = paramValMap.get("id");
                if (temp == null) {
                    temp = paramValMap.get("ID");
                }
                String idArr = "";
                if (temp != null) {
                    idArr = temp.toString();
                }

                temp = paramValMap.get("text");
                if (temp == null) {
                    temp = paramValMap.get("TEXT");
                }
                String textArr = "";
                if (temp != null) {
                    textArr = temp.toString();
                }

                // Both lists are semicolon separated and paired by position. For id "A;B" and text
                // "x;y" this gives id[0]=A, text[0]=x, id[1]=B, text[1]=y. An id without a text
                // entry gets an empty text.
                String[] array1 = idArr.split(";");
                // split drops trailing empty entries, so id "A;B;" yields two entries, and an
                // empty id string yields one empty id with an empty text. Text entries beyond the
                // id count are ignored.
                String[] array2 = textArr.split(";");

                HashMap<String,String> vectHashTable = new HashMap<String,String>();
                for (int i = 0; i < array1.length; i++) {
                    vectHashTable.put("id[" + Integer.toString(i) + "]", array1[i]);
                    vectHashTable.put("text[" + Integer.toString(i) + "]",
                        i < array2.length ? array2[i] : "");
                }
                natSdoGraph.setValidValues(vectHashTable);
            }//if (paramValMap.size() == 2)
        }
        else if (name.equalsIgnoreCase("nat:page.values"))
        {
            // The raw parameter map is passed on unchanged as the valid values.
            natSdoGraph.setValidValues(paramValMap);
        }
        else if (name.equalsIgnoreCase("nat:page.xmlDataMode"))
        {
            // Only the lower-case data key is read; without it the mode is set to an empty string.
            if (!paramValMap.isEmpty()) {
                String mode = "";
                Object temp = paramValMap.get("data");
                if (temp != null) {
                    mode = temp.toString();
                }
                setXmlDataMode(mode);
            }//if (!paramValMap.isEmpty())
        }
        else
        {
            if (name.length() > 0) {
                // A non-empty unknown method name is reported as a page error; an empty name does
                // nothing.
                natCtrl_.addPageError (3, name, "");
            }
        }
    }//executeMethod

    /**
     * Returns -1 when there is no document, otherwise 0, because every element handler here
     * returns 0. Properties are handled in a separate first pass, so language, separators and the
     * UPDATE value are set before any object or method element is applied.
     */
    public int evaluateScreen( boolean isTransition )
    {
        int errorCode = -1;
        if (m_document == null) {
            return errorCode;
        }
        errorCode = 0;

        org.w3c.dom.NodeList propertyNodes = m_document.getElementsByTagName ("property");
        int propertyNumber = propertyNodes.getLength();
        for (int i = 0; i < propertyNumber; i++)
        {
            org.w3c.dom.Element element = (org.w3c.dom.Element) propertyNodes.item(i);
            errorCode = evaluatePropertyElement (element);
        }

        // This runs after the property pass, so setUpdatePropertyValue has already seen the
        // previous last-close state.
        if (isTransition)
        {
            natCtrl_.setLastClose (false);
        }

        // The cast needs a DOM implementation with the traversal module. NodeIterator with
        // SHOW_ELEMENT visits every element in document order, including nested ones.
        org.w3c.dom.traversal.DocumentTraversal trav =
            (org.w3c.dom.traversal.DocumentTraversal) m_document;

        org.w3c.dom.traversal.NodeIterator it = trav.createNodeIterator (
            m_document.getDocumentElement(),
            org.w3c.dom.traversal.NodeFilter.SHOW_ELEMENT, null, true);

        org.w3c.dom.Node node;
        // first stays true until the first object element, so only that element clears the graph
        // or the saved queue.
        boolean first = true;
        for (node = it.nextNode(); node != null; node = it.nextNode()) {
            if (node.getNodeName().equals ("screen")) {
                evaluateScreenElement ((org.w3c.dom.Element) node);
            }
            else if (m_bIsRichScreen && node.getNodeName().equals ("object")) {
                evaluateObjectElement ((org.w3c.dom.Element) node, first);
                first = false;
            } else if (m_bIsRichScreen && node.getNodeName().equals ("method")){
                errorCode = evaluateMethodElement ((org.w3c.dom.Element) node);
            }
        }//for

        //Apply the saved update property if no page switch is pending
        if (!m_bPageSwitch) {
            natCtrl_.getSavedScreen().addSavedUpdateProperty();
        }

        return errorCode;
    }//evaluateScreen

    /**
     * Writes the text straight to the graph value question.0 without evaluating the screen.
     */
    public void showLogonMessage(String message)
    {
        natSdoGraph.setDataByName ("question.0", message);
    }//showLogonMsg

    /**
     * Decides rich versus legacy from the first screen element alone, without evaluating the
     * screen or setting m_bIsRichScreen. Returns false when there is no document or no screen
     * element.
     */
    public boolean isRichScreenType()
    {
        boolean isRich = false;
        if (m_document != null) {
            org.w3c.dom.NodeList scrNodeList = m_document.getElementsByTagName (
                "screen");
            for (int i = 0;	i < scrNodeList.getLength(); i++)
            {
                org.w3c.dom.Element element = (org.w3c.dom.Element)scrNodeList.item(i);
                String type = element.getAttribute ("type");
                if (type != null && type.equals ("rich")) {
                    isRich = true;
                }
                break;  //check only the first screen
            }//for
        }   //if

        return isRich;
    }
}
