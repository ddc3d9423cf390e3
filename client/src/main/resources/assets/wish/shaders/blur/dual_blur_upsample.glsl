// The dual blur's upsample, given the source's size as InSize.
#define BLUR_IN_SIZE
#include "../effects/blur_upsample.glsl"
