#include "version.glsl"

// A surface whose builder's features switch its parts on: SURFACE_TEXTURE0 (Sampler0 at UV0),
// SURFACE_VERTEX_COLOR (Color), SURFACE_LIGHTMAP_ATTRIBUTE (lightmap at UV2) or
// SURFACE_LIGHTMAP_UNIFORM (lightmap at LightMapCoord), SURFACE_LIT (Normal lit by the two light
// directions), SURFACE_FOG and SURFACE_DISCARD (below SURFACE_ALPHA_CUTOFF). A SURFACE_DEBUG_* define
// shows one part instead of the colour. A shader that includes this one may define
// SURFACE_MODEL_MATRIX: ModelMat then places the vertices (and turns the normals) first.

layout(std140) uniform Projection {
    mat4 ProjMat;
};

uniform mat4 ModelViewMat;
uniform vec4 ColorModulator;

#ifdef SURFACE_MODEL_MATRIX
uniform mat4 ModelMat;
#endif

#ifdef SURFACE_TEXTURE0
uniform sampler2D Sampler0;
#endif

#if defined(SURFACE_LIGHTMAP_ATTRIBUTE) || defined(SURFACE_LIGHTMAP_UNIFORM)
#define SURFACE_LIGHTMAP
uniform sampler2D Sampler2;
#endif

#ifdef SURFACE_LIGHTMAP_UNIFORM
uniform ivec2 LightMapCoord;
#endif

#ifdef SURFACE_LIT
layout(std140) uniform Lighting {
    vec3 Light0_Direction;
    vec3 Light1_Direction;
};
#endif

#ifdef SURFACE_FOG
layout(std140) uniform Fog {
    vec4 FogColor;
    float FogEnvironmentalStart;
    float FogEnvironmentalEnd;
    float FogRenderDistanceStart;
    float FogRenderDistanceEnd;
    float FogSkyEnd;
    float FogCloudsEnd;
};
#endif

#ifdef F_VERTEX_SHADER

in vec3 Position;
#ifdef SURFACE_VERTEX_COLOR
in vec4 Color;
#endif
#ifdef SURFACE_TEXTURE0
in vec2 UV0;
#endif
#ifdef SURFACE_LIGHTMAP_ATTRIBUTE
in ivec2 UV2;
#endif
#ifdef SURFACE_LIT
in vec3 Normal;
#endif

out vec4 vertexColor;
out vec2 texCoord0;
out vec4 lightColor;
out float lightFactor;
out float vertexDistance;
out vec3 vertexNormal;

void main() {
#ifdef SURFACE_MODEL_MATRIX
    vec4 viewPosition = ModelViewMat * ModelMat * vec4(Position, 1.0);
#else
    vec4 viewPosition = ModelViewMat * vec4(Position, 1.0);
#endif
    gl_Position = ProjMat * viewPosition;
    vertexDistance = length(viewPosition.xyz);

#ifdef SURFACE_VERTEX_COLOR
    vertexColor = Color;
#else
    vertexColor = vec4(1.0);
#endif

#ifdef SURFACE_TEXTURE0
    texCoord0 = UV0;
#else
    texCoord0 = vec2(0.0);
#endif

#if defined(SURFACE_LIGHTMAP_ATTRIBUTE)
    lightColor = texelFetch(Sampler2, clamp(UV2 / 16, ivec2(0), ivec2(15)), 0);
#elif defined(SURFACE_LIGHTMAP_UNIFORM)
    lightColor = texelFetch(Sampler2, clamp(LightMapCoord / 16, ivec2(0), ivec2(15)), 0);
#else
    lightColor = vec4(1.0);
#endif

#ifdef SURFACE_LIT
#ifdef SURFACE_MODEL_MATRIX
    vec3 normal = normalize(mat3(ModelMat) * Normal);
#else
    vec3 normal = Normal;
#endif
    float light0 = max(0.0, dot(Light0_Direction, normal));
    float light1 = max(0.0, dot(Light1_Direction, normal));
    lightFactor = min(1.0, (light0 + light1) * 0.6 + 0.4);
    vertexNormal = normal;
#else
    lightFactor = 1.0;
    vertexNormal = vec3(0.0, 1.0, 0.0);
#endif
}

#else

in vec4 vertexColor;
in vec2 texCoord0;
in vec4 lightColor;
in float lightFactor;
in float vertexDistance;
in vec3 vertexNormal;

out vec4 fragColor;

#ifdef SURFACE_FOG
float fogRamp(float start, float end) {
    return vertexDistance <= start ? 0.0 : vertexDistance >= end ? 1.0 : (vertexDistance - start) / (end - start);
}
#endif

void main() {
#ifdef SURFACE_TEXTURE0
    vec4 albedo = texture(Sampler0, texCoord0) * vertexColor;
#else
    vec4 albedo = vertexColor;
#endif
    vec4 color = albedo * ColorModulator;

#ifdef SURFACE_DISCARD
    if (color.a < SURFACE_ALPHA_CUTOFF) {
        discard;
    }
#endif

    color.rgb *= lightFactor;
    color *= lightColor;

#ifdef SURFACE_FOG
    float fog = max(fogRamp(FogEnvironmentalStart, FogEnvironmentalEnd), fogRamp(FogRenderDistanceStart, FogRenderDistanceEnd));
    color.rgb = mix(color.rgb, FogColor.rgb, fog * FogColor.a);
#endif

#if defined(SURFACE_DEBUG_NORMALS)
    color = vec4(vertexNormal * 0.5 + 0.5, 1.0);
#elif defined(SURFACE_DEBUG_UV0)
    color = vec4(texCoord0, 0.0, 1.0);
#elif defined(SURFACE_DEBUG_UV_CHECKER)
    color = vec4(vec3(mod(floor(texCoord0.x * 8.0) + floor(texCoord0.y * 8.0), 2.0)), 1.0);
#elif defined(SURFACE_DEBUG_LIGHTING)
    color = vec4(vec3(lightFactor), 1.0);
#elif defined(SURFACE_DEBUG_LIGHTMAP)
    color = vec4(lightColor.rgb, 1.0);
#elif defined(SURFACE_DEBUG_ALBEDO)
    color = albedo;
#elif defined(SURFACE_DEBUG_ALPHA)
    color = vec4(vec3(albedo.a), 1.0);
#elif defined(SURFACE_DEBUG_DEPTH)
    color = vec4(vec3(gl_FragCoord.z), 1.0);
#endif

    fragColor = color;
}

#endif
