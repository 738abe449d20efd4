/*
 * Exercises DownloadManager against a real DownloadProvider registered under Downloads.AUTHORITY.
 * As a result, enqueue, query and remove all go through the application's content resolver into
 * the provider's table. Rows are read back either through the manager's id filter or through a raw
 * selection on Downloads.CONTENT_URI. One test serves a file from a local HTTP server and polls
 * the row until it completes, since the transfer runs off the test thread.
 */
package com.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.download.DownloadManager.Downloads;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    private ContentResolver resolver;
    private DownloadManager manager;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(DownloadProvider.class, Downloads.AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        manager = new DownloadManager(resolver, "com.evrodor.yeemiao");
    }

    /**
     * Returns the status column for this id, or -1 when no row matches, which tells a removed
     * download from a live one. The cursor is closed even if reading fails.
     */
    private int status(long id) {
        Cursor c = manager.query(new DownloadManager.Query().setFilterById(id));
        try {
            return c.moveToFirst() ? c.getInt(c.getColumnIndex("status")) : -1;
        } finally {
            c.close();
        }
    }

    /**
     * Counts provider rows for a raw SQL selection, bypassing the manager's own filters.
     */
    private int count(String selection) {
        Cursor c = resolver.query(Downloads.CONTENT_URI, null, selection, null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    @Test
    public void enqueuedRequestIsFoundBySourceAndGoneAfterRemove() {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse("http://127.0.0.1:9/app.apk"));
        request.setSource(3);
        long id = manager.enqueue(request);
        // A second request without source 3 shows that the selection filters rows rather than
        // counting every download.
        manager.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1:9/other.apk")));

        assertEquals(1, count("(source=3)"));
        assertTrue(status(id) != -1);
        // remove returns the number of rows it deleted.
        assertEquals(1, manager.remove(id));
        assertEquals(-1, status(id));
        assertEquals(0, count("(source=3)"));
    }

    @Test
    public void downloadEndsSuccessfulWithTheFileAtData() throws Exception {
        final byte[] body = "apk-bytes".getBytes("UTF-8");
        // Port 0 lets the system pick a free port, which is read back from getAddress when
        // building the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", exchange -> {
            // The exact body length is declared, so the client gets a fixed-length response.
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        try {
            long id = manager.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk")));
            // Polls every 50 ms for up to 10 s. On timeout the loop just ends, and the success
            // assertion below fails instead of hanging.
            long deadline = System.currentTimeMillis() + 10000;
            while (!Downloads.isStatusCompleted(status(id)) && System.currentTimeMillis() < deadline) {
                Thread.sleep(50);
            }
            assertTrue(Downloads.isStatusSuccess(status(id)));
            Cursor c = manager.query(new DownloadManager.Query().setFilterById(id));
            c.moveToFirst();
            // The _data column holds the path of the file the download wrote.
            File file = new File(c.getString(c.getColumnIndex("_data")));
            c.close();
            assertEquals("apk-bytes", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void requestRefusesNonHttpAddresses() {
        boolean refused = false;
        try {
            // A file URI must make the Request constructor throw IllegalArgumentException.
            new DownloadManager.Request(Uri.parse("file:///sdcard/app.apk"));
        } catch (IllegalArgumentException e) {
            refused = true;
        }
        assertTrue(refused);
    }
}
