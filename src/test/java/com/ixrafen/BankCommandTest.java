/*
 * Drives /bank through console lines on a TestServer and checks the printed replies and the
 * economy balance after each step. Steve gets 500 from the economy; depositing 200 and withdrawing
 * 50 leaves 150 in the bank and 350 in the economy.
 */
package com.ixrafen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BankCommandTest {
    @TempDir
    Path folder;

    @Test
    void depositWithdrawAndHistoryMoveMoneyBetweenEconomyAndBank() throws Exception {
        try (TestServer server = TestServer.start(folder)) {
            server.run("eco give Steve 500");
            assertTrue(server.run("as Steve bank deposit 200").contains("Deposited $200.00"));
            assertTrue(server.run("eco balance Steve").contains("Steve balance: 300.00"));
            // More than the economy holds: nothing moves and the usage line shows.
            assertTrue(server.run("as Steve bank deposit 1000").contains("[Steve] /bank [deposit"));
            assertTrue(server.run("as Steve bank withdraw 50").contains("Withdrew $50.00"));
            // 1000 is above the 150 left in the bank, so this refusal gets its own message rather
            // than the usage line.
            assertTrue(server.run("as Steve bank withdraw 1000").contains("Not enough Bank++ balance."));
            assertTrue(server.run("as Steve bank history").contains("Bank balance: $150.00"));
            assertTrue(server.run("eco balance Steve").contains("Steve balance: 350.00"));
        }
    }

    @Test
    void mistakesAreAnswered() throws Exception {
        try (TestServer server = TestServer.start(folder)) {
            // The console gets the players-only reply, not the usage line.
            assertEquals("[console] [Bank++] Players only.", server.run("bank history"));
            server.run("eco give Steve 500");
            assertTrue(server.run("as Steve bank deposit ten").contains("[Steve] /bank [deposit"));
            // The unreadable amount moved nothing, so the 500 from eco give is untouched.
            assertTrue(server.run("eco balance Steve").contains("Steve balance: 500.00"));
        }
    }
}
