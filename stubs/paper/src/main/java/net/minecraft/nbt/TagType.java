// Stand-in for the server's NBT tag type: its name.
package net.minecraft.nbt;

public record TagType<T extends Tag>(String name) {
    public String getName() {
        return name;
    }
}
