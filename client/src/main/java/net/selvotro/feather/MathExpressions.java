/*
 * Evaluates arithmetic expressions typed as text, with the variables x, y and z read from a given
 * player, the constants e and pi, and one-argument functions. It also offers sorted completion
 * strings for these names. evaluate builds a fresh ExpressionParser per call. The parser walks the
 * string once by recursive descent, from parseExpression through parseTerm to parseFactor, keeping
 * a stack of positions so that error can name where parsing failed. Parse failures surface as
 * RuntimeException with a message.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Pattern;

import net.minecraft.class_1657;

import org.jetbrains.annotations.Nullable;

public class MathExpressions {

    /**
     * The trig functions take and return degrees: sin(30) gives about 0.5 and asin(1) gives 90.
     * log is base 10 and ln is natural.
     */
    static final Map<String, Function<Double, Double>> FUNCTIONS;
    private static final List<String> SUGGESTIONS;

    /**
     * Group 1 captures the word at the very end of the text when a non-alphanumeric character
     * precedes it, e.g. "2*sq" yields "sq"; a bare "sq" has no such character and does not match.
     */
    public static final String IDENTIFIER_REGEX = "[^a-zA-Z0-9](\\w+)$";

    public static final Pattern IDENTIFIER_PATTERN = Pattern.compile(IDENTIFIER_REGEX);

    static {
        Map<String, Function<Double, Double>> operations = new HashMap<>();
        operations.put("sqrt", Math::sqrt);
        operations.put("log", Math::log10);
        operations.put("ln", Math::log);
        operations.put("sin", x -> Math.sin(Math.toRadians(x)));
        operations.put("cos", x -> Math.cos(Math.toRadians(x)));
        operations.put("tan", x -> Math.tan(Math.toRadians(x)));
        operations.put("asin", x -> Math.toDegrees(Math.asin(x)));
        operations.put("acos", x -> Math.toDegrees(Math.acos(x)));
        operations.put("atan", x -> Math.toDegrees(Math.atan(x)));
        List<String> suggestions = new ArrayList<>();
        for (String operation : operations.keySet()) {
            // Functions are suggested with their opening parenthesis, e.g. "sqrt(", while
            // constants and variables appear bare.
            suggestions.add(operation + "(");
        }
        suggestions.add("pi");
        suggestions.add("e");
        suggestions.add("x");
        suggestions.add("y");
        suggestions.add("z");
        // Sorting makes the order independent of HashMap iteration order.
        Collections.sort(suggestions);

        FUNCTIONS = Collections.unmodifiableMap(operations);
        SUGGESTIONS = Collections.unmodifiableList(suggestions);
    }

    public static double evaluate(String expression, class_1657 player) {
        return new ExpressionParser(expression, player).parse();
    }

    public static List<String> getSuggestions() {
        return SUGGESTIONS;
    }

    static class ExpressionParser {

        private final String expression;
        private final class_1657 player;
        /**
         * Starts at -1 so that the first nextChar in parse lands on index 0.
         */
        private int pos = -1;
        private final List<Integer> positionStack = new ArrayList<>();
        private char currentChar;

        public ExpressionParser(String expression, class_1657 player) {
            this.expression = expression;
            this.player = player;
        }

        private void nextChar() {
            // Past the end, currentChar becomes (char)-1, which matches none of the characters the
            // parser tests for, so every scanning loop stops there.
            currentChar = (++pos < expression.length()) ? expression.charAt(pos) : (char)-1;
        }

        /**
         * Skips spaces before testing, so spaces may appear between any tokens; returns false
         * without consuming anything when the character differs.
         */
        private boolean eat(int expected) {
            while (currentChar == ' ') nextChar();
            if (currentChar == expected) {
                nextChar();
                return true;
            }
            return false;
        }

        double parse() throws RuntimeException {
            nextChar();
            double x = parseExpression();
            // Leftover input after a complete expression is an error: "2 3" parses 2, stops at '3'
            // and reports "Unexpected character at position 2 --> 3".
            if (pos < expression.length()) {
                positionStack.add(pos);
                error("Unexpected character");
            }
            return x;
        }

        // Grammar:
        // expression = term | expression `+` term | expression `-` term
        // term = factor | term `*` factor | term `/` factor
        // factor = `+` factor | `-` factor | `(` expression `)`
        //        | number | functionName factor | factor `^` factor

        private double parseExpression() {
            // Each level pushes its start position and its position after the first operand, and
            // pops both on a normal return, so the top of the stack is the innermost recorded
            // position when error throws.
            positionStack.add(pos);
            double x = parseTerm();
            positionStack.add(pos);
            for (;;) {
                // Looping instead of recursing keeps + and - left-associative: "8-2-1" is (8-2)-1
                // = 5.
                if      (eat('+')) x += parseTerm(); // addition
                else if (eat('-')) x -= parseTerm(); // subtraction
                else {
                    positionStack.remove(positionStack.size() - 1);
                    positionStack.remove(positionStack.size() - 1);
                    return x;
                }
            }
        }

        private double parseTerm() {
            positionStack.add(pos);
            double x = parseFactor();
            positionStack.add(pos);
            for (;;) {
                if      (eat('*')) x *= parseFactor(); // multiplication
                else if (eat('/')) x /= parseFactor(); // division
                else if (eat('%')) x %= parseFactor(); // modulo
                else {
                    positionStack.remove(positionStack.size() - 1);
                    positionStack.remove(positionStack.size() - 1);
                    return x;
                }
            }
        }

        private double parseFactor() {
            // Unary signs recurse, so "--3" is 3. A sign applies after ^ is handled, so "-2^2" is
            // -4.
            if (eat('+')) return parseFactor(); // unary plus
            if (eat('-')) return -parseFactor(); // unary minus

            double x = 0;
            int startPos = this.pos;
            if (eat('(')) { // parentheses
                x = parseExpression();
                if (!eat(')')) {
                    error("Parentheses has not ended");
                }
            } else if ((currentChar >= '0' && currentChar <= '9') || currentChar == '.') { // numbers
                while ((currentChar >= '0' && currentChar <= '9') || currentChar == '.') nextChar();
                // A run like "1.2.3" is passed whole to Double.parseDouble, which throws
                // NumberFormatException without a position.
                x = Double.parseDouble(expression.substring(startPos, pos));
            } else if (eat('x')) {
                x = player.method_23317();
            } else if (eat('y')) {
                x = player.method_23318();
            } else if (eat('z')) {
                x = player.method_23321();
            } else if (eat('e')) {
                x = Math.E;
            } else if (eat('p') && eat('i')) {
                x = Math.PI;
            } else if (currentChar >= 'a' && currentChar <= 'z') { // functions
                while (currentChar >= 'a' && currentChar <= 'z') nextChar();
                String func = expression.substring(startPos, pos);
                if (eat('(')) {
                    x = parseExpression();
                    if (!eat(')')) {
                        error("Function parentheses has not ended");
                    }
                } else {
                    // Without parentheses the argument is a single factor: "sqrt16" is 4, and
                    // "sqrt 4^2" is sqrt(16) = 4.
                    x = parseFactor();
                }
                // Unknown names are detected only after their argument is parsed, so "foo(1)"
                // fails with "Function does not exist".
                @Nullable Function<Double, Double> operation = FUNCTIONS.get(func);
                if (operation == null) {
                    error("Function does not exist");
                } else {
                    x = operation.apply(x);
                }
            } else {
                error("Unexpected character");
            }

            // The right side is parsed by parseFactor, which handles ^ itself, so exponentiation
            // is right-associative: "2^3^2" is 2^9 = 512.
            if (eat('^')) x = Math.pow(x, parseFactor()); // exponentiation

            return x;
        }

        private void error(String message) throws RuntimeException {
            // Falls back to the bare message when no position was recorded.
            if (positionStack.isEmpty()) {
                throw new RuntimeException(message);
            }
            int errPos = positionStack.get(positionStack.size() - 1);
            // At the end of non-empty input the position steps back so the excerpt is non-empty,
            // e.g. "1+" reports "at position 1 --> +".
            if (errPos == expression.length() && errPos > 0) {
                errPos--;
            }
            String sub = expression.substring(errPos);
            throw new RuntimeException(message + " at position " + errPos + " --> " + sub);
        }
    }
}
