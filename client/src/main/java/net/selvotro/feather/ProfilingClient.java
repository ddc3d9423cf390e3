package net.selvotro.feather;

import java.io.IOException;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Backend calls of the profiling request/upload flow, on top of {@link ApiClient2} and the shared
 * {@link CoreApi} authentication. In debug mode every call is stubbed locally.
 */
@Singleton
public class ProfilingClient {

    private static final Logger LOG = LoggerFactory2.createAllLevelLogger("DisableFlags");
    /**
     * Read once when the class loads, so changing the flag later has no effect on this client.
     */
    private static final boolean DEBUG_MODE = WishFlags.isAutoprofilerDebug();

    /**
     * In debug mode the upload ticket is a non-URL marker so the uploader recognises it and keeps the local recording
     * instead of uploading it.
     */
    static final String DEBUG_UPLOAD_URL = "debug://keep-local";
    /**
     * Capture length granted to every debug session.
     */
    private static final int DEBUG_DURATION_SECONDS = 60;

    /** Whether backend calls are stubbed and profiling is always granted. */
    public static boolean isDebugMode() {
        // Fixed for the life of the process, because DEBUG_MODE is a static final read at class
        // load.
        return DEBUG_MODE;
    }

    private final ApiClient2 client;
    private final CoreApi coreApi;

    @Inject
    ProfilingClient(ApiClient2 client, CoreApi coreAPI) {
        this.client = client;
        this.coreApi = coreAPI;
        if (DEBUG_MODE) {
            LOG.warn("Autoprofiler DEBUG mode active: backend calls are stubbed, eligibility always grants, "
                    + "recordings are kept on disk");
        }
    }

    /** Fetches the backend's detection settings. */
    @NotNull
    public AutoProfilingApiModels.DetectionConfig fetchConfig() throws IOException {
        // Only detectionEnabled is set here; every other field keeps the default it has in a fresh
        // DetectionConfig.
        if (DEBUG_MODE) {
            LOG.info("[debug] config: detection enabled, default thresholds");
            AutoProfilingApiModels.DetectionConfig response = new AutoProfilingApiModels.DetectionConfig();
            response.detectionEnabled = true;
            return response;
        }
        // Every non-debug call runs load() before its request; the debug branches skip it, so
        // debug mode needs no account.
        coreApi.load();
        return client.request(AutoProfilingApiModels.DetectionConfig.class, ApiEndpoint.PROFILING_CONFIG);
    }

    /** Asks whether the capture module may profile now. */
    @NotNull
    public AutoProfilingApiModels.EligibilityResponse fetchEligibility(
            AutoProfilingApiModels.EligibilityRequest request
    ) throws IOException {
        // Debug mode always grants, with a fixed 60 s capture and no cooldown
        if (DEBUG_MODE) {
            AutoProfilingApiModels.EligibilityResponse response = new AutoProfilingApiModels.EligibilityResponse();
            response.decision = "PROFILE";
            // The id is unique per millisecond only, so two calls in the same millisecond get the
            // same session id.
            response.sessionId = "debug-" + System.currentTimeMillis();
            response.durationSeconds = DEBUG_DURATION_SECONDS;
            response.cooldownSeconds = 0L;
            LOG.info("[debug] eligibility: PROFILE, session={}, duration={}s",
                    response.sessionId, response.durationSeconds);
            return response;
        }
        coreApi.load();
        return client.requestWithBody(AutoProfilingApiModels.EligibilityResponse.class,
                ApiEndpoint.PROFILING_ELIGIBILITY, request);
    }

    /** Asks the backend for the URL the session's recording is uploaded to. */
    @NotNull
    public AutoProfilingApiModels.UploadTicket fetchUploadUrl(
            String sessionId
    ) throws IOException {
        // Debug mode gives a non-URL marker: the uploader keeps the recording on disk
        if (DEBUG_MODE) {
            LOG.info("[debug] upload-url: {} (recording will be kept on disk)", DEBUG_UPLOAD_URL);
            AutoProfilingApiModels.UploadTicket response = new AutoProfilingApiModels.UploadTicket();
            response.url = DEBUG_UPLOAD_URL;
            return response;
        }
        coreApi.load();
        // Sends no body; the session id is the only extra argument passed.
        return client.requestWithBody(AutoProfilingApiModels.UploadTicket.class, ApiEndpoint.PROFILING_UPLOAD_URL, null,
                new String[]{sessionId});
    }

    /** Reports a finished upload together with its metadata. */
    public void completeUpload(
            String sessionId,
            AutoProfilingApiModels.CompleteRequest request
    ) throws IOException {
        if (DEBUG_MODE) {
            LOG.info("[debug] complete: session={}, {} bytes, sha256={}, {}s recorded, end={}",
                    sessionId, request.getSizeBytes(), request.getSha256(),
                    request.getRecordedSeconds(), request.getEndReason());
            return;
        }
        coreApi.load();
        // The response text is ignored. The call returns normally unless load() or the request
        // throws.
        client.requestText(ApiEndpoint.PROFILING_COMPLETE, request, 0, sessionId);
    }

    /** Marks the session failed. Never throws; errors are only logged. */
    public void reportFailure(
            String sessionId,
            String reason
    ) {
        // Debug mode only logs. A null reason is logged as "null".
        if (DEBUG_MODE) {
            LOG.info("[debug] fail: session={}, reason={}", sessionId, reason);
            return;
        }
        // load() sits inside the try, so an account failure is also logged instead of thrown to a
        // caller that is already handling a failure.
        try {
            coreApi.load();
            client.requestText(ApiEndpoint.PROFILING_FAIL, new AutoProfilingApiModels.FailRequest(reason),
                    0, sessionId);
        } catch (Exception failureReportError) {
            LOG.warn("Couldn't report profiling failure ({}): {}", reason, failureReportError.toString());
        }
    }
}
