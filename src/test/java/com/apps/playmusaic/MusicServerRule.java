/*
 * Runs an external Java process that serves media on a local port while a test class runs, as a
 * JUnit class rule. The port is read once, when the class loads, from the server_url string in
 * config.xml, so the tests and the app use the same address. before launches the process and polls
 * the port until it accepts a connection. after kills the process and waits for it to exit. before
 * also calls after itself when startup fails, so a dead or slow process is never left running.
 */
package com.apps.playmusaic;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the music server stand-in (java stubs/server/MusicServer.java PORT, the port of the
 * server_url setting in src/main/res/values/config.xml) as a separate process before a test
 * class and stops it after:
 * {@code @ClassRule public static MusicServerRule server = new MusicServerRule();}
 * Its output goes to target/music-server.log.
 */
public class MusicServerRule extends ExternalResource {

    /**
     * Computed during class initialization. If config.xml is missing or the pattern does not
     * match, the initializer throws and the class cannot be used.
     */
    public static final int PORT = serverUrlPort();

    private Process server;

    @Override
    protected void before() throws Throwable {
        // Uses the test JVM's own java.home, so the same runtime runs the single-file server
        // source. Output is appended to the log file, not written over it.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/MusicServer.java", "" + PORT)
                .redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/music-server.log")))
                .start();
        // Tries to connect every 200 ms, and each attempt waits up to 500 ms. Waiting ends after
        // 60 s, or at once if the process has already exited.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("localhost", PORT), 500);
                return;
            } catch (Exception e) {
                if (!server.isAlive() || System.currentTimeMillis() > end) {
                    after();
                    throw new IllegalStateException("the music server did not start, see target/music-server.log", e);
                }
                Thread.sleep(200);
            }
        }
    }

    private static int serverUrlPort() {
        try {
            String config = new String(Files.readAllBytes(Paths.get("src/main/res/values/config.xml")), "UTF-8");
            Matcher port = Pattern.compile("name=\"server_url\">[^<]*:(\\d+)/").matcher(config);
            port.find();
            return Integer.parseInt(port.group(1));
        } catch (Exception e) {
            throw new IllegalStateException("no port in the server_url setting", e);
        }
    }

    @Override
    protected void after() {
        if (server != null) {
            server.destroy();
            try {
                server.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            server = null;
        }
    }
}
