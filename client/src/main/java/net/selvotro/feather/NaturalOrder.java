/*
 * Compares strings in natural order. tokenize splits each string into runs of digits and
 * non-digits, and compareLists compares the runs pairwise, using END for positions past the
 * shorter list. Digit runs compare by numeric value with leading zeros ignored; other runs compare
 * codepoint by codepoint. A non-digit run that starts with '-' and has more characters becomes a
 * NegativeToken, which sorts before END.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class NaturalOrder {

    static int compare(final String first, final String second) {
        List<Token> lst1 = tokenize(first);
        List<Token> lst2 = tokenize(second);
        return compareLists(lst1, lst2);
    }

    static int compareLists(List<Token> lst1, List<Token> lst2) {
        // The first position whose tokens differ decides; for example "a2" and "a10" tie on "a",
        // then 2 < 10 numerically.
        for (int i = 0; i < Math.max(lst1.size(), lst2.size()); i++) {
            int c = tokenAt(lst1, i).compareTo(tokenAt(lst2, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    static final Token END = new Token(new int[]{}) {

        @Override
        public int compareTo(NaturalOrder.Token that) {
            // END equals only itself; otherwise it negates the other token's answer, so a shorter
            // list sorts first unless the longer one continues with a NegativeToken, as in "a-b"
            // sorting before "a".
            return that == END ? 0 : -that.compareTo(this);
        }
    };

    static class Token {

        private final int[] codepoints;

        public Token(final int[] t) {
            codepoints = t;
        }

        public int[] getCodepoints() {
            return codepoints;
        }

        public int compareTo(Token that) {
            if (that == END) {
                return 1;
            }
            final int[] a1 = getCodepoints();
            final int[] a2 = that.getCodepoints();
            // Compares codepoints up to the shorter length, then the shorter token sorts first, so
            // "ab" < "abc".
            for (int i = 0; i < Math.min(a1.length, a2.length); i++) {
                int c1 = a1[i];
                int c2 = a2[i];
                if (c1 != c2) {
                    return c1 - c2;
                }
            }
            return a1.length - a2.length;
        }

        @Override
        public String toString() {
            return new String(codepoints, 0, codepoints.length);
        }

    }

    static class NumericToken extends Token {


        public NumericToken(int[] t) {
            super(t);
        }

        @Override
        public int compareTo(Token that) {
            if (that == END) {
                return 1;
            }
            // Numeric runs compare by stripped length first, then digit by digit: "007" vs "10"
            // becomes "7" vs "10", and "007" equals "7". Against a non-numeric token it falls back
            // to codepoint order.
            if (that instanceof NumericToken) {
                final int[] a1 = stripLeadingZeros(getCodepoints());
                final int[] a2 = stripLeadingZeros(that.getCodepoints());
                if (a1.length != a2.length) {
                    return a1.length - a2.length;
                }
                for (int i = 0; i < a1.length; i++) {
                    int c1 = a1[i];
                    int c2 = a2[i];
                    if (c1 != c2) {
                        return c1 - c2;
                    }
                }
                return 0;
            }
            return super.compareTo(that);
        }

        private int[] stripLeadingZeros(int[] a) {
            // At least one digit is kept, so "000" strips to "0" and a lone "0" is returned as is.
            if (a.length == 1) {
                return a;
            }
            int i = 0;
            int stopIdx = a.length - 1;
            while (i < stopIdx && a[i] == 48) {
                i++;
            }
            return Arrays.copyOfRange(a, i, a.length);
        }

    }

    static class NegativeToken extends Token {

        public NegativeToken(int[] t) {
            super(t);
        }

        @Override
        public int compareTo(Token that) {
            if (that == END) {
                return -1;
            }
            return super.compareTo(that);
        }
    }

    static List<Token> tokenize(String s) {
        if (s.isEmpty()) {
            return Collections.emptyList();
        }
        // Starting from the first codepoint's class keeps the first run from being emitted as an
        // empty token.
        boolean lastWasNumber = isDigitCodePoint(s.codePointAt(0));
        int totalCodepoints = s.codePointCount(0, s.length());
        int j = 0;
        // One buffer the size of the whole string can hold any run; makeToken copies out only the
        // used prefix.
        int[] accum = new int[totalCodepoints];
        List<Token> out = new ArrayList<>();
        for (int i = 0; i < s.length(); i++) {
            int cp = s.codePointAt(i);
            // A surrogate pair takes two chars, so the index skips the second half.
            if (Character.charCount(cp) == 2) {
                i++;
            }
            // Tokenizing stops at the first '+', so "1+2" and "1+3" compare equal, and a leading
            // '+' yields a single empty token.
            if (cp == 43) {
                break;
            }
            boolean number = isDigitCodePoint(cp);
            // A '-' also starts a new run unless the current run is empty or already begins with
            // '-'; in "x-1" the lone "-" ends as a plain Token because a digit follows.
            if (number != lastWasNumber || (cp == '-' && j > 0 && accum[0] != '-')) {
                out.add(makeToken(lastWasNumber, accum, j));
                j = 0;
                lastWasNumber = number;
            }
            accum[j] = cp;
            j++;
        }
        out.add(makeToken(lastWasNumber, accum, j));
        return out;
    }

    private static boolean isDigitCodePoint(int cp) {
        return cp >= 48 && cp <= 57;
    }

    private static Token makeToken(boolean number, int[] s, int j) {
        s = Arrays.copyOfRange(s, 0, j);
        if (number) {
            return new NumericToken(s);
        } else if (s.length > 1 && s[0] == '-') {
            return new NegativeToken(s);
        } else {
            return new Token(s);
        }
    }

    private static Token tokenAt(List<Token> li, int i) {
        return i >= li.size() ? END : li.get(i);
    }
}
