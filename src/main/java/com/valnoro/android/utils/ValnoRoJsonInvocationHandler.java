/*
 * Backs a dynamic proxy with a fresh instance of T and a map of raw values. A getter that returns
 * null on the instance falls back to the map entry named after the getter. The handler converts
 * that entry by the getter's return type and stores it through the matching setter, so later calls
 * are answered by the instance itself. Every call whose name does not start with "get" goes
 * straight to the instance.
 */
package com.valnoro.android.utils;

import com.valnoro.android.WDLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Map;

import org.apache.commons.lang.WordUtils;

public class ValnoRoJsonInvocationHandler<T> implements InvocationHandler{

	private T jsonObject;
	private Map<String, ?> map;



	public ValnoRoJsonInvocationHandler(Map<String, ?> map, Class<T> clazz) {
		this.map = map;
		try {
			this.jsonObject = clazz.newInstance();
		} catch (InstantiationException e) {
			WDLog.getLog().printStackTrace(e);
		} catch (IllegalAccessException e) {
			WDLog.getLog().printStackTrace(e);
		}
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {
		if(method.getName().startsWith("get")){
			Object returnObj = method.invoke(jsonObject, args);
			if(returnObj == null){
				// The key is the getter name without "get", with its first letter lowercased;
				// getUserName looks up "userName".
				Object object = map.get(WordUtils.uncapitalize(method.getName().substring(3)));
				if(object != null){
					// Nested maps and arrays are not converted; the instance's null is returned.
					if(object instanceof Map || object.getClass().isArray()){
						return returnObj;
					}else{
						// Other values are cast to String. For an int getter, "42" becomes 42 and
						// is stored through setXxx(Integer).
						String tempObj = (String)object;
						if(method.getReturnType().equals(Integer.class) || method.getReturnType().equals(Integer.TYPE)){
							Integer intReturnObj = Integer.parseInt(tempObj);
							this.jsonObject.getClass().getMethod("set"+method.getName().substring(3), Integer.class).invoke(jsonObject, intReturnObj);
							return intReturnObj;
						}else if(method.getReturnType().equals(Boolean.class) || method.getReturnType().equals(Boolean.TYPE)){
							Boolean boolReturn = Boolean.parseBoolean(tempObj);
							this.jsonObject.getClass().getMethod("set"+method.getName().substring(3), Boolean.class).invoke(jsonObject, boolReturn);
							return boolReturn;
						}else{
							this.jsonObject.getClass().getMethod("set"+method.getName().substring(3), String.class).invoke(jsonObject, object);
							return object;
						}
					}
				}else{
					return null;
				}
			}else{
				return returnObj;
			}
		}else{
			return method.invoke(jsonObject, args);
		}

	}

}
