// Stand-in for the server's INT[] NBT tag.
package net.minecraft.nbt;

public record IntArrayTag(int[] value) implements Tag {
    public static final TagType<IntArrayTag> TYPE = new TagType<>("INT[]");

    @Override
    public TagType<IntArrayTag> getType() {
        return TYPE;
    }

    @Override
    public Tag copy() {
        return new IntArrayTag(value.clone());
    }

    // Equal by content, not by array identity.
    @Override
    public boolean equals(Object o) {
        return o instanceof IntArrayTag other && java.util.Arrays.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(value);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[I;");
        for (int i = 0; i < value.length; i++) {
            sb.append(i == 0 ? "" : ",").append(value[i]);
        }
        return sb.append(']').toString();
    }
}
