package cz.lorvivex.blibs.shared.dataholder.other.json;

/**
 * Setup of JSON data loading for Config.
 */
public final class Json {

    /**
     * Config reads and writes YAML only, so there is no JSON loader to register and this does
     * nothing. Kept for the plug-in mains that call it first thing on enable.
     */
    public static void init() {
    }

    private Json() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
