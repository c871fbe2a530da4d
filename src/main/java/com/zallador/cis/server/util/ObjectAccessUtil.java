package com.zallador.cis.server.util;

import com.zallador.cis.server.IDynamicAccess;
import com.zallador.cis.server.IDynamicAccessFindValidValues;
import com.zallador.cis.server.InteractionModel;
import com.zallador.cis.server.InteractionRepository;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.util.StringMgmt;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Reads, writes and calls properties and methods of an object by access path ("a.b[2].c"), the way
 * page bindings address them: getters/setters, else the IDynamicAccess interface of the object.
 */
public class ObjectAccessUtil {

    private ObjectAccessUtil() {
    }

    /**
     * Returns the value the access path points at, null if it cannot be read.
     *
     * @param dumpInfos  true: problems are written to the server log
     */
    public static Object getPropertyValue(Object obj, String propPath, boolean dumpInfos) {
        try {
            InteractionModel.AccessPathInfo info = InteractionModel.findAccessPathInfo(propPath, obj);
            return getSegmentValue(info.m_object, info.m_propertyOrMethodName, dumpInfos);
        } catch (RuntimeException e) {
            if (dumpInfos)
                ServerLog.appendException(e);
            return null;
        }
    }

    /**
     * Writes the text value into the property the access path points at; the text is converted
     * to the type of the setter (or of the dynamic property). A path whose owner is null (e.g. the
     * preset "amount.EM" of an NDO page, whose "amount" is a plain value) sets nothing.
     */
    public static void setPropertyValue(Object obj, String propPath, String value) {
        InteractionModel.AccessPathInfo info = InteractionModel.findAccessPathInfo(propPath, obj);
        if (info.m_object == null) {
            if (ServerLog.inDebugMode())
                ServerLog.append("D", "ObjectAccessUtil.setPropertyValue(): no object found for " + propPath);
            return;
        }
        InteractionModel.passPropertyValue(info.m_object, info.m_propertyOrMethodName, value);
    }

    /**
     * Calls the public no-argument method the access path points at ("a.b.method"); objects
     * without such a method get it through IDynamicAccess.invokeMethod.
     */
    public static void invokeMethod(Object obj, String methodPath) {
        InteractionModel.AccessPathInfo info = InteractionModel.findAccessPathInfo(methodPath, obj);
        Object target = info.m_object;
        String name = info.m_propertyOrMethodName;
        if (target == null)
            throw new RuntimeException("ObjectAccessUtil.invokeMethod(): no object found for " + methodPath);
        Method method = InteractionRepository.getMethodForMethodName(target, name, 0);
        if (method == null) {
            if (target instanceof IDynamicAccess) {
                ((IDynamicAccess) target).invokeMethod(name);
                return;
            }
            throw new RuntimeException("ObjectAccessUtil.invokeMethod(): no method " + name + " in " + target.getClass().getName());
        }
        invoke(method, target);
    }

    /**
     * Returns the valid values of the property the access path points at: from the object's
     * IDynamicAccessFindValidValues interface, else from its method findValidValuesFor&lt;Property&gt;().
     */
    public static ValidValueLine[] findValidValuesFor(Object obj, String propPath) {
        InteractionModel.AccessPathInfo info = InteractionModel.findAccessPathInfo(propPath, obj);
        Object target = info.m_object;
        String prop = info.m_propertyOrMethodName;
        if (target == null)
            throw new RuntimeException("ObjectAccessUtil.findValidValuesFor(): no object found for " + propPath);
        if (target instanceof IDynamicAccessFindValidValues)
            return ((IDynamicAccessFindValidValues) target).findValidValuesFor(prop);
        String name = "findValidValuesFor" + StringMgmt.toUpperCase(prop.substring(0, 1)) + prop.substring(1);
        Method method = InteractionRepository.getMethodForMethodName(target, name, 0);
        if (method == null)
            throw new RuntimeException("ObjectAccessUtil.findValidValuesFor(): no method " + name + " in " + target.getClass().getName());
        return (ValidValueLine[]) invoke(method, target);
    }

    /**
     * Reads one path segment; "name[i]" reads element i of the array or list property name.
     */
    private static Object getSegmentValue(Object obj, String segment, boolean dumpInfos) {
        if (obj == null)
            return null;
        int bracket = segment.indexOf('[');
        if (bracket <= 0)
            return InteractionModel.getPropertyValue(obj, segment, dumpInfos);
        Object container = InteractionModel.getPropertyValue(obj, segment.substring(0, bracket), dumpInfos);
        int index = Integer.parseInt(segment.substring(bracket + 1, segment.indexOf(']')).trim());
        if (container instanceof List)
            return ((List) container).get(index);
        if (container != null && container.getClass().isArray())
            return Array.get(container, index);
        return null;
    }

    private static Object invoke(Method method, Object target) {
        try {
            return method.invoke(target, new Object[0]);
        } catch (InvocationTargetException e) {
            Throwable t = e.getTargetException();
            if (t instanceof Error)
                throw (Error) t;
            if (t instanceof RuntimeException)
                throw (RuntimeException) t;
            throw new DelegateError(t);
        } catch (IllegalAccessException e) {
            throw new DelegateError(e);
        }
    }
}
