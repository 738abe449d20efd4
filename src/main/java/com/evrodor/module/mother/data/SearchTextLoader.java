/*
 * Gathers search suggestions from two sources at once, ads for tag 51 and hot keywords, and
 * reports them in one list. pendingCount starts at 2, and each source's callback lowers it whether
 * it succeeds or fails. The callback that brings it to zero builds the results, ads first and then
 * keywords, and calls the caller's callback once with tag 1000000. A failed source adds nothing to
 * the list.
 */
package com.evrodor.module.mother.data;

import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.advertisement.AdvertisementManager;
import com.evrodor.module.base.model.article.ArticleRepository;
import com.evrodor.module.base.model.vo.Advertisement;
import com.evrodor.module.base.model.vo.SearchText;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SearchTextLoader {

    List<Advertisement> advertisements;
    List<String> keywords;
    List<SearchText> results;

    private AtomicInteger pendingCount;

    public void load(ResultCallback<List<SearchText>> callback) {
        // Each call starts with a fresh counter and fresh lists.
        pendingCount = new AtomicInteger(2);
        advertisements = new ArrayList<>();
        keywords = new ArrayList<>();
        results = new ArrayList<>();
        loadAdvertisements(callback);
        loadKeywords(callback);
    }

    private void loadAdvertisements(ResultCallback<List<SearchText>> callback) {
        AdvertisementManager.getInstance().loadAdvertisements(new ResultCallback<List<Advertisement>>() {
            @Override
            public void onSuccess(int tag, List<Advertisement> data, boolean cache) {
                // Null or empty ad data leaves the ad list empty, so only keywords are reported.
                if (data != null && !data.isEmpty()) {
                    advertisements.clear();
                    advertisements.addAll(data);
                }
                onPartLoaded(callback);
            }

            @Override
            public void onFail(int tag, String error) {
                onPartLoaded(callback);
            }
        }, true, 51);
    }

    private void loadKeywords(ResultCallback<List<SearchText>> callback) {
        ArticleRepository.getInstance().loadHotKeywords(new ResultCallback<List<String>>() {
            @Override
            public void onSuccess(int tag, List<String> data, boolean cache) {
                if (data != null && !data.isEmpty()) {
                    keywords.addAll(data);
                }
                onPartLoaded(callback);
            }

            @Override
            public void onFail(int tag, String error) {
                onPartLoaded(callback);
            }
        });
    }

    private void onPartLoaded(ResultCallback<List<SearchText>> callback) {
        // decrementAndGet is atomic, so exactly one of the two callbacks sees zero. For example,
        // the keyword callback takes it from 2 to 1 and then the ad callback takes it from 1 to 0
        // and builds the results.
        if (pendingCount.decrementAndGet() == 0) {
            for (Advertisement advertisement : advertisements) {
                results.add(new SearchText(SearchText.AD, advertisement.getAdName(), advertisement.getContentLink()));
            }
            for (String keyword : keywords) {
                results.add(new SearchText(SearchText.KEYWORD, keyword, null));
            }
            // The cache flag is always passed as true.
            callback.onSuccess(1000000, results, true);
        }
    }
}
