/*
 * Maps Java wrapper classes to SQL column type names, and reads a ResultSet column back as the
 * matching boxed value. buildColType compares classes exactly, so a primitive class such as
 * int.class is rejected. parsePrimitive first turns primitives into their wrappers, so both forms
 * work there.
 */
package cz.lorvivex.blibs.shared.utils;

import com.google.common.base.Strings;
import com.google.common.primitives.Primitives;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;

public final class DbUtils {


    @NotNull
    public static String buildColType(Class<?> type){

        // String columns always become VARCHAR(255). Any class not listed, including int.class,
        // throws IllegalArgumentException.
        if(type.equals(Integer.class)) return "INT";
        else if(type.equals(Long.class)) return "BIGINT";
        else if(type.equals(Double.class)) return "DOUBLE";
        else if(type.equals(Float.class)) return "FLOAT";
        else if(type.equals(Short.class)) return "SMALLINT";
        else if(type.equals(Byte.class)) return "TINYINT";
        else if(type.equals(Boolean.class)) return "BOOLEAN";
        else if(type.equals(Character.class)) return "CHAR";
        else if(type.equals(String.class)) return "VARCHAR(255)";
        else throw new IllegalArgumentException("Unsupported type: " + type);
    }

    public static Object parsePrimitive(ResultSet rs, String key, Class<?> type) throws SQLException {
        // Guava wraps int.class to Integer.class and returns a class that is not primitive
        // unchanged, so both forms reach the same branch.
        type = Primitives.wrap(type);
        // For SQL NULL the JDBC getters return 0 or false, not null. A Character is null for SQL
        // NULL or an empty text.
        if(type.equals(Integer.class)) return rs.getInt(key);
        else if(type.equals(Long.class)) return rs.getLong(key);
        else if(type.equals(Double.class)) return rs.getDouble(key);
        else if(type.equals(Float.class)) return rs.getFloat(key);
        else if(type.equals(Short.class)) return rs.getShort(key);
        else if(type.equals(Byte.class)) return rs.getByte(key);
        else if(type.equals(Boolean.class)) return rs.getBoolean(key);
        else if(type.equals(Character.class)) return Strings.isNullOrEmpty(rs.getString(key)) ? null : rs.getString(key).charAt(0);
        else throw new IllegalArgumentException("Unsupported type: " + type);
    }



    /**
     * Throws even when called through reflection, so the class is only used through its static
     * methods.
     */
    private DbUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
