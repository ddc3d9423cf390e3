package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import net.minecraft.class_1657;

import org.junit.jupiter.api.Test;

/**
 * The chat calculator's arithmetic: what a chat line such as "=2+3*4" evaluates to before the
 * custom chat prints the result.
 */
class MathExpressionsTest {

    private static double eval(String expression) {
        return MathExpressions.evaluate(expression, new class_1657() {
            @Override
            public double method_23317() {
                return 100.5;
            }
        });
    }

    @Test
    void operatorsBindAsInArithmetic() {
        assertEquals(14.0, eval("2 + 3 * 4"));
        assertEquals(3.0, eval("8 - 3 - 2"));
        assertEquals(512.0, eval("2^3^2"));
        assertEquals(-4.0, eval("-2^2"));
        assertEquals(1.0, eval("(1 + 2) % 2"));
    }

    @Test
    void functionsTakeDegreesAndXIsThePlayersPosition() {
        assertEquals(1.0, eval("sin(90)"), 1e-9);
        assertEquals(0.25, eval("sin(30)^2"), 1e-9);
        assertEquals(3.0, eval("sqrt 9"));
        assertEquals(201.0, eval("x*2"));
    }

    @Test
    void aBrokenExpressionSaysWhereItBroke() {
        assertEquals("Unexpected character at position 1 --> +",
                assertThrows(RuntimeException.class, () -> eval("1+")).getMessage());
        assertEquals("Function does not exist at position 0 --> foo(1)",
                assertThrows(RuntimeException.class, () -> eval("foo(1)")).getMessage());
    }

    @Test
    void anEmptyExpressionSaysWhereItBroke() {
        // As the empty piece after the comma of "=1+1,".
        assertEquals("Unexpected character at position 0 --> ",
                assertThrows(RuntimeException.class, () -> eval("")).getMessage());
    }
}
