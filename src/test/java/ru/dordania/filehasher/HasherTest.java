/*
 * Runs Hasher over a temporary folder, with properties naming that folder and an existing map
 * file, while capturing standard output. It then checks the rewritten map and the log line
 * reported for a file that has no .crc sidecar.
 */
package ru.dordania.filehasher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HasherTest {

    @Test
    void rebuildKeepsKnownIdsAndDropsGoneFilesAndShortRows(@TempDir Path root) throws Exception {
        Files.writeString(root.resolve("kept.txt"), "abcd");
        Files.writeString(root.resolve("kept.txt.crc"), "92c80a31\nsecond line\n");
        Files.writeString(root.resolve("bare.dat"), "xy");
        // The first row has spaces and a custom id that the rebuild should keep. gone.txt has no
        // file on disk, and the third row has only three fields.
        Files.writeString(root.resolve("map.csv"),
                "myid, kept.txt, old, 1\nx,gone.txt,h,7\nshort,row,only\n");
        Properties properties = new Properties();
        properties.setProperty("path", root.toString());
        properties.setProperty("hashfile", "map.csv");

        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            new Hasher(properties).run();
        } finally {
            System.setOut(out);
        }

        List<String> rows = Files.readAllLines(root.resolve("map.csv"));
        // Sorting makes the comparison independent of the order rows are written in.
        rows.sort(null);
        assertEquals(List.of("bare,bare.dat,,2", "myid,kept.txt,92c80a31,4"), rows);
        assertTrue(log.toString().contains("Not found crc file " + root.resolve("bare.dat.crc")));
    }
}
