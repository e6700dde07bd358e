package pers.tany.yukinoaapi;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;

import standin.server.StandInServer;

/**
 * One stand-in server in this JVM, started once with the built plug-in jar in its plugins/, for the tests that call
 * the API as another plug-in's code would. It ticks on its own main thread until the JVM ends.
 */
public final class InProcessServer {
    private static StandInServer server;

    private InProcessServer() {
    }

    public static synchronized StandInServer get() throws Exception {
        if (server == null) {
            Path plugins = Files.createDirectories(Files.createTempDirectory("standin").resolve("plugins"));
            StandInServerProcess.layOutPlugins(plugins);
            StandInServer started = new StandInServer(plugins.toFile());
            CountDownLatch enabled = new CountDownLatch(1);
            Thread main = new Thread(() -> {
                started.start();
                enabled.countDown();
                started.runLoop();
            }, "Server thread");
            main.setDaemon(true);
            main.start();
            enabled.await();
            server = started;
        }
        return server;
    }

    /** Types one console line on the main thread, as a person at the console does. */
    public static void type(String line) throws Exception {
        onMain(() -> {
            server.consoleLine(line);
            return null;
        });
    }

    /** Runs the call on the server's main thread on its next tick, as a plug-in's code runs, and gives its result. */
    public static <T> T onMain(Callable<T> call) throws Exception {
        get();
        CompletableFuture<T> result = new CompletableFuture<>();
        Bukkit.getScheduler().runTask(Main.plugin, () -> {
            try {
                result.complete(call.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        return result.get(10, TimeUnit.SECONDS);
    }
}
