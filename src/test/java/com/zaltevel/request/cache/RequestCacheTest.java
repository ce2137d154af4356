/*
 * Checks HTRequestCacheManager against StandInServer. Rows added with a reqId are kept, a repeat
 * reqId replaces the row, and an application onCreate sends every row and empties the list. The
 * second test adds three rows that fail in different ways and expects one retry each, plus a line
 * per reqId in the day's network error log. It then expects a row to survive at retry count 10 and
 * be dropped on the next retry.
 */
package com.zaltevel.request.cache;

import static com.zaltevel.request.cache.HTRequestCache.HttpMode.Get;
import static com.zaltevel.request.cache.HTRequestCache.HttpMode.Post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.garririx.sdk.GameHost;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Cached requests are sent again, from application start on. */
@RunWith(RobolectricTestRunner.class)
public class RequestCacheTest {
    private static final String HT = "http://127.0.0.1:18765/ht";
    private final HTRequestCacheManager cache = new HTRequestCacheManager();

    @Before
    public void setUp() throws Exception {
        StandInServer.startOnce();
        cache.init(RuntimeEnvironment.getApplication());
    }

    private HTRequestCache row(String reqId) {
        return cache.getRequestCaches().stream().filter(c -> c.getReqId().equals(reqId)).findFirst().orElse(null);
    }

    private static List<String> received(String path, String key) {
        return StandInServer.received(path).stream().map(p -> p.get(key)).collect(Collectors.toList());
    }

    @Test
    public void applicationStartSendsCachedRequests() throws Exception {
        // The nanoTime id keeps this run's records apart from others, as the server is started
        // once and its records are searched with contains.
        String id = "r" + System.nanoTime();
        cache.add(id + "a", Post, HT + "/user/verify", Map.of("sid", "old" + id));
        // Same reqId as the line before: the list keeps one row with the newer params, so there
        // are two rows in all.
        cache.add(id + "a", Post, HT + "/user/verify", Map.of("sid", id));
        // A Get is expected to send the query string in the URL and not the params map, so notSent
        // never reaches the server.
        cache.add(id + "b", Get, HT + "/pay/order?uid=" + id + "&amount=6", Map.of("notSent", id));
        assertEquals(2, cache.getRequestCaches().size());
        assertEquals(Map.of("sid", id), row(id + "a").getParams());

        // Calling onCreate again acts as the next start of the game.
        RuntimeEnvironment.getApplication().onCreate(); // the game's next start
        assertTrue(GameHost.await(() -> cache.getRequestCaches().isEmpty()));
        assertTrue(received("/ht/user/verify", "sid").contains(id));
        assertFalse(received("/ht/user/verify", "sid").contains("old" + id));
        assertTrue(received("/ht/pay/order", "uid").contains(id));
        assertFalse(received("/ht/pay/order", "notSent").contains(id));
    }

    @Test
    public void failuresCountRetriesAndLogThenDrop() throws Exception {
        cache.add("errno", Post, HT + "/user/verify", null);
        cache.add("noErrno", Post, "http://127.0.0.1:18765/api/report.ashx", null);
        cache.add("refused", Get, "http://127.0.0.1:1/x", null);
        cache.start();
        // Every row must reach retry count 1, whatever its failure.
        assertTrue(GameHost.await(() -> cache.getRequestCaches().stream().allMatch(c -> c.getRetryCount() == 1)));
        // The log file is named by today's date as yyyy-MM-dd plus _network_error.txt, under
        // HTSpadeSDK/log on external storage.
        String log = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(),
                "HTSpadeSDK/log/" + new SimpleDateFormat("yyyy-MM-dd").format(new Date())
                        + "_network_error.txt").toPath()));
        for (String reqId : new String[] {"errno", "noErrno", "refused"}) {
            assertTrue(log, log.contains("reqId=" + reqId));
        }

        HTRequestCache errno = row("errno");
        errno.setRetryCount(9);
        cache.retry(errno);
        // From 9, one retry reaches 10 and the row stays; the next retry removes it, leaving the
        // other two rows.
        assertTrue(GameHost.await(() -> row("errno").getRetryCount() == 10));
        cache.retry(errno);
        assertTrue(GameHost.await(() -> row("errno") == null));
        assertEquals(2, cache.getRequestCaches().size());
    }
}
