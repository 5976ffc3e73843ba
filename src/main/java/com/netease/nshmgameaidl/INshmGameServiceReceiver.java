/*
 * Binder contract for the receiver that is handed to the service. The service side calls the
 * receiver through Proxy, and a Stub subclass on the game side answers. Stub.onTransact checks the
 * token, reads arguments in the order Proxy writes them, and writes the exception header before
 * any result. Unlike INshmGameService's Proxy, each method here calls transact and readException
 * inline.
 */
package com.netease.nshmgameaidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Game-side receiver that GameAidlService calls back. Each call writes the descriptor token first,
 * and every reply starts with the exception header.
 */
public interface INshmGameServiceReceiver extends IInterface
{
    String getSystemData(int dataType, String jsonPart) throws RemoteException;

    void OnGameState(String state) throws RemoteException;

    void OnGameReady() throws RemoteException;

    public static abstract class Stub extends Binder
            implements INshmGameServiceReceiver
    {
        /**
         * This descriptor differs from INshmGameService's, so a receiver binder sent where a
         * service is expected fails enforceInterface.
         */
        public static final String DESCRIPTOR = "com.netease.nshmgameaidl.INshmGameServiceReceiver";

        /**
         * Numbered on its own from FIRST_CALL_TRANSACTION, so both ends must keep the same method
         * order.
         */
        static final int TRANSACTION_getSystemData = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_OnGameState = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_OnGameReady = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The object itself within this process, otherwise a Proxy over the binder.
         */
        public static INshmGameServiceReceiver asInterface(IBinder obj)
        {
            // A null binder from readStrongBinder becomes a null receiver, which
            // INshmGameService.Stub then passes on to its methods.
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // For a receiver in the caller's own process, calls skip parceling and run directly on
            // the calling thread.
            if (local instanceof INshmGameServiceReceiver) return (INshmGameServiceReceiver) local;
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
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_getSystemData: {
                data.enforceInterface(DESCRIPTOR);
                // dataType is read before jsonPart, the order in which Proxy writes them.
                int dataType = data.readInt();
                String jsonPart = data.readString();
                String result = getSystemData(dataType, jsonPart);
                reply.writeNoException();
                // The reply holds the exception header and then the string, and Proxy reads them
                // in that order.
                reply.writeString(result);
                return true;
            }
            case TRANSACTION_OnGameState:
                data.enforceInterface(DESCRIPTOR);
                OnGameState(data.readString());
                reply.writeNoException();
                return true;
            case TRANSACTION_OnGameReady:
                data.enforceInterface(DESCRIPTOR);
                OnGameReady();
                reply.writeNoException();
                return true;
            default:
                // Codes not listed here go to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
            }
        }

        public static final class Proxy implements INshmGameServiceReceiver
        {
            private final IBinder remote;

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
            public String getSystemData(int dataType, String jsonPart) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(dataType);
                    data.writeString(jsonPart);
                    // A synchronous call, so the calling thread blocks until the receiver's
                    // getSystemData returns.
                    remote.transact(TRANSACTION_getSystemData, data, reply, 0);
                    // Rethrows an exception that the receiver reported, so the string is read only
                    // after a normal reply.
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void OnGameState(String state) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(state);
                    // Flags 0 means even this notification waits for the receiver and passes on
                    // its exceptions through readException.
                    remote.transact(TRANSACTION_OnGameState, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void OnGameReady() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_OnGameReady, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
