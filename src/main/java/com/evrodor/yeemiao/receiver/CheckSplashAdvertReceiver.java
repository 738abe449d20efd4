/*
 * On each broadcast, fetches the current splash advert, stores it in the SplashAdvert singleton
 * and downloads its picture when needed. Only the first result is used, and a null or empty list
 * clears the stored advert. Before enqueuing, it checks the DownloadManager row saved under the
 * advert's download id. If the picture URL is unchanged and that row is still pending, or has
 * status 200 with its file on disk, no new download starts. Otherwise the old download is removed,
 * a screen-sized picture URL is enqueued, and the new id is saved before the advert's fields are
 * overwritten.
 */
package com.evrodor.yeemiao.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.yeemiao.Session;
import com.evrodor.yeemiao.api.ApiRequests;
import com.evrodor.yeemiao.model.api.response.AdvSplashResponse;
import com.download.DownloadManager;
import com.evrodor.yeemiao.download.DownloadProvider;
import com.evrodor.common.util.ImageUrlUtils;
import com.evrodor.yeemiao.request.api.ApiCallback;
import com.evrodor.yeemiao.vo.SplashAdvert;

import java.io.File;
import java.util.List;

public class CheckSplashAdvertReceiver extends BroadcastReceiver {
    public final static String BROADCAST_SPLASH_CHECK_UPGRADE = "com.evrodor.yeemiao.broadcast.splash.advert.CHECK";
    /**
     * Kept so the async callback can reach the cache dir after onReceive has returned.
     */
    Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;

        ApiRequests.fetchSplashAdvert(null, new ApiCallback<AdvSplashResponse>() {
            @Override
            public void onSuccess(final AdvSplashResponse response) {
                List<AdvSplashResponse.Result> results = response.getData();
                final SplashAdvert advert = SplashAdvert.getInstance();

                if (results != null && results.size() > 0) {
                    final AdvSplashResponse.Result result = results.get(0);
                    if (result.picture != null) {//如果广告有引导图片，则去下载
                        final Session session = Session.getInstance();
                        DownloadManager downloadManager = session.getDownloadManager();

                        // Starts true, so a query failure, a missing row or a changed URL all lead
                        // to a fresh download.
                        boolean downloadNew = true;
                        Cursor cursor = null;
                        try {
                            cursor = session.getDownloadManager().query(new DownloadManager.Query().setFilterById(advert.getDownloadImageId()));
                            // advert still holds the previous image URL here, because setImageUrl
                            // runs only after this check. A changed URL therefore always forces a
                            // download.
                            if (result.picture.equals(advert.getImageUrl()) && cursor != null && cursor.moveToFirst()) {
                                //ID对应，urlID对应，并且图片在下载中，那么不需要
                                int status = cursor.getInt(cursor.getColumnIndex("status"));
                                String fileName = cursor.getString(cursor.getColumnIndex("_data"));
                                // A running or waiting download is left to finish rather than
                                // started again.
                                if (DownloadProvider.Status.isInProgress(status) || DownloadProvider.Status.isWaiting(status)) {
                                    downloadNew = false;
                                } else if (200 == status) {
                                    Uri uri = Uri.parse(fileName);
                                    File file = new File(uri.getPath());
                                    if (file.exists()) {
                                        downloadNew = false;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Closes the cursor on every path; an error from close is printed and
                            // ignored.
                            if (cursor != null) {
                                try {
                                    cursor.close();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }

                        if (downloadNew) {
                            // Deletes any splash_advert.png left in the cache dir before the new
                            // download.
                            File file = new File(mContext.getCacheDir(), "splash_advert.png");
                            if (file.exists()) {
                                file.delete();
                            }
                            // Removes the previous download by its stored id before a new id
                            // replaces it.
                            downloadManager.remove(advert.getDownloadImageId());//先删除之前的图片

                            DownloadManager.Request request = new DownloadManager.Request(
                                    Uri.parse(ImageUrlUtils.getSizedUrl(result.picture, YeemiaoApp.screenWidth, YeemiaoApp.screenHeight)));
                            request.setMimeType("image/*")
                                    .setDestinationDir(session.getImageDownloadDir())
                                    .setAllowedNetworkTypes(1)
                                    .setVisibleInDownloadsUi(false)
                                    .setTitle("splash_advert.png");
                            long id = downloadManager.enqueue(request);
                            // Saving the id lets the next broadcast find this download in the
                            // query above.
                            advert.setDownloadImageId(id);
                        }
                    }

                    // These fields are written whenever a result exists, whether or not it has a
                    // picture or a download was started.
                    advert.setId(result.id);
                    advert.setType(result.type);
                    advert.setLinkType(result.linkType);
                    advert.setStartTime(result.startTime);
                    advert.setEndTime(result.endTime);
                    advert.setImageUrl(result.picture);//保存广告URL
                    advert.setName(result.adName);
                    advert.setExtraId(result.articleId);
                    advert.setExtraUrl(result.contentLink);
                } else {
                    advert.clear();
                }
            }
        });
    }


}
