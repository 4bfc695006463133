// Stand-in for the server's NBT tag: every tag has a type, a deep copy and an SNBT toString().
package net.minecraft.nbt;

public interface Tag extends java.io.Serializable {
    TagType<?> getType();

    Tag copy();
}
