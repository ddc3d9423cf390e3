/*
 * Rewrites LWJGL OpenGL binding classes with the ASM tree API so that each listed state-changing
 * call also reports its arguments to a callback after the GL call. A static table maps a binding
 * class's simple name and a method name to a callback name. patch offers every method of a class
 * to patchMethod, which patches on the first matching entry. Native methods get a Java body that
 * calls the GL function pointer through LWJGL's JNI helpers and then the callback, and
 * int[]/float[] overloads of "ngl" entries get the callback before each return. The callback is
 * either a static method on a fixed owner or an invokedynamic site resolved by ShadowLinker.
 */
package gg.telvavio.lwjgl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.objectweb.asm.Handle;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.InvokeDynamicInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

public final class GlStateShadowPatcher {
    /**
     * INTERCEPTORS is filled once by the static initializer and only read afterwards. LINKER's
     * descriptor must match ShadowLinker.bootstrap's (Lookup, String, MethodType) signature
     * returning CallSite.
     */
    private static final List<InterceptorInfo> INTERCEPTORS = new ArrayList<>(); private static final Handle LINKER = new Handle(Opcodes.H_INVOKESTATIC, "gg/telvavio/lwjgl/ShadowLinker", "bootstrap", "(Ljava/lang/invoke/MethodHandles$Lookup;Ljava/lang/String;Ljava/lang/invoke/MethodType;)Ljava/lang/invoke/CallSite;", false);
    /**
     * Internal name used as the INVOKESTATIC owner of every callback; null selects the
     * invokedynamic path instead.
     */
    private final String callbackOwner;

