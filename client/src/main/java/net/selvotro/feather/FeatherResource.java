/*
 * Adapts a RuntimeResource to class_3298. The superclass receives one shared class_3262, the
 * data's openStream as the stream supplier, and a supplier that builds a class_7368 on demand. For
 * binary data, metadata is read and parsed through getMetadata only when a serializer asks for a
 * section.
 */
package net.selvotro.feather;

import java.io.InputStream;
import java.util.Optional;
import java.util.Set;

import com.mojang.serialization.JsonOps;

import net.minecraft.class_2960;
import net.minecraft.class_3262;
import net.minecraft.class_3264;
import net.minecraft.class_3298;
import net.minecraft.class_7367;
import net.minecraft.class_7368;
import net.minecraft.class_7677;
import net.minecraft.class_9224;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class FeatherResource extends class_3298 {

    /**
     * A single instance shared by every FeatherResource. Apart from the namespace set and the name
     * returned by method_14409, its lookups return null and its listing method does nothing.
     */
    private static final class_3262 RUNTIME_PACK = new class_3262() {

        private static final Set<String> namespaces = Set.of(RuntimeResourceManager.NAMESPACE);

        @Nullable
        @Override
        public class_7367<InputStream> method_14410(String... strings) {
            return null;
        }

        @Nullable
        @Override
        public class_7367<InputStream> method_14405(class_3264 arg, class_2960 arg2) {
            return null;
        }

        @Override
        public void method_14408(class_3264 type, String s1, String s2, class_7664 consumer) {

        }

        @Override
        public Set<String> method_14406(class_3264 arg) {
            // The same immutable set is returned on every call, for every class_3264 value.
            return namespaces;
        }

        @Nullable
        @Override
        public <T> T method_14407(class_7677<T> arg) {
            return null;
        }

        @Override
        public class_9224 method_56926() {
            return null;
        }

        @Override
        public String method_14409() {
            return RuntimeResourceManager.NAMESPACE;
        }

        @Override
        public void close() {

        }
    };

    public FeatherResource(RuntimeResource data) {
        // The stream supplier is a method reference, so data.openStream runs only when the
        // superclass invokes it, once per invocation.
        super(
                RUNTIME_PACK,
                data::openStream,
                () -> {
                    // Non-binary (text) data carries no metadata: it gets class_7368.field_38688,
                    // and getMetadata is not called.
                    if (!data.isBinary()) {
                        return class_7368.field_38688;
                    }

                    // Binary data gets a class_7368 whose method_43041 resolves each serializer's
                    // section only when it is requested.
                    return new class_7368() {
                        @Override
                        public <T> Optional<T> method_43041(@NotNull class_7677<T> metadataSerializer) {
                            String name = metadataSerializer.comp_3436();

                            // The serializer's comp_3436 name selects the JSON section from
                            // getMetadata, comp_3437 parses it with JsonOps, and getOrThrow throws
                            // if parsing fails, so the Optional returned is never empty.
                            return Optional.of(metadataSerializer.comp_3437().parse(JsonOps.INSTANCE, data.getMetadata(name)).getOrThrow());
                        }
                    };
                }
        );
    }
}
