/*
 * Builds the plugin's chest-style menus and reacts to clicks in them. Each open method builds a
 * fresh inventory from config-supplied size, title, slots, materials, names and lore, each with a
 * built-in default, and shows it to the player; put turns one entry into a named item. onClick
 * receives the clicked inventory's title and item, picks the menu by substrings of the title and
 * the action by the item's color-stripped lowercase name, then either opens another menu or sends
 * a chat hint naming the matching command. Credit scores come from BankDataStore, with the
 * config's default for players without one.
 */
package com.ixrafen.gui;

import com.ixrafen.config.BankConfig;
import com.ixrafen.data.BankDataStore;
import com.ixrafen.loan.LoanService;
import com.ixrafen.util.Text;

import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public final class GuiManager {
    private final JavaPlugin plugin;
    /**
     * Not final because applyConfig swaps it; menus built afterwards use the new values, while
     * menus already open keep what they were built with.
     */
    private BankConfig config;
    private final BankDataStore data;
    private final LoanService loanService;

    public GuiManager(JavaPlugin plugin, BankConfig config, BankDataStore data, LoanService loanService) {
        this.plugin = plugin;
        this.config = config;
        this.data = data;
        this.loanService = loanService;
    }

    public void applyConfig(BankConfig config) {
        this.config = config;
    }

    public boolean isOurMenu(String title) {
        // Colors the title and accepts any containing "Bank++", so a null title is rejected and
        // any inventory whose title includes that text counts as a menu of this class.
        return title != null && Text.color(title).contains("Bank++");
    }

    public void openMain(Player player) {
        player.openInventory(buildMain(player));
    }

    public void openLoans(Player player) {
        player.openInventory(buildLoans(player));
    }

    public void openShark(Player player) {
        player.openInventory(buildShark(player));
    }

    public void openCredit(Player player) {
        player.openInventory(buildCredit(player));
    }

    public void onClick(Player player, String inventoryTitle, ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return;
        }
        // Names are compared after stripping color codes and lowercasing, so a display name
        // colored from "&aDeposit" becomes "deposit"; an item without meta is ignored.
        String name = strip(item.getItemMeta().getDisplayName()).toLowerCase(Locale.ROOT);
        // Titles are matched by plain substrings; a title matching none of the four branches does
        // nothing.
        if (inventoryTitle.contains("Bank++ - Bank")) {
            if (name.contains("deposit")) {
                player.sendMessage(Text.color(config.prefix() + "&7Use &f/bank deposit <amount>"));
            } else if (name.contains("withdraw")) {
                player.sendMessage(Text.color(config.prefix() + "&7Use &f/bank withdraw <amount>"));
            } else if (name.contains("loan shark")) {
                openShark(player);
            } else if (name.contains("loans")) {
                openLoans(player);
            } else if (name.contains("credit")) {
                openCredit(player);
            }
        } else if (inventoryTitle.contains("Bank++ - Loans")) {
            player.sendMessage(Text.color(config.prefix() + "&7Use &f/loan apply <amount> &7or &f/loan payoff"));
        } else if (inventoryTitle.contains("Bank++ - Loan Shark")) {
            player.sendMessage(Text.color(config.prefix() + "&7Use &f/loanshark borrow <amount>"));
        } else if (inventoryTitle.contains("Bank++ - Credit")) {
            // The score is read at click time, so it reflects changes made after the menu was
            // opened.
            player.sendMessage(Text.color(config.prefix() + "&7Credit score: &f" + data.creditScore(player.getUniqueId(), config.defaultCreditScore())));
        }
    }

    private Inventory buildMain(Player player) {
        // Each setting falls back to the shown default when the config lacks it; the size is
        // passed to Bukkit without any check here.
        Inventory inventory = Bukkit.createInventory(null, config.intValue("gui.main.size", 27), Text.color(config.menu("main.title", "&bBank++ &8- &7Bank")));
        put(inventory, config.intValue("gui.main.deposit.slot", 10), config.value("gui.main.deposit.material", "CHEST"), config.value("gui.main.deposit.name", "&aDeposit"), config.value("gui.main.deposit.lore", "Deposit money into your account."));
        put(inventory, config.intValue("gui.main.withdraw.slot", 12), config.value("gui.main.withdraw.material", "DROPPER"), config.value("gui.main.withdraw.name", "&eWithdraw"), config.value("gui.main.withdraw.lore", "Withdraw money from your account."));
        put(inventory, config.intValue("gui.main.loans.slot", 14), config.value("gui.main.loans.material", "PAPER"), config.value("gui.main.loans.name", "&bLoans"), config.value("gui.main.loans.lore", "View and manage bank loans."));
        put(inventory, config.intValue("gui.main.shark.slot", 16), config.value("gui.main.shark.material", "SKELETON_SKULL"), config.value("gui.main.shark.name", "&cLoan Shark"), config.value("gui.main.shark.lore", "Risky cash with harsh penalties."));
        put(inventory, config.intValue("gui.main.credit.slot", 22), config.value("gui.main.credit.material", "BEACON"), config.value("gui.main.credit.name", "&dCredit Score"), config.value("gui.main.credit.lore", "See your current credit score."));
        return inventory;
    }

    private Inventory buildLoans(Player player) {
        Inventory inventory = Bukkit.createInventory(null, config.intValue("gui.loans.size", 27), Text.color(config.menu("loans.title", "&bBank++ &8- &7Loans")));
        put(inventory, config.intValue("gui.loans.apply.slot", 11), config.value("gui.loans.apply.material", "PAPER"), config.value("gui.loans.apply.name", "&aApply Loan"), config.value("gui.loans.apply.lore", "Borrow money from the bank."));
        put(inventory, config.intValue("gui.loans.pay.slot", 13), config.value("gui.loans.pay.material", "SUNFLOWER"), config.value("gui.loans.pay.name", "&ePay Loan"), config.value("gui.loans.pay.lore", "Make a payment."));
        put(inventory, config.intValue("gui.loans.payoff.slot", 15), config.value("gui.loans.payoff.material", "FIREWORK_ROCKET"), config.value("gui.loans.payoff.name", "&cPay Off"), config.value("gui.loans.payoff.lore", "Pay the full balance."));
        put(inventory, config.intValue("gui.loans.status.slot", 22), config.value("gui.loans.status.material", "BOOK"), config.value("gui.loans.status.name", "&bLoan Status"), config.value("gui.loans.status.lore", "View active loan details."));
        return inventory;
    }

    private Inventory buildShark(Player player) {
        Inventory inventory = Bukkit.createInventory(null, config.intValue("gui.shark.size", 27), Text.color(config.menu("shark.title", "&bBank++ &8- &cLoan Shark")));
        put(inventory, config.intValue("gui.shark.borrow.slot", 11), config.value("gui.shark.borrow.material", "REDSTONE"), config.value("gui.shark.borrow.name", "&cBorrow"), config.value("gui.shark.borrow.lore", "Fast cash. Dangerous debt."));
        put(inventory, config.intValue("gui.shark.warnings.slot", 13), config.value("gui.shark.warnings.material", "PHANTOM_MEMBRANE"), config.value("gui.shark.warnings.name", "&eWarnings"), config.value("gui.shark.warnings.lore", "See collection pressure stages."));
        put(inventory, config.intValue("gui.shark.risk.slot", 15), config.value("gui.shark.risk.material", "BARRIER"), config.value("gui.shark.risk.name", "&4Default Risk"), config.value("gui.shark.risk.lore", "Missed payments trigger actions."));
        return inventory;
    }

    private Inventory buildCredit(Player player) {
        Inventory inventory = Bukkit.createInventory(null, config.intValue("gui.credit.size", 27), Text.color(config.menu("credit.title", "&bBank++ &8- &dCredit")));
        int score = data.creditScore(player.getUniqueId(), config.defaultCreditScore());
        // The score is appended to the lore at build time, e.g. 650 gives "... &7(650)"; an open
        // menu does not refresh if the score changes.
        put(inventory, config.intValue("gui.credit.score.slot", 13), config.value("gui.credit.score.material", "NAME_TAG"), config.value("gui.credit.score.name", "&dCredit Score"), config.value("gui.credit.score.lore", "Your credit history affects rates.") + " &7(" + score + ")");
        return inventory;
    }

    private void put(Inventory inventory, int slot, String materialName, String name, String lore) {
        try {
            // Material names are upper-cased first, so "chest" works; an unknown name throws and
            // is caught below, leaving that slot empty.
            Material material = Material.valueOf(materialName.toUpperCase(Locale.ROOT));
            ItemStack item = new ItemStack(material);
            ItemMeta meta = item.getItemMeta();
            // If the material yields no item meta, the item is placed without name or lore.
            if (meta != null) {
                meta.setDisplayName(Text.color(name));
                // Lore is a one-element list holding the colored text.
                meta.setLore(List.of(Text.color(lore)));
                item.setItemMeta(meta);
            }
            // The slot is clamped into the inventory, e.g. in a 27-slot menu slot 40 goes to 26
            // and -3 to 0; two entries landing on the same slot overwrite, the later one winning.
            inventory.setItem(Math.max(0, Math.min(inventory.getSize() - 1, slot)), item);
        } catch (Exception ex) {
            plugin.getLogger().warning("Invalid GUI material: " + materialName);
        }
    }

    private static String strip(String input) {
        // A null display name becomes an empty string so the lowercase call in onClick never sees
        // null.
        return ChatColor.stripColor(input == null ? "" : input);
    }
}
