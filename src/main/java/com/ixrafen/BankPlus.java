/*
 * Bootstraps a Bukkit plugin for banking and loans. onEnable copies bundled resource files into
 * the data folder, then loads and validates the config. It then builds the data store, collection
 * engine, loan service, GUI manager and placeholders in that order, and each one receives the ones
 * built before it. A Vault economy is given to the loan service only when one is registered;
 * otherwise the plugin runs without it. Any exception during enable is logged and the plugin
 * disables itself, while onDisable stops the loan service and saves the data. The bank++ reload
 * command swaps in a freshly validated config and pushes it to each component.
 */
package com.ixrafen;

import com.ixrafen.command.BankCommand;
import com.ixrafen.command.CreditCommand;
import com.ixrafen.command.LoanCommand;
import com.ixrafen.command.LoanSharkCommand;
import com.ixrafen.config.BankConfig;
import com.ixrafen.data.BankDataStore;
import com.ixrafen.gui.GuiListener;
import com.ixrafen.gui.GuiManager;
import com.ixrafen.loan.CollectionEngine;
import com.ixrafen.loan.LoanService;
import com.ixrafen.placeholder.BankPlaceholders;
import com.ixrafen.util.Text;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.logging.Level;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public final class BankPlus extends JavaPlugin {

    /**
     * Stays null when no Vault provider is registered, and in that case the loan service is never
     * given an economy.
     */
    private Economy economy;

    /**
     * Replaced by reloadEverything, and only after the newly loaded config passes validation.
     */
    private BankConfig config;
    private BankDataStore dataStore;
    private CollectionEngine collectionEngine;
    private LoanService loanService;
    private GuiManager guiManager;
    private BankPlaceholders placeholders;

    @Override
    public void onEnable() {
        try {
            initFiles();
            // Runs after initFiles so config.yml exists. If that file is empty, BankConfig.load
            // writes its defaults into it.
            config = BankConfig.load(getDataFolder());
            // Throws on bad ranges or intervals. The catch below handles it, which disables the
            // plugin.
            config.validate();

            dataStore = BankDataStore.load(getDataFolder());
            collectionEngine = new CollectionEngine(this, config);
            loanService = new LoanService(this, config, dataStore, collectionEngine);
            guiManager = new GuiManager(this, config, dataStore, loanService);
            placeholders = new BankPlaceholders(this, dataStore, loanService);

            if (setupEconomy()) {
                getLogger().info("Vault economy hook found: " + economy.getName());
                loanService.setEconomy(economy);
            } else {
                getLogger().warning("Vault economy not found. Bank++ will start in offline mode for data/menu features only.");
            }

            registerCommands();
            Bukkit.getPluginManager().registerEvents(new GuiListener(guiManager), this);

            loanService.start();

            if (placeholders != null) {
                placeholders.registerIfPossible();
            }

            getLogger().info("Bank++ enabled.");
        } catch (Exception e) {
            getLogger().log(Level.SEVERE, "Bank++ failed to enable", e);
            // Disabling calls onDisable, whose null checks skip any component that was never
            // built.
            Bukkit.getPluginManager().disablePlugin(this);
        }
    }

    @Override
    public void onDisable() {
        try {
            if (loanService != null) loanService.stop();
            if (dataStore != null) dataStore.save(getDataFolder());
        } catch (Exception e) {
            // Both steps share this try, so if stopping the loan service throws, the data save is
            // skipped as well.
            getLogger().log(Level.WARNING, "Failed during shutdown save", e);
        }
        getLogger().info("Bank++ disabled.");
    }

    /**
     * A failed folder creation throws, which aborts onEnable through its catch.
     */
    private void initFiles() throws IOException {
        if (!getDataFolder().exists()) {
            if (!getDataFolder().mkdirs()) throw new IOException("Failed to create plugin data folder");
        }
        copyResourceIfMissing("config.yml");
        copyResourceIfMissing("messages.yml");
        copyResourceIfMissing("gui.yml");
    }

    /**
     * An existing file is never overwritten, so edits made on the server survive restarts.
     */
    private void copyResourceIfMissing(String resourceName) throws IOException {
        File out = new File(getDataFolder(), resourceName);
        if (out.exists()) return;
        // getResource gives null when the jar does not contain the named file.
        try (InputStream in = getResource(resourceName)) {
            if (in != null) {
                Files.copy(in, out.toPath());
            } else {
                // No bundled resource: create an empty file.
                Files.writeString(out.toPath(), "");
            }
        }
    }

    /**
     * True only when a provider is registered and it returned a non-null Economy.
     */
    private boolean setupEconomy() {
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) return false;
        economy = rsp.getProvider();
        return economy != null;
    }

    /**
     * Called at enable and again on each reload, where setExecutor replaces the previous
     * executors. getCommand returns null for a name not declared in plugin.yml, and that command
     * is then left unbound.
     */
    private void registerCommands() {
        PluginCommand bank = getCommand("bank");
        PluginCommand loan = getCommand("loan");
        PluginCommand shark = getCommand("loanshark");
        PluginCommand credit = getCommand("credit");
        PluginCommand root = getCommand("bank++");

        if (bank != null) bank.setExecutor(new BankCommand(guiManager, dataStore, loanService, config));
        if (loan != null) loan.setExecutor(new LoanCommand(loanService));
        if (shark != null) shark.setExecutor(new LoanSharkCommand(loanService));
        if (credit != null) credit.setExecutor(new CreditCommand(dataStore, config));

        if (root != null) {
            // Only "reload" (any case) is handled, and it needs ixrafen.reload. Anything else
            // prints usage. The lambda reads the config field, so after a reload its messages use
            // the new prefix.
            root.setExecutor((sender, cmd, label, args) -> {
                if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
                    if (!sender.hasPermission("ixrafen.reload")) {
                        sender.sendMessage(Text.color(config.prefix() + config.value("errors.no-permission", "&cNo permission.")));
                        return true;
                    }
                    if (!reloadEverything()) {
                        sender.sendMessage(Text.color(config.prefix() + "&cReload failed; see the console."));
                        return true;
                    }
                    sender.sendMessage(Text.color(config.prefix() + "&aReload complete."));
                    return true;
                }
                sender.sendMessage(Text.color(config.prefix() + "&7Use /bank++ reload"));
                return true;
            });
        }
    }

    /**
     * Steps run in order and stop at the first exception, which is logged and returns false. Later
     * steps are then not applied, and the plugin stays enabled.
     */
    private boolean reloadEverything() {
        try {
            // Validated before it replaces the field, so a bad config leaves the previous one.
            BankConfig loaded = BankConfig.load(getDataFolder());
            loaded.validate();
            this.config = loaded;
            dataStore.reloadFromDisk(getDataFolder());
            collectionEngine.applyConfig(config);
            loanService.applyConfig(config);
            guiManager.applyConfig(config);
            // The command executors hold the config they were built with, so they are built anew.
            registerCommands();
            // Restarted last so the timers start with the config just applied to the loan service.
            loanService.restartScheduler();
            return true;
        } catch (Exception e) {
            getLogger().log(Level.WARNING, "Reload failed; keeping previous settings", e);
            return false;
        }
    }

    /**
     * Accessors for other components. economy() returns null when no Vault provider was found.
     */
    public Economy economy() { return economy; }
    public BankConfig config() { return config; }
    public BankDataStore data() { return dataStore; }
    public LoanService loanService() { return loanService; }
}
