// Stand-in for the Paper API: org.bukkit.NamespacedKey
package org.bukkit;

import java.util.Locale;

public record NamespacedKey(String namespace, String key) implements java.io.Serializable {
    public static final String MINECRAFT = "minecraft";

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey(MINECRAFT, key);
    }

    public static NamespacedKey fromString(String string) {
        // Bukkit throws on null or empty input, and it rejects upper case rather than lowering it.
        if (string == null || string.isEmpty()) return null;
        String s = string.toLowerCase(Locale.ROOT);
        int colon = s.indexOf(':');
        NamespacedKey key = colon < 0 ? minecraft(s) : new NamespacedKey(colon == 0 ? MINECRAFT : s.substring(0, colon), s.substring(colon + 1));
        return key.key.matches("[a-z0-9/._-]+") && key.namespace.matches("[a-z0-9._-]+") ? key : null;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
