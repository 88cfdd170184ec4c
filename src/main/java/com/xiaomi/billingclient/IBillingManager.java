/*
 * Declares a binder interface of three methods, with both ends of the wire format. Stub.onTransact
 * unpacks incoming transactions and dispatches them to the service's own methods. Stub.Proxy packs
 * each call into a Parcel and sends it through the remote IBinder, blocking until the reply
 * returns. Both ends must agree on the descriptor, on each transaction code and on the order in
 * which arguments and results are written and read; changing one side alone breaks the calls.
 */
package com.xiaomi.billingclient;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The store's billing service, in the shape the AIDL compiler gives: the service's binder extends
 * Stub, and a client in another process talks to it through Stub.Proxy.
 */
public interface IBillingManager extends IInterface {

    /**
     * Every Proxy call writes this as the interface token and onTransact checks it with
     * enforceInterface, so both processes must use this exact string.
     */
    String DESCRIPTOR = "com.xiaomi.billingclient.IBillingManager";

    /** The version of the store's billing plugin. */
    int pluginVersion() throws RemoteException;

    /** Sends the client's data (a JSON object) under a key. */
    void sendData(String key, String json) throws RemoteException;

    /** Asks for the net data under a key; the service answers through the callback. */
    void netData(String key, INetDataCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IBillingManager {

        /**
         * The codes are offsets from FIRST_CALL_TRANSACTION in declaration order. Renumbering them
         * sends calls to the wrong case on a peer built with the old numbers.
         */
        static final int TRANSACTION_pluginVersion = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_sendData = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_netData = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Registers this object under DESCRIPTOR so that a queryLocalInterface lookup in the
            // same process can return it directly.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's interface query with the descriptor, without any token
                // check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_pluginVersion:
                    data.enforceInterface(DESCRIPTOR);
                    int version = pluginVersion();
                    // Written before the result, so the Proxy's readException finds no error and
                    // can then read the int.
                    reply.writeNoException();
                    reply.writeInt(version);
                    return true;
                case TRANSACTION_sendData:
                    data.enforceInterface(DESCRIPTOR);
                    // The key is read first and then the json, matching the Proxy's write order.
                    sendData(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_netData:
                    data.enforceInterface(DESCRIPTOR);
                    String key = data.readString();
                    // A null binder from the caller becomes a null callback through asInterface.
                    netData(key, INetDataCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class Proxy implements IBillingManager {

            private final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int pluginVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a two-way call that waits for the service's reply.
                    remote.transact(TRANSACTION_pluginVersion, data, reply, 0);
                    // Rethrows any exception the service side wrote into the reply, before the
                    // result is read.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    // Both parcels go back to the pool even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendData(String key, String json) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(key);
                    data.writeString(json);
                    remote.transact(TRANSACTION_sendData, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void netData(String key, INetDataCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(key);
                    // A null callback is sent as a null binder.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_netData, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
