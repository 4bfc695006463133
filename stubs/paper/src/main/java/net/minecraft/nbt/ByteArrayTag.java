// Stand-in for the server's BYTE[] NBT tag.
package net.minecraft.nbt;

public record ByteArrayTag(byte[] value) implements Tag {
    public static final TagType<ByteArrayTag> TYPE = new TagType<>("BYTE[]");

    @Override
    public TagType<ByteArrayTag> getType() {
        return TYPE;
    }

    @Override
    public Tag copy() {
        return new ByteArrayTag(value.clone());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[B;");
        for (int i = 0; i < value.length; i++) {
            sb.append(i == 0 ? "" : ",").append(value[i]).append("B");
        }
        return sb.append(']').toString();
    }
}
