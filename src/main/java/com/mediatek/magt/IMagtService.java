/*
 * Defines a Binder interface whose nested Proxy sends each method call to a remote IBinder and
 * whose Stub answers such calls in-process. Each Proxy method writes the interface token, then its
 * arguments, sends them under a fixed transaction code, and then reads back an exception header,
 * an int result and, for some codes, out-objects that overwrite the caller's arguments in place.
 * The Stub reads each request in the same field order the Proxy writes it and replies with
 * defaults, so the two sides agree only while both keep the same per-code layout. Codes 15 and 18
 * are sent one-way and return neither a result nor an exception.
 */
package com.mediatek.magt;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Methods returning int pass back the first int the service writes after the exception header;
 * void methods read only that header, or nothing when sent one-way.
 */
public interface IMagtService extends IInterface
{
    void notifyEvent(int kind, int value) throws RemoteException;

    void setTimedBoost(int kind, int level, int mode, int duration, long timeout) throws RemoteException;


    void setMode(int kind, int value) throws RemoteException;

    void setLimit(int kind, int level) throws RemoteException;

    int applyLimit(int kind, int value1, int value2) throws RemoteException;

    int ping(int value) throws RemoteException;

    int configureSession(int kind, int instanceId, int flags, SystemInit systemInit) throws RemoteException;

    int queryGameConfigs(GameConfig[] configs, int flags) throws RemoteException;

    int applyGameConfigs(GameConfig[] configs, int flags) throws RemoteException;

    int setCpuMask(int[] mask, int flags) throws RemoteException;

    int reportThreadLoads(ThreadLoad[] loads, int flags) throws RemoteException;

    int readIndex(int kind, int index, SystemIndex systemIndex) throws RemoteException;

    int fetchIndexes(int kind, int level, SystemIndex[] systemIndices, int flags) throws RemoteException;

    int reportPerformance(PerfReport perfReport, SystemIndex idx0, SystemIndex idx1, SystemIndex idx2, SystemIndex idx3, SystemIndex idx4) throws RemoteException;

    int getStatus(int kind) throws RemoteException;

    int getLevel(int kind) throws RemoteException;

    int getMode(int kind) throws RemoteException;

