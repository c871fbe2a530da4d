package com.zallador.cis.context;

/**
 * A context in which objects are bound under names and looked up again, e.g. the context of a
 * session or of a subsession.
 */
public interface ILookupContext {
   /**
    * Returns the object bound under the name; if there is none, null or, when required, an Error.
    */
   public Object lookup(String name, boolean required);

   /** Binds the object under the name; binding null removes the binding. */
   public void bind(String name, Object object);

   public void unbind(String name);

   /** Drops all bindings. */
   public void releaseAllReferences();
}
