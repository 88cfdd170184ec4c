/*
 * Binder callback with a single onData(String) call. Stub receives the call in the process that
 * created the callback, and Proxy forwards it when the callback came from another process.
 * asInterface picks between the two, so a caller holding an IBinder can invoke onData without
 * knowing which side it is on.
 */
package com.xiaomi.billingclient;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The callback through which the store's billing service answers a net-data request
 * (IBillingManager.netData), in the shape the AIDL compiler gives.
 */
public interface INetDataCallback extends IInterface {

    String DESCRIPTOR = "com.xiaomi.billingclient.INetDataCallback";

    /** The data asked for. */
    void onData(String data) throws RemoteException;

    abstract class Stub extends Binder implements INetDataCallback {

        /**
         * The only call code; it must match the code the other process uses.
         */
        static final int TRANSACTION_onData = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // This registration is what lets asInterface find the object itself in the same
            // process.
            attachInterface(this, DESCRIPTOR);
        }

        /** The local callback when it lives in this process, else a proxy to the remote one. */
        public static INetDataCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // In the same process, calls skip parceling entirely; otherwise every onData goes
            // through Proxy.transact.
            return local instanceof INetDataCallback ? (INetDataCallback) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onData:
                    data.enforceInterface(DESCRIPTOR);
                    // The string is read in the order Proxy.onData wrote it, after the token
                    // check.
                    onData(data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static class Proxy implements INetDataCallback {

            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onData(String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(value);
                    // Flags 0 makes the caller wait until the receiving onData has returned.
                    remote.transact(TRANSACTION_onData, data, reply, 0);
                    reply.readException();
                } finally {
                    // Recycled in finally so that the parcels are returned even if transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
