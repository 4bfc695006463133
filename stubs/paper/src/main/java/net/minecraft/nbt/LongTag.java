// Stand-in for the server's LONG NBT tag.
package net.minecraft.nbt;

public record LongTag(long value) implements NumericTag {
    public static final TagType<LongTag> TYPE = new TagType<>("LONG");

    @Override
    public TagType<LongTag> getType() {
        return TYPE;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public String toString() {
        return value + "L";
    }
}
