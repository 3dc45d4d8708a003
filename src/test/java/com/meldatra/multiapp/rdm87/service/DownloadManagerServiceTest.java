/*
 * Exercises DownloadManagerService against a local HttpServer that serves 100000 seeded random
 * bytes, or a 404 at "/missing". The server can hold each response halfway on a latch, so a test
 * can pause, remove or observe a download at exactly 50 percent. It also records each Range
 * header, so tests can check what a resume asked for. Calls go either straight to the Stub or
 * through a forwarding Binder that forces the Proxy, and Recorder turns client callbacks into
 * strings and a latch to wait on.
 */
package com.meldatra.multiapp.rdm87.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerServiceTest
{

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Seeded in setUp with 7, so every run serves the same bytes.
     */
    private final byte[] body = new byte[100000];
    /**
     * One item per served request, with "null" when no Range header came.
     */
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<>());
    // Once the served file's first half is sent, the server waits for this before the rest.
    private volatile CountDownLatch gate = new CountDownLatch(0);
    /**
     * When false, the server ignores Range and answers 200 with the whole file.
     */
    private volatile boolean honourRange = true;
    private HttpServer server;
    private Context context;
    private IBinder binder;
    private DownloadService service;
    private PendingIntent intent;

    @Before
    public void setUp() throws IOException
    {
        new Random(7).nextBytes(body);
        // Port 0 lets the system pick a free port; entry() reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A pool, so one response held at the gate does not block the next request.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
        server.start();
        context = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(context, DownloadManagerService.class);
        // setupService runs onCreate, which the notification channel needs, and the binder is the
        // Stub itself.
        binder = Robolectric.setupService(DownloadManagerService.class).onBind(bind);
        service = DownloadService.Stub.asInterface(binder);
        intent = PendingIntent.getActivity(context, 0, new Intent("open"), PendingIntent.FLAG_IMMUTABLE);
    }

    @After
    public void tearDown()
    {
        // Releases any response still held at the gate, so server.stop does not wait on it.
        gate.countDown();
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException
    {
        if(exchange.getRequestURI().getPath().equals("/missing"))
        {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        ranges.add(String.valueOf(range));
        // Keeping only the digits turns "bytes=50000-" into 50000.
        int from = range != null && honourRange ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, body.length - from);
        try(OutputStream out = exchange.getResponseBody())
        {
            // A fresh request writes bytes 0 to 50000 and then waits; a resumed one at 50000
            // writes nothing before the gate, which is already open by then.
            int half = Math.max(from, body.length / 2);
            out.write(body, from, half - from);
            out.flush();
            gate.await(10, TimeUnit.SECONDS);
            out.write(body, half, body.length - half);
        }
        catch(InterruptedException e)
        {
            throw new IOException(e);
        }
    }

    private DownloadEntry entry(String name)
    {
        return new DownloadEntry("http://127.0.0.1:" + server.getAddress().getPort() + "/" + name,
                new File(folder.getRoot(), name).getPath());
    }

    private static void await(DownloadService service, DownloadEntry entry,
            Predicate<DownloadEntry> condition) throws Exception
    {
        // Polls every 10 ms for up to about 10 seconds, then asserts, so a timeout fails with the
        // condition unmet.
        for(int i = 0; i < 1000 && !condition.test(service.getDownload(entry)); i++)
            Thread.sleep(10);
        assertTrue(condition.test(service.getDownload(entry)));
    }

    /** Waits until the first half of the served file is written and the server holds the rest. */
    private static void awaitHalf(DownloadService service, DownloadEntry entry) throws Exception
    {
        // 50000 of 100000 bytes is exactly 50, and the server writes no more until the gate opens.
        await(service, entry, kept -> kept.progress == 50);
    }

    private static void awaitStatus(DownloadService service, DownloadEntry entry, int status)
            throws Exception
    {
        await(service, entry, kept -> kept.status == status);
    }

    private List<Notification> notifications()
    {
        return shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private static String title(Notification notification)
    {
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void addDownloadFetchesTheFileAndTellsTheClient() throws Exception
    {
        DownloadEntry entry = entry("a.bin");
        Recorder client = new Recorder();
        assertEquals(0, service.registerClient(entry, client));
        assertEquals(0, service.addDownload(entry, true, "Title", intent));
        client.await();

        assertArrayEquals(body, Files.readAllBytes(new File(entry.path).toPath()));
        assertTrue(client.events.get(0).startsWith("progress "));
        // The final event carries the entry's progress, set to 100 on completion.
        assertEquals("complete 100", client.events.get(client.events.size() - 1));
        DownloadEntry kept = service.getDownload(entry);
        assertEquals(DownloadEntry.COMPLETE, kept.status);
        assertEquals(100, kept.progress);
        // Only the first download asked for a notification, so one is posted after both.
        assertEquals(1, notifications().size());
        assertEquals("Title", title(notifications().get(0)));
        assertEquals(intent, notifications().get(0).contentIntent);

        DownloadEntry quiet = entry("b.bin");
        assertEquals(0, service.addDownload(quiet, false, "Quiet", intent));
        awaitStatus(service, quiet, DownloadEntry.COMPLETE);
        assertEquals(1, notifications().size());
    }

    @Test
    public void scheduledDownloadsRunOneAtATime() throws Exception
    {
        // The held first transfer occupies the service's single queue thread, so the second must
        // stay PENDING.
        gate = new CountDownLatch(1);
        DownloadEntry first = entry("first.bin");
        DownloadEntry second = entry("second.bin");
        assertEquals(0, service.scheduleDownload(first, intent));
        assertEquals(0, service.scheduleDownload(second, intent));
        awaitHalf(service, first);
        assertEquals(DownloadEntry.RUNNING, service.getDownload(first).status);
        assertEquals(DownloadEntry.PENDING, service.getDownload(second).status);

        gate.countDown();
        awaitStatus(service, second, DownloadEntry.COMPLETE);
        assertEquals(DownloadEntry.COMPLETE, service.getDownload(first).status);
        assertArrayEquals(body, Files.readAllBytes(new File(second.path).toPath()));
        // Scheduled notifications are titled with each target's file name.
        assertEquals("first.bin", title(notifications().get(0)));
        assertEquals("second.bin", title(notifications().get(1)));
    }

    private void pauseAndResume() throws Exception
    {
        gate = new CountDownLatch(1);
        DownloadEntry entry = entry("c.bin");
        assertEquals(0, service.addDownload(entry, false, null, null));
        awaitHalf(service, entry);
        assertEquals(0, service.pauseDownload(entry));
        assertEquals(DownloadEntry.PAUSED, service.getDownload(entry).status);
        gate.countDown();

        Recorder client = new Recorder();
        // resumeDownload marks the entry RUNNING before its thread starts, and the returned copy
        // shows it.
        assertEquals(DownloadEntry.RUNNING, service.resumeDownload(entry, client).status);
        client.await();
        assertEquals("complete 100", client.events.get(client.events.size() - 1));
        assertArrayEquals(body, Files.readAllBytes(new File(entry.path).toPath()));
        // The second request is the resume, asking for the bytes after the 50000 already on disk.
        assertEquals("bytes=" + body.length / 2 + "-", ranges.get(1));
    }

    @Test
    public void resumeAsksForTheRestOfTheFile() throws Exception
    {
        pauseAndResume();
    }

    @Test
    public void resumeWritesTheFileOverWhenTheServerSendsItWhole() throws Exception
    {
        // The server then answers the resume with 200, and the transfer writes the file over from
        // byte 0.
        honourRange = false;
        pauseAndResume();
    }

    @Test
    public void removeDownloadForgetsItAndItsNotification() throws Exception
    {
        gate = new CountDownLatch(1);
        DownloadEntry entry = entry("d.bin");
        Recorder client = new Recorder();
        service.registerClient(entry, client);
        assertEquals(0, service.addDownload(entry, true, "Title", intent));
        awaitHalf(service, entry);
        // Removed while the server holds the second half.
        assertEquals(0, service.removeDownload(entry));

        assertNull(service.getDownload(entry));
        assertTrue(notifications().isEmpty());
        assertEquals(-1, service.removeDownload(entry));
        gate.countDown();
        // The stopped transfer's final update returns null, so neither complete nor failed is
        // sent.
        assertFalse(client.ended.await(500, TimeUnit.MILLISECONDS));
        // Once the gate opens, the loop reads again, sees stopped and writes nothing more.
        assertEquals(body.length / 2, new File(entry.path).length());
    }

    @Test
    public void unregisteredClientHearsNothing() throws Exception
    {
        DownloadEntry entry = entry("e.bin");
        Recorder client = new Recorder();
        assertEquals(0, service.registerClient(entry, client));
        assertEquals(0, service.unregisterClient(entry, client));
        // Unregistering a client twice gives -1 the second time.
        assertEquals(-1, service.unregisterClient(entry, client));
        assertEquals(0, service.addDownload(entry, false, null, null));
        awaitStatus(service, entry, DownloadEntry.COMPLETE);
        assertTrue(client.events.isEmpty());
    }

    @Test
    public void missingFileOrBadUrlFailsTheDownload() throws Exception
    {
        DownloadEntry missing = entry("missing");
        Recorder client = new Recorder();
        service.registerClient(missing, client);
        assertEquals(0, service.addDownload(missing, false, null, null));
        client.await();
        // The 404 fails the download before the copy loop, so the client sees no progress, only
        // status 4.
        assertEquals(List.of("failed 4"), client.events);
        assertEquals(DownloadEntry.FAILED, service.getDownload(missing).status);

        // "no url" is not a valid URL, so opening it throws and the download fails.
        DownloadEntry bad = new DownloadEntry("no url", entry("f.bin").path);
        assertEquals(0, service.addDownload(bad, false, null, null));
        awaitStatus(service, bad, DownloadEntry.FAILED);
    }

    @Test
    public void callsThatDoNotApplyAreRefused() throws Exception
    {
        DownloadEntry entry = entry("g.bin");
        assertNull(service.getDownload(entry));
        assertNull(service.resumeDownload(entry, null));
        assertEquals(-1, service.pauseDownload(entry));
        assertEquals(-1, service.registerClient(entry, null));

        assertEquals(0, service.addDownload(entry, false, null, null));
        assertEquals(-1, service.addDownload(entry, false, null, null));
        // Scheduling is refused for a url that is already kept, just as adding is.
        assertEquals(-1, service.scheduleDownload(entry, null));
        awaitStatus(service, entry, DownloadEntry.COMPLETE);
        assertEquals(-1, service.pauseDownload(entry));
        // Resuming a complete download returns it unchanged and makes no request, which leaves one
        // recorded Range.
        assertEquals(DownloadEntry.COMPLETE, service.resumeDownload(entry, null).status);
        assertEquals(1, ranges.size());
    }

    /** A binder of another process, as a caller sees it: no local interface, so asInterface gives the Proxy. */
    private static IBinder remote(IBinder target)
    {
        // This Binder has no attached interface, so asInterface cannot find a local one, and every
        // call is parcelled through the Proxy.
        return new Binder()
        {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                    throws RemoteException
            {
                return target.transact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void everyCallPassesThroughProxyAndStub() throws Exception
    {
        gate = new CountDownLatch(1);
        // The client is wrapped the same way, so the service's callbacks are parcelled too.
        DownloadService proxy = DownloadService.Stub.asInterface(remote(binder));
        Recorder recorder = new Recorder();
        DownloadClient client = DownloadClient.Stub.asInterface(remote(recorder));
        DownloadEntry entry = entry("h.bin");

        assertEquals(0, proxy.registerClient(entry, client));
        assertEquals(0, proxy.addDownload(entry, true, "Title", intent));
        awaitHalf(proxy, entry);
        assertEquals(0, proxy.pauseDownload(entry));
        gate.countDown();
        assertEquals(DownloadEntry.RUNNING, proxy.resumeDownload(entry, null).status);
        recorder.await();
        // 50 came from the first transfer; the resumed one starts at 50 and reports only higher
        // values.
        assertTrue(recorder.events.contains("progress 50"));
        assertEquals("complete 100", recorder.events.get(recorder.events.size() - 1));
        assertEquals("Title", title(notifications().get(0)));
        assertEquals(intent, notifications().get(0).contentIntent);

        assertEquals(0, proxy.unregisterClient(entry, client));
        assertEquals(0, proxy.removeDownload(entry));
        assertNull(proxy.getDownload(entry));

        DownloadEntry missing = entry("missing");
        Recorder failed = new Recorder();
        // The failing download is scheduled, so failure is also reported from the queue thread.
        assertEquals(0, proxy.registerClient(missing, DownloadClient.Stub.asInterface(remote(failed))));
        assertEquals(0, proxy.scheduleDownload(missing, intent));
        failed.await();
        assertEquals(List.of("failed 4"), failed.events);
    }

    private static class Recorder extends DownloadClient.Stub
    {
        final List<String> events = Collections.synchronizedList(new ArrayList<>());
        final CountDownLatch ended = new CountDownLatch(1);

        @Override
        public void onDownloadProgress(DownloadEntry entry, int progress)
        {
            events.add("progress " + progress);
        }

        @Override
        public void onDownloadComplete(DownloadEntry entry)
        {
            // A completion is recorded with its progress and a failure with its status, which lets
            // the tests check 100 and 4.
            events.add("complete " + entry.progress);
            ended.countDown();
        }

        @Override
        public void onDownloadFailed(DownloadEntry entry)
        {
            events.add("failed " + entry.status);
            ended.countDown();
        }

        void await() throws InterruptedException
        {
            // Fails the test if no end callback arrives within 10 seconds.
            assertTrue(ended.await(10, TimeUnit.SECONDS));
        }
    }
}
