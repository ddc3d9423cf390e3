/*
 * Chooses which classes and methods get profiling zones and emits TracyManager start and end calls
 * around them. The static maps are built from AgentRuntime's method lists when this class
 * initialises, so those lists must be filled first; later changes are not seen. canTransformClass
 * filters raw classes by package, scope, exclusions, PERFORMANCE_PROFILING bits and annotations.
 * preTransform caches the per-class sets, and prepareWrapMethod picks methods and notes whether a
 * callstack is wanted. The wrap hooks emit the zone id and call. Instance fields carry state
 * between hooks, so class, method, head and end hooks must run in that order.
 */
package gg.telvavio.profiling.agent.profiling.transformers;

import gg.telvavio.profiling.agent.api.FeatherScope;
import gg.telvavio.profiling.agent.api.profiling.ProfileClass;
import gg.telvavio.profiling.agent.api.profiling.ProfileDisable;
import gg.telvavio.profiling.agent.api.profiling.ProfileMethod;
import gg.telvavio.profiling.agent.bootstrap.AgentRuntime;
import gg.telvavio.profiling.agent.bootstrap.profiling.TracyManager;
import gg.telvavio.profiling.agent.libs.asm.MethodVisitor;
import gg.telvavio.profiling.agent.libs.asm.Opcodes;
import gg.telvavio.profiling.agent.libs.asm.tree.AnnotationNode;
import gg.telvavio.profiling.agent.libs.asm.tree.ClassNode;
import gg.telvavio.profiling.agent.libs.asm.tree.InsnList;
import gg.telvavio.profiling.agent.libs.asm.tree.LdcInsnNode;
import gg.telvavio.profiling.agent.libs.asm.tree.MethodInsnNode;
import gg.telvavio.profiling.agent.libs.asm.tree.MethodNode;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.Set;

public class PerformanceProfilingTransformer implements ISubTransformer {

    /**
     * Methods listed in {@link AgentRuntime#PROFILED_METHODS} should be always profiled.
     * Entries are written as "Class#method" or "Class.method"; the class may also be given by its simple name.
     */
    private static final Map<String, Set<String>> PROFILED_METHODS =
            parseMethodList(AgentRuntime.PROFILED_METHODS);

    /**
     * Whole classes or exact methods (stored in the same list) which shouldn't be profiled.
     * 全部或精确的（存储在相同列表中的）一些不应分析的方法
     */
    private static final Map<String, Set<String>> EXCLUDED_METHODS = parseMethodList(AgentRuntime.EXCLUDED_METHODS);

    /**
     * Methods whose zones are wrapped with a callstack capture.
     */
    private static final Map<String, Set<String>> CALLSTACK_ZONES =
            parseMethodList(AgentRuntime.CALLSTACK_ZONES);

    /**
     * Set in preTransform. It is true for mixin classes, fully profiled packages, or ProfileClass
     * with allMethods true, and lets every non-excluded, non-trivial method be wrapped.
     */
    private boolean profileAllMethods;

    /**
     * Methods which should be always profiled. See {@link #PROFILED_METHODS} for syntax.
     */
    private Set<String> profiledMethodNames = Collections.emptySet();

    /**
     * Whole classes or exact methods (stored in the same list) which shouldn't be profiled.
     */
    private Set<String> excludedMethodNames = Collections.emptySet();

    /**
     * Exact methods which should, in addition, capture a callstack.
     */
    private Set<String> callstackMethodNames = Collections.emptySet();

    // state
    private boolean wrapWithCallstack;

    /**
     * Id from TracyManager.registerZone, set in wrapMethodHead and read by wrapMethodEnd. It stays
     * null until the first head is built, so the end hook for a method must follow its head hook.
     */
    private OptionalLong wrapZoneId;

