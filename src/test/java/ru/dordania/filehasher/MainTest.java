/*
 * Calls Main with only a folder argument and expects a hash.map in that folder holding exactly one
 * row, with no row of its own for the sidecar.
 */
package ru.dordania.filehasher;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest {

    @Test
    void folderArgumentRebuildsItsMapOnce(@TempDir Path root) throws Exception {
        Files.writeString(root.resolve("one.txt"), "abc");
        Files.writeString(root.resolve("one.txt.crc"), "352441c2\n");

        Main.main(new String[]{root.toString()});

        assertEquals(List.of("one,one.txt,352441c2,3"), Files.readAllLines(root.resolve("hash.map")));
    }
}
