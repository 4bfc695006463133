package cz.lorvivex.blibs.shared.dataholder;

/**
 * Represents a type of data.
 */
public enum DataType {

    /**
     * The YAML data type represents a YAML/YML file.
     */
    YAML,

    /**
     * The JSON data type represents a JSON file.
     */
    JSON,

    /**
     * The BYTE data type represents an array of bytes.
     */
    BYTE,

    /**
     * The PROPERTIES data type represents a properties file (or instance).
     */
    PROPERTIES,

    /**
     * The TOML data type represents a TOML file.
     */
    TOML,

}
