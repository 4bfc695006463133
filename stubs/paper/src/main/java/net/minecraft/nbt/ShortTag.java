// Stand-in for the server's SHORT NBT tag.
package net.minecraft.nbt;

public record ShortTag(short value) implements NumericTag {
    public static final TagType<ShortTag> TYPE = new TagType<>("SHORT");

    @Override
    public TagType<ShortTag> getType() {
        return TYPE;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public String toString() {
        return value + "s";
    }
}
