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

    // Equal by content, not by array identity.
    @Override
    public boolean equals(Object o) {
        return o instanceof ByteArrayTag other && java.util.Arrays.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(value);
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
