package reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import app.bitmap.effect.Logger;

/**
 * Reads, writes and calls members that the declaring class keeps private. Every failure is
 * logged and gives null (or false).
 */
public abstract class ReflectUtil {

    /**
     * @param className the class declaring the field, which may be a superclass of obj's class
     * @param obj       the instance, or null for a static field
     */
    public static Object getFieldValue(String className, Object obj, String fieldName) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(obj);
        } catch (Throwable e) {
            Logger.logStackTrace(e);
            return null;
        }
    }

    /**
     * @return whether the value was written
     */
    public static boolean setFieldValue(String className, String fieldName, Object obj, Object value) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(obj, value);
            return true;
        } catch (Throwable e) {
            Logger.logStackTrace(e);
            return false;
        }
    }

    /**
     * @param parameterTypes the method's parameter types, null for none
     * @param args           the arguments, null for none
     * @return what the method returned
     */
    public static Object invokeMethod(String className, String methodName, Object obj, Class[] parameterTypes,
                                      Object[] args) {
        try {
            Method method = Class.forName(className).getDeclaredMethod(methodName,
                    parameterTypes != null ? parameterTypes : new Class[0]);
            method.setAccessible(true);
            return method.invoke(obj, args != null ? args : new Object[0]);
        } catch (Throwable e) {
            Logger.logStackTrace(e);
            return null;
        }
    }
}
