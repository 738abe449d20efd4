/*
 * Gets an upload token of one of two kinds, private or public, and hands it to a subclass through
 * onTokenReceived. The subclass does the actual upload and reports back through notifySuccess or
 * notifyError. Tokens and their domains live in the shared TokenCache singleton, so a token
 * fetched by one uploader is reused by later ones until it expires. tokenDomain is updated with
 * every token lookup, and notifySuccess reports whatever domain it holds at that moment. Results
 * are posted through YeemiaoApp.runOnUiThread, and nothing is reported when no callback is set.
 */
package com.evrodor.module.base.camera;

import android.os.SystemClock;

import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultImageToken;
import com.evrodor.module.base.model.imagetoken.ImageTokenApi;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

public abstract class BaseImageUploader {
    /**
     * Passed by ImageUploader as the width and height limits to BitmapUtils.decodeSampledFile.
     */
    static final int MAX_WIDTH = 720;
    static final int MAX_HEIGHT = 1280;
    /**
     * Prefix of every generated key; generateKey places it before the slash.
     */
    private String keyDirectory;

    private UploadCallback callback;

    public BaseImageUploader(String keyDirectory) {
        this.keyDirectory = keyDirectory;
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    private boolean usePrivateBucket;

    /**
     * Domain that belongs to the token last handed to onTokenReceived.
     */
    private String tokenDomain;

    public void setUsePrivateBucket(boolean usePrivateBucket) {
        this.usePrivateBucket = usePrivateBucket;
    }

    /**
     * Subclasses override this to add preconditions; the base version only starts the token
     * lookup.
     */
    public void start2() {
        fetchToken();
    }

    protected void fetchToken() {
        if (usePrivateBucket) {
            // getPrivateToken must run before getPrivateDomain, because it clears both fields when
            // the token has expired; reading the domain first could pick up the domain of an
            // expired token.
            String oldToken = TokenCache.getInstance().getPrivateToken();
            tokenDomain = TokenCache.getInstance().getPrivateDomain();
            if (oldToken == null) {
                // On a cache miss the token is requested from the server. On success the callback
                // stores it in the cache, updates tokenDomain and then continues the upload; an
                // error is passed on as a null token for the subclass to report.
                ImageTokenApi.fetchPaperImageToken(null, new TypedApiCallback<ResultImageToken>() {
                    @Override
                    public void onSuccess(ApiResponse<ResultImageToken> response) {
                        TokenCache.getInstance().storePrivate(response.getData().token, response.getData().domain);
                        tokenDomain = response.getData().domain;
                        onTokenReceived(response.getData().token);
                    }

                    @Override
                    public void onError(ApiException exception) {
                        onTokenReceived(null);
                    }
                });
            } else {
                onTokenReceived(oldToken);
            }
        } else {
            // Same flow as the private branch, but it uses the public cache entry, its longer
            // lifetime and the child-icon token endpoint.
            String oldToken = TokenCache.getInstance().getPublicToken();
            tokenDomain = TokenCache.getInstance().getPublicDomain();
            if (oldToken == null) {
                ImageTokenApi.fetchChildIconToken(null, new TypedApiCallback<ResultImageToken>() {
                    @Override
                    public void onSuccess(ApiResponse<ResultImageToken> response) {
                        TokenCache.getInstance().storePublic(response.getData().token, response.getData().domain);
                        tokenDomain = response.getData().domain;
                        onTokenReceived(response.getData().token);
                    }

                    @Override
                    public void onError(ApiException exception) {
                        onTokenReceived(null);
                    }
                });
            } else {
                onTokenReceived(oldToken);
            }
        }
    }

    /**
     * Called by fetchToken with a cached or freshly fetched token, or with null when the server
     * request failed.
     */
    protected abstract void onTokenReceived(String token);

    protected void notifySuccess(final List<String> keys) {
        if (callback != null) {
            // Copying into a local fixes the value before the UI thread runs, so a later
            // fetchToken that reassigns the field cannot change what this callback reports.
            final String domain = tokenDomain;
            YeemiaoApp.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The domain is the one that came with the token used for this upload.
                    callback.onSuccess2(domain, keys);
                }
            });

        }
    }

    protected void notifyError(final String message) {
        if (callback != null) {
            YeemiaoApp.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(message);
                }
            });
        }
    }

    protected String generateKey(int width, int height) {
        // Example: keyDirectory "avatar" with 720 by 960 gives "avatar/" followed by the 32 hex
        // digits of a dashless random UUID, then "_720x960.jpg".
        String key = String.format(Locale.CHINA, "%1$s/%2$s_%3$dx%4$d%5$s",
                keyDirectory, UUID.randomUUID().toString().replace("-", ""),
                width, height, ".jpg");
        return key;
    }

    /**
     * Process-wide holder of one public and one private token, each with the domain it came with.
     * A token is timestamped with SystemClock.uptimeMillis when stored and discarded on read once
     * it is older than its lifetime.
     */
    public static class TokenCache {
        /**
         * Public tokens live 300000 ms, while private tokens live only 50000 ms.
         */
        private static final int TOKEN_TTL_MS = 300000;
        private static final int SHORT_TTL_MS = 50000;
        private static TokenCache instance = null;
        private String publicToken;
        private long publicTokenTime;
        private String publicDomain;
        private String privateToken;
        private long privateTokenTime;
        private String privateDomain;

        private TokenCache() {

        }

        /**
         * Created lazily on the first call, then shared by every uploader.
         */
        public static TokenCache getInstance() {
            if (instance == null) {
                instance = new TokenCache();
            }
            return instance;
        }

        private void storePublic(String token, String domain) {
            this.publicToken = token;
            this.publicDomain = domain;
            // The timestamp is refreshed only for a real token, so storing null leaves the old
            // time in place.
            if (token != null) {
                this.publicTokenTime = SystemClock.uptimeMillis();
            }
        }

        private void storePrivate(String token, String domain) {
            this.privateToken = token;
            this.privateDomain = domain;
            if (token != null) {
                this.privateTokenTime = SystemClock.uptimeMillis();
            }
        }


        protected String getPublicToken() {
            long now = SystemClock.uptimeMillis();
            // Example: a token stored at uptime 1000000 and read at 1300001 gives a gap of 300001,
            // which exceeds the limit. Token and domain are both cleared and null is returned,
            // which forces a new fetch.
            if (now - publicTokenTime > TOKEN_TTL_MS) {
                publicToken = null;
                publicDomain = null;
            }
            return publicToken;
        }

        public String getPrivateToken() {
            long now = SystemClock.uptimeMillis();
            // Same check with the shorter limit: a private token stored at 1000000 is gone by
            // 1050001.
            if (now - privateTokenTime > SHORT_TTL_MS) {
                privateToken = null;
                privateDomain = null;
            }
            return privateToken;
        }

        /**
         * Returns the stored value without an age check, so call getPublicToken first to clear a
         * stale entry.
         */
        public String getPublicDomain() {
            return publicDomain;
        }

        public String getPrivateDomain() {
            return privateDomain;
        }
    }


    /**
     * Both methods are invoked on the UI thread through notifySuccess and notifyError.
     */
    public interface UploadCallback {
        void onSuccess2(String domain, List<String> keys);

        void onFailure(String message);
    }

}
