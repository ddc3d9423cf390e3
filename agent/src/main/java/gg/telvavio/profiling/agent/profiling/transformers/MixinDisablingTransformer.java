/*
 * Patches the Mixin library's Mixins class so that createConfiguration returns before its original
 * body for config names that shouldDisableMixin accepts, which only happens while
 * AgentRuntime.DISABLE_DAWN_CLIENT is set. transform touches only that one class: it parses it,
 * lets injectCondition put a guard at the start of the method, and writes it back. If the method
 * is missing or anything fails, a message is logged and the class loads unchanged.
 */
package gg.telvavio.profiling.agent.profiling.transformers;

import gg.telvavio.profiling.agent.bootstrap.AgentRuntime;
import gg.telvavio.profiling.agent.libs.asm.Opcodes;
import gg.telvavio.profiling.agent.libs.asm.tree.ClassNode;
import gg.telvavio.profiling.agent.libs.asm.tree.InsnList;
import gg.telvavio.profiling.agent.libs.asm.tree.InsnNode;
import gg.telvavio.profiling.agent.libs.asm.tree.JumpInsnNode;
import gg.telvavio.profiling.agent.libs.asm.tree.LabelNode;
import gg.telvavio.profiling.agent.libs.asm.tree.MethodInsnNode;
import gg.telvavio.profiling.agent.libs.asm.tree.MethodNode;
import gg.telvavio.profiling.agent.libs.asm.tree.VarInsnNode;

import java.lang.instrument.ClassFileTransformer;
import java.security.ProtectionDomain;
import java.util.Optional;

public class MixinDisablingTransformer implements ClassFileTransformer {
    private static final String MIXINS_CLASS = "org/spongepowered/asm/mixin/Mixins";
    private static final String CREATE_CONFIGURATION = "createConfiguration";
    private static final String CREATE_CONFIGURATION_DESC = "(Ljava/lang/String;Lorg/spongepowered/asm/mixin/MixinEnvironment;)V";

    /**
     * Must stay public static with the exact name and descriptor (Ljava/lang/String;)Z, because
     * the bytecode injected into Mixins calls it by that owner, name and descriptor. The flag is
     * read on each call, not when the class is patched.
     */
    public static boolean shouldDisableMixin(final String name) {
        if (!AgentRuntime.DISABLE_DAWN_CLIENT) {
            return false;
        }

        return isFeatherMixinConfig(name);
    }

    /**
     * Both the .json suffix and one of the two prefixes are required. For example, a name with a
     * matching prefix but a different suffix gives false, as does any .json name with neither
     * prefix.
     */
    static boolean isFeatherMixinConfig(final String name) {
        if (!name.endsWith(".json")) {
            return false;
        }

        return name.startsWith("mixins.feather.") || name.startsWith("mixins.dawn.");
    }

    @Override
    public byte[] transform(final ClassLoader loader, final String className, final Class<?> classBeingRedefined,
                            final ProtectionDomain protectionDomain, final byte[] classFileBuffer) {
        // Every other class is left alone; returning null tells the JVM the bytes are unchanged.
        if (!MIXINS_CLASS.equals(className)) {
            return null;
        }

        try {
            final ClassNode classNode = TransformerUtil.readClass(classFileBuffer, 0);

            if (!this.injectCondition(classNode)) {
                System.err.println("[Dawn::MixinDisablingTransformer] " + MIXINS_CLASS + "#" + CREATE_CONFIGURATION
                        + CREATE_CONFIGURATION_DESC + " not found; DISABLE_DAWN_CLIENT cannot disable Feather's mixins"
                        + " on this Mixin version");
                return null;
            }

            return TransformerUtil.writeClass(classNode, 0);
        } catch (final Throwable t) {
            System.err.println("[Dawn::MixinDisablingTransformer] Failed to patch " + MIXINS_CLASS
                    + "; DISABLE_DAWN_CLIENT cannot disable Feather's mixins: " + t);
            return null;
        }
    }

    private boolean injectCondition(final ClassNode classNode) {
        final Optional<MethodNode> methodNode = TransformerUtil.findMethod(classNode, CREATE_CONFIGURATION,
                CREATE_CONFIGURATION_DESC);

        if (!methodNode.isPresent()) {
            return false;
        }

        final InsnList insnList = new InsnList();
        final LabelNode continueLabel = new LabelNode();

        // Builds the guard: load local 0, the String config name (the target is expected to be
        // static), call shouldDisableMixin, and jump to continueLabel on false (0) so the original
        // body runs; on true, RETURN, which fits the method's void descriptor.
        insnList.add(new VarInsnNode(Opcodes.ALOAD, 0));
        insnList.add(new MethodInsnNode(Opcodes.INVOKESTATIC,
                "gg/telvavio/profiling/agent/profiling/transformers/MixinDisablingTransformer",
                "shouldDisableMixin",
                "(Ljava/lang/String;)Z", false));
        insnList.add(new JumpInsnNode(Opcodes.IFEQ, continueLabel));
        insnList.add(new InsnNode(Opcodes.RETURN));
        insnList.add(continueLabel);

        // Inserted at the front of the instruction list so that the guard runs before any original
        // instruction.
        methodNode.get().instructions.insert(insnList);

        return true;
    }
}
