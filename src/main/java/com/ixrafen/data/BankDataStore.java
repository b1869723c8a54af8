/*
 * Keeps per-player credit scores, bank balances and loan lists in memory and mirrors them to three
 * UTF-8 text files in a data folder. load builds a store and fills it through reloadFromDisk,
 * which replaces everything from credits.db, balances.db and loans.db. save writes the same three
 * files back in the formats the reader expects. Between those calls, callers read and change state
 * through the accessors, and loans(...) hands out the stored per-player lists, so edits made to
 * those lists are what save later writes.
 */
package com.ixrafen.data;

import com.ixrafen.loan.Loan;
import com.ixrafen.loan.LoanStatus;
import com.ixrafen.loan.LoanType;
import com.ixrafen.util.Money;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class BankDataStore {
    private final Map<UUID, Integer> creditScores = new ConcurrentHashMap<>();
    private final Map<UUID, Double> bankBalances = new ConcurrentHashMap<>();
    private final Map<UUID, List<Loan>> loans = new ConcurrentHashMap<>();
    /**
     * Next id handed out by nextLoanId(); reset to 1 on reload and then raised past every loaded
     * loan id.
     */
    private long nextLoanId = 1L;

    public static BankDataStore load(File dataFolder) throws IOException {
        BankDataStore store = new BankDataStore();
        store.reloadFromDisk(dataFolder);
        return store;
    }

    public void reloadFromDisk(File dataFolder) throws IOException {
        // All three maps and the id counter are cleared first, so a reload replaces rather than
        // merges; a missing file simply leaves its map empty.
        creditScores.clear();
        bankBalances.clear();
        loans.clear();
        nextLoanId = 1L;

        readKeyValues(new File(dataFolder, "credits.db"), (k, v) -> {
            // A malformed UUID or number throws out of reloadFromDisk, leaving the maps only
            // partly refilled.
            creditScores.put(UUID.fromString(k), Integer.parseInt(v));
        });
        readKeyValues(new File(dataFolder, "balances.db"), (k, v) -> {
            bankBalances.put(UUID.fromString(k), Double.parseDouble(v));
        });

        File loansFile = new File(dataFolder, "loans.db");
        if (loansFile.exists()) {
            for (String line : Files.readAllLines(loansFile.toPath(), StandardCharsets.UTF_8)) {
                String trimmed = line.trim();
                if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                    continue;
                }
                // Limit -1 keeps trailing empty fields so the count check sees every separator;
                // lines with fewer than 11 fields are skipped silently.
                String[] parts = trimmed.split("\\|", -1);
                if (parts.length < 11) {
                    continue;
                }
                UUID owner = UUID.fromString(parts[0]);
                long id = Long.parseLong(parts[1]);
                LoanType type = LoanType.valueOf(parts[2]);
                double principal = Double.parseDouble(parts[3]);
                double balance = Double.parseDouble(parts[4]);
                double rate = Double.parseDouble(parts[5]);
                double scheduled = Double.parseDouble(parts[6]);
                Instant nextPayment = Instant.ofEpochMilli(Long.parseLong(parts[7]));
                Duration interval = Duration.ofSeconds(Long.parseLong(parts[8]));
                int missed = Integer.parseInt(parts[9]);
                LoanStatus status = LoanStatus.valueOf(parts[10]);
                // The 12th field, creation time, is optional; an 11-field line gets the current
                // time at load, which the next save then writes out.
                Instant created = parts.length >= 12 ? Instant.ofEpochMilli(Long.parseLong(parts[11])) : Instant.now();
                loans.computeIfAbsent(owner, ignored -> new ArrayList<>())
                    .add(new Loan(id, type, principal, rate, scheduled, nextPayment, interval, created, balance, missed, status));
                // Keeps the counter above every id seen, e.g. ids 3 and 7 in the file leave
                // nextLoanId at 8.
                nextLoanId = Math.max(nextLoanId, id + 1L);
            }
        }
    }

    public void save(File dataFolder) throws IOException {
        // The files are written one after another, each replaced in full; if a later write fails,
        // earlier files already hold the new data.
        if (!dataFolder.exists() && !dataFolder.mkdirs()) {
            throw new IOException("Failed to create data folder");
        }
        writeKeyValues(new File(dataFolder, "credits.db"), creditScores);
        writeKeyValues(new File(dataFolder, "balances.db"), bankBalances);

        List<String> loanLines = new ArrayList<>();
        for (Map.Entry<UUID, List<Loan>> entry : loans.entrySet()) {
            for (Loan loan : entry.getValue()) {
                // Field order here must match the indexes parsed in reloadFromDisk; money fields
                // go through Money.round2, times are epoch milliseconds and the interval is whole
                // seconds.
                loanLines.add(String.join("|",
                    entry.getKey().toString(),
                    String.valueOf(loan.id),
                    loan.type.name(),
                    String.valueOf(Money.round2(loan.principal)),
                    String.valueOf(Money.round2(loan.balance)),
                    String.valueOf(Money.round2(loan.interestRate)),
                    String.valueOf(Money.round2(loan.scheduledPayment)),
                    String.valueOf(loan.nextPaymentAt.toEpochMilli()),
                    String.valueOf(loan.paymentInterval.getSeconds()),
                    String.valueOf(loan.missedPayments),
                    loan.status.name(),
                    String.valueOf(loan.createdAt.toEpochMilli())
                ));
            }
        }
        Files.write(new File(dataFolder, "loans.db").toPath(), loanLines, StandardCharsets.UTF_8);
    }

    public int creditScore(UUID player, int defaultScore) {
        // An unknown player gets the caller's default without it being stored.
        return creditScores.getOrDefault(player, defaultScore);
    }

    public void setCreditScore(UUID player, int score) {
        creditScores.put(player, score);
    }

    public double bankBalance(UUID player) {
        // An unknown player reads as 0.
        return bankBalances.getOrDefault(player, 0D);
    }

    public void setBankBalance(UUID player, double amount) {
        // The amount is stored after Money.round2, so later reads return that value rather than
        // the raw input.
        bankBalances.put(player, Money.round2(amount));
    }

    public List<Loan> loans(UUID player) {
        // Creates and stores an empty list for an unknown player, so even read-only callers like
        // totalDebt add an entry; the returned list is the stored one, and changes to it are
        // saved.
        return loans.computeIfAbsent(player, ignored -> new ArrayList<>());
    }

    public Map<UUID, List<Loan>> allLoans() {
        // Returns the stored map itself, not a copy.
        return loans;
    }

    public long nextLoanId() {
        // Post-increment returns the current value and then advances, so each call yields a
        // distinct id until the next reload.
        return nextLoanId++;
    }

    public double totalDebt(UUID player) {
        // Sums balances of loans whose status is neither PAID nor FORGIVEN; e.g. open loans of 120
        // and 30 plus a PAID one of 500 give 150.
        return loans(player).stream()
            .filter(loan -> loan.status != LoanStatus.PAID && loan.status != LoanStatus.FORGIVEN)
            .mapToDouble(loan -> loan.balance)
            .sum();
    }

    public long activeLoans(UUID player, LoanType type) {
        // Same status filter as totalDebt, restricted to one loan type.
        return loans(player).stream()
            .filter(loan -> loan.type == type && loan.status != LoanStatus.PAID && loan.status != LoanStatus.FORGIVEN)
            .count();
    }

    private static void readKeyValues(File file, KVConsumer consumer) throws IOException {
        if (!file.exists()) {
            return;
        }
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            String trimmed = line.trim();
            if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                continue;
            }
            // Splits at the first '=', so values may contain '='; split <= 0 skips lines with no
            // '=' or with an empty key.
            int split = trimmed.indexOf('=');
            if (split <= 0) {
                continue;
            }
            consumer.accept(trimmed.substring(0, split), trimmed.substring(split + 1));
        }
    }

    private static void writeKeyValues(File file, Map<?, ?> values) throws IOException {
        List<String> lines = new ArrayList<>();
        for (Map.Entry<?, ?> entry : values.entrySet()) {
            lines.add(entry.getKey() + "=" + entry.getValue());
        }
        Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
    }

    /**
     * Callback through which readKeyValues hands each key and value string to the map being
     * filled.
     */
    @FunctionalInterface
    private interface KVConsumer {
        void accept(String key, String value);
    }
}
