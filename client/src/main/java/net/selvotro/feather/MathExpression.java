/*
 * Evaluates arithmetic text to a double by recursive descent, with x, y and z taken from the
 * class_1657 passed to evaluate, which builds a fresh Parser for each call. parseExpression
 * handles + and -, parseTerm handles *, / and %, and parseFactor handles signs, brackets, numbers,
 * constants, functions and ^, so precedence follows from which method calls which. The parser's
 * position, current character and position stack are shared state advanced through nextChar and
 * eat. Errors throw RuntimeException.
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

public class MathExpression {

    /**
     * Unmodifiable, and package-visible. parseFactor looks a name up here only after reading its
     * argument.
     */
    static final Map<String, Function<Double, Double>> functions;
    /**
     * Holds the function names with "(" appended, plus pi, e, x, y and z, sorted alphabetically.
     */
    private static final List<String> functionAndConstantNames;

    static {
        final Map<String, Function<Double, Double>> functionMap = new HashMap<>();
        functionMap.put("sqrt", Math::sqrt);
        functionMap.put("log", Math::log10);
        functionMap.put("ln", Math::log);
        // trigonometric functions work in degrees
        functionMap.put("sin", x -> Math.sin(Math.toRadians(x)));
        functionMap.put("cos", x -> Math.cos(Math.toRadians(x)));
        functionMap.put("tan", x -> Math.tan(Math.toRadians(x)));
        // Inverse functions return degrees, so asin(1) gives 90.
        functionMap.put("asin", x -> Math.toDegrees(Math.asin(x)));
        functionMap.put("acos", x -> Math.toDegrees(Math.acos(x)));
        functionMap.put("atan", x -> Math.toDegrees(Math.atan(x)));
        final List<String> nameList = new ArrayList<String>();
        for (final String name : functionMap.keySet()) {
            nameList.add(name + "(");
        }
        nameList.add("pi");
        nameList.add("e");
        nameList.add("x");
        nameList.add("y");
        nameList.add("z");
        Collections.sort(nameList);
        functions = Collections.unmodifiableMap(functionMap);
        functionAndConstantNames = Collections.unmodifiableList((List<? extends String>)nameList);
    }
    /**
     * Group 1 captures the trailing word characters after a non-alphanumeric character: for "2*si"
     * it is "si". A string that is only a word, such as "sin", has no such character and does not
     * match.
     */
    public static final String trailingWordRegex = "[^a-zA-Z0-9](\\w+)$";
    public static final Pattern trailingWordPattern;

    public static double evaluate(final String str, final class_1657 entity) {
        return new Parser(str, entity).parse();
    }

    public static List<String> getSymbolNames() {
        return MathExpression.functionAndConstantNames;
    }

    static {
        // Static blocks run in textual order, so this field is assigned after the function tables
        // are built.
        trailingWordPattern = Pattern.compile("[^a-zA-Z0-9](\\w+)$");
    }

    static class Parser {
        private final String expression;
        private final class_1657 player;
        /**
         * Starts at -1 so that the first nextChar in parse moves to index 0.
         */
        private int position;
        // start positions of the constructs being parsed, used for error messages
        private final List<Integer> positionStack;
        private char currentChar;

        public Parser(final String expression, final class_1657 player) {
            this.position = -1;
            this.positionStack = new ArrayList<Integer>();
            this.expression = expression;
            this.player = player;
        }

        private void nextChar() {
            this.currentChar = ((++this.position < this.expression.length()) ? this.expression.charAt(this.position) : '\uffff');
        }

        /**
         * Skips only spaces before comparing, and consumes the character only on a match. The
         * argument is a character code, such as 43 for '+'.
         */
        private boolean eat(final int charToEat) {
            while (this.currentChar == ' ') {
                this.nextChar();
            }
            if (this.currentChar == charToEat) {
                this.nextChar();
                return true;
            }
            return false;
        }

        double parse() {
            this.nextChar();
            final double output = this.parseExpression();
            // Text left after a complete expression, such as the ")" in "1)", is reported at its
            // position.
            if (this.position < this.expression.length()) {
                this.positionStack.add(this.position);
                this.error("Unexpected character");
            }
            return output;
        }

        private double parseExpression() {
            // Pushes the start position and the position after the first term. Both are popped on
            // normal return, which keeps the stack depth balanced for error.
            this.positionStack.add(this.position);
            double toReturn = this.parseTerm();
            this.positionStack.add(this.position);
            // Codes 43 and 45 are '+' and '-'. The loop runs left to right, so 1-2-3 gives (1-2)-3
            // = -4.
            while (true) {
                if (!this.eat(43)) {
                    if (!this.eat(45)) {
                        break;
                    }
                    toReturn -= this.parseTerm();
                }
                else {
                    toReturn += this.parseTerm();
                }
            }
            this.positionStack.remove(this.positionStack.size() - 1);
            this.positionStack.remove(this.positionStack.size() - 1);
            return toReturn;
        }

        private double parseTerm() {
            this.positionStack.add(this.position);
            double toReturn = this.parseFactor();
            this.positionStack.add(this.position);
            while (true) {
                // Codes 42, 47 and 37 are '*', '/' and '%'. Division or remainder by zero follows
                // double arithmetic and yields Infinity or NaN, not an error.
                if (this.eat(42)) {
                    toReturn *= this.parseFactor();
                }
                else if (this.eat(47)) {
                    toReturn /= this.parseFactor();
                }
                else {
                    if (!this.eat(37)) {
                        break;
                    }
                    toReturn %= this.parseFactor();
                }
            }
            this.positionStack.remove(this.positionStack.size() - 1);
            this.positionStack.remove(this.positionStack.size() - 1);
            return toReturn;
        }

        private double parseFactor() {
            // Signs recurse, so --2 is 2. Because ^ is handled in the inner call, -2^2 gives -4.
            if (this.eat(43)) {
                return this.parseFactor();
            }
            if (this.eat(45)) {
                return -this.parseFactor();
            }
            double toReturn = 0.0;
            final int currPos = this.position;
            if (this.eat(40)) {
                toReturn = this.parseExpression();
                if (!this.eat(41)) {
                    this.error("Parentheses has not ended");
                }
            }
            else if ((this.currentChar >= '0' && this.currentChar <= '9') || this.currentChar == '.') {
                // Collects digits and dots only. A second dot reaches Double.parseDouble, which
                // throws NumberFormatException instead of a positioned error.
                while ((this.currentChar >= '0' && this.currentChar <= '9') || this.currentChar == '.') {
                    this.nextChar();
                }
                final String substring = this.expression.substring(currPos, this.position);
                toReturn = Double.parseDouble(substring);
            }
            else if (this.eat(120)) {
                toReturn = this.player.method_23317();
            }
            else if (this.eat(121)) {
                toReturn = this.player.method_23318();
            }
            else if (this.eat(122)) {
                toReturn = this.player.method_23321();
            }
            else if (this.eat(101)) {
                toReturn = 2.718281828459045;
            }
            else if (this.eat(112) && this.eat(105)) {
                toReturn = 3.141592653589793;
            }
            else if (this.currentChar >= 'a' && this.currentChar <= 'z') {
                // A lowercase run is the function name. Without "(" the argument is a single
                // factor, so "sqrt16" gives 4.
                while (this.currentChar >= 'a' && this.currentChar <= 'z') {
                    this.nextChar();
                }
                final String functionName = this.expression.substring(currPos, this.position);
                if (this.eat(40)) {
                    toReturn = this.parseExpression();
                    if (!this.eat(41)) {
                        this.error("Function parentheses has not ended");
                    }
                }
                else {
                    toReturn = this.parseFactor();
                }
                final Function<Double, Double> fun = functions.get(functionName);
                if (fun == null) {
                    this.error("Function does not exist");
                }
                else {
                    toReturn = fun.apply(toReturn);
                }
            }
            else {
                this.error("Unexpected character");
            }
            // Code 94 is '^'. The exponent comes from parseFactor, which may take its own ^, so
            // 2^3^2 is 2^9 = 512.
            if (this.eat(94)) {
                toReturn = Math.pow(toReturn, this.parseFactor());
            }
            return toReturn;
        }

        /**
         * Reports the top stack entry as the position. An entry equal to the text length is moved
         * back one, so the quoted rest shows the last character.
         */
        private void error(final String message) {
            if (this.positionStack.isEmpty()) {
                throw new RuntimeException(message);
            }
            int position = this.positionStack.get(this.positionStack.size() - 1);
            if (position == this.expression.length()) {
                --position;
            }
            final String rest = this.expression.substring(position);
            throw new RuntimeException(message + " at position " + position + " --> " + rest);
        }
    }
}
