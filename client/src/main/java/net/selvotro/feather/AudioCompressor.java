package net.selvotro.feather;

import java.io.IOException;

import net.selvotro.vendor.javax.inject.Inject;

/**
 * Soft-knee dynamic range compressor for audio byte streams.
 */
public class AudioCompressor implements ByteProcessor {
	
    /**
     * Capacity of the pre-delay line. At the 24000 Hz rate set in the constructor, 1024 samples
     * allow about 43 ms at most.
     */
    private static final int BUFFER_SIZE = 1024;
    private static final float MAX_RATIO_DB = 5f; // dB of gain recovery spread over the release time
    private static final int CHUNK_SIZE = 32;
    private float envelopeDb; // Meter level in dB, updated per sample
    private float meterRelease; // Release coefficient for the meter, derived from the sample rate.
    // Configured values.
    private float thresholdDb; // The level at which the compressor starts to compress the signal in dB
    private float kneeDb; // Demarcation area from where the signal is linearly amplified to where the signal is compressed by a ratio in dB
    /* *************************************************************************************************************************
     * ************************************ Values below are calculated based off of the values provided in the constructor.
     * ************************************ They should not be manually changed without recalculating them in relation to the values above.
     * *****************************************************************************************************************************/
    private float linearPregain; // signal multiplier applied at the beginning of process()
    private float linearThreshold; // linear amplitude threshold value
    private float slope; // slope of amplification beyond knee (1 / ratio)
    private float attackSamplesInv; // 1 / (attack time in samples)
    private float satReleaseSamplesInv; // 1 / (sat release rate in samples)
    private float wet; // Mix between compressed and dry sound
    private float dry; // Mix between compressed and dry sound
    private float kFactor; // Special parameter for soft-knee
    private float kneeDbOffset; // Special parameter for soft-knee
    private float linearThresholdKnee; // linear amplitude threshold for compression with knee
    private float masterGain;
    // polynomial coefficients
    private float polyCoefA;
    private float polyCoefB;
    private float polyCoefC;
    private float polyCoefD;
    /* **********************************
     * Values below carry state between chunks.
     * **********************************/
    private float gainState; // fast gain (sat)
    private float smoothedGain; // smoothed gain (env)
    private float maxAttenuation;
    /* **********************************
     * Values below are internal and should be left alone.
     *  **********************************/
    private int delaySize, writeIndex, readIndex; // # samples, write index, read index
    private float[] delayBuffer = new float[BUFFER_SIZE];

	@Inject
	AudioCompressor() {
        // The rate is fixed here, and process() reads no rate, so every sample-based time assumes
        // 24000 Hz.
        configure(
            24000/* Rate */,
            0 /* Pre-Gain */,
            -24 /* Threshold */,
            30 /* Knee */,
            12 /* Ratio */,
            0.003f /* Attack */,
            0.25f /* Release */,
            0.006f /* Pre-delay */,
            0.09f /* Release zone 1 */,
            0.16f /* Release zone 2 */,
            0.42f /* Release zone 3 */,
            0.98f /* Release zone 4 */,
            0 /* Post-Gain */,
            1 /* Wet */
        );
    }

    private static float dbToLinear(final float db) {
        return (float) Math.pow(10.0, 0.05f * db);
    }

    private static float linearToDb(final float lin) {
        return 20 * (float) Math.log10(lin);
    }

    /**
     * Starts at the threshold with slope 1 and bends toward linearthreshold + 1/k, so a larger k
     * gives a sharper knee.
     */
    private static float softKneeCurve(final float x, final float k, final float linearthreshold) {
        return linearthreshold + (1 - (float) Math.exp(-k * (x - linearthreshold))) / k;
    }

    /**
     * Slope of softKneeCurve on a dB-over-dB scale (x·y'/y). This is the quantity that can be
     * compared with 1 / ratio.
     */
    private static float softKneeDerivative(final float x, final float k, final float linearthreshold) {
        return k * x / ((k * linearthreshold + 1) * (float) Math.exp(k * (x - linearthreshold)) - 1);
    }

