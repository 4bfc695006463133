// Stand-in for the server's string NBT tag.
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    public static final TagType<StringTag> TYPE = new TagType<>("STRING");

    @Override
    public TagType<StringTag> getType() {
        return TYPE;
    }

    @Override
    public Tag copy() {
        return this;
    }

    /**
     * Always uses double quotes, while the server may use single quotes instead.
     */
    public static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    @Override
    public String toString() {
        return quote(value);
    }
}
