package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

/**
 * The latest community news threads, as shown on the title page.
 */
@Singleton
public class CommunityNewsService {

    private final ApiClient requests;

    @Inject
    CommunityNewsService(ApiClient requests) {
        this.requests = requests;
    }

    /**
     * At most {@code limit} threads, newest first as the server sends them. A missing response or
     * list gives an empty list; threads without an id are skipped.
     */
    public List<ApiModels.NewsItem> fetchLatestThreads(int limit) throws IOException {
        NewsResponse response = requests.request(NewsResponse.class, ApiEndpoint.COMMUNITY_NEWS_LATEST,
                String.valueOf(Math.max(1, limit)));
        if (response == null || response.threads == null) {
            return Collections.emptyList();
        }
        List<ApiModels.NewsItem> items = new ArrayList<>(response.threads.size());
        for (ThreadDto thread : response.threads) {
            if (thread != null && thread.threadId != null) {
                items.add(new ApiModels.NewsItem(thread.threadId, thread.bannerUrl, thread.title));
            }
        }
        return Collections.unmodifiableList(items);
    }

    static class NewsResponse {
        @SerializedName("threads")
        List<ThreadDto> threads;

        private NewsResponse() {}
    }

    static class ThreadDto {
        @SerializedName(value = "threadId", alternate = "thread_id")
        String threadId;

        @SerializedName(value = "bannerUrl", alternate = "banner_url")
        String bannerUrl;

        @SerializedName("title")
        String title;

        private ThreadDto() {}
    }
}
