/*
 * Runs Bank++ deposits, withdrawals and loans on top of a Vault Economy and a BankDataStore.
 * Player commands move money through withdrawVault or depositVault first and then update the
 * stored balance or loan list. Two async timers call process once a second, one per LoanType, to
 * take payments from due loans, add late fees and credit penalties on failure, and hand defaulted
 * loans to CollectionEngine. Loan lists are changed while holding a lock on the list itself, and
 * with no economy set every transfer fails and process returns at once.
 */
package com.ixrafen.loan;

import com.ixrafen.BankPlus;
import com.ixrafen.config.BankConfig;
import com.ixrafen.data.BankDataStore;
import com.ixrafen.util.Money;
import com.ixrafen.util.Text;
import com.ixrafen.util.TimeParser;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public final class LoanService {
    private final BankPlus plugin;
    private BankConfig config;
    private final BankDataStore data;
    private final CollectionEngine collectionEngine;
    /**
     * Null until setEconomy is called; while it is null, every Vault transfer reports failure.
     */
    private Economy economy;
    /**
     * Handles of the two repeating tasks, null while the timers are stopped.
     */
    private BukkitTask bankTask;
    private BukkitTask sharkTask;

    public LoanService(BankPlus plugin, BankConfig config, BankDataStore data, CollectionEngine collectionEngine) {
        this.plugin = plugin;
        this.config = config;
        this.data = data;
        this.collectionEngine = collectionEngine;
    }

    public void setEconomy(Economy economy) {
        this.economy = economy;
    }

    public void applyConfig(BankConfig config) {
        this.config = config;
    }

    /**
     * Called on reload so the timers start afresh with the config just applied.
     */
    public void restartScheduler() {
        stop();
        start();
    }

    public void start() {
        // Cancels any running timers first, so calling start twice never leaves two pairs of tasks
        // running.
        stop();
        // Each loan keeps its own due time, so the timers only look for due loans. They look every
        // second (20 ticks), so retries and payments fall due on time whatever the intervals and
        // however often the server restarts.
        long oneSecond = 20L;
        bankTask = Bukkit.getScheduler().runTaskTimerAsynchronously(plugin,
                () -> process(LoanType.BANK), oneSecond, oneSecond);
        sharkTask = Bukkit.getScheduler().runTaskTimerAsynchronously(plugin,
                () -> process(LoanType.LOAN_SHARK), oneSecond, oneSecond);
    }

    public void stop() {
        if (bankTask != null) bankTask.cancel();
        if (sharkTask != null) sharkTask.cancel();
        bankTask = null;
        sharkTask = null;
    }

    /**
     * Takes the money from Vault first and credits the Bank++ balance only if that succeeds; a
     * non-positive amount or a failed withdrawal returns false without a message.
     */
    public boolean bankDeposit(Player player, double amount) {
        if (amount <= 0) return false;
        if (!withdrawVault(player, amount)) return false;
        data.setBankBalance(player.getUniqueId(), data.bankBalance(player.getUniqueId()) + amount);
        player.sendMessage(Text.color(config.prefix() + "&aDeposited &f$"
                + Money.format(amount) + " &ato your Bank++ account."));
        return true;
    }

    public boolean bankWithdraw(Player player, double amount) {
        if (amount <= 0) return false;
        double balance = data.bankBalance(player.getUniqueId());
        if (balance < amount) {
            player.sendMessage(Text.color(config.prefix() + "&cNot enough Bank++ balance."));
            return false;
        }
        // Vault money is paid first, so a failed deposit debits nothing.
        if (!depositVault(player, amount)) return false;
        data.setBankBalance(player.getUniqueId(), balance - amount);
        player.sendMessage(Text.color(config.prefix() + "&aWithdrew &f$"
                + Money.format(amount) + " &afrom Bank++."));
        return true;
    }

    /**
     * Checks run in order (enabled and amount range, open BANK loan count, credit score, total
     * debt) and the first failing one sends its message. Returns true for refusals too, so the
     * result only says the command was handled.
     */
    public boolean applyBankLoan(Player player, double amount) {
        UUID uuid = player.getUniqueId();
        if (!config.loanEnabled() || amount <= 0 || amount < config.loanMinAmount() || amount > config.loanMaxAmount()) {
            player.sendMessage(Text.color(config.prefix() + config.value("errors.invalid-amount", "&cInvalid amount.")));
            return true;
        }
        if (data.activeLoans(uuid, LoanType.BANK) >= config.loanMaxActive()) {
            player.sendMessage(Text.color(config.prefix() + config.value("errors.max-active-loans", "&cMax active loans reached.")));
            return true;
        }
        // The configured default score is passed along for players without a stored score.
        int credit = data.creditScore(uuid, config.defaultCreditScore());
        if (credit < config.loanMinCreditScore()) {
            player.sendMessage(Text.color(config.prefix() + config.value("errors.credit-too-low", "&cYour credit score is too low.")));
            return true;
        }
        // Total debt covers all the player's loans: 4000 owed plus a 2000 request against a 5000
        // cap is refused.
        if (data.totalDebt(uuid) + amount > config.loanMaxDebt()) {
            player.sendMessage(Text.color(config.prefix() + config.value("errors.debt-limit", "&cYou would exceed max total debt.")));
            return true;
        }

        // The rate comes from the player's credit band, and the payment from amount, rate and
        // interval.
        double rate = rateForScore(credit);
        double payment = payment(amount, rate, config.loanInterval());
        // The first payment falls due loanFirstDelay from now, and the balance starts equal to the
        // amount.
        Loan loan = new Loan(data.nextLoanId(), LoanType.BANK, amount, rate, payment,
                Instant.now().plus(config.loanFirstDelay()), config.loanInterval());
        // The money is paid out before the loan is recorded, so a failed deposit records no debt.
        if (!depositVault(player, amount)) {
            player.sendMessage(Text.color(config.prefix() + "&cThe loan could not be paid out."));
            return true;
        }
        data.loans(uuid).add(loan);
        player.sendMessage(Text.color(config.prefix() + config.value("loans.approved", "&aLoan approved.")
                + " &7Payment: &f$" + Money.format(payment)));
        return true;
    }

    /**
     * Follows applyBankLoan but with no credit check and the fixed sharkInterest rate; it returns
     * true for refusals too.
     */
    public boolean applyLoanShark(Player player, double amount) {
        UUID uuid = player.getUniqueId();
        if (!config.sharkEnabled() || amount <= 0 || amount < config.sharkMinAmount() || amount > config.sharkMaxAmount()) {
            player.sendMessage(Text.color(config.prefix() + config.value("errors.invalid-amount", "&cInvalid amount.")));
            return true;
        }
        if (data.activeLoans(uuid, LoanType.LOAN_SHARK) >= config.sharkMaxActive()) {
            player.sendMessage(Text.color(config.prefix() + config.value("errors.max-active-loans", "&cMax active loans reached.")));
            return true;
        }
        if (data.totalDebt(uuid) + amount > config.sharkMaxDebt()) {
            player.sendMessage(Text.color(config.prefix() + config.value("errors.debt-limit", "&cYou would exceed max total debt.")));
            return true;
        }

        double payment = payment(amount, config.sharkInterest(), config.sharkInterval());
        Loan loan = new Loan(data.nextLoanId(), LoanType.LOAN_SHARK, amount, config.sharkInterest(), payment,
                Instant.now().plus(config.sharkFirstDelay()), config.sharkInterval());
        if (!depositVault(player, amount)) {
            player.sendMessage(Text.color(config.prefix() + "&cThe loan could not be paid out."));
            return true;
        }
        data.loans(uuid).add(loan);
        player.sendMessage(Text.color(config.prefix() + "&cLoan shark debt approved. &7Payment: &f$"
                + Money.format(payment)));
        return true;
    }

    /**
     * Applies the amount only to the first loan in list order that is not PAID or FORGIVEN, so
     * LATE and DEFAULTED loans count as open. Any excess is never withdrawn: paying 500 on a loan
     * with 120 left takes 120 and closes it.
     */
    public boolean payLoan(Player player, double amount) {
        if (amount <= 0) {
            player.sendMessage(Text.color(config.prefix() + config.value("errors.invalid-amount", "&cInvalid amount.")));
            return true;
        }
        List<Loan> loans = data.loans(player.getUniqueId());
        synchronized (loans) {
            for (Loan loan : loans) {
                if (loan.status == LoanStatus.PAID || loan.status == LoanStatus.FORGIVEN) continue;
                double payment = Math.min(amount, loan.balance);
                if (!withdrawVault(player, payment)) {
                    player.sendMessage(Text.color(config.prefix() + config.value("errors.not-enough-money", "&cNot enough money.")));
                    return true;
                }
                // Rounding keeps the balance at cents, so a remainder never becomes a tiny
                // positive fraction.
                loan.balance = Money.round2(loan.balance - payment);
                if (loan.balance <= 0) {
                    loan.balance = 0;
                    loan.status = LoanStatus.PAID;
                    // Clearing a bank loan raises the credit score by 15, clamped to the
                    // configured bounds.
                    if (loan.type == LoanType.BANK) clampCredit(player.getUniqueId(), data.creditScore(player.getUniqueId(), config.defaultCreditScore()) + 15);
                }
                player.sendMessage(Text.color(config.prefix() + config.value("loans.payment-applied", "&aPayment applied.")));
                return true;
            }
        }
        player.sendMessage(Text.color(config.prefix() + config.value("errors.no-active-loans", "&7No active loans.")));
        return true;
    }

    /**
     * Withdraws the whole balance of the first open loan in one transfer; if Vault refuses, the
     * loan is left unchanged.
     */
    public boolean payoffLoan(Player player) {
        List<Loan> loans = data.loans(player.getUniqueId());
        synchronized (loans) {
            for (Loan loan : loans) {
                if (loan.status == LoanStatus.PAID || loan.status == LoanStatus.FORGIVEN) continue;
                if (!withdrawVault(player, loan.balance)) {
                    player.sendMessage(Text.color(config.prefix() + config.value("errors.not-enough-money", "&cNot enough money to pay off.")));
                    return true;
                }
                loan.balance = 0;
                loan.status = LoanStatus.PAID;
                if (loan.type == LoanType.BANK) clampCredit(player.getUniqueId(), data.creditScore(player.getUniqueId(), config.defaultCreditScore()) + 15);
                player.sendMessage(Text.color(config.prefix() + config.value("loans.paid-off", "&aLoan paid off.")));
                return true;
            }
        }
        player.sendMessage(Text.color(config.prefix() + config.value("errors.no-active-loans", "&7No active loans.")));
        return true;
    }

    public void sendStatus(Player player, LoanType type) {
        List<Loan> loans = data.loans(player.getUniqueId());
        // The count is taken before the lock; the listing below reads the same loans under it.
        long active = loans.stream().filter(l -> l.type == type && l.status != LoanStatus.PAID && l.status != LoanStatus.FORGIVEN).count();
        if (active == 0) {
            player.sendMessage(Text.color(config.prefix() + config.value("errors.no-active-loans", "&7No active loans.")));
            return;
        }
        player.sendMessage(Text.color(config.prefix() + "&fActive " + (type == LoanType.BANK ? "bank" : "loan shark") + " loans: &b" + active));
        synchronized (loans) {
            for (Loan loan : loans) {
                if (loan.type != type || loan.status == LoanStatus.PAID || loan.status == LoanStatus.FORGIVEN) continue;
                player.sendMessage(Text.color("&8- &f#" + loan.id + " &7balance &a$" + Money.format(loan.balance)
                        + " &7rate &e" + loan.interestRate + "% &7next &f"
                        + TimeParser.format(Duration.between(Instant.now(), loan.nextPaymentAt).isNegative() ? Duration.ZERO : Duration.between(Instant.now(), loan.nextPaymentAt))
                        + " &7status &f" + loan.status));
            }
        }
    }

    /**
     * For every stored player, takes each open loan of this type whose due time has come and tries
     * to withdraw nextPaymentAmount, whether or not the player is online.
     */
    public void process(LoanType type) {
        if (economy == null) return;
        Instant now = Instant.now();
        for (Map.Entry<UUID, List<Loan>> entry : data.allLoans().entrySet()) {
            UUID uuid = entry.getKey();
            OfflinePlayer offline = Bukkit.getOfflinePlayer(uuid);
            List<Loan> loans = entry.getValue();
            synchronized (loans) {
                for (Loan loan : loans) {
                    if (loan.type != type || loan.status == LoanStatus.PAID || loan.status == LoanStatus.FORGIVEN) continue;
                    if (now.isBefore(loan.nextPaymentAt)) continue;
                    double amount = loan.nextPaymentAmount();
                    // On success the balance drops, misses reset and the status returns to ACTIVE,
                    // even from DEFAULTED. A bank loan then gains 15 credit if cleared, or 5
                    // otherwise.
                    if (withdrawVault(offline, amount)) {
                        loan.balance = Money.round2(loan.balance - amount);
                        loan.missedPayments = 0;
                        // Counting the next due time from now rather than from the old due time
                        // means a late collection never triggers catch-up payments.
                        loan.nextPaymentAt = now.plus(loan.paymentInterval);
                        if (loan.balance <= 0) {
                            loan.balance = 0;
                            loan.status = LoanStatus.PAID;
                            if (loan.type == LoanType.BANK) clampCredit(uuid, data.creditScore(uuid, config.defaultCreditScore()) + 15);
                        } else {
                            loan.status = LoanStatus.ACTIVE;
                            if (loan.type == LoanType.BANK) clampCredit(uuid, data.creditScore(uuid, config.defaultCreditScore()) + 5);
                        }
                    } else {
                        // Example: a bank loan with 2 misses and a limit of 3 fails again, so
                        // misses become 3, the late fee is added, a retry is set for now plus the
                        // retry interval, and credit drops by 10 and then by 75.
                        loan.missedPayments++;
                        loan.status = LoanStatus.LATE;
                        loan.balance = Money.round2(loan.balance + (loan.type == LoanType.BANK ? config.loanLateFee() : config.sharkLateFee()));
                        loan.nextPaymentAt = now.plus(loan.type == LoanType.BANK ? config.loanRetryInterval() : config.sharkRetryInterval());
                        if (loan.type == LoanType.BANK) clampCredit(uuid, data.creditScore(uuid, config.defaultCreditScore()) - 10);
                        int maxMissed = loan.type == LoanType.BANK ? config.loanMaxMissed() : config.sharkMaxMissed();
                        // A defaulted loan stays open, so each later failed retry finds misses
                        // still at or above the limit and repeats the default penalty and the
                        // collection actions.
                        if (loan.missedPayments >= maxMissed) {
                            loan.status = LoanStatus.DEFAULTED;
                            // Shark loans skip the 10-point penalty per miss but lose 100 on
                            // default, against 75 for bank loans.
                            clampCredit(uuid, data.creditScore(uuid, config.defaultCreditScore()) + (loan.type == LoanType.BANK ? -75 : -100));
                            collectionEngine.runActions(offline, loan);
                        }
                    }
                }
            }
        }
    }

    /**
     * Takes the list lock, like the other mutators.
     */
    public void forgiveAll(UUID uuid) {
        // Zeroes every open loan and marks it FORGIVEN without touching the credit score.
        List<Loan> loans = data.loans(uuid);
        synchronized (loans) {
            for (Loan loan : loans) {
                if (loan.status == LoanStatus.PAID || loan.status == LoanStatus.FORGIVEN) continue;
                loan.balance = 0;
                loan.status = LoanStatus.FORGIVEN;
            }
        }
    }

    public int credit(UUID uuid) {
        return data.creditScore(uuid, config.defaultCreditScore());
    }

    private void clampCredit(UUID uuid, int score) {
        // With bounds of 300 and 850, a score of 840 plus 15 is stored as 850.
        data.setCreditScore(uuid, Math.max(config.minCreditScore(), Math.min(config.maxCreditScore(), score)));
    }

    private boolean withdrawVault(OfflinePlayer player, double amount) {
        if (economy == null) return false;
        return economy.withdrawPlayer(player, amount).transactionSuccess();
    }

    private boolean depositVault(Player player, double amount) {
        if (economy == null) return false;
        return economy.depositPlayer(player, amount).transactionSuccess();
    }

    /**
     * Bands: 750 and up is excellent, 650 to 749 good, 550 to 649 fair, and anything below poor.
     */
    private double rateForScore(int score) {
        if (score >= 750) return config.rateExcellent();
        if (score >= 650) return config.rateGood();
        if (score >= 550) return config.rateFair();
        return config.ratePoor();
    }

    /**
     * Flat interest on the original amount spread per interval. For 1000 at 10% every 7 days:
     * periods = 365 / 7 = 52.14, principal part = 19.18, interval interest = 100 × 7 / 365 = 1.92,
     * payment = 21.10.
     */
    private double payment(double amount, double rate, Duration interval) {
        // toDays truncates, so a 12-hour interval counts as 0 days and is raised to 1; intervals
        // over a year leave periods at 1, so the whole amount is due at once.
        double days = Math.max(1.0, interval.toDays());
        double periods = Math.max(1.0, 365.0 / days);
        double annualInterest = amount * (rate / 100.0);
        double intervalInterest = annualInterest * (days / 365.0);
        // Every payment is at least 1.
        return Money.round2(Math.max(1.0, (amount / periods) + intervalInterest));
    }
}