    /**
     * Below the threshold the input is unchanged. With knee <= 0 the knee is hard, with slope
     * 1/ratio in dB. Inside the knee the soft curve applies. Above it, a dB line with slope
     * 1/ratio starts at kneedboffset, so the pieces join.
     */
    private static float computeGain(final float x, final float k, final float slope, final float linearthreshold, final float linearthresholdknee,
                                     final float threshold, final float knee, final float kneedboffset) {
        if (x < linearthreshold) return x;
        if (knee <= 0) return dbToLinear(threshold + slope * (linearToDb(x) - threshold));
        if (x < linearthresholdknee) return softKneeCurve(x, k, linearthreshold);
        return dbToLinear(kneedboffset + slope * (linearToDb(x) - threshold - knee));
    }

    /* Initializes compressor parameters and the values derived from them for the given sample rate.
     *
     * @param rate Sample rate to operate at,
     * @param pregain Boost (dB),
     * @param threshold Compressor starts functioning after dB exceeds threshold (dB),
     * @param knee Width of the soft-knee area above the threshold (dB),
     * @param ratio Compression ratio after soft-knee area,
     * @param attack How fast compressor responds to increasing amplitude (s),
     * @param release How fast compressor responds to decreasing amplitude (s),
     * @param predelay Delay applied to the output signal (s),
     * @param releasezone1 Fraction of the release time for the first release zone,
     * @param releasezone2 Fraction of the release time for the second release zone,
     * @param releasezone3 Fraction of the release time for the third release zone,
     * @param releasezone4 Fraction of the release time for the fourth release zone,
     * @param postgain Output multiplier (dB),
     * @param wet How much of the wet signal is given to the output (0 - 1),
     */
    private void configure(int rate, final float pregain, float threshold, float knee, float ratio,
                           float attack, final float release, float predelay,
                           final float releasezone1, final float releasezone2, final float releasezone3, final float releasezone4,
                           final float postgain, float wet) {
        // Delay buffer length in samples, clamped to the buffer capacity.
        int delaybufsize = (int) (rate * predelay);
        // Kept at one sample or more so the % in process() never divides by zero. The defaults
        // give 24000 × 0.006 = 144.
        if (delaybufsize < 1)
            delaybufsize = 1;
        else if (delaybufsize > BUFFER_SIZE)
            delaybufsize = BUFFER_SIZE;

        // Clear the delay buffer.
        for (int i = 0; i < delaybufsize; i++) delayBuffer[i] = 0f;

        final float linearpregain = dbToLinear(pregain);
        final float linearthreshold = dbToLinear(threshold);
        final float slope = 1f / ratio;
        final float attacksamples = (rate * attack);
        final float attacksamplesinv = 1f / attacksamples;
        final float releasesamples = (rate * release);
        final float satrelease = 0.0025f; // seconds
        final float satreleasesamplesinv = 1f / (rate * satrelease);
        final float dry = 1f - wet;
        final float metergain = 1f;

        final float meterfalloff = 0.325f; // seconds
        final float meterrelease = 1f - (float) Math.exp(-1f / (rate * meterfalloff));

        // Values for soft-knee curve
        float k = 5f;
        float kneedboffset = 0f;
        float linearthresholdknee = 0f;
        if (knee > 0f) { // if a soft-knee exists
            final float xknee = dbToLinear(threshold + knee);
            float mink = 0.1f;
            float maxk = 10000f;

            // Geometric bisection for k so that the curve's slope at the knee matches 1 / ratio.
            for (int i = 0; i < 15; i++) {
                // A slope below 1/ratio means k is too large, so the upper bound drops. Fifteen
                // halvings of the log range shrink the five decades between 0.1 and 10000 to a
                // factor of about 1.0004.
                if (softKneeDerivative(xknee, k, linearthreshold) < slope)
                    maxk = k;
                else
                    mink = k;
                k = (float) Math.sqrt(mink * maxk);
            }

            // Output level in dB at the upper end of the knee. The line above the knee starts
            // here.
            kneedboffset = linearToDb(softKneeCurve(xknee, k, linearthreshold));
            linearthresholdknee = dbToLinear(threshold + knee);
        }

        // Calculate full level
        final float fulllevel = computeGain(1, k, slope, linearthreshold, linearthresholdknee, threshold, knee, kneedboffset);

        // Calculate master gain
        final float mastergain = dbToLinear(postgain) * (float) Math.pow(1f / fulllevel, 0.6f);

        // Calculate release response curve
        final float y1 = (releasesamples * releasezone1);
        final float y2 = (releasesamples * releasezone2);
        final float y3 = (releasesamples * releasezone3);
        final float y4 = (releasesamples * releasezone4);

        // Store polynomial coefficients
        final float a = (-y1 + 3 * y2 - 3 * y3 + y4) / 6f;
        // a..d make the cubic pass through y1..y4 at x = 0, 1, 2 and 3, the range process() maps
        // −12..0 dB onto. The defaults give 6000 release samples and zones of 540, 960, 2520 and
        // 5880 samples.
        final float b = (y1 - 2.5f * y2 + 2 * y3 - 0.5f * y4);
        final float c = (-11 * y1 + 18 * y2 - 9 * y3 + 2 * y4) / 6f;
        final float d = y1;

        // Configured values.
        this.envelopeDb = 1f;
        this.meterRelease = meterrelease;
        this.thresholdDb = threshold;
        this.kneeDb = knee;
        this.wet = wet;

        // Internal values.
        this.linearPregain = linearpregain;
        this.linearThreshold = linearthreshold;
        this.slope = slope;
        this.attackSamplesInv = attacksamplesinv;
        this.satReleaseSamplesInv = satreleasesamplesinv;
        this.dry = dry;
        this.kFactor = k;
        this.kneeDbOffset = kneedboffset;
        this.linearThresholdKnee = linearthresholdknee;
        this.masterGain = mastergain;
        this.polyCoefA = a;
        this.polyCoefB = b;
        this.polyCoefC = c;
        this.polyCoefD = d;
        this.gainState = 0.0f;
        this.smoothedGain = 1.0f;
        this.maxAttenuation = -1f;
        this.delaySize = delaybufsize;
        this.writeIndex = 0;
        // Reading one slot ahead of the write reads the oldest sample, which gives a delay of
        // delaySize − 1 samples (143 by default). With size 1 both indices stay at 0 and there is
        // no delay.
        this.readIndex = (delaybufsize > 1 ? 1 : 0);
    }

