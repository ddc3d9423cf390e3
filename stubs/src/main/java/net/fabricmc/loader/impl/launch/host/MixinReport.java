// Stand-in for the Fabric loader's handling of mixin failures, written for the host: the game's classes here are
// stand-ins, so a mixin whose target class or member they lack is counted and skipped (the rest applying) instead
// of ending the run. It is the error handler the host registers with the Mixin library, it hears the library's
// warnings through the host's logger and the host's loader tells it of a class whose mixins failed as a whole; at
// the end of setup it writes each mixin's state (applied, or skipped with the reason) to logs/mixins.txt.
package net.fabricmc.loader.impl.launch.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.analysis.Analyzer;
import org.objectweb.asm.tree.analysis.AnalyzerException;
import org.objectweb.asm.tree.analysis.BasicVerifier;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.extensibility.IMixinConfig;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinErrorHandler;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.mixin.injection.throwables.InvalidInjectionException;
import org.spongepowered.asm.mixin.struct.AnnotatedMethodInfo;
import org.spongepowered.asm.mixin.throwables.MixinError;
import org.spongepowered.asm.mixin.transformer.throwables.InvalidMixinException;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.MixinService;
import org.spongepowered.asm.util.Annotations;

public final class MixinReport implements IMixinErrorHandler, IMixinAuditTrail {
    /** The instance the host's service gives the library as its audit trail (the error handlers it makes itself). */
    static final MixinReport AUDIT = new MixinReport();

    /** One mixin a config lists for the client: its config and the targets its @Mixin names. */
    private record Declared(String config, String shortName, List<String> targets) {
    }

    private static final Map<String, Declared> DECLARED = new LinkedHashMap<>();
    private static final Map<String, IMixinConfig> CONFIGS = new LinkedHashMap<>();
    /** The first reason each skipped mixin got, by class name. */
    private static final Map<String, String> REASONS = new LinkedHashMap<>();
    private static final Map<String, String> CONFIG_REASONS = new LinkedHashMap<>();
    private static final Map<String, String> FAILED_CLASSES = new LinkedHashMap<>();
    /** The classes on which a mixin failed once the library had begun to apply them. */
    private static final Map<String, Set<String>> FAILED_ON = new LinkedHashMap<>();
    /** The last failure of a mixin on each class, which the library reports before it gives up on the class. */
    private static final Map<String, Throwable> LAST_APPLY_ERROR = new LinkedHashMap<>();
    /** The injectors (handler name and annotation) taken out of each mixin so that the rest of its class applies. */
    private static final Map<String, Set<String>> TAKEN_OUT = new LinkedHashMap<>();
    /** The mixins (as config:name) the library began to apply to each target class. */
    private static final Map<String, Set<String>> APPLYING = new LinkedHashMap<>();

    /** What the report counted: mixins applied to all their targets, and the rest. */
    public record Counts(int applied, int skipped) {
    }

    @Override
    public ErrorAction onPrepareError(IMixinConfig config, Throwable th, IMixinInfo mixin, ErrorAction action) {
        reason(mixin.getClassName(), "prepare: " + message(th));
        return ErrorAction.WARN;
    }

    @Override
    public ErrorAction onApplyError(String targetClassName, Throwable th, IMixinInfo mixin, ErrorAction action) {
        synchronized (MixinReport.class) {
            FAILED_ON.computeIfAbsent(targetClassName.replace('/', '.'), target -> new LinkedHashSet<>()).add(mixin.getClassName());
            LAST_APPLY_ERROR.put(targetClassName.replace('/', '.'), th);
        }
        reason(mixin.getClassName(), "apply to " + targetClassName + ": " + message(th));
        return ErrorAction.WARN;
    }

    @Override
    public void onApply(String className, String mixinName) {
        synchronized (MixinReport.class) {
            int from = mixinName.indexOf(" from mod ");
            APPLYING.computeIfAbsent(className.replace('/', '.'), name -> new LinkedHashSet<>())
                    .add(from < 0 ? mixinName : mixinName.substring(0, from));
        }
    }

    @Override
    public void onPostProcess(String className) {
    }

    @Override
    public void onGenerate(String className, String generatorName) {
    }

