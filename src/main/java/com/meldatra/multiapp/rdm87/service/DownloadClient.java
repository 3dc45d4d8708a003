package com.meldatra.multiapp.rdm87.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback interface that the download service calls back through. Each method maps to one binder
 * transaction code: 1 is complete, 2 is failed and 3 is progress.
 */
public interface DownloadClient extends IInterface
{

    void onDownloadComplete(DownloadEntry downloadentry) throws RemoteException;

    void onDownloadFailed(DownloadEntry downloadentry) throws RemoteException;

    void onDownloadProgress(DownloadEntry downloadentry, int i) throws RemoteException;

    public abstract class Stub extends Binder
        implements DownloadClient
    {

        public Stub()
        {
            // This registers the object under the descriptor, so that asInterface in the same
            // process gets the object back from queryLocalInterface.
            attachInterface(this, "com.meldatra.multiapp.rdm87.service.IDownloadClient");
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        public static DownloadClient asInterface(IBinder ibinder)
        {
            if(ibinder == null)
                return null;
            // The descriptor must be the same string on both sides: the proxy writes it as the
            // interface token and the stub checks it with enforceInterface. Changing it on only
            // one side makes every call fail that check.
            IInterface iinterface = ibinder.queryLocalInterface("com.meldatra.multiapp.rdm87.service.IDownloadClient");
            // A local interface means the binder lives in this process, so calls go to it directly
            // without any parceling. Otherwise every call is marshalled through Proxy.
            if(iinterface != null && (iinterface instanceof DownloadClient))
                return (DownloadClient)iinterface;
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

            // This answers a descriptor query, so no interface token is checked.
            case INTERFACE_TRANSACTION:
                parcel1.writeString("com.meldatra.multiapp.rdm87.service.IDownloadClient");
                return true;

            // The codes must match those Proxy passes to transact. Reads follow the write order
            // exactly: null marker, entry fields, then the progress int.
            case 3:
                parcel.enforceInterface("com.meldatra.multiapp.rdm87.service.IDownloadClient");
                DownloadEntry downloadentry;
                // A marker of 0 means the caller passed null and no entry fields follow in the
                // parcel.
                if(parcel.readInt() != 0)
                    downloadentry = DownloadEntry.CREATOR.createFromParcel(parcel);
                else
                    downloadentry = null;
                onDownloadProgress(downloadentry, parcel.readInt());
                // The reply has to start with the no-exception header, because the proxy's
                // readException consumes it before anything else.
                parcel1.writeNoException();
                return true;

            case 2:
                parcel.enforceInterface("com.meldatra.multiapp.rdm87.service.IDownloadClient");
                DownloadEntry downloadentry1;
                if(parcel.readInt() != 0)
                    downloadentry1 = DownloadEntry.CREATOR.createFromParcel(parcel);
                else
                    downloadentry1 = null;
                onDownloadFailed(downloadentry1);
                parcel1.writeNoException();
                return true;

            case 1:
                parcel.enforceInterface("com.meldatra.multiapp.rdm87.service.IDownloadClient");
                DownloadEntry downloadentry2;
                if(parcel.readInt() != 0)
                    downloadentry2 = DownloadEntry.CREATOR.createFromParcel(parcel);
                else
                    downloadentry2 = null;
                onDownloadComplete(downloadentry2);
                parcel1.writeNoException();
                return true;
            }
        }

        private static class Proxy
            implements DownloadClient
        {

            @Override
            public void onDownloadComplete(DownloadEntry downloadentry)
                throws RemoteException
            {
                // Both parcels are pooled. The finally block returns them even when transact or
                // readException throws.
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.meldatra.multiapp.rdm87.service.IDownloadClient");
                    if(downloadentry != null)
                    {
                        parcel.writeInt(1);
                        downloadentry.writeToParcel(parcel, 0);
                    } else
                    {
                        parcel.writeInt(0);
                    }
                    // Flag 0 makes this a synchronous call, so the caller blocks until the
                    // client's method returns. readException then rethrows any exception the
                    // client reported.
                    remote.transact(1, parcel, parcel1, 0);
                    parcel1.readException();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void onDownloadFailed(DownloadEntry downloadentry)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.meldatra.multiapp.rdm87.service.IDownloadClient");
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
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void onDownloadProgress(DownloadEntry downloadentry, int i)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.meldatra.multiapp.rdm87.service.IDownloadClient");
                    if(downloadentry != null)
                    {
                        parcel.writeInt(1);
                        downloadentry.writeToParcel(parcel, 0);
                    } else
                    {
                        parcel.writeInt(0);
                    }
                    // The progress value goes after the entry, in the same order the stub reads
                    // it.
                    parcel.writeInt(i);
                    remote.transact(3, parcel, parcel1, 0);
                    parcel1.readException();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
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