    @Override
    public boolean canTransformClass(final byte[] classFileBuffer, final String className) {
        // Agent, tracy and JDK classes are rejected before any list is consulted, so even an
        // explicit PROFILED_METHODS entry cannot select them.
        if (isNeverProfiled(className)) {
            return false;
        }

        // 显式列出了方法的类总是转换
        if (!methodsFor(PROFILED_METHODS, className).isEmpty()) {
            // Any PROFILED_METHODS entry for the class, by internal or simple name, accepts it
            // regardless of scope, exclusions, interface status or flag bits.
            return true;
        }

        final boolean isFullyProfiledClass = AgentRuntime.isFullyProfiledPackage(className);
        // A fully profiled package counts as in scope even when FeatherScope.isFeatherClass
        // rejects the class.
        final boolean isFeatherScope = FeatherScope.isFeatherClass(className) || isFullyProfiledClass;

        // 不在 scope 内的类不转换
        if (!isFeatherScope) {
            return false;
        }

        // A "*" method entry excludes the whole class; for example, EXCLUDED_METHODS Foo#* parses
        // to class Foo with method "*".
        if (methodsFor(EXCLUDED_METHODS, className).contains("*")) {
            return false;
        }

        // 跳过接口类
        if (TransformerUtil.isClassInterface(classFileBuffer)) {
            return false;
        }

        // PERFORMANCE_PROFILING 位标志：0b010 = Feather 的 mixin 类，0b001 = Feather 的类
        final boolean featherMixinClassesEnabled = (AgentRuntime.PERFORMANCE_PROFILING & 0b010) != 0;
        // With PERFORMANCE_PROFILING = 0b011 both kinds pass. With 0b010, only mixin classes pass,
        // and every other class reaches the 0b001 check below and is rejected.
        final boolean shouldProfileFeatherMixin = featherMixinClassesEnabled && FeatherScope.isMixinClass(className);

        // Descriptors of the class's visible annotations, compared against ProfileDisable and
        // ProfileClass below.
        final java.util.List<String> annotations = TransformerUtil.retrieveVisibleAnnotations(classFileBuffer);

        // For these mixin classes the decision ends here: they are accepted unless they carry
        // ProfileDisable, and neither the 0b001 bit nor ProfileClass is checked.
        if (shouldProfileFeatherMixin) {
            final String profileDisable = TransformerUtil.descriptorString(ProfileDisable.class);
            return !annotations.contains(profileDisable);
        }

        final boolean featherClassesEnabled = (AgentRuntime.PERFORMANCE_PROFILING & 0b001) != 0;
        if (!featherClassesEnabled) {
            return false;
        }

        // Fully profiled packages need no annotation; other in-scope classes need ProfileClass
        // among their visible annotations.
        if (isFullyProfiledClass) {
            return true;
        }

        final String profileClass = TransformerUtil.descriptorString(ProfileClass.class);
        return annotations.contains(profileClass);
    }

    @Override
    public void preTransform(final ClassNode classNode) {
        // Per-class state is recomputed for each accepted class, before any method hook reads it.
        this.profileAllMethods = this.shouldProfileAllMethods(classNode);
        this.profiledMethodNames = methodsFor(PROFILED_METHODS, classNode.name);
        this.excludedMethodNames = methodsFor(EXCLUDED_METHODS, classNode.name);
        this.callstackMethodNames = methodsFor(CALLSTACK_ZONES, classNode.name);
    }

