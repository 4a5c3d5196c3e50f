/*
 * Loads settings from "config.properties" in the working directory and runs a Hasher. A first
 * argument overrides "path" and forces a single run, as does an interval of zero or less.
 * Otherwise the task repeats every interval milliseconds (default 30000) on a non-daemon Timer
 * thread, which keeps the process alive.
 */
package ru.dordania.filehasher;

import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;
import java.util.Timer;

public class Main {

    public static void main(String[] args) {

        try (FileReader reader = new FileReader("config.properties")) {
            final Properties properties = new Properties();
            properties.load(reader);
            long interval = Long.valueOf(properties.getProperty("interval", "30000"));

            if (args.length > 0) {
                properties.setProperty("path", args[0]);
            }

            final Hasher hasher = new Hasher(properties);
            if (interval > 0 && args.length == 0) {
                final Timer timer = new Timer();
                timer.schedule(hasher, 1, interval);
            } else {
                hasher.run();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

}
