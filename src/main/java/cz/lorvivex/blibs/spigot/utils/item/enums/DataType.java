package cz.lorvivex.blibs.spigot.utils.item.enums;

/**
 * Value types of item NBT. The names double as the config keys under NBT.<TYPE>. TO_STRING, RAW,
 * MERGE and COMPOUND are ways of reading or writing, not tag types.
 */
public enum DataType {
    STRING,
    DOUBLE,
    INT,
    LONG,
    BYTE,
    FLOAT,
    SHORT,
    BYTE_ARRAY,
    INT_ARRAY,
    LONG_ARRAY,
    TO_STRING,
    RAW,
    MERGE,
    COMPOUND;

    /**
     * Takes a constant name (config key) or a tag type name, where arrays are written as "INT[]".
     * Anything else, such as "LIST", gives null.
     */
    public static DataType getType(String type) {
        String name = type.endsWith("[]") ? type.substring(0, type.length() - 2) + "_ARRAY" : type;
        for (DataType dataType : values()) {
            if (dataType.name().equalsIgnoreCase(name)) return dataType;
        }
        return null;
    }

    public String getType() {
        return name();
    }

    public boolean isString() {
        return this == STRING;
    }

    public boolean isDouble() {
        return this == DOUBLE;
    }

    public boolean isInt() {
        return this == INT;
    }

    public boolean isLong() {
        return this == LONG;
    }

    public boolean isByte() {
        return this == BYTE;
    }

    public boolean isFloat() {
        return this == FLOAT;
    }

    public boolean isShort() {
        return this == SHORT;
    }

    public boolean isByteArray() {
        return this == BYTE_ARRAY;
    }

    public boolean isIntArray() {
        return this == INT_ARRAY;
    }

    public boolean isLongArray() {
        return this == LONG_ARRAY;
    }

    public boolean isMerge() {
        return this == MERGE;
    }
}
