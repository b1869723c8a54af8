/*
 * Saves a BankDataStore to a temporary folder and loads it again, checking that scores, balances
 * and every loan field come back. A hand-written loans.db then checks rows of other lengths.
 */
package com.ixrafen.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixrafen.loan.Loan;
import com.ixrafen.loan.LoanStatus;
import com.ixrafen.loan.LoanType;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BankDataStoreTest {
    @TempDir
    Path folder;

    private final UUID steve = UUID.randomUUID();

    @Test
    void savedDataReadsBack() throws Exception {
        BankDataStore store = BankDataStore.load(folder.toFile());
        store.setCreditScore(steve, 640);
        // 12.345 reads back as 12.35, rounded to two decimals.
        store.setBankBalance(steve, 12.345);
        // The id comes from nextLoanId, so the next id after a reload is 2.
        Loan loan = new Loan(store.nextLoanId(), LoanType.LOAN_SHARK, 600, 20, 1.97,
                Instant.ofEpochMilli(5000), Duration.ofHours(12), Instant.ofEpochMilli(1000), 1600, 1, LoanStatus.DEFAULTED);
        store.loans(steve).add(loan);
        store.save(folder.toFile());

        BankDataStore read = BankDataStore.load(folder.toFile());
        assertEquals(640, read.creditScore(steve, 600));
        assertEquals(12.35, read.bankBalance(steve));
        Loan back = read.loans(steve).get(0);
        // The fields are compared as one list, so a failure shows every field at once.
        assertEquals(List.of(1L, LoanType.LOAN_SHARK, 600.0, 1600.0, 20.0, 1.97, 5000L, Duration.ofHours(12), 1, LoanStatus.DEFAULTED, 1000L),
                List.of(back.id, back.type, back.principal, back.balance, back.interestRate, back.scheduledPayment,
                        back.nextPaymentAt.toEpochMilli(), back.paymentInterval, back.missedPayments, back.status, back.createdAt.toEpochMilli()));
        // A DEFAULTED loan's 1600 balance still counts toward total debt.
        assertEquals(1600, read.totalDebt(steve));
        assertEquals(2, read.nextLoanId());
    }

    @Test
    void oldAndShortLoanRowsAreReadOrSkipped() throws Exception {
        // The first row lacks the trailing creation time, the second is a full row, and the third
        // has only four fields.
        Files.write(new File(folder.toFile(), "loans.db").toPath(), List.of(
                "# comment",
                steve + "|3|BANK|1000.0|900.0|8.0|2.96|5000|86400|0|ACTIVE",
                steve + "|7|BANK|1000.0|0.0|8.0|2.96|5000|86400|0|PAID|1000",
                steve + "|9|BANK|1000.0"));
        BankDataStore store = BankDataStore.load(folder.toFile());
        // The four-field row is skipped.
        assertEquals(2, store.loans(steve).size());
        // 900 comes from the ACTIVE row; the PAID row's balance is 0.0.
        assertEquals(900, store.totalDebt(steve));
        assertEquals(1, store.activeLoans(steve, LoanType.BANK));
        // 8 follows 7, the highest id among rows read; the skipped row's 9 is not counted.
        assertEquals(8, store.nextLoanId());
    }
}
