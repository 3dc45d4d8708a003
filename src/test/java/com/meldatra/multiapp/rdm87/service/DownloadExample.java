/*
 * Binds DownloadManagerService through Robolectric's shadow application, which is told which
 * binder to hand out for the intent. It then waits on a CompletableFuture for the connection. One
 * registered client counts a latch down on either completion or failure, and the main thread waits
 * on that latch before it reads the kept entry back.
 */
package com.meldatra.multiapp.rdm87.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: a client app's part, run in Robolectric as the Android host. It binds the service,
 * registers a client that prints each callback, downloads -Durl into -Dpath and prints the kept
 * entry. Surefire runs it only when named: mvn test -Dtest=DownloadExample -Durl=... -Dpath=...
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadExample
{

    @Test
    public void download() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        // The same intent is given to the shadow and to bindService, so the bind resolves to the
        // service created here.
        Intent intent = new Intent(app, DownloadManagerService.class);
        // The host's part: it creates the service and hands its binder to whoever binds it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, DownloadManagerService.class),
                Robolectric.setupService(DownloadManagerService.class).onBind(intent));

        // Completed on the main looper by onServiceConnected; bound.get() would block forever
        // unless the looper is run first.
        CompletableFuture<DownloadService> bound = new CompletableFuture<>();
        app.bindService(intent, new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder)
            {
                bound.complete(DownloadService.Stub.asInterface(binder));
            }

            @Override
            public void onServiceDisconnected(ComponentName name)
            {
            }
        }, Context.BIND_AUTO_CREATE);
        // Runs the queued main-looper work, which delivers onServiceConnected before get() is
        // called.
        shadowOf(Looper.getMainLooper()).idle();
        DownloadService service = bound.get();

        DownloadEntry entry = new DownloadEntry(System.getProperty("url"), System.getProperty("path"));
        // A count of 1, because a download ends with exactly one of complete or failed.
        CountDownLatch ended = new CountDownLatch(1);
        // Registered before addDownload, so even the first progress callback reaches this client.
        service.registerClient(entry, new DownloadClient.Stub()
        {
            @Override
            public void onDownloadProgress(DownloadEntry entry, int progress)
            {
                System.out.println("progress " + progress + "%");
            }

            @Override
            public void onDownloadComplete(DownloadEntry entry)
            {
                System.out.println("complete");
                ended.countDown();
            }

            @Override
            public void onDownloadFailed(DownloadEntry entry)
            {
                System.out.println("failed");
                ended.countDown();
            }
        });
        service.addDownload(entry, false, null, null);
        // The wait has no timeout: a download that never ends keeps the run waiting.
        ended.await();
        // The copy the service keeps, showing COMPLETE (3) with progress 100, or FAILED (4).
        DownloadEntry kept = service.getDownload(entry);
        System.out.println("entry: url " + kept.url + ", path " + kept.path + ", status "
                + kept.status + ", progress " + kept.progress);
    }
}
