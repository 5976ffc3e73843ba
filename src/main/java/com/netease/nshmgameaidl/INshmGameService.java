/*
 * Binder contract between a game and the service that hosts it. Stub turns incoming transactions
 * into calls on the service's own implementation, and Proxy turns each interface call into a
 * transaction on a remote binder. Both sides must agree on the descriptor and on the transaction
 * numbers, and the Stub must read arguments in the order the Proxy writes them. A receiver given
 * to RegisterReceiver or UnRegisterReceiver travels as a binder and is rebuilt on the far side
 * with INshmGameServiceReceiver.Stub.asInterface.
 */
package com.netease.nshmgameaidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The game service that GameAidlService exposes. Each call writes the descriptor token first, and
 * every reply starts with the exception header.
 */
public interface INshmGameService extends IInterface
{
    boolean RegisterReceiver(INshmGameServiceReceiver receiver) throws RemoteException;

    void UnRegisterReceiver(INshmGameServiceReceiver receiver) throws RemoteException;

    String getSystemData(int dataType, String jsonPart) throws RemoteException;

    void SendRequestToGame(int requestType, String requestJson) throws RemoteException;

    void SendGameReady() throws RemoteException;

    void SendGameState(String state) throws RemoteException;

    String GetApiVersion() throws RemoteException;

    public static abstract class Stub extends Binder
            implements INshmGameService
    {
        /**
         * Each Proxy call writes this token, and each call case checks it with enforceInterface.
         * Changing it on one side only makes every call fail on the other.
         */
        public static final String DESCRIPTOR = "com.netease.nshmgameaidl.INshmGameService";

        /**
         * Codes are handed out in declaration order, starting at FIRST_CALL_TRANSACTION.
         * Reordering or inserting a method on one side only would send calls to the wrong handler
         * on the other.
         */
        static final int TRANSACTION_RegisterReceiver = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_UnRegisterReceiver = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getSystemData = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_SendRequestToGame = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_SendGameReady = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_SendGameState = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_GetApiVersion = IBinder.FIRST_CALL_TRANSACTION + 6;

        public Stub()
        {
            // Registers this object under DESCRIPTOR, so that queryLocalInterface in asInterface
            // can return it directly to callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service itself within this process, otherwise a Proxy over the binder.
         */
        public static INshmGameService asInterface(IBinder obj)
        {
            // A null binder maps to a null service rather than to a Proxy that would fail on its
            // first call.
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // Within the same process the call goes straight to the object, with no parceling and
            // on the caller's thread.
            if (local instanceof INshmGameService) return (INshmGameService) local;
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
            case IBinder.INTERFACE_TRANSACTION:
                // Answers the framework's descriptor query without checking any token.
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_RegisterReceiver: {
                // The token is checked before any argument is read, so a parcel written for
                // another interface is rejected at once.
                data.enforceInterface(DESCRIPTOR);
                // A null binder becomes a null receiver, which is passed on to RegisterReceiver as
                // it is. The boolean result goes back as 1 or 0, after the exception header.
                boolean result = RegisterReceiver(INshmGameServiceReceiver.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case TRANSACTION_UnRegisterReceiver:
                data.enforceInterface(DESCRIPTOR);
                UnRegisterReceiver(INshmGameServiceReceiver.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case TRANSACTION_getSystemData: {
                data.enforceInterface(DESCRIPTOR);
                // The int is read before the string because the Proxy writes dataType first and
                // jsonPart second.
                int dataType = data.readInt();
                String result = getSystemData(dataType, data.readString());
                reply.writeNoException();
                // The exception header comes before the string, matching the order in which the
                // Proxy's call reads the reply.
                reply.writeString(result);
                return true;
            }
            case TRANSACTION_SendRequestToGame: {
                data.enforceInterface(DESCRIPTOR);
                int requestType = data.readInt();
                SendRequestToGame(requestType, data.readString());
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_SendGameReady:
                data.enforceInterface(DESCRIPTOR);
                SendGameReady();
                reply.writeNoException();
                return true;
            case TRANSACTION_SendGameState:
                data.enforceInterface(DESCRIPTOR);
                SendGameState(data.readString());
                reply.writeNoException();
                return true;
            case TRANSACTION_GetApiVersion: {
                data.enforceInterface(DESCRIPTOR);
                String result = GetApiVersion();
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            default:
                // Codes not listed here go to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side for a service in another process. Each method obtains two parcels, writes
         * the token and then the arguments, and calls through call. Both parcels are recycled in
         * finally, even when the transaction throws.
         */
        public static final class Proxy implements INshmGameService
        {
            private final IBinder remote;

            public Proxy(IBinder remote)
            {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                // Returns the wrapped remote binder, so passing this Proxy back across a binder
                // reaches the same remote object.
                return remote;
            }

            /**
             * Sends the call, reads the exception header and hands back the reply positioned at
             * the result; the caller recycles both parcels.
             */
            private Parcel call(int code, Parcel data, Parcel reply) throws RemoteException
            {
                // Flags 0 makes the call synchronous, so transact blocks until the remote side has
                // filled reply.
                remote.transact(code, data, reply, 0);
                // readException rethrows an exception that the remote side reported, so the caller
                // sees it thrown here and never reads a result.
                reply.readException();
                return reply;
            }

            @Override
            public boolean RegisterReceiver(INshmGameServiceReceiver receiver) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null receiver is sent as a null binder, which the Stub turns back into
                    // null.
                    data.writeStrongBinder(receiver != null ? receiver.asBinder() : null);
                    // Any non-zero int counts as true, matching the 1 or 0 that the Stub writes.
                    return call(TRANSACTION_RegisterReceiver, data, reply).readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void UnRegisterReceiver(INshmGameServiceReceiver receiver) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(receiver != null ? receiver.asBinder() : null);
                    // The reply holds only the exception header, so call is used here for its
                    // error check alone.
                    call(TRANSACTION_UnRegisterReceiver, data, reply);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getSystemData(int dataType, String jsonPart) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(dataType);
                    data.writeString(jsonPart);
                    return call(TRANSACTION_getSystemData, data, reply).readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void SendRequestToGame(int requestType, String requestJson) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(requestType);
                    data.writeString(requestJson);
                    call(TRANSACTION_SendRequestToGame, data, reply);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void SendGameReady() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is written, and the Stub reads nothing after checking it.
                    call(TRANSACTION_SendGameReady, data, reply);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void SendGameState(String state) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(state);
                    call(TRANSACTION_SendGameState, data, reply);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String GetApiVersion() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Returns whatever string the service wrote back, which may be null.
                    return call(TRANSACTION_GetApiVersion, data, reply).readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
