// Stand-in for the server's numeric NBT tags: the value as a Number.
package net.minecraft.nbt;

public interface NumericTag extends Tag {
    Number getAsNumber();

    @Override
    default Tag copy() {
        return this;
    }
}
