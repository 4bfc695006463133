// Stand-in replacement for the unserved SQL builder library.
package cz.lorvivex.blibs.impl.sql.internal.impl;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import cz.lorvivex.blibs.impl.sql.api.DefsVals;
import cz.lorvivex.blibs.impl.sql.api.ObjectMapper;
import cz.lorvivex.blibs.impl.sql.api.data.Row;
import cz.lorvivex.blibs.impl.sql.api.options.NamingStrategy;

import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

// Maps the non-static, non-transient fields of a model to columns: primitives and their wrappers as they
// are, anything else (String included) as Gson JSON.
public class DefaultObjectMapper implements ObjectMapper {

    private final Gson gson;
    private final NamingStrategy naming;

    public DefaultObjectMapper(Gson gson, NamingStrategy naming) {
        this.gson = gson;
        this.naming = naming;
    }

    @Override
    public DefsVals serializeValues(Object object) {
        List<Field> fields = fields(object.getClass());
        String[] defs = new String[fields.size()];
        DefsVals.Value[] vals = new DefsVals.Value[fields.size()];
        try {
            for (int i = 0; i < defs.length; i++) {
                Field field = fields.get(i);
                Object value = field.get(object);
                defs[i] = naming.fieldNameToColumn(field.getName());
                vals[i] = new DefsVals.Value(value == null || isPlain(field.getType()) ? value : gson.toJson(value));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return new DefsVals(defs, vals);
    }

    @Override
    public <T> T deserializeValues(Row row, Class<T> type) {
        // Gson builds the instance (no-arg constructor when there is one); fields missing from the row keep it.
        T object = gson.fromJson("{}", type);
        try {
            for (Field field : fields(type)) {
                String column = naming.fieldNameToColumn(field.getName());
                if (!row.containsKey(column)) continue;
                Object value = convert(row.get(column), field);
                if (value != null || !field.getType().isPrimitive()) field.set(object, value);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return object;
    }

    private Object convert(Object value, Field field) {
        if (value == null) return null;
        if (isPlain(field.getType())) {
            // Drivers may hand a BOOLEAN column back as a number.
            if (box(field.getType()) == Boolean.class && value instanceof Number n) return n.intValue() != 0;
            return gson.fromJson(gson.toJsonTree(value), box(field.getType()));
        }
        if (value instanceof String s) {
            try {
                return gson.fromJson(s, field.getGenericType());
            } catch (JsonParseException e) {
                // A plain (non-JSON) string, e.g. a default value that never went through the database.
                if (field.getType() == String.class) return s;
                throw e;
            }
        }
        return field.getType().isInstance(value) ? value : gson.fromJson(gson.toJsonTree(value), field.getGenericType());
    }

    static boolean isPlain(Class<?> type) {
        Class<?> boxed = box(type);
        return boxed != type || MethodType.methodType(type).unwrap().returnType() != type;
    }

    private static Class<?> box(Class<?> type) {
        return MethodType.methodType(type).wrap().returnType();
    }

    public static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass())
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers()) || field.isSynthetic()) continue;
                field.setAccessible(true);
                fields.add(field);
            }
        return fields;
    }
}
