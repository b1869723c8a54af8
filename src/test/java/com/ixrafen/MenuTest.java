/*
 * Opens the Bank++ menus as Steve and clicks slots, checking that each item prints a hint or opens
 * a submenu and that the click is cancelled. A menu line lists slot numbers with item names, e.g.
 * slot 10 is Deposit.
 */
package com.ixrafen;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MenuTest {
    @TempDir
    Path folder;

    @Test
    void clicksGiveHintsOpenMenusAndTakeNothing() throws Exception {
        try (TestServer server = TestServer.start(folder)) {
            assertTrue(server.run("as Steve bank").contains("menu Bank++ - Bank: 10 Deposit; 12 Withdraw; 14 Loans; 16 Loan Shark; 22 Credit Score;"));
            String deposit = server.run("click Steve 10");
            assertTrue(deposit.contains("Use /bank deposit <amount>"));
            assertFalse(deposit.contains("took"), "a click in a Bank++ menu must be cancelled");
            assertTrue(server.run("click Steve 12").contains("Use /bank withdraw <amount>"));
            assertTrue(server.run("click Steve 14").contains("menu Bank++ - Loans"));
            assertTrue(server.run("click Steve 11").contains("Use /loan apply <amount> or /loan payoff"));
            // The Loans menu replaced the main one, so the main menu is opened again before slot
            // 16 is clicked.
            server.run("as Steve bank");
            assertTrue(server.run("click Steve 16").contains("menu Bank++ - Loan Shark"));
            assertTrue(server.run("click Steve 11").contains("Use /loanshark borrow <amount>"));
            server.run("as Steve bank");
            assertTrue(server.run("click Steve 22").contains("menu Bank++ - Credit: 13 Credit Score;"));
            // Slot 13 of the Credit menu prints the default score of 600.
            assertTrue(server.run("click Steve 13").contains("Credit score: 600"));
        }
    }
}
