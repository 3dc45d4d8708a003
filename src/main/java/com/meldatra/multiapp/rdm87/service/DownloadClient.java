/*
 * Carries download callbacks over a binder connection. A process that owns a Stub subclass
 * receives completion, failure and progress notices, and a process that holds only the IBinder
 * makes those calls through a Proxy. Each Proxy method writes the interface token, a presence flag
 * with the entry, and any extra int into a Parcel, sends it under a fixed code (1 complete, 2
 * failed, 3 progress) and waits for the reply. onTransact reads the same fields in the same order
 * and dispatches to the subclass. asInterface picks between the two sides.
 */
package com.meldatra.multiapp.rdm87.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DownloadClient extends IInterface
{

    /**
     * Runs on the Stub subclass, and receives null when the sender passed a null entry.
     */
    void onDownloadComplete(DownloadEntry entry) throws RemoteException;

    void onDownloadFailed(DownloadEntry entry) throws RemoteException;

    /**
     * The progress value crosses the connection as a plain int, with no range check on either
     * side.
     */
    void onDownloadProgress(DownloadEntry entry, int progress) throws RemoteException;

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

        /**
         * Returns null for a null binder. A Stub in this same process comes back as itself, so its
         * calls run directly without parceling. Any other binder is wrapped in a new Proxy, and
         * every call on that Proxy becomes a transaction.
         */
        public static DownloadClient asInterface(IBinder binder)
        {
            if(binder == null)
                return null;
            IInterface local = binder.queryLocalInterface("com.meldatra.multiapp.rdm87.service.IDownloadClient");
            // The instanceof test keeps an object that was registered under this descriptor but
            // does not implement DownloadClient from being cast.
            if(local != null && (local instanceof DownloadClient))
                return (DownloadClient)local;
            else
                return new Proxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
        {
            switch(code)
            {

            default:
                // Codes not handled below go to Binder, which answers the standard system codes
                // and returns false for the rest.
                return super.onTransact(code, data, reply, flags);

            // This answers a descriptor query, so no interface token is checked.
            case INTERFACE_TRANSACTION:
                reply.writeString("com.meldatra.multiapp.rdm87.service.IDownloadClient");
                return true;

            case 3:
            {
                // Throws SecurityException before any field is read if the sender's token differs
                // from this descriptor.
                data.enforceInterface("com.meldatra.multiapp.rdm87.service.IDownloadClient");
                DownloadEntry entry;
                // A 0 means the sender passed null and a 1 means an entry follows. The progress
                // int comes after the entry, matching the Proxy's write order.
                if(data.readInt() != 0)
                    entry = DownloadEntry.CREATOR.createFromParcel(data);
                else
                    entry = null;
                onDownloadProgress(entry, data.readInt());
                // Writes the header that the Proxy's readException checks before the call returns.
                reply.writeNoException();
                return true;
            }

            case 2:
            {
                data.enforceInterface("com.meldatra.multiapp.rdm87.service.IDownloadClient");
                DownloadEntry entry;
                if(data.readInt() != 0)
                    entry = DownloadEntry.CREATOR.createFromParcel(data);
                else
                    entry = null;
                onDownloadFailed(entry);
                reply.writeNoException();
                return true;
            }

            case 1:
            {
                data.enforceInterface("com.meldatra.multiapp.rdm87.service.IDownloadClient");
                DownloadEntry entry;
                if(data.readInt() != 0)
                    entry = DownloadEntry.CREATOR.createFromParcel(data);
                else
                    entry = null;
                onDownloadComplete(entry);
                reply.writeNoException();
                return true;
            }
            }
        }

        /**
         * Lives in the calling process and turns each method call into one transaction on remote.
         */
        private static class Proxy
            implements DownloadClient
        {

            @Override
            public void onDownloadComplete(DownloadEntry entry)
                throws RemoteException
            {
                // Both parcels come from a pool and are returned in the finally block.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    // The token must be written first, because onTransact's enforceInterface reads
                    // it before any argument.
                    data.writeInterfaceToken("com.meldatra.multiapp.rdm87.service.IDownloadClient");
                    // Writes the presence flag, so a null entry travels as a single 0 and is
                    // rebuilt as null.
                    if(entry != null)
                    {
                        data.writeInt(1);
                        entry.writeToParcel(data, 0);
                    } else
                    {
                        data.writeInt(0);
                    }
                    // Flags 0 makes this a blocking call that returns only after the other side's
                    // onTransact has filled the reply.
                    remote.transact(1, data, reply, 0);
                    // Rethrows here any exception the remote side recorded in the reply.
                    reply.readException();
                }
                finally
                {
                    // Runs even when transact throws, so neither pooled parcel is left out.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDownloadFailed(DownloadEntry entry)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.meldatra.multiapp.rdm87.service.IDownloadClient");
                    if(entry != null)
                    {
                        data.writeInt(1);
                        entry.writeToParcel(data, 0);
                    } else
                    {
                        data.writeInt(0);
                    }
                    remote.transact(2, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDownloadProgress(DownloadEntry entry, int progress)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.meldatra.multiapp.rdm87.service.IDownloadClient");
                    if(entry != null)
                    {
                        data.writeInt(1);
                        entry.writeToParcel(data, 0);
                    } else
                    {
                        data.writeInt(0);
                    }
                    // Written after the entry because case 3 reads the entry first.
                    data.writeInt(progress);
                    remote.transact(3, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder()
            {
                // Returns the wrapped binder, so passing this Proxy through another parcel sends
                // the original remote object and does not wrap it a second time.
                return remote;
            }

            private IBinder remote;

            Proxy(IBinder binder)
            {
                remote = binder;
            }
        }

    }

}
