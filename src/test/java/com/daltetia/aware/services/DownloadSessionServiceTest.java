/*
 * Tests DownloadSessionService.download against a local HTTP server. LocalFiles answers /file with
 * the audio bytes and any other path with 404. Each test waits until the listener has reported an
 * outcome and the service no longer says it is downloading, then checks the reported status and
 * what was written under the app's files directory. setUp and tearDown give each test its own
 * server on a free port.
 */
package com.daltetia.aware.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.daltetia.aware.testing.LocalFiles;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import cz.msebera.android.httpclient.Header;

@RunWith(RobolectricTestRunner.class)
public class DownloadSessionServiceTest {
    private final byte[] audio = "ID3 session audio bytes".getBytes();
    private HttpServer server;
    /**
     * Holds "success <code>" or "error <code>", so one equality check covers both the kind of
     * outcome and the HTTP status. AtomicReference lets the test thread see a value set by a
     * callback on another thread.
     */
    private final AtomicReference<String> outcome = new AtomicReference<>();
    private final AtomicReference<File> result = new AtomicReference<>();

    private final DownloadSessionService.OnDownloadResponse listener = new DownloadSessionService.OnDownloadResponse() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, File copied) {
            result.set(copied);
            outcome.set("success " + statusCode);
        }

        @Override
        public void onError(int statusCode, Header[] headers, Throwable throwable, File file) {
            outcome.set("error " + statusCode);
        }

        @Override
        public void onProgress(long bytesWritten, long totalSize) {
        }
    };

    @Before
    public void setUp() throws Exception {
        server = LocalFiles.serve(audio);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void downloadCopiesTheTrackIntoTheFilesDirAndClearsTheBusyFlag() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DownloadSessionService service = new DownloadSessionService();
        service.download(context, LocalFiles.url(server, "/file"), "day_1.mp3", listener);
        // Both conditions are needed: the callback can run before the busy flag is cleared. await
        // runs the main looper while it polls, and fails after 10 s.
        LocalFiles.await(() -> outcome.get() != null && !service.isDownloadingSession());

        assertEquals("success 200", outcome.get());
        File expected = new File(context.getFilesDir(), "day_1.mp3");
        assertEquals(expected, result.get());
        assertArrayEquals(audio, Files.readAllBytes(expected.toPath()));
    }

    @Test
    public void aMissingFileIsReportedAsAnErrorAndNothingIsWritten() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DownloadSessionService service = new DownloadSessionService();
        // Any path other than /file gets a 404 with no body. The file named by the third argument
        // must then not exist at all, not even as an empty file.
        service.download(context, LocalFiles.url(server, "/missing"), "day_2.mp3", listener);
        LocalFiles.await(() -> outcome.get() != null && !service.isDownloadingSession());

        assertEquals("error 404", outcome.get());
        assertFalse(new File(context.getFilesDir(), "day_2.mp3").exists());
    }
}
