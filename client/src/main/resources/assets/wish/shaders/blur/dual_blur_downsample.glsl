// The dual blur's downsample, given the source's size as InSize.
#define BLUR_IN_SIZE
#include "../effects/blur_downsample.glsl"
