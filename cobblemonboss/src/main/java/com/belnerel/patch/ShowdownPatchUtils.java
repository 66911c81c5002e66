package com.belnerel.patch;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Text helpers shared by the patch modules. stripBlock and insertBeforeSourceMap undo each other
 * exactly: a file that already holds a block comes back unchanged, so a second run writes nothing.
 */
public final class ShowdownPatchUtils {

    private static final String SOURCE_MAP = "//# sourceMappingURL=";
    private static final String BACKUP_SUFFIX = ".boss-backup";

    private ShowdownPatchUtils() {
    }

    public static String read(Path file) throws IOException {
        return Files.readString(file, StandardCharsets.UTF_8);
    }

    public static void write(Path file, String content) throws IOException {
        Files.writeString(file, content, StandardCharsets.UTF_8);
    }

    /**
     * Copies the file to file.boss-backup the first time only, so the backup keeps the stock file.
     */
    public static void backupOnce(Path file) throws IOException {
        Path backup = file.resolveSibling(file.getFileName() + BACKUP_SUFFIX);
        if (!Files.exists(backup)) {
            Files.copy(file, backup);
        }
    }

    /**
     * Removes every block from startMarker to endMarker, both included, with the line break after
     * it. A start marker without an end marker is left in place.
     */
    public static String stripBlock(String content, String startMarker, String endMarker) {
        StringBuilder out = new StringBuilder();
        int from = 0;
        while (true) {
            int start = content.indexOf(startMarker, from);
            int end = start < 0 ? -1 : content.indexOf(endMarker, start + startMarker.length());
            if (end < 0) {
                break;
            }
            end += endMarker.length();
            if (content.startsWith("\n", end)) {
                end++;
            }
            out.append(content, from, start);
            from = end;
        }
        return out.append(content, from, content.length()).toString();
    }

    /**
     * Inserts the block (which starts with its start marker line and ends with its end marker and
     * a line break) at the start of the trailing //# sourceMappingURL= line, or appends it when
     * the file has none. Marked blocks right before that point are kept in text order, so when two
     * modules patch one file each of them finds its block where it would insert it again.
     */
    public static String insertBeforeSourceMap(String content, String block) {
        int at = content.lastIndexOf(SOURCE_MAP);
        if (at >= 0) {
            at = content.lastIndexOf('\n', at) + 1;
        } else {
            if (!content.isEmpty() && !content.endsWith("\n")) {
                content += "\n";
            }
            at = content.length();
        }

        while (content.startsWith("_PATCH_END */\n", at - "_PATCH_END */\n".length())) {
            int lineStart = content.lastIndexOf('\n', at - 2) + 1;
            String startMarker = content.substring(lineStart, at - 1).replace("_PATCH_END */", "_PATCH_START */");
            int blockStart = content.lastIndexOf(startMarker + "\n", lineStart);
            if (blockStart < 0 || content.substring(blockStart, at).compareTo(block) <= 0) {
                break;
            }
            at = blockStart;
        }
        return content.substring(0, at) + block + content.substring(at);
    }
}
