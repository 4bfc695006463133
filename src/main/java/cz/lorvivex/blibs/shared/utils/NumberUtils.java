package cz.lorvivex.blibs.shared.utils;

import cz.lorvivex.blibs.shared.dataholder.StringContainer;

import java.util.Random;

public final class NumberUtils {

    public static final Random random = new Random();

    /**
     * Picks the narrowest type: "5" gives Integer 5, "3000000000" a Long, "1.5" or "1e3" a Double
     * (1.5, 1000.0). Null, empty or unparseable text gives null.
     */
    public static Number getNumber(String text) {
        if (text == null || text.isEmpty()) return null;
        int dotAt = text.indexOf('.');

        if (dotAt == -1) {
            // Int is tried before long so values within int range stay Integer.
            if (isInt(text)) return getInt(text);
            else if (isLong(text)) return getLong(text);
        }

        // Also reached for dotless text such as "1e3" or "NaN" that neither int nor long accepts.
        if (isDouble(text)) return getDouble(text);

        return null;
    }

    private static final char DOT = '.';

    public static Number getNumber(StringContainer text) {
        // Null gives 0 here, while the other overloads give null.
        if (text == null) return 0;
        return getNumber(text, 0, text.length());
    }

    public static Number getNumber(StringContainer text, int start, int end) {
        if (text == null || text.isEmpty()) return null;
        int dotAt = text.indexOf(NumberUtils.DOT, start);

        String str = text.toString().substring(start, end);

        if (dotAt == -1 || dotAt >= end) {
            if (isInt(str)) return getInt(str);
            else if (isLong(str)) return getLong(str);
        }

        if (isDouble(str)) return getDouble(str);

        return null;
    }


    /**
     * Accepts whatever Double.parseDouble does, including "NaN", "Infinity", surrounding
     * whitespace and a trailing d or f. Null throws NullPointerException.
     */
    public static boolean isDouble(String input) {
        try {
            Double.parseDouble(input);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Checks if the given string is a valid Long.
     *
     * @param input the string to check
     * @return true if the string can be parsed as a Long, false otherwise
     */
    public static boolean isLong(String input) {
        try {
            Long.parseLong(input);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Checks if the given string is a valid Integer.
     *
     * @param input the string to check
     * @return true if the string can be parsed as an Integer, false otherwise
     */
    public static boolean isInt(String input) {
        // A leading sign is accepted but whitespace is not; values outside -2147483648..2147483647
        // fail.
        try {
            Integer.parseInt(input);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Converts a string to a boolean.
     *
     * @param input the string to convert
     * @return the boolean value of the string
     */
    public static boolean getBoolean(String input) {
        return getBoolean(input, false);
    }

    /**
     * Converts a string to a boolean, with a default value.
     *
     * @param input the string to convert
     * @param def   the default value to return if the string cannot be converted
     * @return the boolean value of the string, or the default value if conversion is not possible
     */
    public static boolean getBoolean(String input, boolean def) {
        // Any input other than "true" in any case gives false; def is returned only when input is
        // null. Example: getBoolean("yes", true) is false.
        try {
            return input.equalsIgnoreCase("true");
        } catch (Exception er) {
            return def;
        }
    }

    /**
     * Checks if the given string is a valid boolean.
     *
     * @param input the string to check
     * @return true if the string can be parsed as a boolean, false otherwise
     */
    public static boolean isBoolean(String input) {
        if (input == null) return false;
        return input.equalsIgnoreCase("true") || input.equalsIgnoreCase("false");
    }

    /**
     * Converts a string to a double.
     *
     * @param input the string to convert
     * @return the double value of the string
     */
    public static double getDouble(String input) {
        return getDouble(input, 0);
    }

    /**
     * Converts a string to a double, with a default value.
     *
     * @param input the string to convert
     * @param def   the default value to return if the string cannot be converted
     * @return the double value of the string, or the default value if conversion is not possible
     */
    public static double getDouble(String input, double def) {
        try {
            // Only NumberFormatException is caught, so a null input throws NullPointerException
            // instead of returning def.
            return Double.parseDouble(input);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Converts a string to a long.
     *
     * @param input the string to convert
     * @return the long value of the string
     */
    public static long getLong(String input) {
        return getLong(input, 0);
    }

    /**
     * Converts a string to a long, with a default value.
     *
     * @param input the string to convert
     * @param def   the default value to return if the string cannot be converted
     * @return the long value of the string, or the default value if conversion is not possible
     */
    public static long getLong(String input, long def) {
        try {
            // Null or overflowing input yields def, since parseLong reports both as
            // NumberFormatException.
            return Long.parseLong(input);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Converts a string to an integer.
     *
     * @param input the string to convert
     * @return the integer value of the string
     */
    public static int getInt(String input) {
        return getInt(input, 0);
    }

    /**
     * Converts a string to an integer, with a default value.
     *
     * @param input the string to convert
     * @param def   the default value to return if the string cannot be converted
     * @return the integer value of the string, or the default value if conversion is not possible
     */
    public static int getInt(String input, int def) {
        try {
            // Null or out-of-range input yields def, since parseInt reports both as
            // NumberFormatException.
            return Integer.parseInt(input);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Converts a string to a float.
     *
     * @param input the string to convert
     * @return the float value of the string
     */
    public static float getFloat(String input) {
        return getFloat(input, 0);
    }

    /**
     * Converts a string to a float, with a default value.
     *
     * @param input the string to convert
     * @param def   the default value to return if the string cannot be converted
     * @return the float value of the string, or the default value if conversion is not possible
     */
    public static float getFloat(String input, float def) {
        try {
            // As with getDouble, null throws NullPointerException rather than returning def.
            return Float.parseFloat(input);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Converts a string to a byte.
     *
     * @param input the string to convert
     * @return the byte value of the string
     */
    public static byte getByte(String input) {
        return getByte(input, (byte) 0);
    }

    /**
     * Converts a string to a byte, with a default value.
     *
     * @param input the string to convert
     * @param def   the default value to return if the string cannot be converted
     * @return the byte value of the string, or the default value if conversion is not possible
     */
    public static byte getByte(String input, byte def) {
        try {
            // Out-of-range text yields def: getByte("200") returns 0.
            return Byte.parseByte(input);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Converts a string to a short.
     *
     * @param input the string to convert
     * @return the short value of the string
     */
    public static short getShort(String input) {
        return getShort(input, (short) 0);
    }

    /**
     * Converts a string to a short, with a default value.
     *
     * @param input the string to convert
     * @param def   the default value to return if the string cannot be converted
     * @return the short value of the string, or the default value if conversion is not possible
     */
    public static short getShort(String input, short def) {
        try {
            return Short.parseShort(input);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private NumberUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
