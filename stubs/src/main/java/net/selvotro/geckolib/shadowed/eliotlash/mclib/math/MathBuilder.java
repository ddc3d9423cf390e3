// Stand-in for the animation library relocated under net.selvotro.geckolib (not served by any registry):
// a small working replacement of the members the cosmetics code uses, written from its callers.
package net.selvotro.geckolib.shadowed.eliotlash.mclib.math;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.DoubleBinaryOperator;
import java.util.function.DoubleUnaryOperator;

/**
 * Parses the keyframe expressions of animation files: numbers, + - * / %, unary minus,
 * parentheses, comparisons, && || !, the ternary ?:, named variables (query.anim_time and the
 * like; "q." stands for "query.") and math.* functions (angles in degrees). An expression without
 * variables is folded into a {@link Constant}.
 */
public final class MathBuilder {
    private static final Map<String, Variable> VARIABLES = new ConcurrentHashMap<>();
    private static final Random RANDOM = new Random();

    private final String text;
    private int pos;
    private boolean usesVariables;

    private MathBuilder(String text) {
        this.text = text;
    }

    /** The shared variable of that name, created at 0 when first asked for. */
    public static Variable getVariable(String name) {
        return VARIABLES.computeIfAbsent(normalize(name), n -> new Variable(n, 0));
    }

    public static void setVariable(String name, double value) {
        getVariable(name).set(value);
    }

