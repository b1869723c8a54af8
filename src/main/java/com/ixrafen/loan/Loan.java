/*
 * Holds one loan's fixed terms and its changing state. The terms are final, and they and the
 * balance are rounded to two decimals by Money.round2 on construction. nextPaymentAt, balance,
 * missedPayments and status are volatile public fields that LoanService updates from its timer
 * threads and from player commands. The short constructor starts a loan with balance equal to
 * principal, no missed payments, ACTIVE status and createdAt set to now.
 */
package com.ixrafen.loan;

import com.ixrafen.util.Money;

import java.time.Duration;
import java.time.Instant;

public final class Loan {
    public final long id;
    public final LoanType type;
    public final double principal;
    public final double interestRate;
    public final double scheduledPayment;
    public final Duration paymentInterval;
    public final Instant createdAt;
    /**
     * The fields from here on change over the loan's life and are read by other threads, hence
     * volatile.
     */
    public volatile Instant nextPaymentAt;
    public volatile double balance;
    public volatile int missedPayments;
    public volatile LoanStatus status;

    public Loan(long id, LoanType type, double principal, double interestRate, double scheduledPayment,
                Instant nextPaymentAt, Duration paymentInterval, Instant createdAt, double balance,
                int missedPayments, LoanStatus status) {
        this.id = id;
        this.type = type;
        this.principal = Money.round2(principal);
        this.interestRate = Money.round2(interestRate);
        this.scheduledPayment = Money.round2(scheduledPayment);
        this.nextPaymentAt = nextPaymentAt;
        this.paymentInterval = paymentInterval;
        this.createdAt = createdAt;
        this.balance = Money.round2(balance);
        this.missedPayments = missedPayments;
        this.status = status;
    }

    public Loan(long id, LoanType type, double principal, double interestRate, double scheduledPayment,
                Instant nextPaymentAt, Duration paymentInterval) {
        this(id, type, principal, interestRate, scheduledPayment, nextPaymentAt, paymentInterval,
                Instant.now(), principal, 0, LoanStatus.ACTIVE);
    }

    /**
     * Caps the due amount at what is left, so a loan with 40 owed and a scheduled payment of 150
     * takes only 40.
     */
    public double nextPaymentAmount() {
        return Math.min(balance, scheduledPayment);
    }
}
