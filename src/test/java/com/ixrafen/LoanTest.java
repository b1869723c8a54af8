/*
 * Exercises /loan and /loanshark on a TestServer, using the default config unless a test writes
 * its own lines. It covers approval and payout, the order of the apply checks, the rate tiers by
 * credit score, the size of the scheduled payment, paying and paying off, and the loan shark's
 * limits. Scores are set directly through the plugin's data store, keyed by each player's UUID
 * from the server.
 */
package com.ixrafen;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoanTest {
    @TempDir
    Path folder;

    /**
     * Gives the UUID that the data store uses for the named player, so setCreditScore affects the
     * same account the commands use.
     */
    private static UUID id(TestServer server, String name) {
        return server.server.player(name).getUniqueId();
    }

    @Test
    void applyPaysOutAndStatusListsTheLoan() throws Exception {
        try (TestServer server = TestServer.start(folder)) {
            assertTrue(server.run("as Steve loan").contains("No active loans."));
            // 2.96 is one day of principal over a year plus one day of interest at the 8% a
            // default score of 600 gets: 1000/365 = 2.74 plus 80/365 = 0.22.
            assertTrue(server.run("as Steve loan apply 1000").contains("Loan approved. Payment: $2.96"));
            assertTrue(server.run("eco balance Steve").contains("Steve balance: 1000.00"));
            // The first payment is a day away; the pattern accepts any seconds from 50 to 59
            // because time passes between apply and status.
            assertTrue(server.run("as Steve loan status").matches("(?s).*#1 balance \\$1,000.00 rate 8.0% next 23h 59m 5\\ds status ACTIVE.*"));
        }
    }

    @Test
    void applyChecksRunInOrder() throws Exception {
        try (TestServer server = TestServer.start(folder, "loan.max-total-debt: 1500")) {
            // 50 is below the minimum amount of 100.
            assertTrue(server.run("as Steve loan apply 50").contains("Invalid amount."));
            // A missing amount gets the same reply.
            assertTrue(server.run("as Steve loan apply").contains("Invalid amount."));
            server.run("as Steve loan apply 1000");
            // Steve's score is now too low as well, but the active-loan count comes first.
            server.plugin.data().setCreditScore(id(server, "Steve"), 400);
            assertTrue(server.run("as Steve loan apply 1000").contains("Max active loans reached."));
            server.plugin.data().setCreditScore(id(server, "Alex"), 549);
            // 549 is one below the 550 minimum and Alex has no loans, so the score check is what
            // refuses.
            assertTrue(server.run("as Alex loan apply 1000").contains("Your credit score is too low."));
            server.run("as Bob loanshark borrow 1000");
            // Bob's 1000 of loan-shark debt plus 600 would be 1600, above the 1500 cap.
            assertTrue(server.run("as Bob loan apply 600").contains("You would exceed max total debt."));
        }
    }

    @Test
    void theRateFollowsTheCreditScore() throws Exception {
        try (TestServer server = TestServer.start(folder, "loan.minimum-credit-score: 300")) {
            // Scores at the tier edges: 750 gives 3%, 650 gives 5%, 550 gives 8% and 549 drops to
            // 12%; the minimum score is lowered to 300 so D may borrow.
            String[][] tiers = {{"A", "750", "3.0%"}, {"B", "650", "5.0%"}, {"C", "550", "8.0%"}, {"D", "549", "12.0%"}};
            for (String[] tier : tiers) {
                server.plugin.data().setCreditScore(id(server, tier[0]), Integer.parseInt(tier[1]));
                server.run("as " + tier[0] + " loan apply 1000");
                // The score is the failure message, naming the tier that failed.
                assertTrue(server.run("as " + tier[0] + " loan").contains("rate " + tier[2]), tier[1]);
            }
        }
    }

    @Test
    void thePaymentSpreadsThePrincipalOverAYearWithIntervalInterest() throws Exception {
        try (TestServer server = TestServer.start(folder, "loan.payments.interval: 7d", "loan.interest.fair: 10")) {
            // 21.10 is 1000 × 7/365 of principal (19.18) plus 1000 × 10% × 7/365 of interest
            // (1.92), rounded.
            assertTrue(server.run("as Steve loan apply 1000").contains("Payment: $21.10"));
        }
    }

    @Test
    void payAndPayoffSettleTheLoan() throws Exception {
        try (TestServer server = TestServer.start(folder)) {
            server.run("as Steve loan apply 1000");
            assertTrue(server.run("as Steve loan pay 0").contains("Invalid amount."));
            assertTrue(server.run("as Steve loan pay 100").contains("Payment applied."));
            // The payment comes straight off the balance: 1000 − 100 = 900.
            assertTrue(server.run("as Steve loan").contains("balance $900.00"));
            server.run("eco take Steve 850");
            // Steve had 1000 from the loan, paid 100 and lost 850, so the 50 left can't cover the
            // 900 balance.
            assertTrue(server.run("as Steve loan payoff").contains("Not enough money to pay off."));
            server.run("eco give Steve 2000");
            assertTrue(server.run("as Steve loan payoff").contains("Loan paid off."));
            // 50 + 2000 − 900 = 1150.
            assertTrue(server.run("eco balance Steve").contains("Steve balance: 1150.00"));
            assertTrue(server.run("as Steve credit").contains("Credit score: 615"));
            // The paid-off loan no longer counts as active.
            assertTrue(server.run("as Steve loan pay 100").contains("No active loans."));

            // A payment above the balance takes only the balance and settles the loan.
            server.run("as Alex loan apply 1000");
            // Alex holds only the 1000 paid out, so the 5000 payment takes 1000 and leaves 0.00;
            // settling raises the score to 615, as payoff does.
            assertTrue(server.run("as Alex loan pay 5000").contains("Payment applied."));
            assertTrue(server.run("eco balance Alex").contains("Alex balance: 0.00"));
            assertTrue(server.run("as Alex credit").contains("Credit score: 615"));
        }
    }

    @Test
    void theLoanSharkLendsWithinItsLimits() throws Exception {
        try (TestServer server = TestServer.start(folder)) {
            assertTrue(server.run("as Steve loanshark borrow 100").contains("Invalid amount."));
            // 1.97 is 600/365 = 1.64 of principal plus 0.33 of daily interest at the loan shark's
            // rate; the 600 is paid out at once.
            assertTrue(server.run("as Steve loanshark borrow 600").contains("Loan shark debt approved. Payment: $1.97"));
            assertTrue(server.run("eco balance Steve").contains("Steve balance: 600.00"));
            server.run("as Steve loanshark borrow 600");
            // With two loan-shark loans active the third borrow is refused.
            assertTrue(server.run("as Steve loanshark borrow 600").contains("Max active loans reached."));
            // Borrowing from the loan shark leaves the default score of 600 unchanged.
            assertTrue(server.run("as Steve credit").contains("Credit score: 600"));
        }
    }
}
