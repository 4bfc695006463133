// Stand-in for the server's SNBT parser: text such as {a:1b,b:"x",c:[I;1,2]} to a CompoundTag.
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;

public final class TagParser {
    private static final String INT = "[-+]?(?:0|[1-9][0-9]*)";
    private static final String DECIMAL = "[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:[eE][-+]?[0-9]+)?";
    private final String text;
    private int pos;

    private TagParser(String text) {
        this.text = text;
    }

    public static CompoundTag parseTag(String text) throws CommandSyntaxException {
        TagParser parser = new TagParser(text);
        CompoundTag tag = parser.compound();
        parser.skip();
        if (parser.pos < text.length()) throw parser.error("Unexpected trailing data");
        return tag;
    }

    private Tag value() throws CommandSyntaxException {
        skip();
        if (pos >= text.length()) throw error("Expected value");
        char c = text.charAt(pos);
        if (c == '{') return compound();
        if (c == '[') return list();
        if (c == '"' || c == '\'') return new StringTag(quoted());
        String word = unquoted();
        if (word.isEmpty()) throw error("Expected value");
        return primitive(word);
    }

    private CompoundTag compound() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        if (!close('}')) {
            do {
                skip();
                String key = pos < text.length() && (text.charAt(pos) == '"' || text.charAt(pos) == '\'') ? quoted() : unquoted();
                if (key.isEmpty()) throw error("Expected key");
                expect(':');
                tag.put(key, value());
            } while (comma());
            expect('}');
        }
        return tag;
    }

    private Tag list() throws CommandSyntaxException {
        expect('[');
        if (pos + 1 < text.length() && text.charAt(pos + 1) == ';' && "BIL".indexOf(text.charAt(pos)) >= 0) {
            char type = text.charAt(pos);
            pos += 2;
            return array(type);
        }
        ListTag list = new ListTag();
        if (!close(']')) {
            do {
                list.add(value());
            } while (comma());
            expect(']');
        }
        return list;
    }

    private Tag array(char type) throws CommandSyntaxException {
        List<Number> values = new ArrayList<>();
        if (!close(']')) {
            do {
                if (!(value() instanceof NumericTag number)) throw error("Expected a number in the array");
                values.add(number.getAsNumber());
            } while (comma());
            expect(']');
        }
        int size = values.size();
        return switch (type) {
            case 'B' -> {
                byte[] bytes = new byte[size];
                for (int i = 0; i < size; i++) bytes[i] = values.get(i).byteValue();
                yield new ByteArrayTag(bytes);
            }
            case 'I' -> new IntArrayTag(values.stream().mapToInt(Number::intValue).toArray());
            default -> new LongArrayTag(values.stream().mapToLong(Number::longValue).toArray());
        };
    }

    // Numbers take an optional type suffix (b, s, l, f, d); a decimal without one is a double;
    // true/false are bytes; any other word is a string.
    private static Tag primitive(String word) {
        String body = word.substring(0, word.length() - 1);
        try {
            switch (Character.toLowerCase(word.charAt(word.length() - 1))) {
                case 'b' -> { if (body.matches(INT)) return new ByteTag(Byte.parseByte(body)); }
                case 's' -> { if (body.matches(INT)) return new ShortTag(Short.parseShort(body)); }
                case 'l' -> { if (body.matches(INT)) return new LongTag(Long.parseLong(body)); }
                case 'f' -> { if (body.matches(DECIMAL)) return new FloatTag(Float.parseFloat(body)); }
                case 'd' -> { if (body.matches(DECIMAL)) return new DoubleTag(Double.parseDouble(body)); }
                default -> { }
            }
            if (word.matches(INT)) return new IntTag(Integer.parseInt(word));
            if (word.matches(DECIMAL)) return new DoubleTag(Double.parseDouble(word));
        } catch (NumberFormatException ignored) {
            // out of range: kept as a string
        }
        if (word.equalsIgnoreCase("true") || word.equalsIgnoreCase("false")) {
            return new ByteTag((byte) (word.equalsIgnoreCase("true") ? 1 : 0));
        }
        return new StringTag(word);
    }

    private String quoted() throws CommandSyntaxException {
        char quote = text.charAt(pos++);
        StringBuilder sb = new StringBuilder();
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == quote) return sb.toString();
            if (c == '\\') {
                if (pos >= text.length()) break;
                c = text.charAt(pos++);
            }
            sb.append(c);
        }
        throw error("Unclosed quoted string");
    }

    /**
     * Any Unicode letter or digit counts as part of an unquoted word here, unlike Brigadier's
     * StringReader, which allows only ASCII letters and digits and _-.+ outside quotes.
     */
    private String unquoted() {
        int start = pos;
        while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || "_-.+".indexOf(text.charAt(pos)) >= 0)) pos++;
        return text.substring(start, pos);
    }

    private void skip() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    }

    private void expect(char c) throws CommandSyntaxException {
        skip();
        if (pos >= text.length() || text.charAt(pos) != c) throw error("Expected '" + c + "'");
        pos++;
    }

    private boolean close(char c) {
        skip();
        if (pos < text.length() && text.charAt(pos) == c) {
            pos++;
            return true;
        }
        return false;
    }

    private boolean comma() {
        return close(',');
    }

    private CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message + " at position " + pos + ": " + text.substring(0, Math.min(pos, text.length())) + "<--[HERE]");
    }
}
