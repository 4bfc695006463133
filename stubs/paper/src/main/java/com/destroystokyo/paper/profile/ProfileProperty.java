// Stand-in for the Paper API: com.destroystokyo.paper.profile.ProfileProperty
package com.destroystokyo.paper.profile;

/**
 * Unlike Paper's, a null name or value is accepted.
 */
public record ProfileProperty(String name, String value, String signature) implements java.io.Serializable {
    public ProfileProperty(String name, String value) {
        this(name, value, null);
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getSignature() {
        return signature;
    }
}