    private static String normalize(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.startsWith("q.")) return "query." + lower.substring(2);
        if (lower.startsWith("v.")) return "variable." + lower.substring(2);
        if (lower.startsWith("t.")) return "temp." + lower.substring(2);
        return lower;
    }

    public static IValue parse(String expression) {
        MathBuilder builder = new MathBuilder(expression.trim());
        IValue value = builder.ternary();
        builder.skipSpaces();
        if (builder.pos < builder.text.length()) {
            throw new IllegalArgumentException("Unexpected '" + builder.text.charAt(builder.pos) + "' in " + expression);
        }
        return builder.usesVariables ? value : new Constant(value.get());
    }

    private IValue ternary() {
        IValue condition = or();
        if (eat("?")) {
            IValue yes = ternary();
            expect(":");
            IValue no = ternary();
            return () -> condition.get() != 0 ? yes.get() : no.get();
        }
        return condition;
    }

    private IValue or() {
        IValue left = and();
        while (eat("||")) {
            IValue a = left, b = and();
            left = () -> a.get() != 0 || b.get() != 0 ? 1 : 0;
        }
        return left;
    }

    private IValue and() {
        IValue left = comparison();
        while (eat("&&")) {
            IValue a = left, b = comparison();
            left = () -> a.get() != 0 && b.get() != 0 ? 1 : 0;
        }
        return left;
    }

    private IValue comparison() {
        IValue left = sum();
        for (String op : new String[]{"==", "!=", "<=", ">=", "<", ">"}) {
            if (eat(op)) {
                IValue a = left, b = sum();
                return switch (op) {
                    case "==" -> () -> a.get() == b.get() ? 1 : 0;
                    case "!=" -> () -> a.get() != b.get() ? 1 : 0;
                    case "<=" -> () -> a.get() <= b.get() ? 1 : 0;
                    case ">=" -> () -> a.get() >= b.get() ? 1 : 0;
                    case "<" -> () -> a.get() < b.get() ? 1 : 0;
                    default -> () -> a.get() > b.get() ? 1 : 0;
                };
            }
        }
        return left;
    }

    private IValue sum() {
        IValue left = product();
        while (true) {
            IValue a = left;
            if (eat("+")) {
                IValue b = product();
                left = () -> a.get() + b.get();
            } else if (eat("-")) {
                IValue b = product();
                left = () -> a.get() - b.get();
            } else {
                return left;
            }
        }
    }

    private IValue product() {
        IValue left = unary();
        while (true) {
            IValue a = left;
            if (eat("*")) {
                IValue b = unary();
                left = () -> a.get() * b.get();
            } else if (eat("/")) {
                IValue b = unary();
                left = () -> a.get() / b.get();
            } else if (eat("%")) {
                IValue b = unary();
                left = () -> a.get() % b.get();
            } else {
                return left;
            }
        }
    }

    private IValue unary() {
        if (eat("-")) {
            IValue a = unary();
            return () -> -a.get();
        }
        if (eat("+")) {
            return unary();
        }
        if (eat("!")) {
            IValue a = unary();
            return () -> a.get() == 0 ? 1 : 0;
        }
        return primary();
    }

    private IValue primary() {
        skipSpaces();
        if (eat("(")) {
            IValue inner = ternary();
            expect(")");
            return inner;
        }
        int start = pos;
        if (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
            while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) pos++;
            if (pos < text.length() && (text.charAt(pos) == 'e' || text.charAt(pos) == 'E')) {
                pos++;
                if (pos < text.length() && (text.charAt(pos) == '-' || text.charAt(pos) == '+')) pos++;
                while (pos < text.length() && Character.isDigit(text.charAt(pos))) pos++;
            }
            double number = Double.parseDouble(text.substring(start, pos));
            return new Constant(number);
        }
        while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_' || text.charAt(pos) == '.')) pos++;
        if (start == pos) {
            throw new IllegalArgumentException("Expected a value at " + pos + " in " + text);
        }
        String name = text.substring(start, pos).toLowerCase(Locale.ROOT);
        if (eat("(")) {
            List<IValue> args = new ArrayList<>();
            if (!eat(")")) {
                do {
                    args.add(ternary());
                } while (eat(","));
                expect(")");
            }
            return function(name, args);
        }
        return switch (name) {
            case "math.pi" -> new Constant(Math.PI);
            case "true" -> new Constant(1);
            case "false" -> new Constant(0);
            default -> {
                usesVariables = true;
                yield getVariable(name);
            }
        };
    }

    private IValue function(String name, List<IValue> args) {
        IValue a = arg(args, 0), b = arg(args, 1), c = arg(args, 2);
        return switch (name) {
            case "math.sin" -> unary(a, v -> Math.sin(Math.toRadians(v)));
            case "math.cos" -> unary(a, v -> Math.cos(Math.toRadians(v)));
            case "math.asin" -> unary(a, v -> Math.toDegrees(Math.asin(v)));
            case "math.acos" -> unary(a, v -> Math.toDegrees(Math.acos(v)));
            case "math.atan" -> unary(a, v -> Math.toDegrees(Math.atan(v)));
            case "math.atan2" -> binary(a, b, (y, x) -> Math.toDegrees(Math.atan2(y, x)));
            case "math.abs" -> unary(a, Math::abs);
            case "math.floor" -> unary(a, Math::floor);
            case "math.ceil" -> unary(a, Math::ceil);
            case "math.round" -> unary(a, v -> (double) Math.round(v));
            case "math.trunc" -> unary(a, v -> v < 0 ? Math.ceil(v) : Math.floor(v));
            case "math.sqrt" -> unary(a, Math::sqrt);
            case "math.exp" -> unary(a, Math::exp);
            case "math.ln" -> unary(a, Math::log);
            case "math.pow" -> binary(a, b, Math::pow);
            case "math.min" -> binary(a, b, Math::min);
            case "math.max" -> binary(a, b, Math::max);
            case "math.mod" -> binary(a, b, (x, y) -> x % y);
            case "math.clamp" -> () -> Math.max(b.get(), Math.min(c.get(), a.get()));
            case "math.lerp" -> () -> a.get() + (b.get() - a.get()) * c.get();
            case "math.lerprotate" -> () -> {
                double from = a.get(), delta = ((b.get() - from) % 360 + 540) % 360 - 180;
                return from + delta * c.get();
            };
            case "math.random" -> {
                usesVariables = true;
                yield () -> a.get() + RANDOM.nextDouble() * (b.get() - a.get());
            }
            case "math.random_integer" -> {
                usesVariables = true;
                yield () -> Math.floor(a.get() + RANDOM.nextDouble() * (b.get() - a.get() + 1));
            }
            case "math.die_roll" -> {
                usesVariables = true;
                yield () -> {
                    double total = 0;
                    for (int i = 0; i < (int) a.get(); i++) total += b.get() + RANDOM.nextDouble() * (c.get() - b.get());
                    return total;
                };
            }
            default -> throw new IllegalArgumentException("Unknown function " + name);
        };
    }

    private static IValue arg(List<IValue> args, int index) {
        return index < args.size() ? args.get(index) : new Constant(0);
    }

    private static IValue unary(IValue a, DoubleUnaryOperator op) {
        return () -> op.applyAsDouble(a.get());
    }

    private static IValue binary(IValue a, IValue b, DoubleBinaryOperator op) {
        return () -> op.applyAsDouble(a.get(), b.get());
    }

    private void skipSpaces() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    }

    private boolean eat(String token) {
        skipSpaces();
        if (text.startsWith(token, pos)) {
            pos += token.length();
            return true;
        }
        return false;
    }

    private void expect(String token) {
        if (!eat(token)) {
            throw new IllegalArgumentException("Expected '" + token + "' at " + pos + " in " + text);
        }
    }
}
