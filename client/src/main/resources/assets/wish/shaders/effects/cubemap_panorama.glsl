#include "version.glsl"

// Looks into the cubemap through the screen: a view of u_FOV (vertical, radians) and u_Aspect,
// turned by u_Pitch and u_Yaw (radians), faded by u_Alpha.

uniform samplerCube u_Cubemap;
uniform float u_FOV;
uniform float u_Aspect;
uniform float u_Pitch;
uniform float u_Yaw;
uniform float u_Alpha;

#ifdef F_VERTEX_SHADER

in vec3 Position;
in vec2 UV0;

out vec2 screenPos;

// The quad covers the screen in clip space, -1 to 1.
void main() {
    gl_Position = vec4(Position, 1.0);
    screenPos = Position.xy;
}

#else

in vec2 screenPos;

out vec4 fragColor;

void main() {
    float halfHeight = tan(u_FOV * 0.5);
    vec3 direction = normalize(vec3(screenPos.x * halfHeight * u_Aspect, screenPos.y * halfHeight, -1.0));

    // Pitch turns about the x axis, then yaw about the y axis.
    float cp = cos(u_Pitch);
    float sp = sin(u_Pitch);
    direction = vec3(direction.x, direction.y * cp - direction.z * sp, direction.y * sp + direction.z * cp);
    float cy = cos(u_Yaw);
    float sy = sin(u_Yaw);
    direction = vec3(direction.x * cy + direction.z * sy, direction.y, -direction.x * sy + direction.z * cy);

    vec4 color = texture(u_Cubemap, direction);
    fragColor = vec4(color.rgb, color.a * u_Alpha);
}

#endif
