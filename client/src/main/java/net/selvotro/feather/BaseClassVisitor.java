/*
 * Constructs ClassVisitor subclasses at the API level that AsmApiVersion reads, with or without a
 * delegate.
 */
package net.selvotro.feather;

import org.objectweb.asm.ClassVisitor;

public abstract class BaseClassVisitor extends ClassVisitor {

    public BaseClassVisitor() {
        super(AsmApiVersion.ASM_API);
    }

    public BaseClassVisitor(ClassVisitor cv) {
        super(AsmApiVersion.ASM_API, cv);
    }
}
