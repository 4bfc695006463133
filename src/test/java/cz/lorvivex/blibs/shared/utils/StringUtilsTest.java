/*
 * Checks the shared StringUtils and NumberUtils helpers against the exact inputs and outputs their
 * callers rely on, from message templates and colour codes to time text, UUID packing and number
 * slicing.
 */
package cz.lorvivex.blibs.shared.utils;

import cz.lorvivex.blibs.shared.dataholder.StringContainer;

import org.junit.jupiter.api.Test;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StringUtilsTest {

    @Test
    void helpersWorkAsTheirCallersUseThem() {
        assertEquals("bob is now in Survival", StringUtils.parseArgs("{0} is now in {1}", "bob", "Survival"));
        // The expected text shows "&z" left untouched because z is no colour code, while the
        // uppercase "&L" is translated to the lowercase "§l".
        assertEquals("§aok &z §l", StringUtils.cc("&aok &z &L"));
        assertEquals("§a1\n§b2", StringUtils.join(StringUtils.ccl(List.of("&a1", "&b2")), "\n"));
        // Matching is a case-insensitive prefix test that keeps the input order: "MAX" starts with
        // "ma" when case is ignored, "wl" does not.
        assertEquals(List.of("main", "MAX"), StringUtils.copyMatches("ma", List.of("main", "wl", "MAX")));
        assertTrue(StringUtils.containsIgnoreCase(new LinkedList<>(List.of("Admin")), "admin"));
        // Whole entries are compared, so the prefix "adm" is not found; the LinkedList above shows
        // that any List implementation is accepted.
        assertFalse(StringUtils.containsIgnoreCase(List.of("Admin"), "adm"));
        // List.toString yields "[alice, bob]", and stripBrackets removes the outer brackets.
        assertEquals("alice, bob", StringUtils.stripBrackets(List.of("alice", "bob").toString()));
        assertTrue(StringUtils.alphaNumericString(6).matches("[A-Za-z0-9]{6}"));

        TimeFormat dhm = new TimeFormat(false, false, false, true, true, true, false);
        // 93661 s is 1 d (86400) + 2 h (7200) + 1 m (60) + 1 s; seconds are not in this format, so
        // the last second does not appear.
        assertEquals("1d 2h 1m", StringUtils.setTimeSecondsToString(93_661, false, dhm));
        // With the second argument true the long form is used: 7230 s is 2 h, 0 m and 30 s, and
        // only "2 hours" is expected.
        assertEquals("2 hours", StringUtils.setTimeSecondsToString(7_230, true, dhm));
        // Under a minute, with minutes the smallest unit shown, the result is "0m" rather than
        // empty text.
        assertEquals("0m", StringUtils.setTimeSecondsToString(59, false, dhm));
        // With this single-argument format, 90 s stays in seconds instead of becoming 1m 30s.
        assertEquals("90s", StringUtils.setTimeSecondsToString(90, false, new TimeFormat(false)));

        UUID id = UUID.randomUUID();
        long most = id.getMostSignificantBits(), least = id.getLeastSignificantBits();
        // The four ints hold the 128 bits high word first: upper and lower half of the most
        // significant long, then the same for the least significant one, and they must rebuild the
        // same UUID.
        assertEquals(id, StringUtils.getuuid(new int[]{(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));

        // Only the slice from start to end (exclusive) is read.
        assertEquals(12, NumberUtils.getNumber(new StringContainer("12.5"), 0, 2));
        // Indexes 1 to 4 of "x2.5y" cover "2.5", so the letters around it are never parsed; the
        // slice 0 to 2 of "12.5" above reads "12".
        assertEquals(2.5, NumberUtils.getNumber(new StringContainer("x2.5y"), 1, 4));
    }
}
