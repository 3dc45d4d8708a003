package com.meldatra.multiapp.rdm87.service;

import android.app.PendingIntent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Remote interface of the download service. Transaction codes are: 1 registerClient, 2
 * getDownload, 3 removeDownload, 4 pauseDownload, 5 resumeDownload, 6 unregisterClient, 7
 * addDownload, 8 scheduleDownload. Stub and Proxy must use the same numbers. Adding a call means
 * taking a new code, not renumbering the existing ones.
 */
public interface DownloadService extends IInterface
{

    int addDownload(DownloadEntry downloadentry, boolean flag, String s,
            PendingIntent pendingintent) throws RemoteException;

    DownloadEntry getDownload(DownloadEntry downloadentry) throws RemoteException;

    int pauseDownload(DownloadEntry downloadentry) throws RemoteException;

    DownloadEntry resumeDownload(DownloadEntry downloadentry, DownloadClient downloadclient)
            throws RemoteException;

    int registerClient(DownloadEntry downloadentry, DownloadClient downloadclient)
            throws RemoteException;

    int scheduleDownload(DownloadEntry downloadentry, PendingIntent pendingintent)
            throws RemoteException;

    int unregisterClient(DownloadEntry downloadentry, DownloadClient downloadclient)
            throws RemoteException;

    int removeDownload(DownloadEntry downloadentry) throws RemoteException;