    @Override
    public boolean prepareWrapMethod(final ClassNode classNode, final MethodNode methodNode) {
        // Skip: 静态初始化块和构造块跳过
        if (methodNode.name.equals("<clinit>")) {
            // Neither <clinit> nor <init> is ever wrapped by this pass.
            return false;
        }

        if (methodNode.name.equals("<init>")) {
            return false;
        }

        // Matched by bare name or by name plus descriptor. An explicit entry or @ProfileMethod
        // overrides exclusions, ProfileDisable and the trivial-method check, and works even when
        // profileAllMethods is false.
        final boolean explicitlyIncluded = this.containsMethod(this.profiledMethodNames, methodNode)
                || TransformerUtil.findMethodAnnotation(methodNode, ProfileMethod.class).isPresent();

        final boolean shouldTransformMethod;

        // 显式列出或带有 @ProfileMethod 注解的方法直接插桩
        if (explicitlyIncluded) {
            shouldTransformMethod = true;
        } else if (this.profileAllMethods) {
            // Include 剖析方法筛选逻辑
            // 1. 没有禁用的注解
            // 2. 方法名不属于排除表
            // 3. 类未被整体排除
            // 4. 不是琐碎方法
            shouldTransformMethod = !TransformerUtil.findMethodAnnotation(methodNode, ProfileDisable.class).isPresent()
                    && !containsMethod(this.excludedMethodNames, methodNode)
                    && !this.excludedMethodNames.contains("*")
                    && !TransformerUtil.isTrivialMethod(methodNode);
        } else {
            shouldTransformMethod = false;
        }

        if (!shouldTransformMethod) {
            return false;
        }

        // Kept in a field for the two wrap hooks that follow for this same method.
        this.wrapWithCallstack = this.containsMethod(this.callstackMethodNames, methodNode);

        // 为压入的 long 型 zone id 预留栈空间
        methodNode.maxStack += 2;
        return true;
    }

    /**
     * 在方法头部插入开启 zone 的指令。
     */
    @Override
    public void wrapMethodHead(final ClassNode classNode, final MethodVisitor methodVisitor, final InsnList list) {
        // MultiTransformer passes the MethodNode itself as the visitor, so the cast recovers it to
        // read its name and line number.
        final MethodNode methodNode = (MethodNode) methodVisitor;
        // 向 Tracy 注册 zone
        this.wrapZoneId = TracyManager.registerZone(classNode.name, methodNode.name,
                TransformerUtil.findMethodLineNumber(methodNode));

        // When registerZone gives no id, nothing is emitted here and wrapMethodEnd emits nothing
        // either, so the method is left with only the catch-all that rethrows.
        if (!this.wrapZoneId.isPresent()) {
            return;
        }

        // The long id is pushed as a constant, using the two stack slots reserved in
        // prepareWrapMethod. The Timed variant is chosen when the method is listed in
        // CALLSTACK_ZONES.
        list.add(new LdcInsnNode(this.wrapZoneId.getAsLong()));
        // 以 zone id 为参数调用 TracyManager 开启 zone
        list.add(new MethodInsnNode(Opcodes.INVOKESTATIC,
                "gg/telvavio/profiling/agent/bootstrap/profiling/TracyManager", this.wrapWithCallstack ?
                "profileMethodStartTimed" : "profileMethodStart", "(J)V", false));
    }

    /**
     * 在方法出口处插入结束 zone 的指令。
     */
    @Override
    public void wrapMethodEnd(final ClassNode classNode, final MethodVisitor methodVisitor, final InsnList list) {
        if (!this.wrapZoneId.isPresent()) {
            return;
        }

        // Uses the same id and the same Timed-or-plain choice as the head, so the start call is
        // paired with a matching end call at every exit and in the handler.
        list.add(new LdcInsnNode(this.wrapZoneId.getAsLong()));
        list.add(new MethodInsnNode(Opcodes.INVOKESTATIC,
                "gg/telvavio/profiling/agent/bootstrap/profiling/TracyManager", this.wrapWithCallstack ?
                "profileMethodEndTimed" : "profileMethodEnd", "(J)V", false));
    }

