package com.ixrafen.util;

import java.time.Duration;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads config durations such as "1d", "12h", "30m", "10s" or "1h30m", and writes durations for
 * players to read.
 */
public final class TimeParser {
    private static final Pattern WHOLE = Pattern.compile("(\\d+[smhd])+");
    private static final Pattern PART = Pattern.compile("(\\d+)([smhd])");

    private TimeParser() {
    }

    /**
     * Blank or unreadable text gives Duration.ZERO, which BankConfig.validate rejects for the
     * payment intervals.
     */
    public static Duration parse(String text) {
        if (text == null) return Duration.ZERO;
        String input = text.trim().toLowerCase(Locale.ROOT);
        if (!WHOLE.matcher(input).matches()) return Duration.ZERO;
        try {
            Duration total = Duration.ZERO;
            Matcher part = PART.matcher(input);
            while (part.find()) {
                long amount = Long.parseLong(part.group(1));
                total = total.plus(switch (part.group(2)) {
                    case "s" -> Duration.ofSeconds(amount);
                    case "m" -> Duration.ofMinutes(amount);
                    case "h" -> Duration.ofHours(amount);
                    default -> Duration.ofDays(amount);
                });
            }
            return total;
        } catch (ArithmeticException | NumberFormatException e) {
            // Too large to hold counts as unreadable.
            return Duration.ZERO;
        }
    }

    /**
     * Writes e.g. "1d 2h 3m", leaving out zero parts, and "0s" for zero.
     */
    public static String format(Duration duration) {
        long seconds = duration.getSeconds();
        StringBuilder out = new StringBuilder();
        append(out, seconds / 86400, "d");
        append(out, seconds % 86400 / 3600, "h");
        append(out, seconds % 3600 / 60, "m");
        append(out, seconds % 60, "s");
        return out.length() == 0 ? "0s" : out.toString();
    }

    private static void append(StringBuilder out, long amount, String unit) {
        if (amount == 0) return;
        if (out.length() > 0) out.append(' ');
        out.append(amount).append(unit);
    }
}
