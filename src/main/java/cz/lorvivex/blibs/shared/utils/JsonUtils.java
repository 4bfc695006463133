package cz.lorvivex.blibs.shared.utils;

import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;

public final class JsonUtils {

    /**
     * Boolean, String, or for numbers a Long when the value is whole and fits, else a Double, so
     * the result can be bound as a JDBC parameter.
     */
    public static Object parsePrimitive(JsonPrimitive primitive) {
        if (primitive.isBoolean()) return primitive.getAsBoolean();
        if (!primitive.isNumber()) return primitive.getAsString();
        BigDecimal number = primitive.getAsBigDecimal();
        try {
            return number.longValueExact();
        } catch (ArithmeticException e) {
            return number.doubleValue();
        }
    }

    private JsonUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
