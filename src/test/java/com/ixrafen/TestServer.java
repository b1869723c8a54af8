package com.ixrafen;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The stand-in server on a temporary folder, with BankPlus loaded from the test class path through
 * its plugin.yml, as the server loads it from a jar.
 */
final class TestServer implements AutoCloseable {
    final StandInServer server;
    final BankPlus plugin;
    final File dataFolder;

    private TestServer(Path folder, boolean economy, String... config) throws Exception {
        dataFolder = folder.resolve("plugins/BankPlus").toFile();
        if (config.length > 0) {
            dataFolder.mkdirs();
            Files.write(new File(dataFolder, "config.yml").toPath(), List.of(config));
        }
        server = new StandInServer(folder.toFile(), economy);
        plugin = (BankPlus) server.load(getClass().getClassLoader());
        server.enable();
    }

    /** Starts a server with the economy; config lines, if any, are written to config.yml first. */
    static TestServer start(Path folder, String... config) throws Exception {
        return new TestServer(folder, true, config);
    }

    static TestServer startWithoutEconomy(Path folder) throws Exception {
        return new TestServer(folder, false);
    }

    /** Runs one console line and returns what was printed meanwhile. */
    String run(String line) {
        int before = server.lines().size();
        server.console(line);
        List<String> lines = server.lines();
        return String.join("\n", lines.subList(before, lines.size()));
    }

    String log() {
        return String.join("\n", server.lines());
    }

    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    @Override
    public void close() {
        server.stop();
    }
}
