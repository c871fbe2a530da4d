/*
 * Queue of object changes deferred during a page switch, with the same peek-and-drop Iterator
 * contract. next returns the head and remove discards it, so each next must be followed by remove
 * to advance.
 */
package com.zallador.natural.njx;

import com.zallador.natural.unicode.logging.NatLogger;

import java.util.ArrayList;
import java.util.Iterator;

public class RichScreenObjects implements Iterator, java.io.Serializable
{
    private static final NatLogger LOGGER = NatLogger.getLogger (RichScreenObjects.class.getName());

    private ArrayList<RichScreenObject> array;

    public RichScreenObjects() {
        array = new ArrayList<RichScreenObject>();
    }

    /**
     * Wraps the arguments in a new RichScreenObject appended at the tail. The first flag is only
     * stored on the entry; clearing the queue for a new screen is done by
     * SavedScreen.saveScreenObject.
     */
    public void addArraySavedObjects(String name, String value, String status, boolean first)
    {
        LOGGER.finest ("addArraySavedObjects called");
        RichScreenObject savedScreenObject= new RichScreenObject();
        savedScreenObject.setName (name);
        savedScreenObject.setValue (value);
        savedScreenObject.setStatus (status);
        savedScreenObject.setFirst (first);
        array.add(savedScreenObject);
    }

    public ArrayList<RichScreenObject> getArray() {
        return array;
    }

    public void setArray(ArrayList<RichScreenObject> array) {
        this.array = array;
    }

    public boolean hasNext() {
        return !(array.isEmpty());
    }

    public RichScreenObject next() {
        return array.get(0);
    }

    public boolean add(RichScreenObject savedObject) {
        return array.add(savedObject);
    }

    public int size() {
        return array.size();
    }

    public void resetArray() {
        array.clear();
    }

    /**
     * Removes index 0 and shifts the rest down; on an empty queue ArrayList throws
     * IndexOutOfBoundsException.
     */
    public void remove() {
        array.remove(0);
    }

    public void clear() {
        array.clear();
    }


}
