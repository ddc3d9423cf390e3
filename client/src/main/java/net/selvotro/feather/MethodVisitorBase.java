package net.selvotro.feather;

import org.objectweb.asm.MethodVisitor;

public abstract class MethodVisitorBase extends MethodVisitor {
    public MethodVisitorBase() {
        // Both constructors pin the ASM API level to AsmApiVersion.ASM_API.
        super(AsmApiVersion.ASM_API);
    }

    public MethodVisitorBase(MethodVisitor visitor) {
        super(AsmApiVersion.ASM_API, visitor);
    }
}
