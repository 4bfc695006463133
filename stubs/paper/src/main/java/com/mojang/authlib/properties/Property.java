// Stand-in for the server's account library: a profile property such as textures (value and optional signature)
package com.mojang.authlib.properties;

public record Property(String name, String value, String signature) implements java.io.Serializable {
    public Property(String name, String value) {
        this(name, value, null);
    }
}
