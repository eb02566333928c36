/*
 * Finds public methods and fields by class name at run time, then invokes or reads them on a given
 * object or statically. Each public entry point wraps every failure in IllegalArgumentException,
 * whether a null name, a missing class or member, an access error or an exception from the invoked
 * method. Lookups are not cached, so each call repeats Class.forName and the member search.
 */
package com.htc.lib3.phonecontacts.telephony;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HtcReflector {
	
	/**
	 * The class comes from target's runtime type, so a null target fails with
	 * NullPointerException, which is then wrapped. A null funcName throws NoSuchMethodException
	 * here, but the catch-all below wraps that too.
	 */
	public static Object invokeMethod(Object target, Object[] args, String funcName, Class...pars) throws NoSuchMethodException, IllegalArgumentException
	{
		try {
			
			if(funcName == null)
			{
				throw new NoSuchMethodException();
			}
			
			Method _method = reflectMethod(target.getClass().getName(), funcName, pars);
            // An InvocationTargetException here carries the invoked method's own exception as its
            // cause.
            return _method.invoke(target, args);
                     
		} catch (IllegalAccessException e) {
	        throw new IllegalArgumentException(e);
	    } catch (InvocationTargetException e) {
	        throw new IllegalArgumentException(e);
	    } catch (NullPointerException e) {
	        throw new IllegalArgumentException(e);
	    }catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
	}
	
	/**
	 * Static variant: the method is invoked with a null receiver, so funcName must name a static
	 * method, or invoke throws NullPointerException, which is wrapped like the rest.
	 */
	public static Object invokeMethod(String className, Object[] args, String funcName, Class...pars)  throws NoSuchMethodException, IllegalArgumentException
	{
		try {
			
			if(funcName == null)
			{
				throw new NoSuchMethodException();
			}
			
			Method _method = reflectMethod(className, funcName, pars);
            return _method.invoke(null, args);
            
            
		} catch (IllegalAccessException e) {
	        throw new IllegalArgumentException(e);
	    } catch (InvocationTargetException e) {
	        throw new IllegalArgumentException(e);
	    } catch (NullPointerException e) {
	        throw new IllegalArgumentException(e);
	    }catch (Exception e) {
            throw new IllegalArgumentException(e);
        } 
	}
	
	public static Object invokeField(Object target, String fieldName) throws NoSuchMethodException, IllegalArgumentException {
	    try {
	        if(fieldName == null) {
	            throw new NoSuchMethodException();
	        }
	        Field _field = reflectField(target.getClass().getName(), fieldName);
	        return _field.get(target);
	        
	    }catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
	}
	
	public static Object invokeField(String className, String fieldName) throws NoSuchMethodException, IllegalArgumentException {
        try {
            if(fieldName == null) {
                throw new NoSuchMethodException();
            }
            Field _field = reflectField(className, fieldName);
            return _field.get(null);
            
        }catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }	
	
	/**
	 * getMethod matches only public methods, declared or inherited, with exactly these parameter
	 * types, and a null pars means no parameters. A failure prints a stack trace and ends up
	 * wrapped twice, because callers wrap this exception again.
	 */
	private static Method reflectMethod(String className, String method, Class...pars) throws IllegalArgumentException {
        Method result = null;
        try {
            Class _cls = Class.forName(className);
            result = _cls.getMethod(method, pars);
        }catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException(e);
        }
        return result;
    }
	
	/**
	 * getField finds only public fields, declared or inherited; a failure is logged and wrapped as
	 * in reflectMethod.
	 */
	private static Field reflectField(String className, String field) throws IllegalArgumentException {
        Field result = null;
        try {
            Class _cls = Class.forName(className);
            result = _cls.getField(field);
        }catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException(e);
        }
        return result;
    }
}
