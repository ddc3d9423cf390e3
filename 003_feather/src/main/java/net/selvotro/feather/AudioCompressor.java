/*
 * Compresses audio passed in as bytes. process converts the bytes to floats, delays each sample
 * through a ring buffer, and multiplies the delayed sample by a gain that follows a smoothed
 * per-sample target. The constructor calls configure, which precomputes the threshold, ratio, knee
 * parameter, time coefficients, makeup scale and a cubic spline, then resets the running state.
 * For each 32-sample frame, process first picks a phase step by comparing the current phase with
 * the envelope's angle. Then, for each sample, it updates the envelope from computeGain, moves the
 * phase and turns the phase into gain with a sine. All state carries over between calls, so one
 * instance serves one continuous stream.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;

public class AudioCompressor implements AudioProcessor {

    private static final int MAX_BUFFER_SIZE = 1024;
    private static final int FRAME_SIZE = 32;
    private static final float DEFAULT_RATIO = 5.0F;

    /**
     * Metered gain in dB. It drops at once to any lower reading and climbs back by
     * peakReleaseCoeff per sample.
     */
    private float peakHoldDb;
    private float peakReleaseCoeff;
    private float thresholdDb;
    private float kneeWidthDb;
    private float inputGain;
    private float linearThreshold;
    private float inverseRatio;
    private float attackCoeff;
    private float releaseCoeff;
    private float dryWetMix;
    private float dryGain;
    private float kneeParam;
    private float kneeOffset;
    private float kneeLinear;
    private float wetScale;
    private float splineA;
    private float splineB;
    private float splineC;
    private float splineD;
    /**
     * Smoothed target gain in [0, 1]. It falls straight to a lower target and rises slowly;
     * configure leaves it at 0.
     */
    private float envelope;
    /**
     * Gain phase in [0, 1]. sin(π/2·oscPhase) is the gain applied, so 1 means no reduction.
     */
    private float oscPhase;
    /**
     * Largest rawLevelDb seen in the current run of non-negative frames; -1 marks that no run is
     * active.
     */
    private float maxPeak;
    private int bufferLength;
    private int writeIndex;
    private int readIndex;
    private float[] delayBuffer = new float[MAX_BUFFER_SIZE];

    @Inject
    AudioCompressor() {
        // Default configuration for 24 kHz audio
        configure(24000, 0.0F, -24.0F, 30.0F, 12.0F, 0.003F, 0.25F, 0.006F, 0.09F, 0.16F, 0.42F, 0.98F, 0.0F, 1.0F);
    }

    private static float dbToLinear(float db) {
        return (float)Math.pow(10.0, 0.05F * db);
    }

    private static float linearToDb(float linear) {
        return 20.0F * (float)Math.log10(linear);
    }

    /**
     * Equals minX at x = minX with slope 1 there, then bends toward minX + 1/a as x grows, so a
     * larger a flattens sooner.
     */
    private static float saturatingCurve(float x, float a, float minX) {
        return minX + (1.0F - (float)Math.exp(-a * (x - minX))) / a;
    }

    /**
     * Returns the log-log slope y·f'(y)/f(y) of saturatingCurve f at y, that is, the effective
     * 1/ratio of the knee at that level.
     */
    private static float inverseCurve(float y, float a, float minX) {
        float numerator = a * y;
        float decay = (float)Math.exp(a * (y - minX));
        float denominator = (a * minX + 1.0F) * decay - 1.0F;
        return numerator / denominator;
    }

    /**
     * Maps a linear level to its compressed level. Below the threshold it is unchanged. With no
     * knee it follows a straight ratio in dB: threshold -24, ratio 12 and level -12 dB give -23
     * dB. Inside the knee it follows the saturating curve. Above the knee the ratio line continues
     * from kneeOffset.
     */
    private static float computeGain(float level, float kneeParam, float inverseRatio,
                                     float linearThreshold, float kneeEnd, float thresholdDb,
                                     float kneeWidthDb, float kneeOffset) {
        if (level < linearThreshold) {
            return level;
        } else if (kneeWidthDb <= 0.0F) {
            float db = linearToDb(level);
            return dbToLinear(thresholdDb + inverseRatio * (db - thresholdDb));
        } else if (level < kneeEnd) {
            return saturatingCurve(level, kneeParam, linearThreshold);
        } else {
            float db = linearToDb(level);
            return dbToLinear(kneeOffset + inverseRatio * (db - thresholdDb - kneeWidthDb));
        }
    }

    private void configure(
            int sampleRate,
            float inputGainDb,
            float thresholdDb,
            float kneeWidthDb,
            float ratio,
            float attackSeconds,
            float splineSpan,
            float releaseSeconds,
            float splineValA,
            float splineValB,
            float splineValC,
            float splineValD,
            float makeupGainDb,
            float dryWetMix
    ) {

        // Delay length in samples: 0.006 s at 24000 Hz gives 144. It is clamped to [1, 1024] so it
        // fits delayBuffer.
        int bufLen = (int)(releaseSeconds * (float)sampleRate);
        if (bufLen < 1) {
            bufLen = 1;
        } else if (bufLen > MAX_BUFFER_SIZE) {
            bufLen = MAX_BUFFER_SIZE;
        }

        // Only the first bufLen slots are cleared, since process wraps both indices at
        // bufferLength.
        float[] buf = this.delayBuffer;
        for (int i = 0; i < bufLen; ++i) {
            buf[i] = 0.0F;
        }

        float inputGainLin = dbToLinear(inputGainDb);

        float thresholdLin = dbToLinear(thresholdDb);

        float invRatio = 1.0F / ratio;

        float effectiveAttackTimeSec = attackSeconds;
        float effectiveAttackTime = (float)sampleRate * effectiveAttackTimeSec;
        // 1/(24000·0.003) = 1/72. process uses this as an exponent, not as a per-sample step.
        float attackCoeffVal = 1.0F / effectiveAttackTime;

        float splineSpanScaled = (float)sampleRate * splineSpan;

        float fixedHoldTimeSec = 0.0025F;
        float fixedHoldTime = (float)sampleRate * fixedHoldTimeSec;
        // 1/60 at 24000 Hz; it scales the dB gap when the envelope rises.
        float releaseCoeffVal = 1.0F / fixedHoldTime;

        float dryGainVal = 1.0F - dryWetMix;

        float peakReleaseTimeSec = 0.325F;
        float peakReleaseTime = 1.0F / ((float)sampleRate * peakReleaseTimeSec);
        // One-pole coefficient for a 0.325 s time constant: 1 - exp(-1/7800) ≈ 1.28e-4 at 24000
        // Hz.
        float peakReleaseCoeffVal = 1.0F - (float)Math.exp(-peakReleaseTime);

        // Seed for the knee parameter. It stays 5 when there is no knee, and computeGain then
        // takes the hard-knee branch.
        float defaultParam = DEFAULT_RATIO;

        float kneeOffset = 0.0F;
        float kneeLinear = 0.0F;

        if (kneeWidthDb > 0.0F) {
            float kneeEndLin = dbToLinear(thresholdDb + kneeWidthDb);

            // Bisection search for the knee curve parameter
            float lowAParam = 0.1F;
            float highAParam = 10000.0F;
            // Geometric bisection over [0.1, 10000]. A slope below invRatio moves the upper bound
            // down to a; otherwise the lower bound moves up. The first pass tests the seed 5 and
            // later passes test the geometric midpoint. After 15 passes, the knee's slope at its
            // end sits near the ratio line above it.
            for (int i = 0; i < 15; ++i) {
                float inverseAtEnd = inverseCurve(kneeEndLin, defaultParam, thresholdLin);
                if (inverseAtEnd < invRatio) {
                    highAParam = defaultParam;
                } else {
                    lowAParam = defaultParam;
                }
                defaultParam = (float)Math.sqrt((double)(lowAParam * highAParam));
            }

            // kneeOffset is the knee curve's output at the knee end, in dB, where the above-knee
            // line in computeGain starts.
            float y = saturatingCurve(kneeEndLin, defaultParam, thresholdLin);
            kneeOffset = linearToDb(y);

            kneeLinear = dbToLinear(thresholdDb + kneeWidthDb);
        }

        // Compressed level of a full-scale input of 1.0. With the defaults this lies inside the
        // knee, because 1.0 < kneeEnd ≈ 1.995.
        float factor = computeGain(1.0F, defaultParam, invRatio, thresholdLin, kneeLinear, thresholdDb, kneeWidthDb, kneeOffset);

        // Makeup scale is makeupGainDb plus 0.6 of the gain lost at full scale; for example, a
        // factor of 0.25 gives 0.25^-0.6 ≈ 2.3.
        float wetScaleVal = dbToLinear(makeupGainDb) * (float)Math.pow((double)(1.0F / factor), 0.6000000238418579);

        float scaledA = splineSpanScaled * splineValA;
        float scaledB = splineSpanScaled * splineValB;
        float scaledC = splineSpanScaled * splineValC;
        float scaledD = splineSpanScaled * splineValD;

        // Coefficients of the cubic through (0, A), (1, B), (2, C), (3, D), the scaled spline
        // values. The defaults give 540 at x = 0 and 5880 at x = 3.
        float coeffA = (-scaledA + 3.0F * scaledB - 3.0F * scaledC + scaledD) / 6.0F;
        float coeffB = (scaledA - 2.5F * scaledB + 2.0F * scaledC - 0.5F * scaledD);
        float coeffC = (-11.0F * scaledA + 18.0F * scaledB - 9.0F * scaledC + 2.0F * scaledD) / 6.0F;
        float coeffD = scaledA;

        this.peakHoldDb = 1.0F;
        this.peakReleaseCoeff = peakReleaseCoeffVal;
        this.thresholdDb = thresholdDb;
        this.kneeWidthDb = kneeWidthDb;
        this.dryWetMix = dryWetMix;
        this.inputGain = inputGainLin;
        this.linearThreshold = thresholdLin;
        this.inverseRatio = invRatio;
        this.attackCoeff = attackCoeffVal;
        this.releaseCoeff = releaseCoeffVal;
        this.dryGain = dryGainVal;
        this.kneeParam = defaultParam;
        this.kneeOffset = kneeOffset;
        this.kneeLinear = kneeLinear;
        this.wetScale = wetScaleVal;
        this.splineA = coeffA;
        this.splineB = coeffB;
        this.splineC = coeffC;
        this.splineD = coeffD;
        this.envelope = 0.0F;
        // oscPhase starts at 1 and envelope at 0. The first frame therefore divides by a zero
        // angle and takes the non-negative branch.
        this.oscPhase = 1.0F;
        this.maxPeak = -1.0F;
        this.bufferLength = bufLen;
        this.writeIndex = 0;
        // Reading one slot ahead of the write gives a delay of bufLen - 1 samples. With bufLen 1,
        // both indices stay 0 and the sample passes through undelayed.
        this.readIndex = bufLen > 1 ? 1 : 0;
    }

    private static float evaluateCubic(float x, float a, float b, float c, float d) {
        float x2 = x * x;
        float x3 = x2 * x;
        return a * x3 + b * x2 + c * x + d;
    }

    /**
     * Replaces NaN and ±infinity, which the divisions and logs in process produce at zero levels.
     */
    private static float sanitize(float value, float defaultValue) {
        return !Float.isNaN(value) && !Float.isInfinite(value) ? value : defaultValue;
    }

    @Override
    public byte[] process(byte[] samples) {
        float[] floats = AudioUtils.bytesToFloats(samples);

        // Samples past the last whole 32-sample frame are left as converted, with no gain and no
        // delay.
        int numFrames = floats.length / FRAME_SIZE;

        // These constants make sin(HALF_PI·p) and asin(g)·TWO_OVER_PI inverses on [0, 1], mapping
        // between gain and phase.
        float HALF_PI = 1.5707963705062866F;
        float TWO_OVER_PI = 0.63661975F;

        int sampleIdx = 0;

        for (int frame = 0; frame < numFrames; ++frame) {
            this.envelope = sanitize(this.envelope, 1.0F);
            // Phase at which the output gain would equal the envelope.
            float envelopeAngle = (float)Math.asin((double)this.envelope) * TWO_OVER_PI;

            // Negative when the current phase is below that angle; phase 0.5 against angle 1 gives
            // about -6 dB.
            float rawLevelDb = linearToDb(this.oscPhase / envelopeAngle);

            float tgt;
            // Phase below the angle. The spline maps [-12, 0] dB to x in [0, 3], and the tiny
            // gainDb puts tgt just above 1. At -12 dB, 5/540 ≈ 0.0093 dB gives tgt ≈ 1.0011 per
            // sample.
            if (rawLevelDb < 0.0F) {
                rawLevelDb = sanitize(rawLevelDb, -1.0F);

                // Ends the peak run, so the next non-negative frame starts a fresh maximum.
                this.maxPeak = -1.0F;

                float clamped = MathUtils.clamp(rawLevelDb, -12.0F, 0.0F);
                float normalized = (clamped + 12.0F) * 0.25F;

                float curveVal = evaluateCubic(normalized, this.splineA, this.splineB, this.splineC, this.splineD);
                float gainDb = 5.0F / curveVal;
                float fi = dbToLinear(gainDb);
                tgt = fi;
            } else {
                // Infinity from a zero angle becomes 1 dB here.
                rawLevelDb = sanitize(rawLevelDb, 1.0F);

                if (this.maxPeak == -1.0F || this.maxPeak < rawLevelDb) {
                    this.maxPeak = rawLevelDb;
                }

                float peakValue = this.maxPeak;

                float minPeakClamp = 0.5F;

                // A floor of 0.5 dB bounds the step. At 0.5, dp = 0.5^(1/72) ≈ 0.990 and tgt ≈
                // 0.0096; larger peaks give larger steps.
                if (peakValue < minPeakClamp) {
                    peakValue = minPeakClamp;
                }

                float dp = (float)Math.pow((double)(0.25F / peakValue), (double)this.attackCoeff);

                tgt = 1.0F - dp;
            }

            for (int sub = 0; sub < FRAME_SIZE; ++sub) {
                // The undelayed sample drives the gain while the delayed one is output. The gain
                // therefore reacts bufLen - 1 samples before the sample that caused it reaches the
                // output.
                float sample = floats[sampleIdx] * this.inputGain;

                this.delayBuffer[this.writeIndex] = sample;
                float absSample = Math.abs(sample);
                float sm;

                // Near-silent samples target unity gain, which avoids dividing by a tiny level.
                if (absSample < 1.0E-4F) {
                    sm = 1.0F;
                } else {
                    float gain = computeGain(absSample, this.kneeParam, this.inverseRatio, this.linearThreshold,
                            this.kneeLinear, this.thresholdDb, this.kneeWidthDb, this.kneeOffset);
                    sm = gain / absSample;
                }

                float smoothing;
                // A higher target moves the envelope by a fraction of the gap. The 2 dB minimum
                // gives 10^(2/60/20) - 1 ≈ 0.0039 per sample; a lower or equal target is taken at
                // once.
                if (sm > this.envelope) {
                    float relDb = -linearToDb(sm);
                    if (relDb < 2.0F) {
                        relDb = 2.0F;
                    }
                    smoothing = dbToLinear(relDb * this.releaseCoeff) - 1.0F;
                } else {
                    smoothing = 1.0F;
                }

                this.envelope += (sm - this.envelope) * smoothing;
                if (this.envelope > 1.0F) {
                    this.envelope = 1.0F;
                }

                this.envelope = sanitize(this.envelope, 1.0F);

                // Below 1, tgt pulls the phase toward the envelope's angle by that fraction. At or
                // above 1, it multiplies the phase, which is capped at 1.
                if (tgt < 1.0F) {
                    this.oscPhase += (envelopeAngle - this.oscPhase) * tgt;
                } else {
                    this.oscPhase *= tgt;
                    if (this.oscPhase > 1.0F) {
                        this.oscPhase = 1.0F;
                    }
                }

                float outGain = (float)Math.sin((double)(HALF_PI * this.oscPhase));
                // With the default mix of 1, dryGain is 0, so the output gain is wetScale times
                // the sine gain.
                float outputGain = this.dryGain + this.dryWetMix * this.wetScale * outGain;

                float meteredDb = linearToDb(outGain);

                if (meteredDb < this.peakHoldDb) {
                    this.peakHoldDb = meteredDb;
                } else {
                    this.peakHoldDb += (meteredDb - this.peakHoldDb) * this.peakReleaseCoeff;
                }

                floats[sampleIdx] = this.delayBuffer[this.readIndex] * outputGain;

                ++sampleIdx;

                // Both indices advance together, keeping the read slot one ahead of the write
                // slot.
                this.readIndex = (this.readIndex + 1) % this.bufferLength;
                this.writeIndex = (this.writeIndex + 1) % this.bufferLength;
            }
        }

        return AudioUtils.floatsToBytes(floats);
    }

    @Override
    public int getPriority() {
        return 1;
    }

    @Override
    public void close() {
    }
}
