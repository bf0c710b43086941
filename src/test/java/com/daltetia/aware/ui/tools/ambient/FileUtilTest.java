/*
 * Checks that FileUtil.downloadFileByOkio copies a file served over HTTP by a local test server
 * into the app's files directory and reports progress as percentages. The test serves a known byte
 * pattern and subscribes with a Subscriber that records every percentage and flags completion. It
 * then waits for that flag before comparing the saved file to the served bytes and checking that
 * the last percentage is 100.
 */
package com.daltetia.aware.ui.tools.ambient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.daltetia.aware.testing.LocalFiles;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Subscriber;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

    @Test
    public void downloadFileByOkioWritesTheSoundAndEndsAtOneHundredPercent() throws Exception {
        // Each byte is the low 8 bits of its index, so the pattern repeats every 256 bytes (index
        // 200 gives -56, index 256 gives 0); a short, padded or shifted copy fails the array
        // comparison.
        byte[] sound = new byte[20000];
        for (int i = 0; i < sound.length; i++) {
            sound[i] = (byte) i;
        }
        HttpServer server = LocalFiles.serve(sound);
        try {
            File dest = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ambient_rain");
            final List<Integer> progress = new ArrayList<>();
            final AtomicBoolean completed = new AtomicBoolean();
            FileUtil.downloadFileByOkio(LocalFiles.url(server, "/file"), dest).subscribe(new Subscriber<Integer>() {
                @Override
                public void onCompleted() {
                    completed.set(true);
                }

                @Override
                public void onError(Throwable e) {
                    // Any download error becomes a test failure rather than being silently
                    // dropped.
                    throw new AssertionError(e);
                }

                @Override
                public void onNext(Integer percent) {
                    progress.add(percent);
                }
            });
            // Blocks until onCompleted has set the flag, so the file and the progress list are
            // read only after the download has ended.
            LocalFiles.await(completed::get);

            assertArrayEquals(sound, Files.readAllBytes(dest.toPath()));
            assertFalse(progress.isEmpty());
            assertEquals(100, (int) progress.get(progress.size() - 1));
        } finally {
            // stop(0) sits in finally, so the server is shut down at once even when an assertion
            // fails.
            server.stop(0);
        }
    }
}
