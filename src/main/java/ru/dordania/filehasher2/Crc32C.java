package ru.dordania.filehasher2;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.CRC32C;

/**
 * Reads a whole file and returns its CRC-32C (Castagnoli). One instance is reused for every file,
 * so it is not safe to call concurrently.
 */
public class Crc32C {
    private final CRC32C checksum = new CRC32C();
    private final byte[] buffer = new byte[64 * 1024];

    public int ReadFileAndCalculate(String inputFileName) throws IOException {
        checksum.reset();
        try (InputStream inputStream = Files.newInputStream(Paths.get(inputFileName))) {
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                checksum.update(buffer, 0, read);
            }
        }
        return (int) checksum.getValue();
    }
}