    /** Reads a config's client mixins and the targets each names, as the report will account for them. */
    static synchronized void declare(String configName, IMixinConfig config) throws IOException {
        CONFIGS.put(configName, config);
        JsonObject json;
        try (InputStream in = MixinHost.loader().getResourceAsStream(configName)) {
            if (in == null) {
                return; // the library logs the missing config
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                json = JsonParser.parseReader(reader).getAsJsonObject();
            }
        }
        String pkg = json.get("package").getAsString();
        for (String list : new String[] {"mixins", "client"}) {
            if (!json.has(list)) {
                continue;
            }
            for (JsonElement entry : json.getAsJsonArray(list)) {
                String name = pkg + "." + entry.getAsString();
                DECLARED.put(name, new Declared(configName, entry.getAsString(), targetsOf(name)));
            }
        }
    }

    private static List<String> targetsOf(String mixin) {
        List<String> targets = new ArrayList<>();
        try {
            ClassNode node = MixinService.getService().getBytecodeProvider().getClassNode(mixin, false);
            AnnotationNode annotation = Annotations.getInvisible(node, Mixin.class);
            if (annotation == null) {
                reason(mixin, "the class has no @Mixin annotation");
                return targets;
            }
            List<Type> types = Annotations.getValue(annotation, "value");
            if (types != null) {
                types.forEach(type -> targets.add(type.getClassName()));
            }
            List<String> names = Annotations.getValue(annotation, "targets");
            if (names != null) {
                names.forEach(name -> targets.add(name.replace('/', '.')));
            }
        } catch (ClassNotFoundException e) {
            reason(mixin, "the mixin class is not in the build");
        } catch (IOException e) {
            reason(mixin, "the mixin class cannot be read: " + e);
        }
        return targets;
    }

    /** Every class that a declared mixin targets, once each. */
    static synchronized Set<String> targets() {
        Set<String> targets = new LinkedHashSet<>();
        DECLARED.values().forEach(declared -> targets.addAll(declared.targets()));
        return targets;
    }

    /**
     * The host's loader: what to define for a class the transformer has had. Where the library failed on the class
     * as a whole (it threw, or gave the class back unchanged while mixins were being applied to it, as it does when a
     * check after all the class's mixins are in fails, such as that of MixinExtras' late injectors), the injector it
     * names is taken out of its mixin (the library's reload of a changed mixin) and the class is transformed again,
     * so that the rest applies; when no injector is named, the class stays as the stand-in has it. Where a mixin
     * failed on the class once some of it was merged, a method it left that does not verify (the handler of an
     * injector that failed half way) is dropped when nothing calls it; when something does, the class stays as the
     * stand-in has it.
     */
    static synchronized byte[] settle(String name, byte[] original, byte[] transformed, Throwable error) {
        while (error != null || transformed == original && APPLYING.containsKey(name)) {
            Throwable failure = error != null ? error : LAST_APPLY_ERROR.get(name);
            if (failure == null || !takeOutInjector(failure)) {
                if (error != null) {
                    classFailed(name, error);
                } else {
                    FAILED_CLASSES.putIfAbsent(name, "the library left the class unchanged (see " + MixinLog.FILE + ")");
                }
                return original;
            }
            APPLYING.remove(name);
            LAST_APPLY_ERROR.remove(name);
            try {
                transformed = MixinHost.transformer().transformClassBytes(name, name, original);
                error = null;
            } catch (Throwable e) {
                transformed = null;
                error = e;
            }
        }
        if (transformed == original) {
            return original;
        }
        if (!FAILED_ON.containsKey(name)) {
            return transformed;
        }
        ClassNode node = new ClassNode();
        new ClassReader(transformed).accept(node, 0);
        List<String> unimplemented = unimplementedInterfaces(node, FAILED_ON.get(name));
        node.interfaces.removeAll(unimplemented);
        List<MethodNode> broken = new ArrayList<>();
        String firstError = null;
        for (MethodNode method : node.methods) {
            try {
                new Analyzer<>(new BasicVerifier()).analyze(node.name, method);
            } catch (AnalyzerException e) {
                broken.add(method);
                firstError = firstError != null ? firstError : method.name + method.desc + ": " + e.getMessage();
            }
        }
        if (broken.isEmpty() && unimplemented.isEmpty()) {
            return transformed;
        }
        for (MethodNode method : node.methods) {
            for (AbstractInsnNode insn : method.instructions) {
                if (insn instanceof MethodInsnNode call && call.owner.equals(node.name) && !broken.contains(method)
                        && broken.stream().anyMatch(b -> b.name.equals(call.name) && b.desc.equals(call.desc))) {
                    FAILED_CLASSES.putIfAbsent(name, "the class does not verify after its mixins: " + firstError);
                    return original;
                }
            }
        }
        node.methods.removeAll(broken);
        ClassWriter writer = new ClassWriter(0);
        node.accept(writer);
        MixinLog.get("mixin").log(Level.WARN, "Dropped from " + name + " what failed mixins left unverifiable or unimplemented: "
                + broken.stream().map(method -> method.name + method.desc).collect(Collectors.joining(", ")) + (firstError != null ? " (" + firstError + ")" : "")
                + (unimplemented.isEmpty() ? "" : " interfaces " + unimplemented), (Throwable) null);
        return writer.toByteArray();
    }

