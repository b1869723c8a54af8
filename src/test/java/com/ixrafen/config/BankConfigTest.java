/*
 * Loads BankConfig from config.yml lines in a temporary folder and checks how it reads flat key
 * lines, fills an empty file with defaults, rejects bad values in validate, and picks collection
 * actions by missed-payment count.
 */
package com.ixrafen.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BankConfigTest {
    @TempDir
    Path folder;

    private BankConfig load(String... lines) throws Exception {
        Files.write(folder.resolve("config.yml"), List.of(lines));
        return BankConfig.load(folder.toFile());
    }

    @Test
    void readsFlatLinesWithCommentsQuotesEqualsAndDuplicates() throws Exception {
        // Covers ':' and '=' separators, a quoted value keeping its trailing space, a later
        // duplicate winning, a decimal where a whole number is expected, and a unit in capitals.
        BankConfig config = load(
                "# a comment",
                "messages.prefix: '&7[Bank] '",
                "loan.interest.good = 6.5",
                "loan.max-active-loans: 2",
                "loan.max-active-loans: 3",
                "loan.minimum-credit-score: 5.0",
                "loan-shark.actions.1: MESSAGE:&eYour payment is overdue.",
                "loan.payments.interval: 1H30m");
        assertEquals("&7[Bank] ", config.prefix());
        assertEquals(6.5, config.rateGood());
        assertEquals(3, config.loanMaxActive());
        // 5.0 is not read as a whole number, so the default of 550 applies.
        assertEquals(550, config.loanMinCreditScore());
        // Only the first ':' splits key from value, so the action keeps its own colons.
        assertEquals(List.of("MESSAGE:&eYour payment is overdue."), config.collectionActions(1, true));
        // "1H30m" is lowercased before parsing and gives 90 minutes.
        assertEquals(90, config.loanInterval().toMinutes());
    }

    @Test
    void anEmptyFileGetsTheDefaultsWrittenBack() throws Exception {
        BankConfig config = load("# only a comment");
        assertEquals(600, config.defaultCreditScore());
        // The file written back is loaded again, showing the default interval "1d" is on disk.
        assertEquals("1d", load(Files.readAllLines(folder.resolve("config.yml")).toArray(String[]::new)).value("loan.payments.interval", ""));
    }

    @Test
    void validateRejectsBadRangesAndIntervals() throws Exception {
        // Each row fails on its own: a minimum above the maximum, a zero minimum, a default score
        // of 900, an unreadable interval and a zero interval.
        String[][] bad = {
            {"loan.minimum-amount: 500", "loan.maximum-amount: 100"},
            {"loan-shark.minimum-amount: 0"},
            {"credit.default-score: 900"},
            {"loan.payments.interval: soon"},
            {"loan-shark.payments.interval: 0s"},
        };
        for (String[] lines : bad) {
            assertThrows(IllegalArgumentException.class, () -> load(lines).validate(), lines[0]);
        }
        // An equal minimum and maximum pass.
        load("loan.minimum-amount: 100", "loan.maximum-amount: 100").validate();
    }

    @Test
    void collectionActionsFallBackToTheHighestStepNotAboveTheMissedCount() throws Exception {
        BankConfig config = load("bank.collection.3: MESSAGE:c|BROADCAST:d", "bank.collection.1: MESSAGE:a", "bank.collection.x: MESSAGE:x");
        // Step 2 has no entry, so it falls back to step 1; the key "x" is not a step.
        assertEquals(List.of("MESSAGE:a"), config.collectionActions(2, false));
        assertEquals(List.of("MESSAGE:c", "BROADCAST:d"), config.collectionActions(5, false));
        // No step is at or below 0, and the loan-shark list (true) has none of these bank steps,
        // so both give an empty list.
        assertEquals(List.of(), config.collectionActions(0, false));
        assertEquals(List.of(), config.collectionActions(5, true));
    }
}
