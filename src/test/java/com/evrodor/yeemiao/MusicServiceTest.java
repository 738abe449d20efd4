/*
 * Tests MusicService through the binder the lesson screens use. bind() serves the service's
 * bindings, binds from a throwaway activity and returns the service obtained from the stub.
 * ShadowMediaPlayer is given durations for the lesson URLs, so open and play drive the shadow
 * player, and advancing main-looper time reaches a lesson's end. Broadcasts sent by the service
 * are collected from the application shadow and checked by action.
 */
package com.evrodor.yeemiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.evrodor.harness.AppHost;
import com.evrodor.module.mother.service.ServiceBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;
import java.util.List;

/**
 * Lesson audio plays in MusicService, bound the way the lesson screens bind it (ServiceBinder):
 * the opened lesson plays, the next one follows when it ends, and a source that cannot be opened
 * is reported as an error instead of playing.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    private static MusicService bind() {
        // Bindings are served before bindToService, so the connection receives the service's
        // binder once the looper idles.
        AppHost.serveBindings(MusicService.class);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MusicService[] bound = new MusicService[1];
        ServiceBinder.bindToService(host, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // asInterface turns the binder into the MusicService that the tests call directly.
                bound[0] = MusicService.MusicServiceStub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        });
        // The connection callback is delivered on the main looper, so it has run only after this
        // idle; assertNotNull fails if it never did.
        ShadowLooper.idleMainLooper();
        assertNotNull(bound[0]);
        return bound[0];
    }

    /**
     * Every lesson shares album-1; the code and url vary, and the title is built from the code.
     */
    private static MediaInfo lesson(String code, String url) {
        MediaInfo info = new MediaInfo();
        info.code = code;
        info.albumCode = "album-1";
        info.title = "Lesson " + code;
        info.url = url;
        return info;
    }

    @Test
    public void openedLessonPlaysAndTheNextFollowsWhenItEnds() throws Exception {
        // Registering a MediaInfo for a URL lets the shadow player prepare it; 60 000 and 90 000
        // are the durations in ms, and 0 is the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://lessons.example/l1.mp3"), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://lessons.example/l2.mp3"), new ShadowMediaPlayer.MediaInfo(90_000, 0));
        MusicService service = bind();

        // open takes the whole queue and the index to start from; index 0 selects l1.
        service.open(new MediaInfo[]{lesson("l1", "http://lessons.example/l1.mp3"), lesson("l2", "http://lessons.example/l2.mp3")}, 0);
        service.play();
        ShadowLooper.idleMainLooper();

        assertTrue(service.isPlaying());
        assertEquals("l1", service.getCurrentMediaInfo().code);
        // duration() reports the 60 000 ms registered for l1.
        assertEquals(60_000, service.duration());
        assertTrue(broadcasts().contains(MusicService.PLAY_STATE_CHANGED));

        // Advancing 61 seconds passes l1's 60-second end, so completion fires and the service
        // moves on to l2.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);

        assertTrue(broadcasts().contains(MusicService.COMPLETED));
        assertEquals("l2", service.getCurrentMediaInfo().code);
        // Still playing after completion shows that the next lesson started without another play
        // call.
        assertTrue(service.isPlaying());
    }

    @Test
    public void sourceThatCannotBeOpenedIsReportedAndDoesNotPlay() throws Exception {
        MusicService service = bind();

        // missing.mp3 has no MediaInfo registered, so the shadow player cannot open it.
        service.open(new MediaInfo[]{lesson("l9", "http://lessons.example/missing.mp3")}, 0);
        service.play();
        ShadowLooper.idleMainLooper();

        assertFalse(service.isPlaying());
        assertTrue(broadcasts().contains(MusicService.ERROR));
    }

    /**
     * Sent broadcasts accumulate across the test, so the set holds every action sent so far, and
     * contains() passes if an action was sent at any point.
     */
    private static java.util.Set<String> broadcasts() {
        java.util.Set<String> actions = new java.util.HashSet<>();
        List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (Intent intent : sent) {
            actions.add(intent.getAction());
        }
        return actions;
    }
}
