/*
 * Pairs a GlShader with the location it belongs to. getProgramId and close delegate to that
 * shader, so closing the handle closes the shader it holds. equals and hashCode compare both
 * fields by value and accept nulls, and toString prints both fields under the FShader label.
 */
package net.selvotro.feather;

import net.minecraft.class_2960;

/**
 * FShader.
 */
final class ShaderHandle implements AutoCloseable
{
    private final class_2960 location;
    private final GlShader glShader;

    ShaderHandle(class_2960 location, GlShader shader)
    {
        this.location = location;
        this.glShader = shader;
    }

    public int getProgramId()
    {
        return glShader.getId();
    }

    @Override
    public void close()
    {
        glShader.close();
    }

    public class_2960 getLocation()
    {
        return this.location;
    }

    public GlShader getGlShader()
    {
        return this.glShader;
    }

    @Override
    public boolean equals(final Object o)
    {
        if (o == this)
        {
            return true;
        }
        if (!(o instanceof ShaderHandle))
        {
            return false;
        }
        final ShaderHandle other = (ShaderHandle) o;
        final Object this$location = this.getLocation();
        final Object other$location = other.getLocation();
        // Two handles are equal only when both the location and the shader are equal, and a null
        // field matches only null.
        if (this$location == null ? other$location != null : !this$location.equals(other$location))
        {
            return false;
        }
        final Object this$glShader = this.getGlShader();
        final Object other$glShader = other.getGlShader();
        if (this$glShader == null ? other$glShader != null : !this$glShader.equals(other$glShader))
        {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        // Each field is mixed in as result * 59 + hash, with 43 used for null. Example: with both
        // fields null, (59 + 43) * 59 + 43 = 6061.
        final int PRIME = 59;
        int result = 1;
        final Object $location = this.getLocation();
        result = result * PRIME + ($location == null ? 43 : $location.hashCode());
        final Object $glShader = this.getGlShader();
        result = result * PRIME + ($glShader == null ? 43 : $glShader.hashCode());
        return result;
    }

    @Override
    public String toString()
    {
        return "FShader(location=" + this.getLocation() + ", glShader=" + this.getGlShader() + ")";
    }
}