    /**
     * The interfaces that failed mixins (an accessor mixin is one, a mixin names others) gave the class without the
     * methods they ask for: the class is taken not to have them, so that a cast to one fails as the mixin's absence.
     */
    private static List<String> unimplementedInterfaces(ClassNode node, Set<String> failedMixins) {
        List<String> unimplemented = new ArrayList<>();
        for (String mixin : failedMixins) {
            try {
                ClassNode mixinNode = MixinService.getService().getBytecodeProvider().getClassNode(mixin, false);
                List<String> candidates = new ArrayList<>(mixinNode.interfaces);
                if ((mixinNode.access & Opcodes.ACC_INTERFACE) != 0) {
                    candidates.add(mixinNode.name);
                }
                for (String candidate : candidates) {
                    if (!node.interfaces.contains(candidate) || unimplemented.contains(candidate)) {
                        continue;
                    }
                    ClassNode type = MixinService.getService().getBytecodeProvider().getClassNode(candidate, false);
                    boolean missing = type.methods.stream().anyMatch(method -> (method.access & Opcodes.ACC_ABSTRACT) != 0
                            && node.methods.stream().noneMatch(own -> own.name.equals(method.name) && own.desc.equals(method.desc)));
                    if (missing) {
                        unimplemented.add(candidate);
                    }
                }
            } catch (ClassNotFoundException | IOException e) {
                // nothing to compare with
            }
        }
        return unimplemented;
    }

    /**
     * Takes the injector that a failure names out of its mixin, for the next transformation (the library reloads
     * the mixin from its class with that injector's annotation removed); false when the failure names none, or
     * one already taken out.
     */
    private static boolean takeOutInjector(Throwable failure) {
        for (Throwable cause = failure; cause != null; cause = cause.getCause()) {
            if (cause instanceof InvalidInjectionException invalid && invalid.getContext() instanceof AnnotatedMethodInfo injector) {
                String mixin = injector.getMixin().getMixin().getClassName();
                String handler = injector.getMethodName() + " " + injector.getAnnotationNode().desc;
                if (!TAKEN_OUT.computeIfAbsent(mixin, key -> new LinkedHashSet<>()).add(handler)) {
                    return false;
                }
                try {
                    ClassNode node = MixinService.getService().getBytecodeProvider().getClassNode(mixin, false);
                    for (MethodNode method : node.methods) {
                        for (List<AnnotationNode> annotations : Arrays.asList(method.visibleAnnotations, method.invisibleAnnotations)) {
                            if (annotations != null) {
                                annotations.removeIf(annotation -> TAKEN_OUT.get(mixin).contains(method.name + " " + annotation.desc));
                            }
                        }
                    }
                    MixinHost.transformer().reload(mixin, node);
                    MixinLog.get("mixin").log(Level.WARN, "Took " + handler + " out of " + mixin + " for the rest to apply", (Throwable) null);
                    return true;
                } catch (Exception | MixinError e) {
                    MixinLog.get("mixin").log(Level.WARN, "Could not take " + handler + " out of " + mixin, e);
                    return false;
                }
            }
        }
        return false;
    }

    /** A class the host could not load or transform: its mixins failed as a whole. */
    static synchronized void classFailed(String target, Throwable error) {
        Throwable cause = error;
        while (cause.getCause() != null && cause.getMessage() != null && cause.getMessage().startsWith("An unexpected critical error")) {
            cause = cause.getCause();
        }
        FAILED_CLASSES.putIfAbsent(target, message(cause));
        MixinLog.get("mixin").log(Level.ERROR, "Mixins on " + target + " failed as a whole, the class is left as it is", error);
    }

