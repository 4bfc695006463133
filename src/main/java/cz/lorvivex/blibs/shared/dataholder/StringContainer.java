/*
 * Wraps a string and offers the few String queries a position-based scan needs, each passed
 * straight to the text; toString gives the text unchanged.
 */
package cz.lorvivex.blibs.shared.dataholder;

/**
 * Text that NumberUtils can scan by position.
 */
public final class StringContainer {
    private final String text;

    public StringContainer(String text) {
        this.text = text;
    }

    public int length() {
        return text.length();
    }

    public boolean isEmpty() {
        return text.isEmpty();
    }

    public int indexOf(char c, int from) {
        return text.indexOf(c, from);
    }

    @Override
    public String toString() {
        return text;
    }
}
