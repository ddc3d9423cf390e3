/*
 * Reads the ASM API level from the protected api field of a fresh ClassNode, so visitors built
 * with it match the loaded ASM library.
 */
package net.selvotro.feather;

import java.lang.reflect.Field;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.tree.ClassNode;

public final class AsmApiVersion {
    private AsmApiVersion() {
        throw new AssertionError();
    }

    public static final int ASM_API;

    static {
        try {
            Field field = ClassVisitor.class.getDeclaredField("api");
            field.setAccessible(true);
            ASM_API = (int) field.get(new ClassNode());
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // Any failure here surfaces as ExceptionInInitializerError on first use.
            throw new RuntimeException("Unable to find ASM API version");
        }
    }
}
