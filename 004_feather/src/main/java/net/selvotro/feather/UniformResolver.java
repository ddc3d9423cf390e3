/*
 * Routes a uniform name to its registered resolver, which computes the new value from the previous
 * value and the passed inputs. The fog, light, matrix and default registrations fill an immutable
 * table once per instance. Guava's builder rejects a name registered twice, so that makes the
 * constructor throw.
 */
package net.selvotro.feather;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

public class UniformResolver {
    private static final NamedPreconditions LOGGER = Assertions.assertThat("FUniformResolverManager");
    private final Map<String, UniformResolver2> resolvers;

    public UniformResolver() {
        this.resolvers = this.createResolvers();
    }

    public Object resolve(String uniformName, Object previous, Object gen, ResolvedUniformData executor) {
        UniformResolver2 resolver = this.resolvers.get(uniformName);

        // Unknown names are logged, and the value stays as it was.
        if (resolver == null) {
            LOGGER.logFormat("Unable to resolve uniform: {}", uniformName);
            return previous;
        }

        return resolver.resolve(previous, gen, executor);
    }

    private Map<String, UniformResolver2> createResolvers() {
        ImmutableMap.Builder<String, UniformResolver2> resolvers = ImmutableMap.builder();

        FogUniformResolver.registerResolvers(resolvers);
        LightDirUniformResolver.registerResolvers(resolvers);
        LightSamplerUniformResolver.registerResolvers(resolvers);
        MatrixUniformResolver.registerResolvers(resolvers);
        GlobalUniformDefaults.registerDefaults(resolvers);

        return resolvers.build();
    }
}
