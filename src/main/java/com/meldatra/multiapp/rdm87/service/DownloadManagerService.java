/*
 * Keeps downloads by url in a map guarded by the service's own monitor. It runs each one as a
 * Transfer, either on a new thread or, when scheduled, on one shared single-thread executor, and
 * reports through a RemoteCallbackList per url. Binder threads and transfer threads meet only in
 * the synchronized code: pause and remove set a transfer's stopped flag under the lock, and update
 * checks that flag under the same lock. Once stopped is set, every later update returns null, so
 * the transfer changes no status and starts no new callback. Notifications are rebuilt from the
 * entry on every change.
 */
package com.meldatra.multiapp.rdm87.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The service behind DownloadService. It keeps each download under its url, fetches it over HTTP
 * on a thread of its own (scheduled downloads one at a time, in order), and tells the clients of
 * that url how it goes. The ints it returns are 0 when done and -1 when refused.
 */
public class DownloadManagerService extends Service
{

    private static final String CHANNEL = "downloads";

    /**
     * Guarded by the service monitor; an entry stays here after it completes or fails, so its url
     * is refused by keep until removeDownload drops it.
     */
    private final Map<String, Download> downloads = new HashMap<>();
    /**
     * Lists outlive their downloads, so a client may register before addDownload and hear the
     * whole run.
     */
    private final Map<String, RemoteCallbackList<DownloadClient>> clients = new HashMap<>();
    /**
     * One worker thread, so scheduled transfers run strictly in the order they were queued.
     */
    private final ExecutorService queue = Executors.newSingleThreadExecutor();
    private NotificationManager notificationManager;
    /**
     * Only read and incremented inside keep, under the monitor, so ids are unique and start at 1.
     */
    private int lastNotificationId;

    private final DownloadService.Stub binder = new DownloadService.Stub()
    {

        @Override
        public int addDownload(DownloadEntry entry, boolean notify, String title,
                PendingIntent intent)
        {
            return keep(entry, notify, title, intent, false);
        }

        @Override
        public int scheduleDownload(DownloadEntry entry, PendingIntent intent)
        {
            // The title is the target's file name: a path ending in "/x/second.bin" gives
            // "second.bin".
            return keep(entry, true, new File(entry.path).getName(), intent, true);
        }

        @Override
        public DownloadEntry getDownload(DownloadEntry entry)
        {
            synchronized(DownloadManagerService.this)
            {
                Download download = downloads.get(entry.url);
                // A copy, so a caller in the same process cannot change the kept entry behind the
                // lock.
                return download == null ? null : copy(download.entry);
            }
        }

        @Override
        public int pauseDownload(DownloadEntry entry)
        {
            synchronized(DownloadManagerService.this)
            {
                Download download = downloads.get(entry.url);
                // Paused, complete and failed downloads are refused; a pending one can be paused
                // before the executor reaches it.
                if(download == null || download.entry.status != DownloadEntry.RUNNING
                        && download.entry.status != DownloadEntry.PENDING)
                    return -1;
                // The flag is set under the monitor, so any update the transfer makes from now on
                // sees it and returns null.
                download.transfer.stopped = true;
                download.entry.status = DownloadEntry.PAUSED;
                showNotification(download);
                return 0;
            }
        }

        @Override
        public DownloadEntry resumeDownload(DownloadEntry entry, DownloadClient client)
        {
            // Registered before the lock is taken, so the client hears callbacks from the transfer
            // started below.
            if(client != null)
                registerClient(entry, client);
            synchronized(DownloadManagerService.this)
            {
                Download download = downloads.get(entry.url);
                if(download == null)
                    return null;
                // Running, pending and complete downloads are returned as they are, and no new
                // request is made.
                if(download.entry.status == DownloadEntry.PAUSED
                        || download.entry.status == DownloadEntry.FAILED)
                {
                    download.entry.status = DownloadEntry.RUNNING;
                    // A fresh Transfer replaces the stopped one, whose flag stays set; it starts
                    // from the file's current length and the entry's last progress.
                    download.transfer = new Transfer(download, true);
                    new Thread(download.transfer).start();
                }
                return copy(download.entry);
            }
        }

        @Override
        public int removeDownload(DownloadEntry entry)
        {
            synchronized(DownloadManagerService.this)
            {
                // Removed first, so getDownload answers null at once even while the old transfer
                // is still blocked in a read.
                Download download = downloads.remove(entry.url);
                if(download == null)
                    return -1;
                download.transfer.stopped = true;
                if(download.notification != null)
                    notificationManager.cancel(download.notificationId);
                return 0;
            }
        }

        @Override
        public int registerClient(DownloadEntry entry, DownloadClient client)
        {
            if(client == null)
                return -1;
            // unregister gives false when the client is not in the list, so a second unregister
            // returns -1.
            return clientsOf(entry.url).register(client) ? 0 : -1;
        }

        @Override
        public int unregisterClient(DownloadEntry entry, DownloadClient client)
        {
            if(client == null)
                return -1;
            return clientsOf(entry.url).unregister(client) ? 0 : -1;
        }
    };

