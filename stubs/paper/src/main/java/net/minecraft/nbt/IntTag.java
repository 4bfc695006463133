// Stand-in for the server's INT NBT tag.
package net.minecraft.nbt;

public record IntTag(int value) implements NumericTag {
    public static final TagType<IntTag> TYPE = new TagType<>("INT");

    @Override
    public TagType<IntTag> getType() {
        return TYPE;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public String toString() {
        return value + "";
    }
}
