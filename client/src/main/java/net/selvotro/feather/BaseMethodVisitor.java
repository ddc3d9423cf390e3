/*
 * Constructs MethodVisitor subclasses at the API level that AsmApiVersion reads, with or without a
 * delegate.
 */
package net.selvotro.feather;

import org.objectweb.asm.MethodVisitor;

public abstract class BaseMethodVisitor extends MethodVisitor {

    public BaseMethodVisitor() {
        super(AsmApiVersion.ASM_API);
    }

    public BaseMethodVisitor(MethodVisitor mv) {
        super(AsmApiVersion.ASM_API, mv);
    }
}
