package com.zallador.cis.context;

import com.zallador.cis.server.InteractionSessionMgr;
import com.zallador.cis.server.ServerLog;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Implementation of interface ILookupContext.
 */
public class LookupContext implements ILookupContext {
   /********************************************************************************************
    * Field members.
    ********************************************************************************************/
   /**
    * Cache of the objects that have been bound.
    */
   private Hashtable m_objects = new Hashtable();

   /**
    * Names of the strings that must be replicated to the high availability server.
    */
   private final Hashtable<String, Boolean> m_haStringNames = new Hashtable<String, Boolean>();

   /********************************************************************************************
    * Construction and destruction.
    ********************************************************************************************/
   /**
    * Constructor.
    */
   public LookupContext() {
      // Every instance is counted here; finalize() undoes this only when the garbage collector
      // reclaims the object, so the count can lag behind contexts no longer in use.
      InteractionSessionMgr.s_singleton.increaseNumberOfContexts();
   }

   /********************************************************************************************
    * @see java.lang.Object#finalize()
    ********************************************************************************************/
   @Override
   public void finalize() {
      InteractionSessionMgr.s_singleton.decreaseNumberOfContexts();
   }

   @Override
   public Object lookup(String p_lookupAs, boolean p_required) {
      if (p_lookupAs == null)
         throw new Error("No string passed for lookup");

      // bind() never stores null, so a null result always means the name is not bound.
      Object l_lookedUp = m_objects.get(p_lookupAs);
      // An unbound name is an Error only when required; otherwise null is returned.
      if (l_lookedUp == null && p_required) {
         // No object found: Raise an Error
         throw new Error("No object found for lookup string " + p_lookupAs);
      }

      // Log looked up object.
      if (ServerLog.inDebugMode()) {
         StringBuilder sbTmp = new StringBuilder();
         sbTmp.append(", ");
         if (l_lookedUp == null) sbTmp.append("no ");
         sbTmp.append("object found");

         ServerLog
               .append("I", "LookupContext.lookup(): looked up: " + p_lookupAs + sbTmp.toString() + ", thread: " + Thread.currentThread());
      }

      // Return looked up object.
      return l_lookedUp;
   }

   @Override
   public void bind(String p_boundAs, Object p_bindee) {
      if (p_boundAs == null)
         throw new Error("No string passed when binding");

      // If object to be bound is null: Remove existing binding if any.
      if (p_bindee != null)
         m_objects.put(p_boundAs, p_bindee);
      else
         m_objects.remove(p_boundAs);
   }

   @Override
   public void unbind(String p_boundAs) {
      bind(p_boundAs, null);
   }

   /********************************************************************************************
    * @see com.zallador.cis.context.ILookupContext#releaseAllReferences()
    ********************************************************************************************/
   @Override
   public void releaseAllReferences() {
      // Replace the map instead of emptying it.
      m_objects = new Hashtable();

      // Reset the list of strings that must be replicated to the high availability server.
      m_haStringNames.clear();
   }

   public void registerHAString(String pName) {
      // Null and empty names are ignored and never registered.
      if (pName != null && pName.length() > 0)
         m_haStringNames.put(pName, Boolean.TRUE);
   }

   public Map<String, String> getHAStrings() {
      // Only registered entries whose value is a string or null are returned.
      Map<String, String> l_haStringMap = new HashMap<String, String>();
      for (String l_stringName : m_haStringNames.keySet()) {
         Object l_object = m_objects.get(l_stringName);
         // A registered name with no binding is returned with a null value; a name bound to a
         // non-String is left out.
         if (l_object == null || l_object instanceof String) {
            l_haStringMap.put(l_stringName, (String) l_object);
         }
      }

      return l_haStringMap;
   }

   public void restoreHAStrings(Map<String, String> p_haStrings) {
      if (p_haStrings == null) return;

      // Clean up the currently registered HA strings.
      for (String l_stringName : m_haStringNames.keySet()) {
         // Old HA bindings are removed first so names missing from the new map do not keep stale
         // values.
         m_objects.remove(l_stringName);
      }
      m_haStringNames.clear();

      // Set all HA strings supplied in parameter.
      Iterator<Entry<String, String>> itEntry = p_haStrings.entrySet().iterator();
      while (itEntry.hasNext()) {
         Map.Entry<String, String> entry = itEntry.next();
         // An entry with a null value stays registered but unbound, so getHAStrings() later
         // reports it with null. An empty key is not registered, but bind() still stores its
         // value.
         registerHAString(entry.getKey());
         bind(entry.getKey(), entry.getValue());
      }
   }

   /**
    * Returns the live map, not a copy; changes to it write through until releaseAllReferences()
    * replaces it.
    */
   public Map getContextMap() {
      return m_objects;
   }
}