    /**
     * The host's logger: a warning or error of the library. It names its mixin through the exception, else by the
     * mixin's class name or config:name in the text; a config named with an exception and no mixin (a plugin that
     * failed to load) is the reason for the config's mixins that get none of their own.
     */
    static synchronized void onLog(String message, Throwable t) {
        if (t == null && message.startsWith("Method overwrite conflict")) {
            return; // the later mixin's copy of a method another one already wrote is left out; both mixins apply
        }
        for (Throwable cause = t; cause != null; cause = cause.getCause()) {
            if (cause instanceof InvalidMixinException invalid && invalid.getMixin() != null) {
                reason(invalid.getMixin().getClassName(), message(cause));
                return;
            }
        }
        String text = t != null ? message + " " + t : message;
        String named = null;
        for (Map.Entry<String, Declared> entry : DECLARED.entrySet()) {
            if (text.contains(entry.getKey()) || text.contains(entry.getValue().config() + ":" + entry.getValue().shortName() + " ")) {
                if (named == null || entry.getKey().length() > named.length()) {
                    named = entry.getKey();
                }
            }
        }
        if (named != null) {
            reason(named, text);
            return;
        }
        if (t != null) {
            CONFIGS.keySet().stream().filter(text::contains).findFirst().ifPresent(config -> CONFIG_REASONS.putIfAbsent(config, text));
        }
    }

    private static void reason(String mixin, String reason) {
        REASONS.putIfAbsent(mixin, reason.replace('\n', ' '));
    }

    private static String message(Throwable t) {
        return t.getClass().getSimpleName() + ": " + t.getMessage();
    }

    /** Settles each mixin's state once the host has loaded every target, and writes the report. */
    static synchronized Counts write(Path file) throws IOException {
        GameClassLoader loader = MixinHost.loader();
        List<String> applied = new ArrayList<>();
        Map<String, String> skipped = new LinkedHashMap<>();
        for (Map.Entry<String, Declared> entry : DECLARED.entrySet()) {
            String mixin = entry.getKey();
            String reason = REASONS.get(mixin);
            for (String target : entry.getValue().targets()) {
                if (reason != null) {
                    break;
                }
                reason = targetReason(loader, mixin, entry.getValue().config(), target);
            }
            if (reason == null && entry.getValue().targets().isEmpty()) {
                reason = CONFIG_REASONS.getOrDefault(entry.getValue().config(), "no target class");
            }
            if (reason == null) {
                applied.add(mixin);
            } else {
                skipped.put(mixin, reason);
            }
        }

        List<String> lines = new ArrayList<>();
        lines.add("# Mixins of the mod's configs on the host's stand-ins: " + applied.size() + " applied, " + skipped.size() + " skipped");
        lines.add("# (the Mixin library's own log: " + MixinLog.FILE + ")");
        lines.add("");
        lines.add("## Skipped (mixin: reason)");
        skipped.forEach((mixin, reason) -> lines.add(mixin + ": " + reason));
        lines.add("");
        lines.add("## Applied");
        lines.addAll(applied);
        Files.createDirectories(file.toAbsolutePath().getParent());
        Files.write(file, lines, StandardCharsets.UTF_8);
        return new Counts(applied.size(), skipped.size());
    }

    /** Why the mixin did not apply to this target, or null when it did. */
    private static String targetReason(GameClassLoader loader, String mixin, String config, String target) {
        if (FAILED_CLASSES.containsKey(target)) {
            return "the mixins on " + target + " failed as a whole: " + FAILED_CLASSES.get(target);
        }
        if (!loader.isLoaded(target)) {
            if (loader.getResource(target.replace('.', '/') + ".class") == null) {
                return "target class " + target + " is not in the stand-ins";
            }
            return "target " + target + " is not a game class (the application loader has it), no mixin reaches it";
        }
        Declared declared = DECLARED.get(mixin);
        if (APPLYING.getOrDefault(target, Set.of()).contains(declared.config() + ":" + declared.shortName())) {
            return null;
        }
        IMixinConfigPlugin plugin = CONFIGS.get(config) != null ? CONFIGS.get(config).getPlugin() : null;
        try {
            if (plugin != null && !plugin.shouldApplyMixin(target, mixin)) {
                return "not selected: its config plugin " + plugin.getClass().getSimpleName() + " declines it";
            }
        } catch (RuntimeException e) {
            return "its config plugin fails on it: " + message(e);
        }
        return CONFIG_REASONS.getOrDefault(config, "not applied to " + target + " (see " + MixinLog.FILE + ")");
    }
}
