// Stand-in for the server's DOUBLE NBT tag.
package net.minecraft.nbt;

public record DoubleTag(double value) implements NumericTag {
    public static final TagType<DoubleTag> TYPE = new TagType<>("DOUBLE");

    @Override
    public TagType<DoubleTag> getType() {
        return TYPE;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public String toString() {
        return value + "d";
    }
}
