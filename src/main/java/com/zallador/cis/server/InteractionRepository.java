package com.zallador.cis.server;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds (and caches per class) the methods through which the server reads, writes and invokes
 * adapter properties: public getters "getXxx()" (and "isXxx()" when cisconfig accessismethods is
 * set), setters "setXxx(value)" and methods by name and number of parameters. The property of
 * "getXxx" is "xxx" (first character lower case).
 */
public class InteractionRepository
{
	private static final Method NO_METHOD;
	static
	{
		try
		{
			NO_METHOD = Object.class.getMethod("toString");
		}
		catch (NoSuchMethodException e)
		{
			throw new Error(e);
		}
	}

	private static Map s_getMethods = new ConcurrentHashMap();   // Class => Method[]
	private static Map s_methods = new ConcurrentHashMap();      // Class + key => Method or NO_METHOD

	/**
	* The public, non-static getters without parameters of the object's class (not getClass),
	* sorted by name.
	*/
	public static Method[] getGetMethodsForObject(Object obj)
	{
		Class clazz = obj.getClass();
		Method[] result = (Method[])s_getMethods.get(clazz);
		if (result != null)
		{
			return result;
		}
		boolean withIsMethods = CISConfig.getInstance() != null && CISConfig.getInstance().getAccessIsMethods();
		ArrayList list = new ArrayList();
		Method[] methods = clazz.getMethods();
		for (int i = 0; i < methods.length; i++)
		{
			Method m = methods[i];
			String name = m.getName();
			if (Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 0 || m.getReturnType() == void.class
				|| name.equals("getClass"))
			{
				continue;
			}
			if ((name.startsWith("get") && name.length() > 3) || (withIsMethods && name.startsWith("is") && name.length() > 2))
			{
				list.add(makeAccessible(m));
			}
		}
		result = (Method[])list.toArray(new Method[list.size()]);
		Arrays.sort(result, Comparator.comparing(Method::getName));
		s_getMethods.put(clazz, result);
		return result;
	}

	/**
	* True if the object (an IControlPropertyAccess) names the getter's property among those not
	* to be collected.
	*/
	public static boolean checkIfGetMethodIsExcluded(Object obj, Method method)
	{
		if (!(obj instanceof IControlPropertyAccess))
		{
			return false;
		}
		String[] excluded = ((IControlPropertyAccess)obj).findPropertiesNotToBeCollected();
		if (excluded == null)
		{
			return false;
		}
		String name = method.getName();
		name = name.startsWith("get") ? name.substring(3) : name.substring(2);
		name = Character.toLowerCase(name.charAt(0)) + name.substring(1);
		for (int i = 0; i < excluded.length; i++)
		{
			if (name.equals(excluded[i]))
			{
				return true;
			}
		}
		return false;
	}

	/** The getter "getXxx()" or else "isXxx()" of the property, or null. */
	public static Method getGetMethodForObjectAndProperty(Object obj, String propertyName)
	{
		if (propertyName == null || propertyName.length() == 0)
		{
			return null;
		}
		String cap = Character.toUpperCase(propertyName.charAt(0)) + propertyName.substring(1);
		Method m = getMethodForMethodName(obj, "get" + cap, 0);
		if (m == null)
		{
			m = getMethodForMethodName(obj, "is" + cap, 0);
		}
		return m;
	}

	/** The setter "setXxx(value)" of the property (one taking a String if overloaded), or null. */
	public static Method getSetMethodForObjectAndProperty(Object obj, String propertyName)
	{
		if (propertyName == null || propertyName.length() == 0)
		{
			return null;
		}
		String cap = Character.toUpperCase(propertyName.charAt(0)) + propertyName.substring(1);
		return getMethodForMethodName(obj, "set" + cap, 1);
	}

	public static Class getClassOfFirstParameterOfMethod(Method method)
	{
		Class[] types = method.getParameterTypes();
		return (types.length == 0) ? null : types[0];
	}

	/**
	* The public method with the given name and number of parameters, or null. Among overloads
	* with one parameter, the one taking a String is preferred.
	*/
	public static Method getMethodForMethodName(Object obj, String methodName, int numberOfParameters)
	{
		Class clazz = obj.getClass();
		String key = clazz.getName() + "#" + methodName + "#" + numberOfParameters + "#" + System.identityHashCode(clazz);
		Method result = (Method)s_methods.get(key);
		if (result == null)
		{
			Method[] methods = clazz.getMethods();
			for (int i = 0; i < methods.length; i++)
			{
				Method m = methods[i];
				if (m.getName().equals(methodName) && m.getParameterCount() == numberOfParameters && !Modifier.isStatic(m.getModifiers()))
				{
					if (result == null || (numberOfParameters == 1 && m.getParameterTypes()[0] == String.class))
					{
						result = m;
					}
				}
			}
			result = (result == null) ? NO_METHOD : makeAccessible(result);
			s_methods.put(key, result);
		}
		return (result == NO_METHOD) ? null : result;
	}

	/** Public methods of non-public classes (e.g. inner classes) can be called only this way. */
	private static Method makeAccessible(Method m)
	{
		if (!Modifier.isPublic(m.getDeclaringClass().getModifiers()))
		{
			try
			{
				m.setAccessible(true);
			}
			catch (RuntimeException e)
			{
				// left as it is; invoking it may then fail
			}
		}
		return m;
	}
}