    static {
        // The callback is invoked with the patched method's own descriptor, so the owner needs a
        // static void method of that name for each descriptor it is reached with.
        put("GL11C", "glEnable", "onExternalEnable"); put("GL11C", "glDisable", "onExternalDisable"); put("GL11C", "glBindTexture", "onExternalBindTexture"); put("GL11C", "glColorMask", "onExternalColorMask"); put("GL11C", "glViewport", "onExternalViewport"); put("GL11C", "glScissor", "onExternalScissor"); put("GL11C", "glClearColor", "onExternalClearColor"); put("GL11C", "glDepthMask", "onExternalDepthMask"); put("GL11C", "glDepthFunc", "onExternalDepthFunc"); put("GL11C", "glPixelStorei", "onExternalPixelStore"); put("GL11C", "glPixelStoref", "onExternalPixelStoreFloat"); put("GL11C", "glBlendFunc", "onExternalBlendFunc"); put("GL11C", "glStencilFunc", "onExternalStencilFunc"); put("GL11C", "glStencilOp", "onExternalStencilOp"); put("GL11C", "glStencilMask", "onExternalStencilMask"); put("GL11C", "glCullFace", "onExternalCullFace"); put("GL11C", "glFrontFace", "onExternalFrontFace"); put("GL11C", "glPolygonMode", "onExternalPolygonMode"); put("GL11C", "glPolygonOffset", "onExternalPolygonOffset"); put("GL11C", "glTexParameteri", "onExternalTexParameter");
        put("GL13C", "glActiveTexture", "onExternalActiveTexture"); put("GL14C", "glBlendFuncSeparate", "onExternalBlendFuncSeparate"); put("GL14C", "glBlendEquation", "onExternalBlendEquation"); put("GL15C", "glBindBuffer", "onExternalBindBuffer"); put("GL20C", "glUseProgram", "onExternalUseProgram"); put("GL20C", "glBlendEquationSeparate", "onExternalBlendEquationSeparate"); put("GL20C", "glStencilFuncSeparate", "onExternalStencilFuncSeparate"); put("GL20C", "glStencilOpSeparate", "onExternalStencilOpSeparate"); put("GL20C", "glStencilMaskSeparate", "onExternalStencilMaskSeparate");
        put("GL30C", "glBindFramebuffer", "onExternalFramebufferBind"); put("GL30C", "glBindRenderbuffer", "onExternalBindRenderbuffer"); put("GL30C", "glBindVertexArray", "onExternalBindVertexArray"); put("GL30C", "glBindBufferBase", "onExternalBindBufferBase"); put("GL30C", "glBindBufferRange", "onExternalBindBufferRange"); put("GL33C", "glBindSampler", "onExternalBindSampler");
        // An "ngl" entry covers two methods: the native nglDeleteTextures by exact name, and a
        // non-native glDeleteTextures taking an int array through the array rule.
        put("GL11C", "nglDeleteTextures", "onExternalDeleteTextures"); put("GL11C", "glTexParameterf", "onExternalTexParameterFloat"); put("GL11C", "nglTexParameteriv", "onExternalTexParameterInts"); put("GL11C", "nglTexParameterfv", "onExternalTexParameterFloats"); put("GL15C", "nglDeleteBuffers", "onExternalDeleteBuffers"); put("GL30C", "nglDeleteFramebuffers", "onExternalDeleteFramebuffers"); put("GL11C", "glDrawBuffer", "onExternalDrawBuffer"); put("GL20C", "nglDrawBuffers", "onExternalDrawBuffers"); put("GL45C", "glNamedFramebufferDrawBuffer", "onExternalNamedFramebufferDrawBuffer"); put("GL45C", "nglNamedFramebufferDrawBuffers", "onExternalNamedFramebufferDrawBuffers"); put("GL30C", "nglDeleteRenderbuffers", "onExternalDeleteRenderbuffers"); put("GL30C", "nglDeleteVertexArrays", "onExternalDeleteVertexArrays");
        put("GL30C", "glColorMaski", "onExternalColorMaskIndexed"); put("GL30C", "glEnablei", "onExternalEnableIndexed"); put("GL30C", "glDisablei", "onExternalDisableIndexed"); put("GL30C", "nglTexParameterIiv", "onExternalTexParameterInts"); put("GL30C", "nglTexParameterIuiv", "onExternalTexParameterInts"); put("GL33C", "nglDeleteSamplers", "onExternalDeleteSamplers"); put("GL40C", "glBlendFunci", "onExternalBlendFuncIndexed"); put("GL40C", "glBlendFuncSeparatei", "onExternalBlendFuncSeparateIndexed"); put("GL40C", "glBlendEquationi", "onExternalBlendEquationIndexed"); put("GL40C", "glBlendEquationSeparatei", "onExternalBlendEquationSeparateIndexed"); put("GL41C", "nglViewportArrayv", "onExternalViewportArray"); put("GL41C", "glViewportIndexedf", "onExternalViewportIndexed"); put("GL41C", "nglViewportIndexedfv", "onExternalViewportIndexedVector"); put("GL41C", "nglScissorArrayv", "onExternalScissorArray"); put("GL41C", "glScissorIndexed", "onExternalScissorIndexed"); put("GL41C", "nglScissorIndexedv", "onExternalScissorIndexedVector");
        put("GL44C", "nglBindTextures", "onExternalBindTextures"); put("GL44C", "nglBindSamplers", "onExternalBindSamplers");
        put("GL45C", "nglCreateTextures", "onExternalCreateTextures"); put("GL45C", "glBindTextureUnit", "onExternalBindTextureUnit"); put("GL45C", "glVertexArrayElementBuffer", "onExternalVertexArrayElementBuffer"); put("GL45C", "glTextureParameteri", "onExternalTextureParameter"); put("GL45C", "glTextureParameterf", "onExternalTextureParameterFloat"); put("GL45C", "nglTextureParameteriv", "onExternalTextureParameterInts"); put("GL45C", "nglTextureParameterfv", "onExternalTextureParameterFloats"); put("GL45C", "nglTextureParameterIiv", "onExternalTextureParameterInts"); put("GL45C", "nglTextureParameterIuiv", "onExternalTextureParameterInts");
        put("GL46C", "glPolygonOffsetClamp", "onExternalPolygonOffsetClamp");
        // Extension aliases reuse the core callbacks, e.g. glActiveTextureARB reports through
        // onExternalActiveTexture, so either entry point yields the same notification.
        put("ARBMultitexture", "glActiveTextureARB", "onExternalActiveTexture"); put("ARBShaderObjects", "glUseProgramObjectARB", "onExternalUseProgram"); put("ARBVertexBufferObject", "glBindBufferARB", "onExternalBindBuffer"); put("ARBVertexBufferObject", "nglDeleteBuffersARB", "onExternalDeleteBuffers"); put("ARBDrawBuffersBlend", "glBlendFunciARB", "onExternalBlendFuncIndexed"); put("ARBDrawBuffersBlend", "glBlendFuncSeparateiARB", "onExternalBlendFuncSeparateIndexed"); put("ARBDrawBuffersBlend", "glBlendEquationiARB", "onExternalBlendEquationIndexed"); put("ARBDrawBuffersBlend", "glBlendEquationSeparateiARB", "onExternalBlendEquationSeparateIndexed"); put("AMDDrawBuffersBlend", "glBlendFuncIndexedAMD", "onExternalBlendFuncIndexed"); put("AMDDrawBuffersBlend", "glBlendFuncSeparateIndexedAMD", "onExternalBlendFuncSeparateIndexed"); put("AMDDrawBuffersBlend", "glBlendEquationIndexedAMD", "onExternalBlendEquationIndexed"); put("AMDDrawBuffersBlend", "glBlendEquationSeparateIndexedAMD", "onExternalBlendEquationSeparateIndexed"); put("EXTBlendFuncSeparate", "glBlendFuncSeparateEXT", "onExternalBlendFuncSeparate"); put("EXTBlendMinmax", "glBlendEquationEXT", "onExternalBlendEquation"); put("EXTBlendEquationSeparate", "glBlendEquationSeparateEXT", "onExternalBlendEquationSeparate"); put("EXTDrawBuffers2", "glColorMaskIndexedEXT", "onExternalColorMaskIndexed"); put("EXTDrawBuffers2", "glEnableIndexedEXT", "onExternalEnableIndexed"); put("EXTDrawBuffers2", "glDisableIndexedEXT", "onExternalDisableIndexed"); put("EXTFramebufferObject", "glBindFramebufferEXT", "onExternalFramebufferBind"); put("EXTFramebufferObject", "glBindRenderbufferEXT", "onExternalBindRenderbuffer"); put("EXTFramebufferObject", "nglDeleteFramebuffersEXT", "onExternalDeleteFramebuffers"); put("EXTFramebufferObject", "nglDeleteRenderbuffersEXT", "onExternalDeleteRenderbuffers"); put("EXTTextureInteger", "nglTexParameterIivEXT", "onExternalTexParameterInts"); put("EXTTextureInteger", "nglTexParameterIuivEXT", "onExternalTexParameterInts"); put("ARBDrawBuffers", "nglDrawBuffersARB", "onExternalDrawBuffers"); put("EXTPolygonOffsetClamp", "glPolygonOffsetClampEXT", "onExternalPolygonOffsetClamp");
    }

