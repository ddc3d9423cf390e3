/*
 * Patches Fabric Loader's KnotClassDelegate as it loads, so that the class bytes it returns for
 * mixin classes pass through the agent's MultiTransformer. transform rewrites two methods.
 * setValidParentClassPath gains a call that adds the agent jar to the delegate's
 * validParentCodeSources set. getRawClassByteArray hands its result to classLoadCallback before
 * returning. If either method is missing or anything throws, transform returns null, which under
 * the ClassFileTransformer contract leaves the class unchanged.
 */
package gg.telvavio.profiling.agent.profiling.transformers.fabric;

import gg.telvavio.profiling.agent.BootstrapClassCache;
import gg.telvavio.profiling.agent.DawnAgent;
import gg.telvavio.profiling.agent.libs.asm.ClassWriter;
import gg.telvavio.profiling.agent.libs.asm.Opcodes;
import gg.telvavio.profiling.agent.libs.asm.tree.ClassNode;
import gg.telvavio.profiling.agent.libs.asm.tree.FieldInsnNode;
import gg.telvavio.profiling.agent.libs.asm.tree.MethodInsnNode;
import gg.telvavio.profiling.agent.libs.asm.tree.MethodNode;
import gg.telvavio.profiling.agent.libs.asm.tree.VarInsnNode;
import gg.telvavio.profiling.agent.profiling.transformers.MultiTransformer;
import gg.telvavio.profiling.agent.profiling.transformers.TransformerUtil;

import java.lang.instrument.ClassFileTransformer;
import java.nio.file.Path;
import java.security.ProtectionDomain;
import java.util.Optional;
import java.util.Set;

public class KnotClassDelegateTransformer implements ClassFileTransformer {

    private static final String KNOT_CLASS_DELEGATE = "net/fabricmc/loader/impl/launch/knot/KnotClassDelegate";

    private static final MultiTransformer featherMultiTransformer = new MultiTransformer();

    /**
     * Runs inside the patched getRawClassByteArray with the bytes it was about to return. The name
     * arrives with a .class suffix, so a/b/C.class becomes a/b/C. Missing bytes fall back to
     * BootstrapClassCache only when the parent may be used. A null from MultiTransformer means no
     * change, so the original bytes are kept.
     */
    public static byte[] classLoadCallback(byte[] classFileBytes, String className, boolean allowFromParent) {
        className = className.substring(0, className.length() - ".class".length()); // get rid of ".class" suffix

        if (classFileBytes == null && allowFromParent) {
            return BootstrapClassCache.getClassBytes(className);
        }

        if (!TransformerUtil.isMixinClass(className)) {
            // Only mixin classes are instrumented
            return classFileBytes;
        }

        byte[] result = featherMultiTransformer.transform(null, className, null, null, classFileBytes);
        if (result == null) {
            return classFileBytes;
        }

        return result;
    }

    /**
     * Called from the patched setValidParentClassPath with the delegate's own set, which it
     * changes in place.
     */
    public static void addExtraValidParentCodeSources(Set<Path> original) {
        original.add(DawnAgent.getAgentJarPath());
    }

    @Override
    public byte[] transform(final ClassLoader loader, final String className, final Class<?> classBeingRedefined, final ProtectionDomain protectionDomain, final byte[] classFileBuffer) {
        // Null tells the JVM this class is not changed, so every other class passes through
        // untouched.
        if (!KNOT_CLASS_DELEGATE.equals(className)) {
            return null;
        }

        // Every patch point is looked up before use; if one is missing,
        // the class is left unpatched.
        try {
            final ClassNode classNode = TransformerUtil.readClass(classFileBuffer, 0);

            // If the first patch succeeds but the second fails, the modified tree is dropped and
            // null is returned, so the class is patched in full or not at all.
            if (!injectExtraValidParentCodeSources(classNode)) {
                return giveUp("setValidParentClassPath(Collection) not found");
            }
            if (!injectFeatherTransformer(classNode)) {
                return giveUp("getRawClassByteArray(String, boolean) not found");
            }

            // COMPUTE_FRAMES recomputes stack map frames and maximum stack sizes, both of which
            // the inserted instructions change.
            return TransformerUtil.writeClass(classNode, ClassWriter.COMPUTE_FRAMES);
        } catch (Throwable t) {
            return giveUp(t.toString());
        }
    }

    private byte[] giveUp(String reason) {
        System.err.println("[Dawn::KnotClassDelegateTransformer] Failed to patch "
                + KNOT_CLASS_DELEGATE + " (" + reason + "); mixin classes will not be profiled on this Fabric Loader version");
        return null;
    }

    private boolean injectExtraValidParentCodeSources(ClassNode classNode) {
        final Optional<MethodNode> methodNode = TransformerUtil.findMethod(classNode, "setValidParentClassPath", "(Ljava/util/Collection;)V");
        if (!methodNode.isPresent()) {
            return false;
        }

        // The three instructions load this, read the set field and pass it to the static method,
        // which consumes it, so the stack is as it was when the original return runs.
        TransformerUtil.insertAtTails(methodNode.get(), insnList -> {
            insnList.add(new VarInsnNode(Opcodes.ALOAD, 0)); // this
            insnList.add(new FieldInsnNode(Opcodes.GETFIELD, classNode.name, "validParentCodeSources", "Ljava/util/Set;"));
            insnList.add(new MethodInsnNode(
                    Opcodes.INVOKESTATIC,
                    "gg/telvavio/profiling/agent/profiling/transformers/fabric/KnotClassDelegateTransformer",
                    "addExtraValidParentCodeSources",
                    "(Ljava/util/Set;)V",
                    false
            ));
        });
        return true;
    }

    private boolean injectFeatherTransformer(ClassNode classNode) {
        final Optional<MethodNode> methodNode = TransformerUtil.findMethod(classNode, "getRawClassByteArray", "(Ljava/lang/String;Z)[B");
        if (!methodNode.isPresent()) {
            return false;
        }

        // Before each ARETURN the byte array to be returned is on the stack; slots 1 and 2 hold
        // the String and boolean parameters, since slot 0 is this. The static call takes all three
        // values and leaves its own byte array, which ARETURN then returns.
        TransformerUtil.insertBeforeOpcode(methodNode.get(), Opcodes.ARETURN, instructions -> {
            // [... classFileBytes]
            instructions.add(new VarInsnNode(Opcodes.ALOAD, 1)); // name
            instructions.add(new VarInsnNode(Opcodes.ILOAD, 2)); // allow from parent ?
            instructions.add(new MethodInsnNode(Opcodes.INVOKESTATIC,
                    "gg/telvavio/profiling/agent/profiling/transformers/fabric/KnotClassDelegateTransformer",
                    "classLoadCallback", // name
                    "([BLjava/lang/String;Z)[B", // desc
                    false));
            // [classFileBytes]
        });
        return true;
    }

}