    private static float cubicPolynomial(float x, final float a, final float b, final float c, final float d) {
        final float x2 = x * x;

        return a * x2 * x + b * x2 + c * x + d;
    }

    private static float sanitize (final float v, final float def) {
        return Float.isNaN(v) || Float.isInfinite(v) ? def : v;
    }

    @Override
    public byte[] process(byte[] byteInput) {
        float[] input = AudioUtils.bytesToFloats(byteInput);
        // Only whole 32-sample chunks are processed: 100 samples give 3 chunks, and the last 4 are
        // returned unprocessed. State carries across calls, so consecutive buffers continue one
        // stream.
        int chunks = input.length / CHUNK_SIZE;

        // Other temporary variables
        final float ang90 = 1.5707964f;
        final float ang90inv = 0.63661975f;
        int samplepos = 0;

        for (int ch = 0; ch < chunks; ch ++) {

            // Calculate special compression values
            gainState = sanitize(gainState, 1f);
            float desiredgain = gainState;
            // asin(g)·2/π undoes the sin(π/2·g) shaping applied per sample, so the envelope
            // compares gains before shaping.
            float scaleddesiredgain = (float) Math.asin(desiredgain) * ang90inv;
            // gainState starts at 0, so the first chunk divides by zero. The infinite result takes
            // the attack branch, where sanitize turns it into 1 dB.
            float compdiffdb = linearToDb(smoothedGain / scaleddesiredgain);

            // Calculate envelope rate based on whether we're attacking or releasing
            float enveloperate;

            // A negative value means the smoothed gain sits below the target, so the gain is
            // recovering.
            if (compdiffdb < 0f) { // Release phase
                compdiffdb = sanitize(compdiffdb, -1f);
                maxAttenuation = -1f; // reset the attack hold

                // Maps −12..0 dB to 0..3. A 12 dB gap uses the shortest zone (y1), and a gap near
                // 0 dB uses the longest (y4).
                final float x = (MathUtils.clampFloat(compdiffdb, -12f, 0f) + 12f) * 0.25f;
                final float releasesamples = cubicPolynomial(x, polyCoefA, polyCoefB, polyCoefC, polyCoefD);

                // A per-sample multiplier above 1 that recovers MAX_RATIO_DB over releasesamples
                // samples.
                enveloperate = dbToLinear(MAX_RATIO_DB / (releasesamples)); // per-sample release multiplier

            } else { // Attack phase
                compdiffdb = sanitize(compdiffdb, 1f);

                // Meter hold
                if ((maxAttenuation == -1f) || (maxAttenuation < compdiffdb))
                    maxAttenuation = compdiffdb;

                // Meter envelope
                float attenuate = maxAttenuation;
                // The 0.5 floor keeps 0.25 / attenuate at or below 0.5, so the rate stays between
                // 0 and 1. With 72 attack samples, 0.5 gives 1 − 0.5^(1/72) ≈ 0.0096 per sample.
                if (attenuate < 0.5f) attenuate = 0.5f;

                enveloperate = 1f - (float) Math.pow(0.25f / attenuate, attackSamplesInv);
            }

            // Process per sample
            for (int chi = 0; chi < CHUNK_SIZE; ++chi) {
                // Apply pregain and store the result in the delay buffer
                float inputFloat = input[samplepos] * linearPregain;
                // The sample is stored before its gain is computed and read back delaySize − 1
                // samples later, so gain changes land slightly ahead of the audio they react to.
                delayBuffer[writeIndex] = inputFloat;

                // Calculate the amplitude of the input, and calculate the gain to apply to the input.
                inputFloat = Math.abs(inputFloat);
                final float inputmax = inputFloat;
                float attenuation;

                // Below 0.0001 (−80 dB) no reduction is computed, which also keeps log10 away from
                // zero.
                if (inputmax < 0.0001f)
                    attenuation = 1f;
                else {
                    final float inputcomp = computeGain(inputmax, kFactor, slope, linearThreshold, linearThresholdKnee,
                            thresholdDb, kneeDb, kneeDbOffset);
                    attenuation = inputcomp / inputmax;
                }

                float rate;

                // Moving toward less reduction is limited to at least 2 dB per 60 samples (2.5 ms
                // at 24000 Hz). Moving toward more reduction jumps at once.
                if (attenuation > gainState) { // Release curve, at least 2 dB per saturation release period
                    float attenuationdb = -linearToDb(attenuation);
                    if (attenuationdb < 2f) attenuationdb = 2f;

                    final float dbpersample = attenuationdb * satReleaseSamplesInv;

                    rate = dbToLinear(dbpersample) - 1f;
                } else      // Attack
                    rate = 1f; // jump straight to the new attenuation

                // Move the fast gain toward the attenuation at the chosen rate.
                gainState += (attenuation - gainState) * rate;

                if (gainState > 1f)
                    gainState = 1f;
                else
                    gainState = sanitize(gainState, 1f);

                // Update envelope. This is how gradually the gain changes to compensate for the difference between the
                //    desired gain and the current gain.
                if (enveloperate < 1f)
                    smoothedGain += (scaleddesiredgain - smoothedGain) * enveloperate;
                else {
                    // A release rate is a multiplier above 1, so the gain grows geometrically and
                    // is capped at 1.
                    smoothedGain *= enveloperate;
                    if (smoothedGain > 1f) smoothedGain = 1f;
                }

                // Waveshape gain
                final float premixgain = (float) Math.sin(ang90 * smoothedGain);

                // Multiply delay value by curved gain, and add dry amount
                final float gain = dry + wet * masterGain * premixgain;

                // Calculate meter decay
                final float premixgaindb = linearToDb(premixgain);
                // The meter drops at once and rises with the 0.325 s release coefficient.
                if (premixgaindb < envelopeDb)
                    envelopeDb = premixgaindb;
                else
                    envelopeDb += (premixgaindb - envelopeDb) * meterRelease;

                // Output result for the channel. Apply gain to delay buffer (wet signal)
                input[samplepos] = delayBuffer[readIndex] * gain;
                samplepos++;

                // Processing done. Update delay buffer indices.
                readIndex = (readIndex + 1) % delaySize;
                writeIndex = (writeIndex + 1) % delaySize;
            }
        }

        return AudioUtils.floatsToBytes(input);
    }

    @Override
    public int getSize() {
        return 1;
    }

    @Override
    public void close() throws IOException {

    }
}
