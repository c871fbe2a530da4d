/*
 * Queue of method calls deferred during a page switch, exposed through the Iterator methods. next
 * returns the head without removing it and remove drops the head, so callers must pair them as
 * SavedScreen.addSavedMethods does, or the loop keeps returning the same entry.
 */
package com.zallador.natural.njx;

import com.zallador.natural.unicode.logging.NatLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class RichScreenMethods implements Iterator, java.io.Serializable
{
    private static final NatLogger LOGGER = NatLogger.getLogger (RichScreenMethods.class.getName());
    private ArrayList<RichScreenMethod> array;

    public RichScreenMethods() {
        array = new ArrayList<RichScreenMethod>();
    }

    public void addArraySavedMethods(String name, HashMap<String, String> paramValMap)
    {
        LOGGER.finest ("addArraySavedObjects called");
        RichScreenMethod savedScreenMethods= new RichScreenMethod(name, paramValMap);
        array.add(savedScreenMethods);
    }

    /**
     * Returns the live list, so changes made through it affect the queue.
     */
    public ArrayList<RichScreenMethod> getArray() {
        return array;
    }

    public void setArray(ArrayList<RichScreenMethod> array) {
        this.array = array;
    }

    public boolean hasNext() {
        return !(array.isEmpty());
    }

    public RichScreenMethod next() {
        return array.get(0);
    }

    public boolean add(RichScreenMethod savedMethods) {
        return array.add(savedMethods);
    }

    public int size() {
        return array.size();
    }

    public void resetArray() {
        array.clear();
    }

    /**
     * Removes index 0; on an empty queue, both this and next throw IndexOutOfBoundsException from
     * ArrayList.
     */
    public void remove() {
        array.remove(0);
    }

    public void clear() {
        array.clear();
    }


}