    public abstract class Stub extends Binder
        implements DownloadService
    {

        public Stub()
        {
            // This registers the object under the descriptor. That lets asInterface in the same
            // process get the object back from queryLocalInterface instead of wrapping it in a
            // Proxy.
            attachInterface(this, "com.meldatra.multiapp.rdm87.service.IDownloadService");
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        public static DownloadService asInterface(IBinder ibinder)
        {
            if(ibinder == null)
                return null;
            // The descriptor must equal the token the proxy writes and the string attached in the
            // constructor.
            IInterface iinterface = ibinder.queryLocalInterface("com.meldatra.multiapp.rdm87.service.IDownloadService");
            if(iinterface != null && (iinterface instanceof DownloadService))
                return (DownloadService)iinterface;
            else
                return new Proxy(ibinder);
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j)
            throws RemoteException
        {
            switch(i)
            {

            default:
                return super.onTransact(i, parcel, parcel1, j);

            // This returns the descriptor without an interface token check.
            case INTERFACE_TRANSACTION:
                parcel1.writeString("com.meldatra.multiapp.rdm87.service.IDownloadService");
                return true;

            // The entry is read, then the PendingIntent, each behind its own null marker. This is
            // the same order Proxy.scheduleDownload writes them, and a swap would misread the
            // parcel.
            case 8:
                parcel.enforceInterface("com.meldatra.multiapp.rdm87.service.IDownloadService");
                DownloadEntry downloadentry8;
                if(parcel.readInt() != 0)
                    downloadentry8 = DownloadEntry.CREATOR.createFromParcel(parcel);
                else
                    downloadentry8 = null;
                PendingIntent pendingintent;
                int k;
                if(parcel.readInt() != 0)
                    pendingintent = PendingIntent.CREATOR.createFromParcel(parcel);
                else
                    pendingintent = null;
                k = scheduleDownload(downloadentry8, pendingintent);
                parcel1.writeNoException();
                parcel1.writeInt(k);
                return true;

            case 7:
                parcel.enforceInterface("com.meldatra.multiapp.rdm87.service.IDownloadService");
                DownloadEntry downloadentry7;
                boolean flag2;
                String s;
                PendingIntent pendingintent1;
                int j1;
                // The argument order is entry, flag, string, PendingIntent, matching
                // Proxy.addDownload. Any field read out of place shifts every read after it.
                if(parcel.readInt() != 0)
                    downloadentry7 = DownloadEntry.CREATOR.createFromParcel(parcel);
                else
                    downloadentry7 = null;
                // The flag travels as an int. Proxy writes 1 or 0, and any non-zero value reads as
                // true.
                flag2 = parcel.readInt() != 0;
                // The string carries no null marker of its own: writeString and readString encode
                // null themselves, so the string can arrive as null.
                s = parcel.readString();
                if(parcel.readInt() != 0)
                    pendingintent1 = PendingIntent.CREATOR.createFromParcel(parcel);
                else
                    pendingintent1 = null;
                j1 = addDownload(downloadentry7, flag2, s, pendingintent1);
                parcel1.writeNoException();
                parcel1.writeInt(j1);
                return true;

            case 6:
                parcel.enforceInterface("com.meldatra.multiapp.rdm87.service.IDownloadService");
                DownloadEntry downloadentry6;
                DownloadClient downloadclient2;
                int i1;
                if(parcel.readInt() != 0)
                    downloadentry6 = DownloadEntry.CREATOR.createFromParcel(parcel);
                else
                    downloadentry6 = null;
                // A null binder from the proxy comes back as a null client here, so
                // unregisterClient has to cope with null. A binder from another process becomes a
                // DownloadClient proxy, and callbacks made through it are binder calls into the
                // caller.
                downloadclient2 = DownloadClient.Stub.asInterface(parcel.readStrongBinder());
                i1 = unregisterClient(downloadentry6, downloadclient2);
                parcel1.writeNoException();
                parcel1.writeInt(i1);
                return true;

            case 5:
                parcel.enforceInterface("com.meldatra.multiapp.rdm87.service.IDownloadService");
                DownloadEntry downloadentry5;
                DownloadClient downloadclient1;
                DownloadEntry downloadentry9;
                if(parcel.readInt() != 0)
                    downloadentry5 = DownloadEntry.CREATOR.createFromParcel(parcel);
                else
                    downloadentry5 = null;
                // Same client decoding as for unregisterClient. The client can be null.
                downloadclient1 = DownloadClient.Stub.asInterface(parcel.readStrongBinder());
                downloadentry9 = resumeDownload(downloadentry5, downloadclient1);
                parcel1.writeNoException();
                // The result can be null. The marker tells the proxy whether entry fields follow.
                if(downloadentry9 != null)
                {
                    parcel1.writeInt(1);
                    // This flag marks a return value. Requests pass 0 instead.
                    downloadentry9.writeToParcel(parcel1, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else
                {
                    parcel1.writeInt(0);
                }
                return true;

            case 4:
                parcel.enforceInterface("com.meldatra.multiapp.rdm87.service.IDownloadService");
                DownloadEntry downloadentry4;
                int i2;
                if(parcel.readInt() != 0)
                    downloadentry4 = DownloadEntry.CREATOR.createFromParcel(parcel);
                else
                    downloadentry4 = null;
                i2 = pauseDownload(downloadentry4);
                parcel1.writeNoException();
                parcel1.writeInt(i2);
                return true;

            case 3:
                parcel.enforceInterface("com.meldatra.multiapp.rdm87.service.IDownloadService");
                DownloadEntry downloadentry3;
                int j2;
                if(parcel.readInt() != 0)
                    downloadentry3 = DownloadEntry.CREATOR.createFromParcel(parcel);
                else
                    downloadentry3 = null;
                j2 = removeDownload(downloadentry3);
                parcel1.writeNoException();
                parcel1.writeInt(j2);
                return true;

            case 2:
                parcel.enforceInterface("com.meldatra.multiapp.rdm87.service.IDownloadService");
                DownloadEntry downloadentry2;
                DownloadEntry downloadentry10;
                if(parcel.readInt() != 0)
                    downloadentry2 = DownloadEntry.CREATOR.createFromParcel(parcel);
                else
                    downloadentry2 = null;
                downloadentry10 = getDownload(downloadentry2);
                parcel1.writeNoException();
                // A null result from getDownload is sent as marker 0 with no entry fields after
                // it.
                if(downloadentry10 != null)
                {
                    parcel1.writeInt(1);
                    downloadentry10.writeToParcel(parcel1, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else
                {
                    parcel1.writeInt(0);
                }
                return true;

            case 1:
                parcel.enforceInterface("com.meldatra.multiapp.rdm87.service.IDownloadService");
                DownloadEntry downloadentry;
                DownloadClient downloadclient;
                int l;
                if(parcel.readInt() != 0)
                    downloadentry = DownloadEntry.CREATOR.createFromParcel(parcel);
                else
                    downloadentry = null;
                // Same client decoding as for unregisterClient. A null binder reaches
                // registerClient as a null client.
                downloadclient = DownloadClient.Stub.asInterface(parcel.readStrongBinder());
                l = registerClient(downloadentry, downloadclient);
                parcel1.writeNoException();
                parcel1.writeInt(l);
                return true;
            }
        }

        private static class Proxy
            implements DownloadService
        {

            @Override
            public int addDownload(DownloadEntry downloadentry, boolean flag, String s,
                    PendingIntent pendingintent) throws RemoteException
            {
                // Data and reply parcels are pooled, and the finally block recycles both on every
                // path, including exceptions.
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.meldatra.multiapp.rdm87.service.IDownloadService");
                    if(downloadentry != null)
                    {
                        parcel.writeInt(1);
                        downloadentry.writeToParcel(parcel, 0);
                    } else
                    {
                        parcel.writeInt(0);
                    }
                    // The boolean is sent as 1 or 0 because the stub reads an int here.
                    parcel.writeInt(flag ? 1 : 0);
                    // The string goes between the flag and the PendingIntent, which is the
                    // position the stub reads it from.
                    parcel.writeString(s);
                    if(pendingintent != null)
                    {
                        parcel.writeInt(1);
                        pendingintent.writeToParcel(parcel, 0);
                    } else
                    {
                        parcel.writeInt(0);
                    }
                    // This call is synchronous with flag 0. The int result is read only after
                    // readException has confirmed the service reported no exception.
                    remote.transact(7, parcel, parcel1, 0);
                    parcel1.readException();
                    return parcel1.readInt();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public DownloadEntry getDownload(DownloadEntry downloadentry)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                DownloadEntry downloadentry1;
                try
                {
                    parcel.writeInterfaceToken("com.meldatra.multiapp.rdm87.service.IDownloadService");
                    if(downloadentry != null)
                    {
                        parcel.writeInt(1);
                        downloadentry.writeToParcel(parcel, 0);
                    } else
                    {
                        parcel.writeInt(0);
                    }
                    remote.transact(2, parcel, parcel1, 0);
                    parcel1.readException();
                    // A marker of 0 means the service returned null, and nothing further is read.
                    if(parcel1.readInt() != 0)
                        downloadentry1 = DownloadEntry.CREATOR.createFromParcel(parcel1);
                    else
                        downloadentry1 = null;
                    return downloadentry1;
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public int pauseDownload(DownloadEntry downloadentry)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.meldatra.multiapp.rdm87.service.IDownloadService");
                    if(downloadentry != null)
                    {
                        parcel.writeInt(1);
                        downloadentry.writeToParcel(parcel, 0);
                    } else
                    {
                        parcel.writeInt(0);
                    }
                    remote.transact(4, parcel, parcel1, 0);
                    parcel1.readException();
                    return parcel1.readInt();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public DownloadEntry resumeDownload(DownloadEntry downloadentry,
                    DownloadClient downloadclient) throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                DownloadEntry downloadentry1;
                try
                {
                    parcel.writeInterfaceToken("com.meldatra.multiapp.rdm87.service.IDownloadService");
                    if(downloadentry != null)
                    {
                        parcel.writeInt(1);
                        downloadentry.writeToParcel(parcel, 0);
                    } else
                    {
                        parcel.writeInt(0);
                    }
                    // A null client is written as a null binder, which the stub turns back into a
                    // null DownloadClient.
                    IBinder ibinder = null;
                    if(downloadclient != null)
                        ibinder = downloadclient.asBinder();
                    // The client's binder is passed so the service can call DownloadClient methods
                    // back into this process.
                    parcel.writeStrongBinder(ibinder);
                    remote.transact(5, parcel, parcel1, 0);
                    parcel1.readException();
                    // The resumed entry can come back null, as signalled by the marker.
                    if(parcel1.readInt() != 0)
                        downloadentry1 = DownloadEntry.CREATOR.createFromParcel(parcel1);
                    else
                        downloadentry1 = null;
                    return downloadentry1;
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public int registerClient(DownloadEntry downloadentry,
                    DownloadClient downloadclient) throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.meldatra.multiapp.rdm87.service.IDownloadService");
                    if(downloadentry != null)
                    {
                        parcel.writeInt(1);
                        downloadentry.writeToParcel(parcel, 0);
                    } else
                    {
                        parcel.writeInt(0);
                    }
                    // Registration sends the client's binder, and unregistration sends it again in
                    // the same way.
                    IBinder ibinder = null;
                    if(downloadclient != null)
                        ibinder = downloadclient.asBinder();
                    parcel.writeStrongBinder(ibinder);
                    remote.transact(1, parcel, parcel1, 0);
                    parcel1.readException();
                    return parcel1.readInt();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public int scheduleDownload(DownloadEntry downloadentry,
                    PendingIntent pendingintent) throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.meldatra.multiapp.rdm87.service.IDownloadService");
                    if(downloadentry != null)
                    {
                        parcel.writeInt(1);
                        downloadentry.writeToParcel(parcel, 0);
                    } else
                    {
                        parcel.writeInt(0);
                    }
                    // The PendingIntent is optional. A marker of 0 tells the stub to pass null.
                    if(pendingintent != null)
                    {
                        parcel.writeInt(1);
                        pendingintent.writeToParcel(parcel, 0);
                    } else
                    {
                        parcel.writeInt(0);
                    }
                    remote.transact(8, parcel, parcel1, 0);
                    parcel1.readException();
                    return parcel1.readInt();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public int unregisterClient(DownloadEntry downloadentry,
                    DownloadClient downloadclient) throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.meldatra.multiapp.rdm87.service.IDownloadService");
                    if(downloadentry != null)
                    {
                        parcel.writeInt(1);
                        downloadentry.writeToParcel(parcel, 0);
                    } else
                    {
                        parcel.writeInt(0);
                    }
                    IBinder ibinder = null;
                    if(downloadclient != null)
                        ibinder = downloadclient.asBinder();
                    parcel.writeStrongBinder(ibinder);
                    // Code 6 is unregisterClient on the stub side. Using code 1 by mistake would
                    // register the client instead.
                    remote.transact(6, parcel, parcel1, 0);
                    parcel1.readException();
                    return parcel1.readInt();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public int removeDownload(DownloadEntry downloadentry) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.meldatra.multiapp.rdm87.service.IDownloadService");
                    if(downloadentry != null)
                    {
                        _data.writeInt(1);
                        downloadentry.writeToParcel(_data, 0);
                    } else
                    {
                        _data.writeInt(0);
                    }
                    // Code 3 is removeDownload on the stub side.
                    remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IBinder asBinder()
            {
                return remote;
            }

            private IBinder remote;

            Proxy(IBinder ibinder)
            {
                remote = ibinder;
            }
        }

    }

}
