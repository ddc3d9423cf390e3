package net.selvotro.feather;

import org.objectweb.asm.Opcodes;

/**
 * Access flag arithmetic for the access widener, on the ASM access ints.
 */
final class AccessFlags {

    private static final int VISIBILITY = Opcodes.ACC_PUBLIC | Opcodes.ACC_PROTECTED | Opcodes.ACC_PRIVATE;

    private AccessFlags() {
    }

    static int toPublic(int access) {
        return (access & ~VISIBILITY) | Opcodes.ACC_PUBLIC;
    }

    static int clearFinal(int access) {
        return access & ~Opcodes.ACC_FINAL;
    }

    /**
     * Private and package-private become protected, so subclasses can override; public and
     * protected stay as they are.
     */
    static int widenAccess(int access) {
        if ((access & (Opcodes.ACC_PUBLIC | Opcodes.ACC_PROTECTED)) != 0) {
            return access;
        }
        return (access & ~Opcodes.ACC_PRIVATE) | Opcodes.ACC_PROTECTED;
    }

    /**
     * A private instance method of a class that is made visible also becomes final: its calls are
     * invokespecial, so no override may ever be dispatched to. Constructors, static methods and
     * interface methods are left as they are.
     */
    static int adjustAccessFlags(int access, String name, int ownerAccess) {
        if ((access & Opcodes.ACC_PRIVATE) != 0
                && (access & Opcodes.ACC_STATIC) == 0
                && (ownerAccess & Opcodes.ACC_INTERFACE) == 0
                && !"<init>".equals(name)) {
            return access | Opcodes.ACC_FINAL;
        }
        return access;
    }
}
