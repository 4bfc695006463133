// Stand-in for the server's BYTE NBT tag.
package net.minecraft.nbt;

public record ByteTag(byte value) implements NumericTag {
    public static final TagType<ByteTag> TYPE = new TagType<>("BYTE");

    @Override
    public TagType<ByteTag> getType() {
        return TYPE;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public String toString() {
        return value + "b";
    }
}
