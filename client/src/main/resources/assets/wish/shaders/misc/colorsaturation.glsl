// Each setting comes mapped as (value + 1) / 2: Saturation, Brightness and Contrast run 0 to 1 with
// 0.5 leaving the image as it is, and Hue undoes the mapping back to degrees.
#define HUE_DEGREES (Hue * 2.0 - 1.0)
#include "../effects/colorsaturation.glsl"
