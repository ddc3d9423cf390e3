/*
 * Ranks items by how closely the strings drawn from them approximately match a query. Key
 * extractors yield each item's strings. BitapMatcher lowercases the query, splits it into chunks
 * of at most 32 characters with per-character bitmasks, and scores a string by averaging
 * bitapSearch over the chunks. bitapSearch first tightens its threshold using exact occurrences,
 * then runs bit-parallel passes allowing 0, 1, 2 and more errors, while a binary search bounds how
 * far from the expected location a match may lie. search multiplies the weighted per-string scores
 * into one total per item.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

final class FuzzySearch<T> {
    /**
     * Chunk bitmasks live in an int, so a chunk holds at most 32 characters.
     */
    private static final int CHUNK_SIZE = 32;
    /**
     * Starting upper bound on an acceptable score; exact occurrences found in bitapSearch can
     * lower it.
     */
    private static final double THRESHOLD = 0.3;
    /**
     * Each character of distance from the expected location adds 1/100 to a score.
     */
    private static final int DISTANCE_SCALE = 100;
    /**
     * Used in place of a score of 0, because 0 raised to a positive power would zero the total and
     * erase every other string's contribution.
     */
    private static final double MIN_SCORE = Math.ulp(1.0);

    private final List<T> items;
    private final List<Function<T, List<String>>> keyExtractors;

    FuzzySearch(List<T> items, List<Function<T, List<String>>> keys) {
        this.items = items;
        this.keyExtractors = keys;
    }

    // Returns the matching items, best (lowest) score first.
    List<T> search(String query) {
        BitapMatcher searcher = new BitapMatcher(query);
        List<ScoredItem<T>> results = new ArrayList<>();

        // Each key contributes with weight 1/keys; with no keys the inner loop never runs, so
        // nothing matches and the result is empty.
        double keyWeight = 1.0 / keyExtractors.size();

        for (int index = 0; index < items.size(); index++) {
            T item = items.get(index);
            // The total starts at 1 and is multiplied by score^(keyWeight * tokenWeight) for each
            // matching string. For example, with two keys a score of 0.25 on "red apple" (weight
            // 0.707) multiplies it by 0.25^0.354, about 0.61. Strings that do not match are
            // skipped rather than penalised.
            double total = 1.0;
            boolean matched = false;

            for (Function<T, List<String>> key : keyExtractors) {
                List<String> values = key.apply(item);
                if (values == null) continue;

                for (String value : values) {
                    if (value == null || value.trim().isEmpty()) continue;

                    double[] match = searcher.scoreText(value);

                    if (match == null) continue;

                    matched = true;
                    double score = match[0];

                    total *= Math.pow(
                        (score == 0 ? MIN_SCORE : score),
                        keyWeight * tokenWeight(value)
                    );
                }
            }

            if (matched) {
                results.add(new ScoredItem<>(index, item, total));
            }
        }

        // Equal totals keep their input order through the index tie-break.
        results.sort((a, b) -> a.score == b.score
            ? Integer.compare(a.index, b.index)
            : Double.compare(a.score, b.score)
        );

        List<T> sorted = new ArrayList<>(results.size());

        for (ScoredItem<T> result : results) {
            sorted.add(result.item);
        }

        return sorted;
    }

    /**
     * Counts runs of characters other than ' ' (tabs and other whitespace do not separate) and
     * returns 1/sqrt(tokens) rounded to three places; "red  apple" has 2 tokens and gives 0.707. A
     * string with no tokens counts as one, giving 1.0.
     */
    static double tokenWeight(String value) {
        int tokens = 0;
        boolean inToken = false;

        for (int i = 0; i < value.length(); i++) {
            boolean space = value.charAt(i) == ' ';

            if (!space && !inToken) {
                tokens++;
            }

            inToken = !space;
        }

        double norm = 1.0 / Math.pow(Math.max(tokens, 1), 0.5);

        return Math.round(norm * 1000.0) / 1000.0;
    }

    static final class ScoredItem<T> {
        final int index;
        final T item;
        final double score;

        ScoredItem(int index, T item, double score) {
            this.index = index;
            this.item = item;
            this.score = score;
        }
    }

    static final class BitapMatcher {
        private final String query;
        private final List<String> chunks = new ArrayList<>();
        private final List<Integer> chunkStarts = new ArrayList<>();
        private final List<Map<Character,Integer>> chunkAlphabets = new ArrayList<>();

        BitapMatcher(String query) {
            // An empty query adds no chunks, so scoreText can match it only against an empty
            // string, which search skips; such a query matches no item.
            this.query = query.toLowerCase(Locale.ROOT);

            int length = this.query.length();

            if (length == 0) return;

            // A longer query is cut into full 32-character chunks, and any remainder becomes a
            // final chunk made of the last 32 characters, overlapping the previous chunk; a
            // 70-character query yields chunks starting at 0, 32 and 38.
            if (length > CHUNK_SIZE) {
                int remainder = length % CHUNK_SIZE;
                int end = length - remainder;

                for (int i = 0; i < end; i += CHUNK_SIZE) {
                    addChunk(this.query.substring(i, i + CHUNK_SIZE), i);
                }

                if (remainder != 0) {
                    int start = length - CHUNK_SIZE;
                    addChunk(this.query.substring(start), start);
                }
            } else {
                addChunk(this.query, 0);
            }
        }

        private void addChunk(String chunk, int start) {
            Map<Character,Integer> alphabet = new HashMap<>();

            int len = chunk.length();

            for (int i = 0; i < len; i++) {
                // The character at position i sets bit len - i - 1, so the first character owns
                // the highest bit, and a repeated character ORs its bits together; "aba" maps a to
                // 5 and b to 2.
                alphabet.merge(chunk.charAt(i), 1 << (len - i - 1), (a, b) -> a | b);
            }

            chunks.add(chunk);
            chunkStarts.add(start);
            chunkAlphabets.add(alphabet);
        }

        double[] scoreText(String rawText) {
            String text = rawText.toLowerCase(Locale.ROOT);

            // A case-insensitive exact match scores 0 without any search.
            if (query.equals(text)) return new double[]{0.0};
            if (chunks.isEmpty()) return null;

            boolean hasMatches = false;
            double totalScore = 0.0;

            for (int i = 0; i < chunks.size(); i++) {
                double[] result = bitapSearch(
                    text,
                    chunks.get(i),
                    chunkAlphabets.get(i),
                    chunkStarts.get(i)
                );

                // Every chunk's score goes into the mean, including chunks that found nothing, but
                // the text counts as matched if any chunk found a location.
                if (result[0] > 0) hasMatches = true;

                totalScore += result[1];
            }

            return hasMatches
                ? new double[]{totalScore / (double) chunks.size()}
                : null;
        }
    }

    private static double bitapScore(int patternLength, int errors, int currentLocation, int expectedLocation) {
        // 1 error in a 5-character pattern found 3 positions away gives 0.2 + 0.03 = 0.23.
        double accuracy = (double) errors / patternLength;
        int proximity = Math.abs(expectedLocation - currentLocation);

        return (accuracy + proximity / (double) DISTANCE_SCALE);
    }

    // Returns {1.0 if a match was found else 0.0, best score}.
    static double[] bitapSearch(String text, String pattern, Map<Character, Integer> alphabet, int location) {
        int patternLength = pattern.length();
        int textLength = text.length();

        // The expected location is clamped to the text so the windows below stay in range.
        int expectedLocation = Math.max(0, Math.min(location, textLength));
        double currentThreshold = THRESHOLD;
        int bestLocation = expectedLocation;
        int index;

        // Each exact occurrence at or after the expected location lowers the threshold to its
        // distance-only score, which limits the error passes that follow.
        while ((index = text.indexOf(pattern, bestLocation)) > -1) {
            double score = bitapScore(patternLength, 0, index, expectedLocation);
            currentThreshold = Math.min(score, currentThreshold);
            bestLocation = index + patternLength;
        }

        bestLocation = -1;

        int[] lastBitArr = new int[0];
        double finalScore = 1.0;
        // Upper bound for the distance search; each pass carries its bound into the next, because
        // allowing more errors can only shrink the reachable distance.
        int binMax = patternLength + textLength;

        int mask = 1 << (patternLength - 1);

        outer: for (int i = 0; i < patternLength; i++) {
            int binMin = 0;
            int binMid = binMax;

            // Binary search for the largest offset from the expected location at which a match
            // with i errors would still score within the threshold.
            while (binMin < binMid) {
                double score = bitapScore(patternLength, i, expectedLocation + binMid, expectedLocation);

                if (score <= currentThreshold) {
                    binMin = binMid;
                } else {
                    binMax = binMid;
                }

                binMid = (int) Math.floor((binMax - binMin) / 2.0 + binMin);
            }

            binMax = binMid;

            // The window of text positions is 1-based, so j - 1 is the character index; positions
            // past the end of the text read as no match.
            int start = Math.max(1, expectedLocation - binMid + 1);
            int finish = Math.min(expectedLocation + binMid, textLength) + patternLength;

            final int[] bitArr = new int[finish + 2];

            // This sentinel sets the low i bits, seeding states that have already absorbed up to i
            // errors.
            bitArr[finish + 1] = (1 << i) - 1;

            for (int j = finish; j >= start; j--) {
                int currentLocation = j - 1;

                int charMatch = currentLocation < textLength
                    ? alphabet.getOrDefault(text.charAt(currentLocation), 0)
                    : 0;

                // Extends matches from position j + 1 by one character, keeping only the bits
                // whose pattern character equals this text character.
                bitArr[j] = ((bitArr[j + 1] << 1) | 1) & charMatch;

                if (i != 0) {
                    // Merges states from the previous pass, which allowed one error fewer, so each
                    // state may continue through one extra edit.
                    bitArr[j] |= ((bitAt(lastBitArr, j + 1) | bitAt(lastBitArr, j)) << 1) | 1 | bitAt(lastBitArr, j + 1);
                }

                // With the top bit set, the whole pattern matched starting at currentLocation.
                if ((bitArr[j] & mask) != 0) {
                    finalScore = bitapScore(patternLength, i, currentLocation, expectedLocation);

                    if (finalScore <= currentThreshold) {
                        currentThreshold = finalScore;
                        bestLocation = currentLocation;

                        // A match past the expected location narrows the scan to its mirror
                        // position, since anything further left is further away; a match at or
                        // before it ends this pass's scan.
                        if (bestLocation > expectedLocation) {
                            start = Math.max(1, 2 * expectedLocation - bestLocation);
                        } else {
                            break;
                        }
                    }
                }
            }

            // If even a match exactly at the expected location with one more error would exceed
            // the threshold, further passes cannot improve the result.
            double score = bitapScore(patternLength, i + 1, expectedLocation, expectedLocation);

            if (score > currentThreshold) break outer;

            lastBitArr = bitArr;
        }

        // The score is floored at 0.001 so it stays positive.
        return new double[]{bestLocation >= 0 ? 1.0 : 0.0, Math.max(0.001, finalScore)};
    }

    /**
     * Out-of-range reads yield 0, which covers the empty array in the first pass and windows that
     * differ in length between passes.
     */
    private static int bitAt(int[] array, int index) {
        return index >= 0 && index < array.length ? array[index] : 0;
    }
}
