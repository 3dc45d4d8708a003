/*
 * Exposes download operations on DownloadEntry values across a binder connection: add, schedule,
 * get, pause, resume and remove a download, plus register or unregister a DownloadClient callback.
 * A process provides the operations by subclassing Stub. Other processes get a Proxy from
 * asInterface, and each Proxy method marshals its arguments and sends them under the code that
 * onTransact switches on. It then blocks for the reply and reads back either an int or an optional
 * entry. Callback objects travel as binders, so a client passed from another process reaches the
 * service as a DownloadClient.Proxy whose calls go back to it. Each Proxy write order must match
 * the read order of its case, because the Parcel carries no field names.
 */
package com.meldatra.multiapp.rdm87.service;

import android.app.PendingIntent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface DownloadService extends IInterface
{

    /**
     * Sent under code 7. Both entry and intent may be null, each marked by a presence flag. Title
     * may also be null.
     */
    int addDownload(DownloadEntry entry, boolean notify, String title,
            PendingIntent intent) throws RemoteException;

    /**
     * Sent under code 2. Returns null when the implementation returns null, because the reply's
     * presence flag is then 0.
     */
    DownloadEntry getDownload(DownloadEntry entry) throws RemoteException;

    /**
     * Sent under code 4.
     */
    int pauseDownload(DownloadEntry entry) throws RemoteException;

    /**
     * Sent under code 5. Client may be null, and the result may be null, as with getDownload.
     */
    DownloadEntry resumeDownload(DownloadEntry entry, DownloadClient client)
            throws RemoteException;

    /**
     * Sent under code 1, with the client passed as a binder reference.
     */
    int registerClient(DownloadEntry entry, DownloadClient client)
            throws RemoteException;

    /**
     * Sent under code 8.
     */
    int scheduleDownload(DownloadEntry entry, PendingIntent intent)
            throws RemoteException;

    /**
     * Sent under code 6.
     */
    int unregisterClient(DownloadEntry entry, DownloadClient client)
            throws RemoteException;

    /**
     * Sent under code 3.
     */
    int removeDownload(DownloadEntry entry) throws RemoteException;

    /**
     * A subclass supplies the eight operations, and onTransact unpacks incoming calls and hands
     * them to it.
     */
    public abstract class Stub extends Binder
        implements DownloadService
    {

        public Stub()
        {
            // Registers this object under the descriptor, so that asInterface in the same process
            // finds it.
            attachInterface(this, "com.meldatra.multiapp.rdm87.service.IDownloadService");
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Returns null for a null binder and returns a same-process Stub as itself. Any other
         * binder gets a new Proxy on every call.
         */
        public static DownloadService asInterface(IBinder binder)
        {
            if(binder == null)
                return null;
            IInterface local = binder.queryLocalInterface("com.meldatra.multiapp.rdm87.service.IDownloadService");
            // The instanceof test keeps an object registered under this descriptor that is not a
            // DownloadService from being cast.
            if(local != null && (local instanceof DownloadService))
                return (DownloadService)local;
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
                // Codes not listed here fall to Binder, which handles the standard system codes
                // and returns false for unknown ones.
                return super.onTransact(code, data, reply, flags);

            // This returns the descriptor without an interface token check.
            case INTERFACE_TRANSACTION:
                reply.writeString("com.meldatra.multiapp.rdm87.service.IDownloadService");
                return true;

            case 8:
            {
                // Throws SecurityException before reading if the caller's token does not match
                // this descriptor.
                data.enforceInterface("com.meldatra.multiapp.rdm87.service.IDownloadService");
                DownloadEntry entry;
                if(data.readInt() != 0)
                    entry = DownloadEntry.CREATOR.createFromParcel(data);
                else
                    entry = null;
                PendingIntent intent;
                int result;
                // The intent has its own presence flag after the entry, as written by
                // scheduleDownload.
                if(data.readInt() != 0)
                    intent = PendingIntent.CREATOR.createFromParcel(data);
                else
                    intent = null;
                result = scheduleDownload(entry, intent);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }

            // The layout is token, entry flag and entry, notify as an int, title, then intent flag
            // and intent. For example, addDownload(null, true, "a", null) sends 0, 1, "a", 0, and
            // this case rebuilds a null entry, true, "a" and a null intent.
            case 7:
            {
                data.enforceInterface("com.meldatra.multiapp.rdm87.service.IDownloadService");
                DownloadEntry entry;
                boolean notify;
                String title;
                PendingIntent intent;
                int result;
                if(data.readInt() != 0)
                    entry = DownloadEntry.CREATOR.createFromParcel(data);
                else
                    entry = null;
                // Any nonzero int reads as true, though the Proxy writes only 1 or 0.
                notify = data.readInt() != 0;
                // A null title written by the Proxy reads back as null.
                title = data.readString();
                if(data.readInt() != 0)
                    intent = PendingIntent.CREATOR.createFromParcel(data);
                else
                    intent = null;
                result = addDownload(entry, notify, title, intent);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }

            case 6:
            {
                data.enforceInterface("com.meldatra.multiapp.rdm87.service.IDownloadService");
                DownloadEntry entry;
                DownloadClient client;
                int result;
                if(data.readInt() != 0)
                    entry = DownloadEntry.CREATOR.createFromParcel(data);
                else
                    entry = null;
                // A null client arrives as a null binder, and asInterface then returns null.
                // asInterface builds a fresh Proxy on each call, so this object is not the same
                // instance that registerClient received, and matching the two needs asBinder().
                client = DownloadClient.Stub.asInterface(data.readStrongBinder());
                result = unregisterClient(entry, client);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }

            case 5:
            {
                data.enforceInterface("com.meldatra.multiapp.rdm87.service.IDownloadService");
                DownloadEntry entry;
                DownloadClient client;
                DownloadEntry result;
                if(data.readInt() != 0)
                    entry = DownloadEntry.CREATOR.createFromParcel(data);
                else
                    entry = null;
                client = DownloadClient.Stub.asInterface(data.readStrongBinder());
                result = resumeDownload(entry, client);
                reply.writeNoException();
                // Writes the presence flag after the no-exception header, which is the order the
                // Proxy reads them in.
                if(result != null)
                {
                    reply.writeInt(1);
                    // This flag marks a return value. Requests pass 0 instead.
                    result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else
                {
                    reply.writeInt(0);
                }
                return true;
            }

            case 4:
            {
                data.enforceInterface("com.meldatra.multiapp.rdm87.service.IDownloadService");
                DownloadEntry entry;
                int result;
                if(data.readInt() != 0)
                    entry = DownloadEntry.CREATOR.createFromParcel(data);
                else
                    entry = null;
                // The int result follows the exception header in the reply.
                result = pauseDownload(entry);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }

            case 3:
            {
                data.enforceInterface("com.meldatra.multiapp.rdm87.service.IDownloadService");
                DownloadEntry entry;
                int result;
                if(data.readInt() != 0)
                    entry = DownloadEntry.CREATOR.createFromParcel(data);
                else
                    entry = null;
                result = removeDownload(entry);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }

            case 2:
            {
                data.enforceInterface("com.meldatra.multiapp.rdm87.service.IDownloadService");
                DownloadEntry entry;
                DownloadEntry result;
                if(data.readInt() != 0)
                    entry = DownloadEntry.CREATOR.createFromParcel(data);
                else
                    entry = null;
                result = getDownload(entry);
                reply.writeNoException();
                // A null result is sent as a lone 0, which the Proxy turns back into null.
                if(result != null)
                {
                    reply.writeInt(1);
                    result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else
                {
                    reply.writeInt(0);
                }
                return true;
            }

            case 1:
            {
                data.enforceInterface("com.meldatra.multiapp.rdm87.service.IDownloadService");
                DownloadEntry entry;
                DownloadClient client;
                int result;
                if(data.readInt() != 0)
                    entry = DownloadEntry.CREATOR.createFromParcel(data);
                else
                    entry = null;
                // Gives the service a DownloadClient. Outside this process that object is a proxy
                // whose callbacks run in the registering process.
                client = DownloadClient.Stub.asInterface(data.readStrongBinder());
                result = registerClient(entry, client);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            }
        }

        /**
         * Runs in the caller's process and turns each method into one blocking transaction on
         * remote.
         */
        private static class Proxy
            implements DownloadService
        {

            @Override
            public int addDownload(DownloadEntry entry, boolean notify, String title,
                    PendingIntent intent) throws RemoteException
            {
                // Pooled parcels, both released in the finally block whether or not the call
                // fails.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    // The token goes first because enforceInterface on the receiving side reads it
                    // before any argument.
                    data.writeInterfaceToken("com.meldatra.multiapp.rdm87.service.IDownloadService");
                    if(entry != null)
                    {
                        data.writeInt(1);
                        entry.writeToParcel(data, 0);
                    } else
                    {
                        data.writeInt(0);
                    }
                    // A boolean crosses as an int, 1 for true and 0 for false.
                    data.writeInt(notify ? 1 : 0);
                    // writeString accepts null, and case 7 reads it back as null.
                    data.writeString(title);
                    if(intent != null)
                    {
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    } else
                    {
                        data.writeInt(0);
                    }
                    // The code must stay 7 to reach the addDownload case in onTransact.
                    remote.transact(7, data, reply, 0);
                    reply.readException();
                    // The result is read only after readException, so a remote failure is thrown
                    // instead of being misread as a return value.
                    return reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public DownloadEntry getDownload(DownloadEntry entry)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                DownloadEntry result;
                try
                {
                    data.writeInterfaceToken("com.meldatra.multiapp.rdm87.service.IDownloadService");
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
                    // A 0 flag means the service returned null.
                    if(reply.readInt() != 0)
                        result = DownloadEntry.CREATOR.createFromParcel(reply);
                    else
                        result = null;
                    return result;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int pauseDownload(DownloadEntry entry)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.meldatra.multiapp.rdm87.service.IDownloadService");
                    if(entry != null)
                    {
                        data.writeInt(1);
                        entry.writeToParcel(data, 0);
                    } else
                    {
                        data.writeInt(0);
                    }
                    // Code 4 selects the pauseDownload case.
                    remote.transact(4, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public DownloadEntry resumeDownload(DownloadEntry entry,
                    DownloadClient client) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                DownloadEntry result;
                try
                {
                    data.writeInterfaceToken("com.meldatra.multiapp.rdm87.service.IDownloadService");
                    if(entry != null)
                    {
                        data.writeInt(1);
                        entry.writeToParcel(data, 0);
                    } else
                    {
                        data.writeInt(0);
                    }
                    // A null client is sent as a null binder, and the service side then sees a
                    // null client.
                    IBinder binder = null;
                    if(client != null)
                        binder = client.asBinder();
                    // Sends a reference to the client's binder, through which the service can
                    // later invoke its callbacks.
                    data.writeStrongBinder(binder);
                    // Code 5 selects the resumeDownload case, whose reply carries an optional
                    // entry and not an int.
                    remote.transact(5, data, reply, 0);
                    reply.readException();
                    if(reply.readInt() != 0)
                        result = DownloadEntry.CREATOR.createFromParcel(reply);
                    else
                        result = null;
                    return result;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int registerClient(DownloadEntry entry,
                    DownloadClient client) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.meldatra.multiapp.rdm87.service.IDownloadService");
                    if(entry != null)
                    {
                        data.writeInt(1);
                        entry.writeToParcel(data, 0);
                    } else
                    {
                        data.writeInt(0);
                    }
                    IBinder binder = null;
                    if(client != null)
                        binder = client.asBinder();
                    data.writeStrongBinder(binder);
                    // Code 1 selects the registerClient case.
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int scheduleDownload(DownloadEntry entry,
                    PendingIntent intent) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.meldatra.multiapp.rdm87.service.IDownloadService");
                    if(entry != null)
                    {
                        data.writeInt(1);
                        entry.writeToParcel(data, 0);
                    } else
                    {
                        data.writeInt(0);
                    }
                    if(intent != null)
                    {
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    } else
                    {
                        data.writeInt(0);
                    }
                    // Code 8 selects the scheduleDownload case.
                    remote.transact(8, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int unregisterClient(DownloadEntry entry,
                    DownloadClient client) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.meldatra.multiapp.rdm87.service.IDownloadService");
                    if(entry != null)
                    {
                        data.writeInt(1);
                        entry.writeToParcel(data, 0);
                    } else
                    {
                        data.writeInt(0);
                    }
                    IBinder binder = null;
                    if(client != null)
                        binder = client.asBinder();
                    data.writeStrongBinder(binder);
                    // Code 6 selects the unregisterClient case.
                    remote.transact(6, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int removeDownload(DownloadEntry entry) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.meldatra.multiapp.rdm87.service.IDownloadService");
                    if(entry != null)
                    {
                        data.writeInt(1);
                        entry.writeToParcel(data, 0);
                    } else
                    {
                        data.writeInt(0);
                    }
                    // Code 3 selects the removeDownload case.
                    remote.transact(3, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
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
                // Returns the wrapped binder, so handing this Proxy to another parcel passes the
                // service's own binder along.
                return remote;
            }

            /**
             * The binder every transaction goes through, set once in the constructor.
             */
            private IBinder remote;

            Proxy(IBinder binder)
            {
                remote = binder;
            }
        }

    }

}
