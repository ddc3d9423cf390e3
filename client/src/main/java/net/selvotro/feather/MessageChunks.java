/*
 * Splits a chat message into an ordered list of text, link and emoji chunks. splitMessage cuts out
 * http and https URLs as LINK chunks and passes the text between them to appendSegment.
 * appendSegment emits known emoji aliases as EMOJI chunks and leaves other text in a shared
 * buffer. flushText turns that buffer into a TEXT chunk before each non-text chunk and at the end,
 * so the original order is kept.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Value;

@ProfileClass
final class MessageChunks {
    enum ChunkKind {TEXT, LINK, EMOJI}

    @Value
    static class Chunk {
        ChunkKind kind;
        String text;
    }

    /**
     * A link runs up to the next whitespace, so characters directly after it, such as a trailing
     * period, become part of the link.
     */
    static final Pattern URL_PATTERN = Pattern.compile("https?://\\S+");

    private MessageChunks() {}

    static List<Chunk> splitMessage(String message) {
        final var chunks = new ArrayList<Chunk>();
        final var buffer = new StringBuilder();
        final var matcher = URL_PATTERN.matcher(message);

        int index = 0;
        while (matcher.find()) {
            appendSegment(message.substring(index, matcher.start()), buffer, chunks);
            flushText(buffer, chunks);
            chunks.add(new Chunk(ChunkKind.LINK, matcher.group()));
            index = matcher.end();
        }
        appendSegment(message.substring(index), buffer, chunks);
        flushText(buffer, chunks);
        // Only an empty message produces no chunks, and it still returns one TEXT chunk holding
        // the empty string.
        if (chunks.isEmpty()) {
            chunks.add(new Chunk(ChunkKind.TEXT, message));
        }
        return chunks;
    }

    private static void appendSegment(String segment, StringBuilder buffer, List<Chunk> chunks) {
        Matcher matcher = Emojis.shortcodePattern.matcher(segment);
        int copyFrom = 0;
        int searchFrom = 0;
        while (searchFrom < segment.length() && matcher.find(searchFrom)) {
            final var alias = matcher.group(1);
            if (!Emojis.isKnownAlias(alias)) {
                // An unknown alias stays as plain text. The search resumes one character after the
                // match start, so a match that overlaps it can still be found.
                searchFrom = matcher.start() + 1;
                continue;
            }
            buffer.append(segment, copyFrom, matcher.start());
            flushText(buffer, chunks);
            chunks.add(new Chunk(ChunkKind.EMOJI, alias));
            copyFrom = matcher.end();
            searchFrom = copyFrom;
        }
        // The text after the last emoji stays in the buffer, and the caller must flush it.
        buffer.append(segment, copyFrom, segment.length());
    }

    private static void flushText(StringBuilder buffer, List<Chunk> chunks) {
        if (buffer.length() > 0) {
            chunks.add(new Chunk(ChunkKind.TEXT, buffer.toString()));
            buffer.setLength(0);
        }
    }
}
