/*
 * Checks what the plugin offers beyond its money commands: the reload command and its permission,
 * the PlaceholderAPI values, tab completion, and the accessors on BankPlus and its loan service
 * that other plugins call.
 */
package com.ixrafen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PluginSurfaceTest {
    @TempDir
    Path folder;

    @Test
    void reloadNeedsThePermissionAndAppliesTheEditedConfig() throws Exception {
        try (TestServer server = TestServer.start(folder)) {
            // Steve lacks the reload permission; the console has it.
            assertTrue(server.run("as Steve bank++ reload").contains("[Steve] [Bank++] No permission."));
            assertTrue(server.run("bank++").contains("[console] [Bank++] Use /bank++ reload"));
            Path config = new File(server.dataFolder, "config.yml").toPath();
            // The prefix is changed on disk while the server runs, and the reload makes later
            // replies use it.
            Files.writeString(config, Files.readString(config).replace("messages.prefix: &8[&bBank++&8] &7", "messages.prefix: '&7[Bank] '"));
            // The subcommand matches whatever its case.
            assertTrue(server.run("bank++ RELOAD").contains("[console] [Bank] Reload complete."));
            assertTrue(server.run("as Steve loan").contains("[Steve] [Bank] No active loans."));
            // The appended line comes after the existing one and, as a later duplicate, wins, then
            // fails validation.
            Files.writeString(config, Files.readString(config) + "\nloan.minimum-amount: 0\n");
            // The failed reload still answers with the prefix loaded by the previous reload.
            assertTrue(server.run("bank++ reload").contains("[console] [Bank] Reload failed; see the console."));
        }
    }

    @Test
    void placeholdersFollowTheAccount() throws Exception {
        try (TestServer server = TestServer.start(folder)) {
            String text = "papi parse Steve %bankplus_credit% %bankplus_balance% %bankplus_debt% %bankplus_loans% %bankplus_nope%";
            // A new player shows the default score of 600 and zero amounts; the unknown parameter
            // stays as written.
            assertEquals("[console] 600 0.00 0.00 0 %bankplus_nope%", server.run(text));
            server.run("eco give Steve 1500");
            server.run("as Steve bank deposit 1250");
            server.run("as Steve loan apply 1000");
            // 1,250.00 is the deposit; the loan adds 1,000.00 of debt and one loan, and taking it
            // leaves the score at 600.
            assertEquals("[console] 600 1,250.00 1,000.00 1 %bankplus_nope%", server.run(text));
        }
    }

    @Test
    void commandsCompleteTheirSubcommands() throws Exception {
        try (TestServer server = TestServer.start(folder)) {
            assertEquals("tab: deposit, withdraw, history", server.run("tab Steve bank"));
            // With "apply" already typed, the whole /loan list still comes back.
            assertEquals("tab: status, apply, pay, payoff", server.run("tab Steve loan apply"));
            assertEquals("tab: borrow", server.run("tab Steve loanshark"));
            // /credit has no subcommands, so the list is empty.
            assertEquals("tab: ", server.run("tab Steve credit"));
        }
    }

    @Test
    void otherPluginsCanForgiveLoansAndReadTheAccount() throws Exception {
        try (TestServer server = TestServer.start(folder)) {
            server.run("as Steve loan apply 1000");
            server.run("as Steve loanshark borrow 600");
            UUID steve = server.server.player("Steve").getUniqueId();
            // forgiveAll clears both the bank loan and the loan-shark debt, leaving no debt and
            // the score still at 600.
            server.plugin.loanService().forgiveAll(steve);
            assertEquals(0, server.plugin.data().totalDebt(steve));
            assertEquals(600, server.plugin.loanService().credit(steve));
            assertTrue(server.run("as Steve loan").contains("No active loans."));
            assertNotNull(server.plugin.config());
            // economy() gives the economy hooked at start.
            assertEquals("StandInEconomy", server.plugin.economy().getName());
        }
    }
}
