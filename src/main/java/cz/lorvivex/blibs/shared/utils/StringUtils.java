package cz.lorvivex.blibs.shared.utils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.StringJoiner;
import java.util.UUID;

/**
 * Text helpers shared by the Paper and the BungeeCord side, so nothing here needs either API.
 */
public final class StringUtils {

    private static final String COLOR_CODES = "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx";
    private static final String ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private static final long[] UNIT_SECONDS = {365 * 86400L, 30 * 86400L, 7 * 86400L, 86400L, 3600L, 60L, 1L};
    private static final String[] SHORT_UNITS = {"y", "mo", "w", "d", "h", "m", "s"};
    private static final String[] LONG_UNITS = {" years", " months", " weeks", " days", " hours", " minutes", " seconds"};

    /**
     * Replaces {0}, {1}, ... with the matching argument. Null text stays null.
     */
    public static String parseArgs(String text, String... args) {
        if (text == null) return null;
        for (int i = 0; i < args.length; i++) {
            text = text.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return text;
    }

    /**
     * Turns &amp; colour and format codes into § codes. Null stays null.
     */
    public static String cc(String text) {
        return translateAlternateColorCodes('&', text);
    }

    public static String translateAlternateColorCodes(char altColorChar, String text) {
        if (text == null) return null;
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == altColorChar && COLOR_CODES.indexOf(chars[i + 1]) > -1) {
                chars[i] = '§';
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }

    public static List<String> ccl(List<String> lines) {
        List<String> result = new ArrayList<>(lines.size());
        for (String line : lines) result.add(cc(line));
        return result;
    }

    public static String join(List<String> parts, String separator) {
        return String.join(separator, parts);
    }

    /**
     * A new list of the options that start with the token, ignoring case (tab completion).
     */
    public static List<String> copyMatches(String token, List<String> options) {
        List<String> matches = new ArrayList<>();
        for (String option : options) {
            if (option != null && option.regionMatches(true, 0, token, 0, token.length())) matches.add(option);
        }
        return matches;
    }

    public static boolean containsIgnoreCase(Collection<String> collection, String value) {
        for (String s : collection) {
            if (s != null && s.equalsIgnoreCase(value)) return true;
        }
        return false;
    }

    /**
     * "[alice, bob]" gives "alice, bob".
     */
    public static String stripBrackets(String text) {
        return text.replace("[", "").replace("]", "");
    }

    /**
     * A random code of A-Z, a-z and 0-9.
     */
    public static String alphaNumericString(int length) {
        StringBuilder code = new StringBuilder(length);
        for (int i = 0; i < length; i++) code.append(ALPHANUMERIC.charAt(RANDOM.nextInt(ALPHANUMERIC.length())));
        return code.toString();
    }

    /**
     * Splits the seconds over the units the format allows, largest first, leaving out units that
     * come to 0: 90061 with days, hours and minutes gives "1d 1h 1m", or with longer
     * "1 days 1 hours 1 minutes". Seconds below the smallest allowed unit are dropped. With no
     * unit allowed the whole time is given in seconds.
     */
    public static String setTimeSecondsToString(long seconds, boolean longer, TimeFormat format) {
        int smallest = UNIT_SECONDS.length - 1;
        while (smallest > 0 && !format.units[smallest]) smallest--;
        if (!format.units[smallest]) smallest = UNIT_SECONDS.length - 1;

        StringJoiner out = new StringJoiner(" ");
        long rest = seconds;
        for (int i = 0; i <= smallest; i++) {
            if (!format.units[i] && i != smallest) continue;
            long amount = rest / UNIT_SECONDS[i];
            rest %= UNIT_SECONDS[i];
            if (amount > 0 || (i == smallest && out.length() == 0)) {
                out.add(amount + (longer ? LONG_UNITS[i] : SHORT_UNITS[i]));
            }
        }
        return out.toString();
    }

    /**
     * A UUID stored as four ints (as NBT does): the first two are the most significant bits.
     */
    public static UUID getuuid(int[] ints) {
        return new UUID((long) ints[0] << 32 | ints[1] & 0xFFFFFFFFL, (long) ints[2] << 32 | ints[3] & 0xFFFFFFFFL);
    }

    private StringUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