    /**
     * Passing null here has the same effect as linked().
     */
    public GlStateShadowPatcher(String callbackOwner) { this(callbackOwner, false); }
    private GlStateShadowPatcher(String callbackOwner, boolean linked) { this.callbackOwner = linked ? null : callbackOwner; }
    /**
     * Code patched this way has no link-time dependency on a callback class; its callbacks do
     * nothing until ShadowLinker.bind supplies an owner.
     */
    public static GlStateShadowPatcher linked() { return new GlStateShadowPatcher(null, true); }
    /**
     * Each owner appears once, in table order, e.g. the many GL11C entries give the single name
     * org.lwjgl.opengl.GL11C.
     */
    public static Set<String> targetClasses() { Set<String> names = new LinkedHashSet<>(); for (InterceptorInfo info : INTERCEPTORS) names.add("org.lwjgl.opengl." + info.className); return names; }

    public void patch(String targetClassName, ClassNode targetClass) {
        // Dotted or slashed names both reduce to the part after the last separator, e.g.
        // "org.lwjgl.opengl.GL11C" becomes "GL11C"; matching uses only that simple name, not the
        // package.
        String simpleName = targetClassName.replace('.', '/'); simpleName = simpleName.substring(simpleName.lastIndexOf('/') + 1);
        for (MethodNode method : targetClass.methods) patchMethod(simpleName, method);
    }

    private void patchMethod(String simpleName, MethodNode method) {
        for (InterceptorInfo info : INTERCEPTORS) {
            if (!info.className.equals(simpleName)) continue;
            // Native methods match only by exact name, so a non-native method named like a plain
            // "gl" entry is never patched.
            boolean nativeMethod = (method.access & Opcodes.ACC_NATIVE) != 0;
            // Java array overloads of an "ngl" function (same name without the leading 'n') do not go through the native method
            boolean arrayMethod = !nativeMethod && info.method.startsWith("ngl") && method.name.equals(info.method.substring(1)) && (method.desc.contains("[I") || method.desc.contains("[F"));
            // Example with entry nglDeleteTextures: native nglDeleteTextures gets a new body,
            // glDeleteTextures with an int[] parameter gets callbacks inserted, and a
            // glDeleteTextures taking a plain int matches neither rule.
            if (arrayMethod || nativeMethod && info.method.equals(method.name)) {
                // Both rewrites load arguments from slot 0 and end in a plain RETURN, so an
                // instance method or a non-void setter aborts with an exception instead of being
                // rewritten.
                if ((method.access & Opcodes.ACC_STATIC) == 0 || Type.getReturnType(method.desc).getSort() != Type.VOID) throw new IllegalStateException("Unexpected LWJGL state setter: " + method.name + method.desc);
                if (arrayMethod) insertCallbacks(method, info); else replaceNative(method, info);
                return;
            }
        }
    }

