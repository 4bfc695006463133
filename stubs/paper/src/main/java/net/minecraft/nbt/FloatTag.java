// Stand-in for the server's FLOAT NBT tag.
package net.minecraft.nbt;

public record FloatTag(float value) implements NumericTag {
    public static final TagType<FloatTag> TYPE = new TagType<>("FLOAT");

    @Override
    public TagType<FloatTag> getType() {
        return TYPE;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public String toString() {
        return value + "f";
    }
}
