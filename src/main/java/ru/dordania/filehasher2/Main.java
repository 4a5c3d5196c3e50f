/*
 * Walks an input directory up to 100 levels deep and writes one row per regular file to an output
 * file: id, path relative to the input, an 8-digit hex hash of the content and the size in bytes.
 * Files ending in ".crc" and the output file are skipped, each row is echoed to the console, and
 * the total elapsed time is printed at the end. Hashing goes through static buffers shared by
 * every call, so it must run on one thread only, as the sequential stream here does.
 */
package ru.dordania.filehasher2;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

public class Main {
    public static void main(String[] args) {
        // Both arguments are required; with fewer, this throws ArrayIndexOutOfBoundsException
        // before any work starts.
        String inputPathName = args[0];
        String outputPathName = args[1];

        Path inputPath = new File(inputPathName).toPath();
        long start = System.currentTimeMillis();

        try (BufferedWriter resultBufferedWriter = Files.newBufferedWriter( Paths.get(outputPathName), StandardCharsets.UTF_8)) {
            try (Stream<Path> paths = Files.walk(Paths.get(inputPathName), 100)) {
                paths
                        .filter(Files::isRegularFile)
                        .filter(path -> !path.toString().endsWith(".crc"))
                        .filter(path -> !path.toString().equals(outputPathName))
                        .forEach(path -> {
                            File file = path.toFile();
                            String id = file.getName().replaceFirst("\\.[^.]*$", "");
                            String relativePath = inputPath.relativize(path).toString();
                            long size = file.length();

                            // The hash is computed before anything is appended, so a file that
                            // fails to read writes no partial row, and the walk goes on.
                            try {
                                String hash = CalculateFileHash(path.toString());
                                System.out.println("relativePath = " + relativePath + "; hash = " + hash);
                                resultBufferedWriter.append(id);
                                resultBufferedWriter.append(",");
                                resultBufferedWriter.append(relativePath);
                                resultBufferedWriter.append(",");
                                resultBufferedWriter.append(hash);
                                resultBufferedWriter.append(",");
                                resultBufferedWriter.append(String.valueOf(size));
                                resultBufferedWriter.append("\n");
                            } catch (IOException ioException) {
                                ioException.printStackTrace();
                            }
                        });
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On an I/O failure with the output or the walk, the elapsed time is not printed.
            return;
        }

        System.out.println("TOTAL Elapsed " + (System.currentTimeMillis() - start) + " ms");
    }

    private static final Crc32C ReusableCrcCalculator = new Crc32C();
    private static final StringBuilder ReusableStringBuilderForHash = new StringBuilder(8);
    private static final byte[] ReusableByteArrayForHash = new byte[4];
    private static String CalculateFileHash(String inputFileName) throws IOException {

        int crc32 = ReusableCrcCalculator.ReadFileAndCalculate(inputFileName);

        // Splits the int into four bytes, most significant first, so the hex text reads in the
        // value's natural order.
        ReusableByteArrayForHash[0] = (byte) (crc32 >>> 24);
        ReusableByteArrayForHash[1] = (byte) (crc32 >>> 16);
        ReusableByteArrayForHash[2] = (byte) (crc32 >>> 8);
        ReusableByteArrayForHash[3] = (byte) crc32;

        ReusableStringBuilderForHash.setLength(0);
        for (int i=0; i<4; i++)
        {
            // Integer.toHexString drops leading zeros, so a '0' pads values below 0x10. For
            // example, 0x0A0B0C0D gives "0a0b0c0d" rather than "abcd".
            if ((0xFF & ReusableByteArrayForHash[i]) < 0x10)
                ReusableStringBuilderForHash.append('0');
            ReusableStringBuilderForHash.append(Integer.toHexString(0xFF & ReusableByteArrayForHash[i]));
        }

        return ReusableStringBuilderForHash.toString();
    }
}
