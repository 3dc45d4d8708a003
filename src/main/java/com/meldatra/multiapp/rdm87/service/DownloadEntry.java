/*
 * Carries one download's url, target path, status code and percent progress across binder calls.
 * writeToParcel and CREATOR handle the four fields in one fixed order, so a Parcel round trip
 * rebuilds an equal entry. The service only ever hands out fresh copies of the entry it keeps.
 */
package com.meldatra.multiapp.rdm87.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One download: the url it fetches, the file it writes, its status and its progress in percent.
 * The service keeps each download under its url.
 */
public class DownloadEntry implements Parcelable
{

    /**
     * An entry starts PENDING or RUNNING, and a transfer ends it COMPLETE or FAILED; only PAUSED
     * or FAILED entries are restarted by resumeDownload.
     */
    public static final int PENDING = 0;
    public static final int RUNNING = 1;
    public static final int PAUSED = 2;
    public static final int COMPLETE = 3;
    public static final int FAILED = 4;

    public String url;
    public String path;
    public int status;
    public int progress;

    public DownloadEntry(String url, String path)
    {
        this.url = url;
        this.path = path;
    }

    public static final Parcelable.Creator<DownloadEntry> CREATOR = new Parcelable.Creator<DownloadEntry>()
    {

        @Override
        public DownloadEntry createFromParcel(Parcel parcel)
        {
            // Java evaluates constructor arguments left to right, so url is read before path, as
            // writeToParcel wrote them.
            DownloadEntry entry = new DownloadEntry(parcel.readString(), parcel.readString());
            entry.status = parcel.readInt();
            entry.progress = parcel.readInt();
            return entry;
        }

        @Override
        public DownloadEntry[] newArray(int size)
        {
            return new DownloadEntry[size];
        }
    };

    // The fields go in the order CREATOR reads them.
    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeString(url);
        parcel.writeString(path);
        parcel.writeInt(status);
        parcel.writeInt(progress);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }
}