    /**
     * Each normal exit reports the arguments after the original body has run; an exit by exception
     * skips the callback. Arguments are reloaded from their slots, so a parameter the body
     * overwrote is reported with its new value.
     */
    private void insertCallbacks(MethodNode method, InterceptorInfo info) {
        // toArray snapshots the list, so the inserts do not disturb the loop.
        for (AbstractInsnNode instruction : method.instructions.toArray()) if (instruction.getOpcode() == Opcodes.RETURN) method.instructions.insertBefore(instruction, callback(method, info));
        // Only the stack limit grows, to at least the number of arguments the callback pushes; no
        // new locals are used.
        method.maxStack = Math.max(method.maxStack, Type.getArgumentTypes(method.desc).length);
    }

    /**
     * A native method may not carry code, so the flag is cleared along with installing the body.
     */
    private void replaceNative(MethodNode method, InterceptorInfo info) {
        method.access &= ~Opcodes.ACC_NATIVE; method.instructions = nativeBody(method, info);
        // Locals are just the argument slots; the stack holds the arguments plus two slots for the
        // long function pointer. Example: descriptor (IJ)V gives 1+2 = 3 slots, so maxLocals is 3
        // and maxStack 5.
        int slots = 0; for (Type argument : Type.getArgumentTypes(method.desc)) slots += argument.getSize(); method.maxLocals = slots; method.maxStack = slots + 2;
    }

    private static void loadArguments(InsnList instructions, Type[] arguments) {
        // Long and double arguments take two slots, so the index advances by each argument's size;
        // getOpcode picks the matching load instruction.
        int slot = 0; for (Type argument : arguments) { instructions.add(new VarInsnNode(argument.getOpcode(Opcodes.ILOAD), slot)); slot += argument.getSize(); }
    }

    /**
     * Builds a new list on each call because an ASM instruction node can belong to only one list,
     * and insertCallbacks inserts one copy per return.
     */
    private InsnList callback(MethodNode method, InterceptorInfo info) {
        InsnList instructions = new InsnList(); loadArguments(instructions, Type.getArgumentTypes(method.desc));
        // Without a fixed owner the callback is resolved at runtime through ShadowLinker
        if (callbackOwner == null) instructions.add(new InvokeDynamicInsnNode(info.interceptor, method.desc, LINKER));
        else instructions.add(new MethodInsnNode(Opcodes.INVOKESTATIC, callbackOwner, info.interceptor, method.desc, false));
        return instructions;
    }

    // Replaces the native method with a direct JNI call through the function pointer in GLCapabilities, followed by the callback
    private InsnList nativeBody(MethodNode method, InterceptorInfo info) {
        // Arguments go on the stack first, then the function pointer, which is the last parameter
        // of the JNI helper.
        InsnList instructions = new InsnList(); Type[] arguments = Type.getArgumentTypes(method.desc); loadArguments(instructions, arguments);
        // Capabilities are fetched on every invocation, so the pointer comes from whatever
        // GLCapabilities GL.getCapabilities returns at call time.
        instructions.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "org/lwjgl/opengl/GL", "getCapabilities", "()Lorg/lwjgl/opengl/GLCapabilities;", false));
        // Drops the leading 'n' to find the pointer field, e.g. nglDeleteTextures reads
        // GLCapabilities.glDeleteTextures.
        String function = method.name.startsWith("ngl") ? method.name.substring(1) : method.name;
        instructions.add(new FieldInsnNode(Opcodes.GETFIELD, "org/lwjgl/opengl/GLCapabilities", function, "J"));
        // Helper name is "call", one 'P' per long argument, then 'V'; other argument types add
        // nothing to the name, only to the descriptor. Example: (IJ)V gives callPV with descriptor
        // (IJJ)V.
        StringBuilder call = new StringBuilder("call"); for (Type argument : arguments) if (argument.getSort() == Type.LONG) call.append('P'); call.append('V');
        Type[] callArguments = Arrays.copyOf(arguments, arguments.length + 1); callArguments[arguments.length] = Type.LONG_TYPE;
        instructions.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "org/lwjgl/system/JNI", call.toString(), Type.getMethodDescriptor(Type.VOID_TYPE, callArguments), false));
        // The callback runs only after the GL call has returned.
        instructions.add(callback(method, info)); instructions.add(new InsnNode(Opcodes.RETURN)); return instructions;
    }

    private static void put(String owner, String method, String callback) { INTERCEPTORS.add(new InterceptorInfo(owner, method, callback)); }
    /**
     * Holds one table row: simple class name, intercepted method name and callback name.
     */
    static final class InterceptorInfo { private final String className, method, interceptor; private InterceptorInfo(String className, String method, String interceptor) { this.className = className; this.method = method; this.interceptor = interceptor; } }
}
