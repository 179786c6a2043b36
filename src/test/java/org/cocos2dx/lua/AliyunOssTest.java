/*
 * Robolectric tests that upload and download through PlatformActivity's OSS calls against a
 * LocalOssServer, whose root is a temporary folder. Before each test, a game bucket folder is
 * made, the server's endpoint goes into the oss.endpoint property, the activity is set up,
 * callbacks 1 and 2 are registered for upload and download, and the gongdata folder is made.
 * Results are read from the bridge's log, where each Lua call's JSON argument appears. The tests
 * check success flags, file names, service error codes and the release of replaced callbacks.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.cocos2dx.platform.PlatformActivity;
import org.cocos2dx.stubs.LocalOssServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AliyunOssTest {
    /**
     * Lua callback ids for uploads and downloads; the last test expects both to be released when
     * they are replaced.
     */
    private static final int UPLOAD = 1, DOWNLOAD = 2;

    @Rule
    public TemporaryFolder buckets = new TemporaryFolder();
    private LocalOssServer server;
    private File gongdata;

    @Before
    public void start() throws IOException {
        // Only game is made here, and an upload to nobucket is expected to fail with NoSuchBucket.
        buckets.newFolder("game");
        server = new LocalOssServer(buckets.getRoot(), 0);
        // Set before the activity is built and cleared after each test, so no other test sees this
        // server's endpoint.
        System.setProperty("oss.endpoint", server.endpoint());
        Robolectric.buildActivity(AppActivity.class).setup();
        PlatformActivity.setAliyunCallback(UPLOAD, DOWNLOAD);
        // Uploads read their local file from this folder and downloads write into it, so it must
        // exist before the tests write files there.
        gongdata = new File(PlatformActivity.getGongDataDirectory());
        gongdata.mkdirs();
    }

    @After
    public void stop() {
        System.clearProperty("oss.endpoint");
        server.stop();
    }

    /** What Lua's callback gets, once the SDK has answered and the GL thread has run it. */
    private static JSONObject awaitLua(int callback) throws Exception {
        // Matches the logged text callLuaFunctionWithString(id, value). The JSON is whatever lies
        // between this prefix and the final parenthesis.
        String call = "callLuaFunctionWithString(" + callback + ", ";
        // Up to 400 rounds 50 ms apart, about 20 seconds in all. Each round idles the main looper
        // so that callbacks posted to it can run.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String logged : AppActivityTest.luaCalls()) {
                // The first matching entry wins, so a second call with the same id in one test
                // would not be seen.
                if (logged.startsWith(call)) return new JSONObject(logged.substring(call.length(), logged.length() - 1));
            }
            Thread.sleep(50);
        }
        throw new AssertionError("Lua callback " + callback + " not called");
    }

    @Test
    public void uploadedFileDownloadsAgainWithTheSameBytes() throws Exception {
        // Holds 0xff and a zero byte, so a text-mode or truncating copy would change what comes
        // back.
        byte[] picture = {1, 2, 3, (byte) 0xff, 0};
        Files.write(new File(gongdata, "up.png").toPath(), picture);

        PlatformActivity.aliyunUploadObjectAsync("game", "heads/1.png", "up.png");
        JSONObject uploaded = awaitLua(UPLOAD);
        assertTrue(uploaded.getBoolean("succeed"));
        assertEquals("up.png", uploaded.getString("fileName"));

        PlatformActivity.aliyunDownloadObjectAsync("game", "heads/1.png", "down.png");
        JSONObject downloaded = awaitLua(DOWNLOAD);
        assertTrue(downloaded.getBoolean("succeed"));
        assertEquals("down.png", downloaded.getString("fileName"));
        assertArrayEquals(picture, Files.readAllBytes(new File(gongdata, "down.png").toPath()));
    }

    @Test
    public void serviceErrorsReachLuaWithTheirCode() throws Exception {
        PlatformActivity.aliyunDownloadObjectAsync("game", "missing.png", "down.png");
        JSONObject downloaded = awaitLua(DOWNLOAD);
        assertFalse(downloaded.getBoolean("succeed"));
        assertEquals("NoSuchKey", downloaded.getString("ErrorCode"));
        assertFalse(downloaded.getString("RequestId").isEmpty());

        // The local file exists, so only the missing bucket can make this upload fail.
        Files.write(new File(gongdata, "up.png").toPath(), new byte[]{1});
        PlatformActivity.aliyunUploadObjectAsync("nobucket", "up.png", "up.png");
        JSONObject uploaded = awaitLua(UPLOAD);
        assertFalse(uploaded.getBoolean("succeed"));
        assertEquals("NoSuchBucket", uploaded.getString("ErrorCode"));
    }

    @Test
    public void clientErrorsReachLuaAsFailures() throws Exception {
        // missing.png is not in gongdata; Lua must still get succeed false together with the file
        // name.
        PlatformActivity.aliyunUploadObjectAsync("game", "up.png", "missing.png");
        JSONObject uploaded = awaitLua(UPLOAD);
        assertFalse(uploaded.getBoolean("succeed"));
        assertEquals("missing.png", uploaded.getString("fileName"));

        // The object is written straight into the bucket folder, so only the local target, whose
        // folder does not exist, can make the download fail.
        Files.write(new File(buckets.getRoot(), "game/up.png").toPath(), new byte[]{1});
        PlatformActivity.aliyunDownloadObjectAsync("game", "up.png", "nofolder/down.png");
        assertFalse(awaitLua(DOWNLOAD).getBoolean("succeed"));
    }

    @Test
    public void newCallbacksReleaseTheOnesTheyReplace() {
        PlatformActivity.setAliyunCallback(3, 4);
        // Ids 1 and 2 from start are released in that order when 3 and 4 replace them, and no
        // other Lua call happens.
        assertEquals(List.of("releaseLuaFunction(1)", "releaseLuaFunction(2)"), AppActivityTest.luaCalls());
    }
}
