/*
 * Tests how AdvertisementManager picks the splash ad from the stored home list. An ad qualifies
 * only while now lies between its start and end times and its image file already exists on the
 * device. Times are built relative to the current clock, and an image counts as present once a
 * file exists at the path AdvertisementHelper names. The last test downloads a real file from the
 * test backend.
 */
package com.evrodor.module.base.model.advertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.harness.AppHost;
import com.evrodor.module.base.model.grow.advertisement.ImageDownloadThread;
import com.evrodor.module.base.model.vo.Advertisement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import server.BackendServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdvertisementManagerTest {

    /**
     * One day in milliseconds, 86,400,000.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /**
     * Formats now plus the offset in the pattern the ad times use; for example, time(-DAY) is this
     * time yesterday.
     */
    private static String time(long offset) {
        return DateUtils2.formatDate(new Date(System.currentTimeMillis() + offset), "yyyy-MM-dd HH:mm:ss");
    }

    private static Advertisement ad(long id, String start, String end, String picture) {
        Advertisement ad = new Advertisement();
        ad.setId(id);
        ad.setStartTime(start);
        ad.setEndTime(end);
        ad.setPicture(picture);
        return ad;
    }

    /**
     * An empty file where the helper looks for the image is enough for the manager to treat the
     * image as downloaded; mkdirs creates a missing directory first.
     */
    private static void downloaded(String picture) throws Exception {
        File file = new File(AdvertisementHelper.getSplashImageDir(), AdvertisementHelper.getImageFileName(picture));
        file.getParentFile().mkdirs();
        file.createNewFile();
    }

    @Test
    public void splashIsTheFirstRunningAdWithItsImageDownloaded() throws Exception {
        // Ad 1 ended yesterday and ad 2 runs from yesterday to tomorrow, so only ad 2 can be
        // picked.
        List<Advertisement> list = new ArrayList<>(Arrays.asList(
                ad(1L, time(-3 * DAY), time(-DAY), "https://img.example/expired.jpg"),
                ad(2L, time(-DAY), time(DAY), "https://img.example/running.jpg")));
        AdvertisementManager.saveAdvertisements(AdvertisementManager.TYPE_HOME, list);

        // Not shown before its image is on the device.
        assertNull(AdvertisementManager.getInstance().getSplashAd());

        downloaded("https://img.example/running.jpg");
        assertEquals(Long.valueOf(2L), AdvertisementManager.getInstance().getSplashAd().getId());
    }

    @Test
    public void anAdThatHasNotStartedIsNotShown() throws Exception {
        List<Advertisement> list = new ArrayList<>(Arrays.asList(
                ad(3L, time(DAY), time(3 * DAY), "https://img.example/later.jpg")));
        AdvertisementManager.saveAdvertisements(AdvertisementManager.TYPE_HOME, list);
        downloaded("https://img.example/later.jpg");

        assertNull(AdvertisementManager.getInstance().getSplashAd());
    }

    @Test
    public void noStoredAdIsNotValid() {
        assertFalse("a missing ad is not valid", AdvertisementHelper.isAdValid(null));
    }

    @Test
    public void aRunningAdIsShownOnceItsImageDownloadEnds() throws Exception {
        BackendServer backend = AppHost.backend();
        // The backend serves these bytes under the given name; the test only needs the file to be
        // written locally.
        backend.store().putFile("splash-ad.png", new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        String picture = backend.baseUrl() + "/files/splash-ad.png";
        Advertisement running = ad(4L, time(-DAY), time(DAY), picture);
        AdvertisementManager.saveAdvertisements(AdvertisementManager.TYPE_HOME, new ArrayList<>(Arrays.asList(running)));

        // The thread writes the picture to the file that getImageFile names, which is where
        // getSplashAd looks for it.
        ImageDownloadThread download = new ImageDownloadThread(picture, AdvertisementManager.getInstance().getImageFile(running));
        download.start();
        // The main looper is idled between short joins, so work the download posts to the main
        // thread can run while the thread finishes.
        while (download.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            download.join(20);
        }

        assertNotNull("the ad image was not saved", AdvertisementManager.getInstance().getSplashAd());
        assertEquals(Long.valueOf(4L), AdvertisementManager.getInstance().getSplashAd().getId());
    }
}