    private boolean shouldProfileAllMethods(final ClassNode node) {
        // Checked in this order: mixin class, fully profiled package, then the allMethods value of
        // ProfileClass.
        if (FeatherScope.isMixinClass(node.name)) {
            return true;
        }

        if (AgentRuntime.isFullyProfiledPackage(node.name)) {
            return true;
        }

        final Optional<AnnotationNode> profileClassAnnotation =
                TransformerUtil.findClassAnnotation(node, ProfileClass.class);

        if (!profileClassAnnotation.isPresent()) {
            return false;
        }

        // ASM stores annotation values as a flat list alternating names and values, so the value
        // comes right after its name. For example, ["allMethods", true] gives index 0, and element
        // 1, true, is returned.
        final List<Object> valuePairs = profileClassAnnotation.get().values;

        // A null list means the annotation was written with no elements, so all-methods mode stays
        // off.
        if (valuePairs == null) {
            return false;
        }

        final int allMethodsIndex = valuePairs.indexOf("allMethods");

        // An annotation with elements but no allMethods throws from preTransform, and the
        // exception leaves MultiTransformer.transform, whose try covers only the write.
        if (allMethodsIndex == -1) {
            throw new RuntimeException("[Dawn::FeatherProfilingTransformer] "
                    + "Unable to find the required parameter");
        }

        return (boolean) valuePairs.get(allMethodsIndex + 1);
    }

    /**
     * 永不插桩的类：agent 自身、Tracy 以及 JDK 的类。
     */
    private static boolean isNeverProfiled(final String className) {
        // 跳过整个插桩包及其子包类的扫描和插桩
        if (className.startsWith("gg/telvavio/profiling/agent")) {
            return true;
        }
        // 跳过 Tracy 框架本体的扫描和插桩
        if (className.startsWith("gg/telvavio/tracy/")) {
            return true;
        }
        // 跳过 JDK 类
        return className.startsWith("java/")
                || className.startsWith("javax/")
                || className.startsWith("jdk/")
                || className.startsWith("sun/")
                || className.startsWith("com/sun/");
    }

    /**
     * For a method tick with descriptor ()V, an entry of tick or tick()V matches, but tick(I)V
     * does not.
     */
    private static boolean containsMethod(final Set<String> methods, final MethodNode methodNode) {
        return methods.contains(methodNode.name)
                || methods.contains(methodNode.name + methodNode.desc);
    }

    private static Set<String> methodsFor(final Map<String, Set<String>> list, final String classInternalName) {
        // Looks up the internal name first, e.g. a/b/Foo, then falls back to the part after the
        // last slash, Foo, when there is no full-name entry. The map's own set is returned.
        final Set<String> byInternalName = list.get(classInternalName);

        if (byInternalName != null) {
            return byInternalName;
        }

        // 找不到完整类名时按简单类名查找
        final String simpleName = classInternalName.substring(classInternalName.lastIndexOf('/') + 1);

        final Set<String> bySimpleName = list.get(simpleName);
        if (bySimpleName != null) {
            return bySimpleName;
        }

        return Collections.emptySet();
    }

    private static Map<String, Set<String>> parseMethodList(final String[] entries) {
        final Map<String, Set<String>> result = new HashMap<>();

        // 将 "Class#method" 或 "Class.method" 条目按类名分组
        for (final String entry : entries) {
            // Null entries are skipped rather than failing the whole list.
            if (entry == null) {
                continue;
            }

            final String trimmed = entry.trim();
            // A '#' takes priority; without one, the last '.' splits class from method, so
            // a.b.Foo.tick gives class a/b/Foo and method tick.
            int separator = trimmed.indexOf('#');

            if (separator == -1) {
                separator = trimmed.lastIndexOf('.');
            }

            // Entries with no separator, or with one at the start or end, such as tick, #tick or
            // Foo#, are dropped.
            if (separator <= 0 || separator == trimmed.length() - 1) {
                continue;
            }

            // Dots in the class part become slashes to match JVM internal names, and repeated
            // entries collapse in the per-class HashSet.
            final String className = trimmed.substring(0, separator).replace('.', '/');
            final String methodName = trimmed.substring(separator + 1);

            result.computeIfAbsent(className, k -> new HashSet<>())
                    .add(methodName);
        }

        return result;
    }

}