    @Override
    public void onCreate()
    {
        super.onCreate();
        notificationManager = getSystemService(NotificationManager.class);
        // The channel is created once, at creation, before any keep call can post to it.
        notificationManager.createNotificationChannel(
                new NotificationChannel(CHANNEL, "Downloads", NotificationManager.IMPORTANCE_LOW));
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    private synchronized int keep(DownloadEntry entry, boolean notify, String title,
            PendingIntent intent, boolean queued)
    {
        // One download per url: a second add or schedule for a kept url is refused whatever its
        // state.
        if(downloads.containsKey(entry.url))
            return -1;
        // The caller's entry is not kept; its status and progress are ignored, and progress starts
        // at 0.
        Download download = new Download(new DownloadEntry(entry.url, entry.path));
        download.entry.status = queued ? DownloadEntry.PENDING : DownloadEntry.RUNNING;
        if(notify)
        {
            download.notificationId = ++lastNotificationId;
            download.notification = new Notification.Builder(this, CHANNEL)
                    .setContentTitle(title)
                    .setContentIntent(intent);
        }
        // The Transfer is created and the download is put in the map before anything runs, so the
        // transfer's first update finds both.
        download.transfer = new Transfer(download, false);
        downloads.put(entry.url, download);
        showNotification(download);
        // Scheduled transfers wait on the single-thread queue; added ones start at once on their
        // own thread.
        if(queued)
            queue.execute(download.transfer);
        else
            new Thread(download.transfer).start();
        return 0;
    }

    /** Sets the status and progress of a transfer that is still wanted; null when it is not. */
    private synchronized DownloadEntry update(Transfer transfer, int status, int progress)
    {
        // Checked under the same monitor that pause and remove hold when they set the flag.
        if(transfer.stopped)
            return null;
        transfer.download.entry.status = status;
        transfer.download.entry.progress = progress;
        showNotification(transfer.download);
        return copy(transfer.download.entry);
    }

    private void showNotification(Download download)
    {
        if(download.notification == null)
            return;
        int status = download.entry.status;
        // While active the notification is ongoing with a 0 to 100 bar; once ended, a maximum of 0
        // removes the bar.
        boolean active = status == DownloadEntry.RUNNING || status == DownloadEntry.PENDING;
        download.notification
                .setOngoing(active)
                .setProgress(active ? 100 : 0, download.entry.progress, false)
                .setSmallIcon(status == DownloadEntry.FAILED ? android.R.drawable.stat_notify_error
                        : status == DownloadEntry.COMPLETE ? android.R.drawable.stat_sys_download_done
                        : android.R.drawable.stat_sys_download);
        // Reposting under the same id replaces the earlier notification rather than adding one.
        notificationManager.notify(download.notificationId, download.notification.build());
    }

    private synchronized RemoteCallbackList<DownloadClient> clientsOf(String url)
    {
        // Synchronized so two threads cannot create two lists for one url.
        return clients.computeIfAbsent(url, key -> new RemoteCallbackList<>());
    }

    private void broadcast(String url, Callback callback)
    {
        RemoteCallbackList<DownloadClient> list = clientsOf(url);
        // beginBroadcast must be closed by finishBroadcast before another may begin, so transfers
        // broadcasting to the same url take turns on the list's lock.
        synchronized(list)
        {
            for(int i = list.beginBroadcast() - 1; i >= 0; i--)
            {
                try
                {
                    callback.call(list.getBroadcastItem(i));
                }
                catch(RemoteException exception)
                {
                    // RemoteCallbackList drops the client once its process is gone.
                }
            }
            list.finishBroadcast();
        }
    }

    /**
     * Used for every entry that leaves the lock, so callbacks and binder replies never share the
     * kept object.
     */
    private static DownloadEntry copy(DownloadEntry entry)
    {
        DownloadEntry copy = new DownloadEntry(entry.url, entry.path);
        copy.status = entry.status;
        copy.progress = entry.progress;
        return copy;
    }

    /**
     * Lets broadcast take a lambda whose client call throws RemoteException.
     */
    private interface Callback
    {
        void call(DownloadClient client) throws RemoteException;
    }

    /** A kept download: its entry, the transfer that runs it now, and its notification. */
    private static class Download
    {
        final DownloadEntry entry;
        Transfer transfer;
        Notification.Builder notification;
        int notificationId;

        Download(DownloadEntry entry)
        {
            this.entry = entry;
        }
    }

    /** One run of a download: from the start, or on resume from where its file ends. */
    private class Transfer implements Runnable
    {
        final Download download;
        final boolean resume;
        /**
         * Written by binder threads under the monitor and read by the copy loop without it, hence
         * volatile.
         */
        volatile boolean stopped;
        /**
         * The last percent reported, compared in the loop so each value is sent once.
         */
        int percent;

        Transfer(Download download, boolean resume)
        {
            this.download = download;
            this.resume = resume;
            // A resumed transfer starts from the kept percent, so it does not report 50 again
            // after a pause at 50.
            percent = download.entry.progress;
        }

        @Override
        public void run()
        {
            // Marks a queued download RUNNING only when the worker reaches it; null means it was
            // paused or removed while waiting, and nothing is fetched.
            DownloadEntry entry = update(this, DownloadEntry.RUNNING, percent);
            if(entry == null)
                return;
            File file = new File(entry.path);
            // On resume the file's size is the offset: 50000 bytes on disk ask for "bytes=50000-".
            long done = resume ? file.length() : 0;
            int status = DownloadEntry.FAILED;
            HttpURLConnection connection = null;
            try
            {
                connection = (HttpURLConnection)new URL(entry.url).openConnection();
                if(done > 0)
                    connection.setRequestProperty("Range", "bytes=" + done + "-");
                int code = connection.getResponseCode();
                if(code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL)
                    throw new IOException("HTTP " + code);
                // A server that ignores the Range sends the whole file, which is written over.
                if(code == HttpURLConnection.HTTP_OK)
                    done = 0;
                long length = connection.getContentLengthLong();
                // With 50000 bytes on disk and a Content-Length of 50000, the total is 100000; an
                // unknown length gives -1, and percent then stays put.
                long total = length < 0 ? -1 : done + length;
                try(InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(file, done > 0))
                {
                    byte[] buffer = new byte[8192];
                    int n;
                    // A paused or removed transfer stops at its next read and writes no more.
                    while((n = in.read(buffer)) != -1 && !stopped)
                    {
                        out.write(buffer, 0, n);
                        done += n;
                        // 75000 of 100000 bytes gives 75; the long multiply keeps done * 100 from
                        // overflowing for large files.
                        int current = total > 0 ? (int)(done * 100 / total) : percent;
                        if(current != percent)
                            progress(current);
                    }
                }
                // This is also reached when the loop leaves on stopped; the update below then
                // returns null and nothing is reported.
                status = DownloadEntry.COMPLETE;
            }
            catch(IOException | RuntimeException exception)
            {
                // A bad url, an HTTP error or an I/O error fails the download.
            }
            finally
            {
                if(connection != null)
                    connection.disconnect();
            }
            // A finished download is set to 100; a failed one keeps the last percent reached.
            DownloadEntry ended = update(this, status, status == DownloadEntry.COMPLETE ? 100 : percent);
            if(ended == null)
                return;
            // update returns with the monitor released, so clients are called without holding the
            // service lock.
            if(status == DownloadEntry.COMPLETE)
                broadcast(ended.url, client -> client.onDownloadComplete(ended));
            else
                broadcast(ended.url, client -> client.onDownloadFailed(ended));
        }

        private void progress(int current)
        {
            // Set before the update, so a stopped transfer does not retry the same percent on
            // every following read.
            percent = current;
            DownloadEntry entry = update(this, DownloadEntry.RUNNING, current);
            if(entry != null)
                broadcast(entry.url, client -> client.onDownloadProgress(entry, current));
        }
    }
}
