// Stand-in for the server's LONG[] NBT tag.
package net.minecraft.nbt;

public record LongArrayTag(long[] value) implements Tag {
    public static final TagType<LongArrayTag> TYPE = new TagType<>("LONG[]");

    @Override
    public TagType<LongArrayTag> getType() {
        return TYPE;
    }

    @Override
    public Tag copy() {
        return new LongArrayTag(value.clone());
    }

    // Equal by content, not by array identity.
    @Override
    public boolean equals(Object o) {
        return o instanceof LongArrayTag other && java.util.Arrays.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(value);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[L;");
        for (int i = 0; i < value.length; i++) {
            sb.append(i == 0 ? "" : ",").append(value[i]).append("L");
        }
        return sb.append(']').toString();
    }
}
