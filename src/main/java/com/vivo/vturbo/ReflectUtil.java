/*
 * Static helpers that find a method by class name and method name and invoke it, turning every
 * lookup or call failure into a null result or, for the void variant, into silence.
 */
package com.vivo.vturbo;

import java.lang.reflect.Method;

public class ReflectUtil {
    private static Class<?> getClass(String classname) {
        try {
            return Class.forName(classname);
        } catch (ClassNotFoundException ex) {
            return null;
        }
    }

    /**
     * Returns the first declared method with the given name, ignoring parameter types and
     * inherited methods; with overloads, the pick follows getDeclaredMethods order, which Java
     * leaves unspecified.
     */
    private static Method getMethod(String classname, String method_name) {
        Method m = null;
        Class<?> c = getClass(classname);
        if (c != null) {
            try {
                for (Method method : c.getDeclaredMethods()) {
                    if (method_name != null && method_name.equals(method.getName())) {
                        m = method;
                        break;
                    }
                }
            } catch (Exception e) {
                m = null;
            }
        }
        return m;
    }

    public static Object getReflectObj(String classname, String method_name, Object... args) {
        Class<?> c = getClass(classname);
        Method m = getMethod(classname, method_name);
        try {
            // For a static method the receiver argument is ignored; a missing class or method
            // leaves m null, and the resulting NullPointerException is caught and returned as
            // null.
            return m.invoke(c, args);
        } catch (Exception e) {
            return null;
        }
    }

    public static Object invokeMethod(Object data, String classname, String method_name) {
        getClass(classname);
        Method m = getMethod(classname, method_name);
        try {
            // Methods not accessible from this class are not made accessible here, so invoking
            // them throws IllegalAccessException, which is returned as null.
            return m.invoke(data);
        } catch (Exception e) {
            return null;
        }
    }

    public static Object invokeMethod(Object data, String classname, String method_name, Object... args) {
        getClass(classname);
        Method m = getMethod(classname, method_name);
        try {
            return m.invoke(data, args);
        } catch (Exception e) {
            return null;
        }
    }

    public static void invokeMethod(String classname, String method_name, Object... args) {
        Class<?> c = getClass(classname);
        Method m = getMethod(classname, method_name);
        try {
            m.invoke(c, args);
        } catch (Exception e) {
        }
    }
}
