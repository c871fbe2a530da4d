/*
 * Holds screen work deferred during a page switch: queued object changes, queued method calls and
 * a pending UPDATE property value. NaturalScreen fills it through saveScreenObject,
 * saveScreenMethods and setUpdatePropertyValue. addSavedObjects and addSavedMethods later replay
 * the queues through a NaturalScreen built from the connection's current screen. The NatControl
 * reference is transient, so an instance from the no-argument constructor or from deserialization
 * needs init before any method that uses it.
 */
package com.zallador.natural.njx;

import com.zallador.natural.unicode.logging.NatLogger;

import commonj.sdo.DataObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;

public class SavedScreen implements Serializable
{
    private RichScreenObjects richScreenObjects = new RichScreenObjects();
    private RichScreenMethods richScreenMethods = new RichScreenMethods();
    private String updatePropertyValue = "";
    private static final NatLogger LOGGER = NatLogger.getLogger(SavedScreen.class.getName());
    private transient NatControl natControl;
    
    public SavedScreen (NatControl natControl) {
    	this.natControl = natControl;
    }
    
    void init(NatControl natControl) {
    	this.natControl = natControl;
    }
    
    public SavedScreen ()
    {
    }

    public RichScreenObjects getRichScreenObjects() {
        return richScreenObjects;
    }

    public void setRichScreenObjects(RichScreenObjects richScreenObjects) {
        this.richScreenObjects = richScreenObjects;
    }

    public RichScreenMethods getRichScreenMethods() {
        return richScreenMethods;
    }

    public void setRichScreenMethods(RichScreenMethods richScreenMethods) {
        this.richScreenMethods = richScreenMethods;
    }

    public void setUpdatePropertyValue (String propertyValue)
    {
        // do not evaluate update and close flag of the screen at the same time
        if(!natControl.isLastClose())
        {
            // Lower-casing with Locale.ENGLISH keeps the result independent of the default locale.
            updatePropertyValue = propertyValue.toLowerCase(Locale.ENGLISH);
        }
    }

    public void addSavedUpdateProperty ()
    {
        // A pending value is written to the graph trailer's update property. Trailer errors are
        // only logged, so NatControl's value is still cleared, and the local value is cleared even
        // when it was already empty.
        if (updatePropertyValue.length() > 0)
        {
            //set the property
            try {
                DataObject sdoGraphTrailer = natControl.getSdoGraphTrailer();
                if (sdoGraphTrailer != null) {
                    sdoGraphTrailer.set("update", updatePropertyValue);
                }
            }
            catch (Exception e) {
                LOGGER.logWarnException(getClass().getName(), "setUpdateProperty", e);
            }
            natControl.setUpdatePropertyValue("");
        }
        updatePropertyValue = "";
    }

    public void saveScreenMethods (String name, HashMap<String, String> paramValMap)
    {
        richScreenMethods.addArraySavedMethods (name, paramValMap);
    }

    public void saveScreenObject (String name, String value, String status, boolean first)
    {
        // first starts the queue for a new screen, dropping objects saved for an earlier one.
        if (first) {
            richScreenObjects.clear();
            LOGGER.fine ("addArraySavedObjects sessID: " + natControl.getSessionID() +
                " layout: " + natControl.getCurrentLayoutName()+ " name: " + name + " value: " + value);
        }
        richScreenObjects.addArraySavedObjects (name, value, status, first);
    }

    public void addSavedObjects()
    {
        NaturalScreen scr = new NaturalScreen (natControl.getNatConnection().getScreen(), natControl);

        // first is true only for the first replayed object, so addSavedObject clears the graph
        // once before applying the queue.
        boolean first = true;
        while (richScreenObjects.hasNext()){
            scr.addSavedObject(richScreenObjects.next(), first);
            first = false;
            richScreenObjects.remove();
        }
        // After the replay, screen errors are handled and the page-switched flag is cleared, as in
        // addSavedMethods.
        natControl.handleScreenErrors();
        natControl.setPageSwitchedFlag (false);
    }

    public void addSavedMethods()
    {
        NaturalScreen scr = new NaturalScreen (natControl.getNatConnection().getScreen(), natControl);

        while (richScreenMethods.hasNext()){
            scr.addSavedMethod(richScreenMethods.next());
            richScreenMethods.remove();
        }
        
        natControl.handleScreenErrors();
        natControl.setPageSwitchedFlag (false);
    }
}//savescreen
