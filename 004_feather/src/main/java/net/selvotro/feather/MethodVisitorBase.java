package net.selvotro.feather;

import org.objectweb.asm.MethodVisitor;

public abstract class MethodVisitorBase extends MethodVisitor {
    public MethodVisitorBase() {
        // Both constructors pin the ASM API level to AsmApi.API_VERSION.
        super(AsmApi.API_VERSION);
    }

    public MethodVisitorBase(MethodVisitor visitor) {
        super(AsmApi.API_VERSION, visitor);
    }
}
