/*
 * Maps uniform names to resolvers and hands each resolve call to the resolver registered for that
 * name. The constructor builds the map once from several registrars, and resolve and hasResolver
 * only read it afterwards.
 */
package net.selvotro.feather;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

public class UniformResolverManager {

    private static final FeatherAssert LOGGER = Assertions.forName("FUniformResolverManager");
    /**
     * Built once in the constructor and read-only afterwards, so resolve and hasResolver always
     * agree on which names are known.
     */
    private final Map<String, Resolver> resolvers;

    public UniformResolverManager() {
        this.resolvers = createResolvers();
    }

    public Object resolve(
            final String uniformName,
            final Object currentValue,
            final Object newValue,
            final ResolvedUniformData uniformData
    ) {
        final Resolver resolver = this.resolvers.get(uniformName);
        // An unknown uniform is reported, and the current value is kept unchanged.
        if (resolver == null) {
            LOGGER.fail("Unable to resolve uniform: {}", uniformName);
            return currentValue;
        }
        // The resolver decides the result from the current value, the new value and the uniform
        // data, and its return value is passed through as is.
        return resolver.resolve(currentValue, newValue, uniformData);
    }

    /**
     * Lets callers test a name first and avoid the failure report that resolve makes for unknown
     * names.
     */
    public boolean hasResolver(final String uniformName) {
        return this.resolvers.containsKey(uniformName);
    }

    /**
     * ImmutableMap.Builder.build() throws on duplicate keys. If two registrars add the same
     * uniform name, this constructor fails.
     */
    private Map<String, Resolver> createResolvers() {
        final ImmutableMap.Builder<String, Resolver> builder = ImmutableMap.builder();
        DynamicTransformsRegistry.registerUniforms(builder);
        FogRegistrar.register(builder);
        LightingUniforms.registerUniforms(builder);
        LightSamplerBinding.registerSamplers(builder);
        OverlaySamplerResolver.register(builder);
        MatrixUniformResolver.registerResolvers(builder);
        UniformProviders.registerUniforms(builder);

        return builder.build();
    }
}