    public static abstract class Stub extends Binder
            implements IMagtService
    {
        public static final int FLAG_NONE = 0;

        public Stub()
        {
            // Registering this object under DESCRIPTOR lets a queryLocalInterface lookup with the
            // same descriptor return the Stub directly instead of going through a Proxy.
            attachInterface(this, Proxy.DESCRIPTOR);
        }

        public final android.os.IBinder asBinder()
        {
            return this;
        }

        // Incoming calls are read but not dispatched; results are reported as 0
        public final boolean onTransact(int code, Parcel data, android.os.Parcel reply, int flags)
                throws RemoteException

        {
            // Each handled case calls enforceInterface first, which throws SecurityException when
            // the caller's token differs from DESCRIPTOR; codes not listed fall through to
            // Binder's own handling.
            switch (code)
            {
            default:
                return super.onTransact(code, data, reply, flags);

            // Answers the standard descriptor query so a caller can check which interface this
            // binder implements.
            case IBinder.INTERFACE_TRANSACTION:
                reply.writeString(Proxy.DESCRIPTOR);

                return true;

            // Code 10000 is ping: it consumes the single value and always replies with result 0.
            case 10000:
                data.enforceInterface(Proxy.DESCRIPTOR);

                data.readInt();

                reply.writeNoException();
                reply.writeInt(0);

                return true;

            // configureSession: consumes kind, instanceId and flags, then a presence marker; only
            // when the marker is nonzero does a SystemInit follow in the parcel.
            case 1:
                data.enforceInterface(Proxy.DESCRIPTOR);

                data.readInt();
                data.readInt();
                data.readInt();
                SystemInit init = null;
                if (data.readInt() != 0)
                    init = SystemInit.CREATOR.createFromParcel(data);

                reply.writeNoException();
                // Reply layout is result, then marker, then the SystemInit, which is the order
                // Proxy.configureSession reads it back.
                reply.writeInt(0);
                if (init != null)
                {
                    reply.writeInt(1);
                    // The received SystemInit is written back unchanged, so the caller's object is
                    // refilled with the same values it sent.
                    init.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else
                {
                    reply.writeInt(0);
                }
                return true;

            // notifyEvent: only the exception header is written, with no result int, matching the
            // void Proxy method that reads nothing after readException.
            case 2:
                data.enforceInterface(Proxy.DESCRIPTOR);

                data.readInt();
                data.readInt();

                reply.writeNoException();

                return true;

            case 3:
                data.enforceInterface(Proxy.DESCRIPTOR);

                // createTypedArray has to consume the whole array so that the following readInt
                // lands on the flags value; the same holds for codes 4 and 5.
                data.createTypedArray(GameConfig.CREATOR);
                data.readInt();

                reply.writeNoException();
                reply.writeInt(0);

                return true;

            case 4:
                data.enforceInterface(Proxy.DESCRIPTOR);

                data.createTypedArray(GameConfig.CREATOR);
                data.readInt();

                reply.writeNoException();
                reply.writeInt(0);

                return true;

            case 5:
                data.enforceInterface(Proxy.DESCRIPTOR);

                data.createTypedArray(ThreadLoad.CREATOR);
                data.readInt();

                reply.writeNoException();
                reply.writeInt(0);

                return true;

            case 6:
                data.enforceInterface(Proxy.DESCRIPTOR);

                // setCpuMask: the int array is consumed before the trailing flags int.
                data.createIntArray();
                data.readInt();

                reply.writeNoException();
                reply.writeInt(0);

                return true;

            case 7:
                data.enforceInterface(Proxy.DESCRIPTOR);

                data.readInt();
                data.readInt();
                // readIndex: a fresh default SystemIndex is always returned with marker 1, so the
                // Proxy always overwrites the caller's systemIndex with default field values.
                SystemIndex index = new SystemIndex();

                reply.writeNoException();
                reply.writeInt(0);
                reply.writeInt(1);
                index.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

                return true;

            case 8:
                data.enforceInterface(Proxy.DESCRIPTOR);

                data.readInt();
                data.readInt();
                // fetchIndexes sends only a count, not elements; -1 yields a null array, and
                // writeTypedArray writes a null array as -1.
                int length = data.readInt();
                SystemIndex[] indexes = (length >= 0) ? new SystemIndex[length] : null;
                data.readInt();

                reply.writeNoException();
                reply.writeInt(0);
                // For a count of 3 the reply holds length 3 followed by three 0 markers, because
                // the array slots are all null.
                reply.writeTypedArray(indexes, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

                return true;

            // setLimit: like code 2, no result int follows the exception header.
            case 9:
                data.enforceInterface(Proxy.DESCRIPTOR);

                data.readInt();
                data.readInt();

                reply.writeNoException();

                return true;

            case 10:
                data.enforceInterface(Proxy.DESCRIPTOR);

                // reportPerformance reads nothing past the token; all six objects are created here
                // with default values.
                PerfReport rep = new PerfReport();
                SystemIndex in0 = new SystemIndex();
                SystemIndex in1 = new SystemIndex();
                SystemIndex in2 = new SystemIndex();
                SystemIndex in3 = new SystemIndex();
                SystemIndex in4 = new SystemIndex();

                reply.writeNoException();
                // After the result, six marker-and-object pairs are written in the order
                // PerfReport, then idx0 through idx4, which is the order the Proxy reads them.
                reply.writeInt(0);

                reply.writeInt(1);
                rep.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

                reply.writeInt(1);
                in0.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

                reply.writeInt(1);
                in1.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

                reply.writeInt(1);
                in2.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

                reply.writeInt(1);
                in3.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

                reply.writeInt(1);
                in4.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

                return true;

            // applyLimit: consumes kind and both values, then replies with result 0.
            case 11:
                data.enforceInterface(Proxy.DESCRIPTOR);

                data.readInt();
                data.readInt();
                data.readInt();

                reply.writeNoException();
                reply.writeInt(0);

                return true;

            // getStatus: one kind argument, result 0.
            case 12:
                data.enforceInterface(Proxy.DESCRIPTOR);

                data.readInt();

                reply.writeNoException();
                reply.writeInt(0);

                return true;

            // getLevel: one kind argument, result 0.
            case 13:
                data.enforceInterface(Proxy.DESCRIPTOR);

                data.readInt();

                reply.writeNoException();
                reply.writeInt(0);

                return true;

            // Code 14 consumes three ints and writes nothing to the reply, so a synchronous caller
            // would find an empty reply.
            case 14:
                data.enforceInterface(Proxy.DESCRIPTOR);

                data.readInt();
                data.readInt();
                data.readInt();

                return true;

            // Code 15 is setMode, sent one-way, so nothing is written to the reply.
            case 15:
                data.enforceInterface(Proxy.DESCRIPTOR);

                data.readInt();
                data.readInt();

                return true;

            // getMode: one kind argument, result 0.
            case 16:
                data.enforceInterface(Proxy.DESCRIPTOR);

                data.readInt();

                reply.writeNoException();
                reply.writeInt(0);

                return true;

            // Code 17, like 14, consumes three ints and leaves the reply empty.
            case 17:
                data.enforceInterface(Proxy.DESCRIPTOR);

                data.readInt();
                data.readInt();
                data.readInt();

                return true;

            // Code 18 is setTimedBoost, one-way: four ints, then the long timeout, in the order
            // the Proxy writes them.
            case 18:
                data.enforceInterface(Proxy.DESCRIPTOR);

                data.readInt();
                data.readInt();
                data.readInt();
                data.readInt();

                data.readLong();
                return true;
            }
        }

        /**
         * Client side: each method obtains a data Parcel and usually a reply Parcel, writes the
         * token first, calls transact, reads the exception header before any result, and recycles
         * both parcels in finally, even when transact throws.
         */
        public static final class Proxy
        implements IMagtService
        {
            public final IBinder remote;
            /**
             * Written as the first field of every request and checked by enforceInterface on the
             * Stub side, so both ends must use the identical string.
             */
            public final static String DESCRIPTOR = "com.mediatek.magt.IMagtService";


            public Proxy(IBinder remote)
            {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                return remote;
            }

            @Override
            public void notifyEvent(int kind, int value) throws RemoteException {
                Parcel data = Parcel.obtain();
                // reply starts as null so finally recycles it only if Parcel.obtain actually
                // returned one.
                Parcel reply = null;
                try {
                    reply = Parcel.obtain();
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(kind);
                    data.writeInt(value);
                    // Flags 0 make the call synchronous: transact blocks until the remote side has
                    // filled the reply.
                    remote.transact(2, data, reply, 0);
                    // Rethrows an exception that the remote side recorded in the reply header;
                    // writeNoException on the Stub side makes this a no-op.
                    reply.readException();
                } finally {
                    if (reply != null) reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setTimedBoost(int kind, int level, int mode, int duration, long timeout) throws RemoteException {
                Parcel data = Parcel.obtain();
                // reply is never obtained for this one-way call, so transact receives null and
                // finally skips recycling it.
                Parcel reply = null;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(kind);
                    data.writeInt(level);
                    data.writeInt(mode);
                    data.writeInt(duration);
                    data.writeLong(timeout);
                    // One-way: transact returns without waiting for the service.
                    remote.transact(18, data, reply, IBinder.FLAG_ONEWAY);
                }
                finally {
                    if (reply != null) reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void setMode(int kind, int value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = null;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(kind);
                    data.writeInt(value);
                    // One-way like setTimedBoost: the caller gets no confirmation or error from
                    // the service.
                    remote.transact(15, data, reply, IBinder.FLAG_ONEWAY);
                }
                finally {
                    if (reply != null) reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void setLimit(int kind, int level) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = null;
                try {
                    reply = Parcel.obtain();
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(kind);
                    data.writeInt(level);
                    // No result is read because code 9 replies with only the exception header.
                    remote.transact(9, data, reply, 0);
                    reply.readException();
                } finally {
                    if (reply != null) reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int applyLimit(int kind, int value1, int value2) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = null;

                int rc;

                try {
                    reply = Parcel.obtain();

                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(kind);
                    data.writeInt(value1);
                    data.writeInt(value2);

                    remote.transact(11, data, reply, 0);

                    reply.readException();
                    // The result has to be read after readException, because the header comes
                    // first in the reply.
                    rc = reply.readInt();
                } finally {
                    if (reply != null) reply.recycle();
                    data.recycle();
                }

                return rc;
            }

            @Override
            public int ping(int value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = null;

                int rc;

                try {
                    reply = Parcel.obtain();

                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(value);

                    // ping uses code 10000, outside the 1 to 18 range used by the other methods.
                    remote.transact(10000, data, reply, 0);

                    reply.readException();
                    rc = reply.readInt();
                } finally {
                    if (reply != null) reply.recycle();
                    data.recycle();
                }

                return rc;
            }

            @Override
            public int configureSession(int kind, int instanceId, int flags, SystemInit systemInit) throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = null;

                int rc;

                try {
                    reply = Parcel.obtain();

                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(kind);
                    data.writeInt(instanceId);
                    data.writeInt(flags);
                    // Marker 1 tells the reader that a SystemInit follows, so systemInit must be
                    // non-null or writeToParcel throws NullPointerException.
                    data.writeInt(1);
                    systemInit.writeToParcel(data, 0);

                    remote.transact(1, data, reply, 0);

                    reply.readException();
                    rc = reply.readInt();

                    // A nonzero marker means the service returned a SystemInit; it is read into
                    // the caller's object in place rather than into a new one.
                    if (reply.readInt() != 0)
                        systemInit.readFromParcel(reply);
                } finally {
                    if (reply != null) reply.recycle();
                    data.recycle();
                }

                return rc;
            }

            @Override
            public int queryGameConfigs(GameConfig[] configs, int flags) throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = null;

                int rc;

                try {
                    reply = Parcel.obtain();

                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeTypedArray writes the length and then a marker per element, writing a
                    // null array as length -1; the Stub consumes this with createTypedArray.
                    data.writeTypedArray(configs, 0);
                    data.writeInt(flags);

                    remote.transact(3, data, reply, 0);

                    reply.readException();
                    rc = reply.readInt();
                } finally {
                    if (reply != null) reply.recycle();
                    data.recycle();
                }

                return rc;
            }

            @Override
            public int applyGameConfigs(GameConfig[] configs, int flags) throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = null;

                int rc;

                try {
                    reply = Parcel.obtain();

                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedArray(configs, 0);
                    data.writeInt(flags);

                    remote.transact(4, data, reply, 0);

                    reply.readException();
                    rc = reply.readInt();
                } finally {
                    if (reply != null) reply.recycle();
                    data.recycle();
                }

                return rc;
            }

            @Override
            public int setCpuMask(int[] mask, int flags) throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = null;

                int rc;

                try {
                    reply = Parcel.obtain();

                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null mask is written as length -1.
                    data.writeIntArray(mask);
                    data.writeInt(flags);

                    remote.transact(6, data, reply, 0);

                    reply.readException();
                    rc = reply.readInt();
                } finally {
                    if (reply != null) reply.recycle();
                    data.recycle();
                }

                return rc;
            }

            @Override
            public int reportThreadLoads(ThreadLoad[] loads, int flags) throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = null;

                int rc;

                try {
                    reply = Parcel.obtain();

                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedArray(loads, 0);
                    data.writeInt(flags);

                    remote.transact(5, data, reply, 0);

                    reply.readException();
                    rc = reply.readInt();
                } finally {
                    if (reply != null) reply.recycle();
                    data.recycle();
                }

                return rc;
            }

            @Override
            public int readIndex(int kind, int index, SystemIndex systemIndex) throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = null;

                int rc;

                try {
                    reply = Parcel.obtain();

                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(kind);
                    data.writeInt(index);

                    remote.transact(7, data, reply, 0);

                    reply.readException();
                    rc = reply.readInt();

                    // The reply's marker decides whether systemIndex is overwritten, so
                    // systemIndex must be non-null whenever the service returns an object.
                    if (reply.readInt() != 0)
                        systemIndex.readFromParcel(reply);
                } finally {
                    if (reply != null) reply.recycle();
                    data.recycle();
                }

                return rc;
            }

            @Override
            public int fetchIndexes(int kind, int level, SystemIndex[] systemIndices, int flags) throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = null;

                int rc;

                try {
                    reply = Parcel.obtain();

                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(kind);
                    data.writeInt(level);

                    // Only the capacity travels to the service; the caller's array contents are
                    // not sent.
                    if (null == systemIndices)
                        data.writeInt(-1);
                    else
                        data.writeInt(systemIndices.length);

                    data.writeInt(flags);

                    remote.transact(8, data, reply, 0);

                    reply.readException();
                    rc = reply.readInt();
                    // readTypedArray refills the caller's array in place and throws when the
                    // reply's length differs from systemIndices.length; with the Stub above, a
                    // length of 4 leaves all four slots set to null.
                    reply.readTypedArray(systemIndices, SystemIndex.CREATOR);
                } finally {
                    if (reply != null) reply.recycle();
                    data.recycle();
                }

                return rc;
            }

            @Override
            public int reportPerformance(PerfReport perfReport, SystemIndex idx0, SystemIndex idx1, SystemIndex idx2, SystemIndex idx3, SystemIndex idx4) throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = null;

                int rc;

                try {
                    reply = Parcel.obtain();

                    // Only the token is sent: all six parameters are out-arguments filled from the
                    // reply.
                    data.writeInterfaceToken(DESCRIPTOR);

                    remote.transact(10, data, reply, 0);

                    reply.readException();
                    rc = reply.readInt();
                    // Each marker is read in a fixed order; a marker of zero skips that object and
                    // leaves the caller's instance unchanged.
                    if (reply.readInt() != 0)
                        perfReport.readFromParcel(reply);

                    if (reply.readInt() != 0)
                        idx0.readFromParcel(reply);

                    if (reply.readInt() != 0)
                        idx1.readFromParcel(reply);

                    if (reply.readInt() != 0)
                        idx2.readFromParcel(reply);

                    if (reply.readInt() != 0)
                        idx3.readFromParcel(reply);

                    if (reply.readInt() != 0)
                        idx4.readFromParcel(reply);

                } finally {
                    if (reply != null) reply.recycle();
                    data.recycle();
                }

                return rc;
            }

            @Override
            public int getStatus(int kind) throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = null;

                int rc;

                try {
                    reply = Parcel.obtain();

                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(kind);

                    remote.transact(12, data, reply, 0);

                    reply.readException();
                    rc = reply.readInt();
                } finally {
                    if (reply != null) reply.recycle();
                    data.recycle();
                }

                return rc;
            }

            @Override
            public int getLevel(int kind) throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = null;

                int rc;

                try {
                    reply = Parcel.obtain();

                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(kind);

                    remote.transact(13, data, reply, 0);

                    reply.readException();
                    rc = reply.readInt();
                } finally {
                    if (null != reply) reply.recycle();
                    data.recycle();
                }

                return rc;
            }

            @Override
            public int getMode(int kind) throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = null;

                int rc;

                try {
                    reply = Parcel.obtain();

                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(kind);

                    remote.transact(16, data, reply, 0);

                    reply.readException();
                    rc = reply.readInt();
                } finally {
                    if (reply != null) reply.recycle();
                    data.recycle();
                }

                return rc;
            }


        }

    }
}
