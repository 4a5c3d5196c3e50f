/*
 * Runs Main with an input folder and an output path inside it. It checks that the CSV holds one
 * row per ordinary file, nested ones included, and none for the sidecar or the output file.
 */
package ru.dordania.filehasher2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest {

    @Test
    void writesOneRowPerFileSkippingSidecarsAndOutput(@TempDir Path input) throws Exception {
        Files.createDirectories(input.resolve("sub"));
        Files.writeString(input.resolve("check.txt"), "123456789");
        Files.writeString(input.resolve("check.txt.crc"), "ignored");
        Files.writeString(input.resolve("sub/a.tar.gz"), "");
        Path output = input.resolve("out.csv");

        Main.main(new String[]{input.toString(), output.toString()});

        List<String> rows = Files.readAllLines(output, StandardCharsets.UTF_8);
        rows.sort(null);
        // The id drops only the last extension, so a.tar.gz becomes a.tar. Path.of builds the
        // expected path with the platform's separator.
        assertEquals(List.of("a.tar," + Path.of("sub", "a.tar.gz") + ",00000000,0",
                "check,check.txt,e3069283,9"), rows);
    }
}
