package cz.lorvivex.blibs.shared.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reflection helpers. Failures other than a missing class come out unchecked.
 */
public final class Ref {

    /**
     * The class, or null when it is not there.
     */
    public static Class<?> getClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    /**
     * The first type argument given to a generic superclass or interface of the class or its
     * supers (SyncHandler&lt;D&gt; gives D). Null when there is none, as for lambdas.
     */
    public static Class<?> parseFirstTypeParam(Class<?> clazz) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            List<Type> types = new ArrayList<>(Arrays.asList(c.getGenericInterfaces()));
            types.add(c.getGenericSuperclass());
            for (Type type : types) {
                if (!(type instanceof ParameterizedType parameterized)) continue;
                Type arg = parameterized.getActualTypeArguments()[0];
                if (arg instanceof Class<?> argClass) return argClass;
                if (arg instanceof ParameterizedType argType) return (Class<?>) argType.getRawType();
            }
        }
        return null;
    }

    /**
     * The declared field of the class or its nearest superclass that has one, made accessible.
     */
    public static Field field(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("No field " + name + " in " + clazz.getName());
    }

    public static Object get(Object target, String field) {
        return get(target, field(target.getClass(), field));
    }

    public static Object get(Object target, Field field) {
        try {
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public static Constructor<?> constructor(Class<?> clazz, Class<?>... parameterTypes) {
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor(parameterTypes);
            constructor.setAccessible(true);
            return constructor;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
    }

    public static Object newInstance(Constructor<?> constructor, Object... args) {
        try {
            return constructor.newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private Ref() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
