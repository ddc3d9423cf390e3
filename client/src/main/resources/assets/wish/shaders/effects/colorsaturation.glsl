#include "version.glsl"

// Hue turns the colours by that many degrees (HUE_DEGREES, which an including shader may define
// otherwise); Saturation, Brightness and Contrast run 0 to 1, with 0.5 leaving the image as it is.

uniform sampler2D Sampler0;
uniform float Hue;
uniform float Saturation;
uniform float Brightness;
uniform float Contrast;

#ifdef F_VERTEX_SHADER

#include "fullscreen_vertex.glsl"

#else

#ifndef HUE_DEGREES
#define HUE_DEGREES Hue
#endif

in vec2 texCoord;

out vec4 fragColor;

void main() {
    vec4 color = texture(Sampler0, texCoord);
    vec3 rgb = color.rgb;

    // Hue: a rotation about the grey axis.
    float angle = radians(HUE_DEGREES);
    vec3 grey = vec3(0.57735026);
    rgb = rgb * cos(angle) + cross(grey, rgb) * sin(angle) + grey * dot(grey, rgb) * (1.0 - cos(angle));

    // Saturation, brightness and contrast: 0.5 leaves the image as it is.
    float luma = dot(rgb, vec3(0.2126, 0.7152, 0.0722));
    rgb = mix(vec3(luma), rgb, Saturation * 2.0);
    rgb *= Brightness * 2.0;
    rgb = (rgb - 0.5) * (Contrast * 2.0) + 0.5;

    fragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);
}

#endif
