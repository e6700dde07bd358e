package pers.tany.yukinoaapi;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

/**
 * The stand-in server started as the README says, with the built plug-in jar in plugins/ and bStats kept from
 * sending; console lines are typed one at a time and the output is awaited, as a person at the console would.
 */
final class StandInServerProcess implements AutoCloseable {
    private final Process process;
    private final OutputStream in;
    private final StringBuilder log = new StringBuilder();
    private final Thread reader;
    private int seen;

    /** Lays out plugins/ in the folder, files already there (a config.yml, say) kept, and starts with the options. */
    StandInServerProcess(Path dir, String... javaOptions) throws IOException, InterruptedException {
        layOutPlugins(Files.createDirectories(dir.resolve("plugins")));
        List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString()));
        command.addAll(List.of(javaOptions));
        command.addAll(List.of("-jar", Paths.get("stubs/target/yukinoaapi-stubs-1.0.0-server.jar").toAbsolutePath().toString()));
        process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        in = process.getOutputStream();
        reader = new Thread(() -> {
            try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = out.readLine()) != null) {
                    synchronized (log) {
                        log.append(line).append('\n');
                        log.notifyAll();
                    }
                }
            } catch (IOException ignored) {
                // the process ended
            }
        });
        reader.setDaemon(true);
        reader.start();
        await("Done.");
    }

    /** The built plug-in jar into the plugins folder, and bStats kept from sending, as the README's start has it. */
    static void layOutPlugins(Path plugins) throws IOException {
        Files.copy(Paths.get("target/YukiNoaAPI-1.0.0.jar"), plugins.resolve("YukiNoaAPI-1.0.0.jar"),
                StandardCopyOption.REPLACE_EXISTING);
        Files.createDirectories(plugins.resolve("bStats"));
        Files.writeString(plugins.resolve("bStats/config.yml"), "enabled: false\n");
    }

    /** Puts ApiUserPlugin, as its own plug-in jar, into plugins/ of the folder. */
    static void installApiUser(Path dir) throws IOException {
        Files.createDirectories(dir.resolve("plugins"));
        try (OutputStream file = Files.newOutputStream(dir.resolve("plugins/ApiUser.jar")); JarOutputStream jar = new JarOutputStream(file)) {
            jar.putNextEntry(new JarEntry("plugin.yml"));
            jar.write(("name: ApiUser\nmain: pers.tany.yukinoaapi.ApiUserPlugin\nversion: '1'\ndepend: [YukiNoaAPI]\n"
                    + "commands:\n  apiuser: {}\n").getBytes(StandardCharsets.UTF_8));
            jar.putNextEntry(new JarEntry("pers/tany/yukinoaapi/ApiUserPlugin.class"));
            jar.write(Files.readAllBytes(Paths.get("target/test-classes/pers/tany/yukinoaapi/ApiUserPlugin.class")));
        }
    }

    /** Types one console line. */
    StandInServerProcess type(String line) throws IOException {
        in.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        in.flush();
        return this;
    }

    /**
     * Waits until the text is printed after what was awaited before, and gives what was printed since then up to
     * the end of that line; fails with the log after 30 seconds.
     */
    String await(String text) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        synchronized (log) {
            int at;
            while ((at = log.indexOf(text, seen)) < 0 || log.indexOf("\n", at + text.length()) < 0) {
                long left = TimeUnit.NANOSECONDS.toMillis(end - System.nanoTime());
                if (left <= 0) {
                    fail("Not printed: " + text + "\n" + log);
                }
                log.wait(left);
            }
            String printed = log.substring(seen, log.indexOf("\n", at + text.length()));
            seen = at + text.length();
            return printed;
        }
    }

    /** Types stop and waits for the end; the whole log. */
    String stop() throws Exception {
        type("stop");
        if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0) {
            fail("The server did not stop with exit code 0\n" + log);
        }
        reader.join(10_000);
        synchronized (log) {
            return log.toString();
        }
    }

    @Override
    public void close() {
        process.destroyForcibly();
    }
}
