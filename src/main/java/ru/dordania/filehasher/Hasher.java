/*
 * Rebuilds a comma-separated map of the files under a configured root directory each time the task
 * runs. The old map file, if present, is read into a table keyed by relative path, the tree is
 * walked, and every regular file other than the map itself and ".crc" files becomes a record. Each
 * record takes its hash from the first line of a sibling ".crc" file and its size from the file,
 * and keeps its earlier id if the path was already mapped. The map file is then rewritten from
 * these records alone, so entries for vanished files are dropped.
 */
package ru.dordania.filehasher;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.TimerTask;
import java.util.stream.Collectors;

public class Hasher extends TimerTask {
    private final String rootFileName;
    private final String mapFileName;

    private static final String CRC_EXT = ".crc";

    public Hasher(Properties properties) {
        rootFileName = properties.getProperty("path");
        mapFileName = properties.getProperty("hashfile", "hash.map");
    }

    @Override
    public void run() {
        try {
            log("Start rehashing");


            final File root = new File(rootFileName);
            final File mapFile = new File(root, mapFileName);

            // A root that is missing and cannot be created ends the run without logging anything.
            if (!root.exists() && !root.mkdirs()) {
                return;
            }

            final Map<String, Line> lines;
            if (mapFile.exists()) {
                try (BufferedReader reader = Files.newBufferedReader(mapFile.toPath(), StandardCharsets.UTF_8)) {
                    lines = reader.lines()
                            .map(s -> {
                                List<String> splits = Arrays.stream(s.split(",")).map(String::trim).collect(Collectors.toList());

                                // Rows with fewer than four comma-separated fields are dropped. A
                                // size that is not a number throws out of the stream into the
                                // outer catch, which stops the whole run before the map is
                                // rewritten.
                                return splits.size() > 3 ? new Line(splits.get(0), splits.get(1), splits.get(2), Long.valueOf(splits.get(3))) : null;
                            })
                            .filter(Objects::nonNull)
                            .collect(Collectors.toMap(line -> line.path, line -> line, (u, v) -> u));
                }
            } else {
                lines = new HashMap<>();
            }

            // The root is given as the same string that built mapFile, so the walked path of the
            // map file equals mapFile.toPath() and is skipped.
            List<Line> newLines = Files.walk(Paths.get(rootFileName))
                    .filter(p -> Files.isRegularFile(p) && !p.equals(mapFile.toPath()))
                    .map(Path::toFile)
                    .filter(file -> !file.getName().endsWith(CRC_EXT))
                    .map(file -> {
                        final String path = root.toPath().relativize(file.toPath()).toString();
                        final Line line = lines.get(path);

                        final File fileCRC = new File(file.getPath() + CRC_EXT);
                        // A missing or unreadable ".crc" file yields an empty hash and a log line,
                        // not a failure.
                        final String hash = readLineInFileCRC(fileCRC);
                        final long size = file.length();

                        if (line != null) {
                            return new Line(line.id, line.path, hash, size);
                        } else {
                            // A new file's id is its name with the last extension removed, e.g.
                            // "data.tar.gz" gives "data.tar" and "README" stays "README".
                            return new Line(file.getName().replaceFirst("\\.[^.]*$", ""), path, hash, size);
                        }
                    }).collect(Collectors.toList());

            // Opening the writer truncates the map, so it holds only the records from this walk.
            try (BufferedWriter writer = Files.newBufferedWriter(mapFile.toPath(), StandardCharsets.UTF_8)) {
                for (Line line : newLines) {
                    // The newline is appended to the size field, so each row reads
                    // id,path,hash,size.
                    writer.append(String.join(",", line.id, line.path, line.hash, line.size + "\n"));
                }
                writer.flush();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String readLineInFileCRC(File file){
        String crcLine = "";
        try (BufferedReader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            crcLine = reader.readLine();
        } catch (Exception e) {
            log("Not found crc file " + file.getPath());
        }

        return crcLine;

    }


    /**
     * One map row, with path relative to the root and size in bytes.
     */
    private static class Line {
        String id;
        String path;
        String hash;
        long size;

        Line(String id, String path, String hash, long size){
            this.id = id;
            this.path = path;
            this.hash = hash;
            this.size = size;
        }
    }

    private void log(String message) {
        System.out.println(LocalDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME) + ": " + message);
    }
}
