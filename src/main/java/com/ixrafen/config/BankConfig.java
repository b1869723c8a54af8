/*
 * Reads config.yml as flat key/value lines rather than nested YAML. Each trimmed line is split at
 * its first ':' (or at '=' when there is no colon), so keys must be written as full dotted paths
 * such as loan.minimum-amount. The strings are kept in an insertion-ordered map, and each typed
 * getter parses its value on every call, falling back to a built-in default. When the file is
 * missing or yields no keys, a default map is written to disk and used. validate checks ranges
 * across fields, and collectionActions picks the escalation step for a missed-payment count.
 */
package com.ixrafen.config;

import com.ixrafen.util.TimeParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class BankConfig {

    /**
     * Raw string values keyed by full dotted path, in file order. Nothing in this class modifies
     * the map after construction.
     */
    private final Map<String, String> values;

    private BankConfig(Map<String, String> values) {
        this.values = values;
    }

    /**
     * A file with no key lines, even one holding only comments, counts as empty and is overwritten
     * with the defaults.
     */
    public static BankConfig load(File dataFolder) throws IOException {
        File file = new File(dataFolder, "config.yml");
        Map<String, String> out = readFlatConfig(file);
        if (out.isEmpty()) {
            out = defaults();
            writeFlatConfig(file, out);
        }
        return new BankConfig(out);
    }

    /**
     * Throws IllegalArgumentException at the first failing check. A max equal to its min is
     * allowed. The default credit score must lie within min..max inclusive, which by default is
     * 600 within 300..850. Both payment intervals must be strictly positive.
     */
    public void validate() {
        if (loanMinAmount() <= 0 || loanMaxAmount() < loanMinAmount()) {
            throw new IllegalArgumentException("Invalid bank loan range");
        }
        if (sharkMinAmount() <= 0 || sharkMaxAmount() < sharkMinAmount()) {
            throw new IllegalArgumentException("Invalid loan shark range");
        }
        if (defaultCreditScore() < minCreditScore() || defaultCreditScore() > maxCreditScore()) {
            throw new IllegalArgumentException("Invalid credit score defaults");
        }
        if (loanInterval().isZero() || loanInterval().isNegative()) {
            throw new IllegalArgumentException("Invalid loan interval");
        }
        if (sharkInterval().isZero() || sharkInterval().isNegative()) {
            throw new IllegalArgumentException("Invalid loan shark interval");
        }
    }

    public String prefix() {
        return value("messages.prefix", "&8[&bBank++&8] &7");
    }

    /**
     * Parsed on every call. A non-integer entry such as "600.5" yields the fallback 600.
     */
    public int defaultCreditScore() {
        return intValue("credit.default-score", 600);
    }

    public int minCreditScore() {
        return intValue("credit.minimum-score", 300);
    }

    public int maxCreditScore() {
        return intValue("credit.maximum-score", 850);
    }

    public boolean loanEnabled() {
        return bool("loan.enabled", true);
    }

    public double loanMinAmount() {
        return doubleValue("loan.minimum-amount", 100);
    }

    public double loanMaxAmount() {
        return doubleValue("loan.maximum-amount", 100000);
    }

    public int loanMaxActive() {
        return intValue("loan.max-active-loans", 1);
    }

    public double loanMaxDebt() {
        return doubleValue("loan.max-total-debt", 100000);
    }

    public int loanMinCreditScore() {
        return intValue("loan.minimum-credit-score", 550);
    }

    public boolean loanAllowEarlyPayoff() {
        return bool("loan.allow-early-payoff", true);
    }

    /**
     * The duration text goes through TimeParser on every call.
     */
    public Duration loanInterval() {
        return TimeParser.parse(value("loan.payments.interval", "1d"));
    }

    public Duration loanFirstDelay() {
        return TimeParser.parse(value("loan.payments.first-payment-delay", "1d"));
    }

    public Duration loanRetryInterval() {
        return TimeParser.parse(value("loan.payments.retry-interval", "30m"));
    }

    public boolean loanAutoPay() {
        return bool("loan.payments.auto-pay", true);
    }

    public double loanLateFee() {
        return doubleValue("loan.payments.late-fee", 250);
    }

    public int loanMaxMissed() {
        return intValue("loan.payments.max-missed-payments", 5);
    }

    public double rateExcellent() {
        return doubleValue("loan.interest.excellent", 3.0);
    }

    public double rateGood() {
        return doubleValue("loan.interest.good", 5.0);
    }

    public double rateFair() {
        return doubleValue("loan.interest.fair", 8.0);
    }

    public double ratePoor() {
        return doubleValue("loan.interest.poor", 12.0);
    }

    public boolean sharkEnabled() {
        return bool("loan-shark.enabled", true);
    }

    public double sharkMinAmount() {
        return doubleValue("loan-shark.minimum-amount", 500);
    }

    public double sharkMaxAmount() {
        return doubleValue("loan-shark.maximum-amount", 50000);
    }

    public int sharkMaxActive() {
        return intValue("loan-shark.max-active-loans", 2);
    }

    public double sharkMaxDebt() {
        return doubleValue("loan-shark.max-total-debt", 50000);
    }

    public double sharkInterest() {
        return doubleValue("loan-shark.interest", 20.0);
    }

    public Duration sharkInterval() {
        return TimeParser.parse(value("loan-shark.payments.interval", "12h"));
    }

    public Duration sharkFirstDelay() {
        return TimeParser.parse(value("loan-shark.payments.first-payment-delay", "6h"));
    }

    public Duration sharkRetryInterval() {
        return TimeParser.parse(value("loan-shark.payments.retry-interval", "30m"));
    }

    public double sharkLateFee() {
        return doubleValue("loan-shark.payments.late-fee", 1000);
    }

    public int sharkMaxMissed() {
        return intValue("loan-shark.payments.max-missed-payments", 3);
    }

    /**
     * Looks up the action list for a missed-payment count under the shark or bank prefix. An exact
     * key wins; otherwise the highest numbered step not above the count is used. With the
     * defaults, a shark loan at 7 misses finds no actions.7 and falls to step 5. A bank loan at 2
     * misses falls to step 1, and a count of 0 matches nothing and returns an empty list.
     */
    public List<String> collectionActions(int missedPayments, boolean isShark) {
        String key = isShark ? "loan-shark.actions." : "bank.collection.";
        String raw = value(key + missedPayments, "");
        if (raw.isBlank()) {
            // fall back to the highest configured step not above missedPayments
            int found = -1;
            for (String k : values.keySet()) {
                if (!k.startsWith(key)) continue;
                try {
                    // Keys under the prefix whose suffix is not an integer are skipped.
                    int num = Integer.parseInt(k.substring(key.length()));
                    if (num <= missedPayments && num > found) found = num;
                } catch (NumberFormatException ignored) {
                }
            }
            // If the matched step key exists but its value is blank, the result below is still the
            // empty list.
            raw = found >= 0 ? value(key + found, "") : "";
        }
        if (raw.isBlank()) return List.of();
        // The '|' character separates entries, so a value "A|B" yields two entries, "A" and "B".
        return List.of(raw.split("\\|"));
    }

    /**
     * Menu texts live under the gui. prefix, so path "title" reads the key gui.title.
     */
    public String menu(String path, String def) {
        return value("gui." + path, def);
    }

    /**
     * The default is used only when the key is absent. A key that is present with an empty value
     * returns the empty string.
     */
    public String value(String key, String def) {
        return values.getOrDefault(key, def);
    }

    /**
     * Trims before parsing, and non-integer text falls back to def.
     */
    public int intValue(String key, int def) {
        try { return Integer.parseInt(value(key, String.valueOf(def)).trim()); } catch (Exception e) { return def; }
    }

    public double doubleValue(String key, double def) {
        try { return Double.parseDouble(value(key, String.valueOf(def)).trim()); } catch (Exception e) { return def; }
    }

    /**
     * Any present value other than "true" (in any letter case) reads as false, including a
     * misspelling, rather than falling back to def.
     */
    public boolean bool(String key, boolean def) {
        return Boolean.parseBoolean(value(key, String.valueOf(def)).trim());
    }

    /**
     * Replaces %key% with that key's value for every config entry, in map order, then hands the
     * result to resolver. For example, "%messages.prefix%Hi" becomes the prefix followed by "Hi".
     */
    public String replace(String template, Function<String, String> resolver) {
        String out = template;
        for (Map.Entry<String, String> e : values.entrySet()) {
            out = out.replace("%" + e.getKey() + "%", e.getValue());
        }
        return resolver.apply(out);
    }

    /**
     * Values may contain colons, because the split is at the first one. "loan-shark.actions.1:
     * MESSAGE:&eX" gives the key loan-shark.actions.1 and the value MESSAGE:&eX. A line with '='
     * before its first colon keeps the '=' in the key. A repeated key keeps its last value, and
     * indented YAML children lose their parent path because lines are trimmed.
     */
    private static Map<String, String> readFlatConfig(File file) throws IOException {
        Map<String, String> out = new LinkedHashMap<>();
        if (!file.exists()) return out;
        for (String raw : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            int idx = line.indexOf(':');
            if (idx < 0) idx = line.indexOf('=');
            if (idx < 0) continue;
            String key = line.substring(0, idx).trim();
            String val = line.substring(idx + 1).trim();
            // Removes one surrounding pair of matching quotes.
            val = stripQuotes(val);
            out.put(key, val);
        }
        return out;
    }

    /**
     * Writes "key: value" lines in map order. readFlatConfig reads these lines back to the same
     * entries for the default map.
     */
    private static void writeFlatConfig(File file, Map<String, String> values) throws IOException {
        List<String> lines = new ArrayList<>();
        for (Map.Entry<String, String> e : values.entrySet()) {
            lines.add(e.getKey() + ": " + e.getValue());
        }
        Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
    }

    private static String stripQuotes(String value) {
        if ((value.startsWith("\"") && value.endsWith("\"")) || (value.startsWith("'") && value.endsWith("'"))) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    /**
     * Numeric and boolean entries match the fallbacks used by the getters above.
     */
    private static Map<String, String> defaults() {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("messages.prefix", "&8[&bBank++&8] &7");
        m.put("credit.default-score", "600");
        m.put("credit.minimum-score", "300");
        m.put("credit.maximum-score", "850");

        m.put("loan.enabled", "true");
        m.put("loan.minimum-amount", "100");
        m.put("loan.maximum-amount", "100000");
        m.put("loan.max-active-loans", "1");
        m.put("loan.max-total-debt", "100000");
        m.put("loan.minimum-credit-score", "550");
        m.put("loan.allow-early-payoff", "true");
        m.put("loan.payments.interval", "1d");
        m.put("loan.payments.first-payment-delay", "1d");
        m.put("loan.payments.retry-interval", "30m");
        m.put("loan.payments.auto-pay", "true");
        m.put("loan.payments.late-fee", "250");
        m.put("loan.payments.max-missed-payments", "5");
        m.put("loan.interest.excellent", "3");
        m.put("loan.interest.good", "5");
        m.put("loan.interest.fair", "8");
        m.put("loan.interest.poor", "12");

        m.put("loan-shark.enabled", "true");
        m.put("loan-shark.minimum-amount", "500");
        m.put("loan-shark.maximum-amount", "50000");
        m.put("loan-shark.max-active-loans", "2");
        m.put("loan-shark.max-total-debt", "50000");
        m.put("loan-shark.interest", "20");
        m.put("loan-shark.payments.interval", "12h");
        m.put("loan-shark.payments.first-payment-delay", "6h");
        m.put("loan-shark.payments.retry-interval", "30m");
        m.put("loan-shark.payments.late-fee", "1000");
        m.put("loan-shark.payments.max-missed-payments", "3");

        m.put("loan-shark.actions.1", "MESSAGE:&eYour payment is overdue.");
        m.put("loan-shark.actions.2", "ACTIONBAR:&6Pay your debt.");
        m.put("loan-shark.actions.3", "TITLE:&cLoan Shark|&7Where is my money?");
        m.put("loan-shark.actions.4", "COMMAND:eco take %player% 1000");
        m.put("loan-shark.actions.5", "COMMAND:jail %player% 10m");

        // Bank collection defines steps 1 and 3 only, so two misses reuse step 1 through the
        // fallback in collectionActions.
        m.put("bank.collection.1", "MESSAGE:&eYour bank payment is overdue.");
        m.put("bank.collection.3", "COMMAND:lp user %player% permission set ixrafen.loanblocked true");

        m.put("database.type", "FILE");
        return m;
    }
}
