/*
 * Sets intervals short enough for the scheduler to act during the test, then polls with
 * TestServer.await until a credit score shows a payment, a miss or a default. Payer can pay,
 * Misser had the loan money taken away, and Defaulter keeps too little for a loan-shark payment.
 * The one-hour retry keeps a missed loan from being tried again before the checks run.
 */
package com.ixrafen;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PaymentTimerTest {
    @TempDir
    Path folder;

    @Test
    void dueLoansArePaidMissedOrDefaultedWithCollectionActions() throws Exception {
        // The first payment falls due a second after each loan, so all of them exist by then; a
        // retry only comes an hour after a miss.
        try (TestServer server = TestServer.start(folder,
                "loan.payments.interval: 1s", "loan.payments.first-payment-delay: 1s", "loan.payments.retry-interval: 1h",
                "loan-shark.payments.interval: 1s", "loan-shark.payments.first-payment-delay: 1s", "loan-shark.payments.retry-interval: 1h",
                "loan-shark.payments.max-missed-payments: 1",
                "loan-shark.actions.1: MESSAGE:&eThe shark wants his money.|BROADCAST:&cA loan-shark debt went bad.|COMMAND:eco take %player% 1")) {
            server.run("as Payer loan apply 1000");
            server.run("as Misser loan apply 1000");
            server.run("eco take Misser 1000");
            server.run("as Defaulter loanshark borrow 600");
            // 600 − 598.5 leaves 1.50, under the 1.97 payment; with one missed payment allowed,
            // the first miss defaults.
            server.run("eco take Defaulter 598.5");

            // A paid instalment raises the score by 5, from 600 to 605.
            TestServer.await("the payment", () -> server.run("as Payer credit").contains("Credit score: 605"));
            // Both the loan and the economy show 1000 − 2.96; the whole payment came off the loan
            // balance.
            assertTrue(server.run("as Payer loan").contains("balance $997.04"));
            assertTrue(server.run("eco balance Payer").contains("Payer balance: 997.04"));

            // A miss costs 10 points, from 600 to 590.
            TestServer.await("the miss", () -> server.run("as Misser credit").contains("Credit score: 590"));
            // After the miss the balance stands at 1,250.00 and the next try is about 59 minutes
            // away, inside the one-hour retry interval.
            assertTrue(server.run("as Misser loan").contains("balance $1,250.00 rate 8.0% next 59m"));
            assertTrue(server.run("as Misser loan").contains("status LATE"));

            // A default takes the score from 600 to 500.
            TestServer.await("the default", () -> server.run("as Defaulter credit").contains("Credit score: 500"));
            String told = String.join("\n", server.server.player("Defaulter").messages());
            assertTrue(told.contains("The shark wants his money."));
            // The BROADCAST action reaches another online player, here Payer.
            assertTrue(server.server.player("Payer").messages().contains("A loan-shark debt went bad."));
            // 1.50 less the 1 taken by the COMMAND action, with %player% replaced by Defaulter.
            assertTrue(server.run("eco balance Defaulter").contains("Defaulter balance: 0.50"));
            // After the default the debt reads 1,600.00, up from the 600 borrowed.
            assertTrue(server.run("papi parse Defaulter %bankplus_debt%").contains("1,600.00"));
        }
    }

    @Test
    void paymentsAndRetriesFallDueWithinAnHourLongInterval() throws Exception {
        try (TestServer server = TestServer.start(folder,
                "loan.payments.interval: 1h", "loan.payments.first-payment-delay: 1s", "loan.payments.retry-interval: 1s")) {
            server.run("as Steve loan apply 1000");
            server.run("eco take Steve 1000");
            // The first payment falls due after 1s and misses because the economy was emptied.
            TestServer.await("the miss", () -> server.run("as Steve credit").contains("Credit score: 590"));
            server.run("eco give Steve 1000");
            // The retry comes 1s later, not after the hour-long interval, and pays once the 1000
            // is back, moving the score from 590 to 595.
            TestServer.await("the retry", () -> server.run("as Steve credit").contains("Credit score: 595"));
        }
    }
}
