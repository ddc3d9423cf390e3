/*
 * Base for closable texture sources tied to a shader program descriptor, whose name is the
 * resource name; subclasses report size per resource name and whether they are loaded.
 */
package net.selvotro.feather;

public abstract class TextureSource implements AutoCloseable {

    private final ShaderProgramDesc descriptor;

    protected TextureSource(ShaderProgramDesc desc) {
        this.descriptor = desc;
    }

    public final ShaderProgramDesc getDescriptor() {
        return descriptor;
    }

    public final String getResourceName() {
        return descriptor.getName();
    }

    public abstract int getWidth(String resourceName);

    public abstract int getHeight(String resourceName);

    @Override
    public abstract void close();

    public abstract boolean isLoaded();

}
