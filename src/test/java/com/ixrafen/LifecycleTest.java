/*
 * Starts, stops and restarts the plugin on one temporary folder to check what a restart keeps, how
 * it starts without an economy, and that a bad config disables it. Each TestServer is closed by
 * try-with-resources, and the data files are checked only after that close has stopped the server.
 */
package com.ixrafen;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LifecycleTest {
    @TempDir
    Path folder;

    @Test
    void startHooksTheEconomyAndStopSavesWhatTheNextStartReadsBack() throws Exception {
        try (TestServer server = TestServer.start(folder)) {
            assertTrue(server.log().contains("[INFO] [BankPlus] Vault economy hook found: StandInEconomy"));
            assertTrue(Files.readString(new File(server.dataFolder, "config.yml").toPath()).contains("loan.minimum-amount: 100"));
            server.run("eco give Steve 2000");
            server.run("as Steve bank deposit 500");
            // Economy goes 2000 − 500 deposited + 1000 lent − 1000 paid off; the payoff raises the
            // score from 600 to 615.
            server.run("as Steve loan apply 1000");
            server.run("as Steve loan payoff");
            // This 600 loan-shark debt stays active across the restart, giving the "600.00 1" read
            // at the end.
            server.run("as Steve loanshark borrow 600");
        }
        // The file name is the failure message, so a missing file is named.
        for (String file : new String[] {"credits.db", "balances.db", "loans.db"}) {
            assertTrue(new File(folder.toFile(), "plugins/BankPlus/" + file).isFile(), file);
        }
        try (TestServer server = TestServer.start(folder)) {
            assertTrue(server.run("as Steve bank history").contains("Bank balance: $500.00"));
            // 615 comes from the payoff alone; the loan-shark borrow leaves the score as it was.
            assertTrue(server.run("as Steve credit").contains("Credit score: 615"));
            assertTrue(server.run("papi parse Steve %bankplus_debt% %bankplus_loans%").contains("600.00 1"));
        }
    }

    @Test
    void withoutAnEconomyItRunsInOfflineMode() throws Exception {
        try (TestServer server = TestServer.startWithoutEconomy(folder)) {
            assertTrue(server.log().contains("[WARNING] [BankPlus] Vault economy not found. Bank++ will start in offline mode"));
            // The menu still opens without an economy.
            assertTrue(server.run("as Steve bank").contains("menu Bank++ - Bank"));
            // No money can move: the deposit is refused and the usage line shows.
            assertTrue(server.run("as Steve bank deposit 10").contains("[Steve] /bank [deposit <amount>"));
        }
    }

    @Test
    void anInvalidConfigDisablesThePlugin() throws Exception {
        // A minimum amount of 0 fails validation during enable.
        try (TestServer server = TestServer.start(folder, "loan.minimum-amount: 0")) {
            assertTrue(server.log().contains("[SEVERE] [BankPlus] Bank++ failed to enable: java.lang.IllegalArgumentException: Invalid bank loan range"));
            assertFalse(server.plugin.isEnabled());
            // Commands of the disabled plugin get the server's disabled reply instead of running.
            assertTrue(server.run("as Steve loan").contains("plugin is disabled"));
        }
    }
}
