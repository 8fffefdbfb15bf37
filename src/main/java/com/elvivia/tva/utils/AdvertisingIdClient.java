/*
 * Reads the device advertising ID by binding directly to the Google Play services identifier
 * service and talking to it over raw Binder transactions. getAdvertisingIdInfo binds with an
 * IdServiceConnection and blocks until the system hands over the binder. It then wraps that binder
 * in IdServiceProxy to make both calls, and unbinds when done. The wait ends only when
 * onServiceConnected runs, which Android delivers on the main thread, so callers must use a
 * background thread.
 */
package com.elvivia.tva.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public final class AdvertisingIdClient {

    public static AdvertisingIdInfo getAdvertisingIdInfo(Context context) throws RemoteException, IOException, InterruptedException {

        IdServiceConnection idServiceConnection = new IdServiceConnection();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        try {
            // BIND_AUTO_CREATE starts the service if it is not running; a false result falls
            // through to the IOException below, after the finally block unbinds.
            boolean bound = context.bindService(intent, idServiceConnection, Context.BIND_AUTO_CREATE);
            if (bound) {
                final IdServiceProxy proxy = new IdServiceProxy(idServiceConnection.takeBinder());

                return new AdvertisingIdInfo(proxy.getId(), proxy.isLimitAdTrackingEnabled(true));
            }
        } catch (Exception e) {
            Log.getStackTraceString(e);

            // Rethrows the original exception; Java's precise rethrow lets the declared checked
            // types pass through unchanged.
            throw e;
        } finally {
            // Runs on success, on failure and when binding returned false.
            context.unbindService(idServiceConnection);
        }
        throw new IOException("Google Play connection failed");
    }

    public static final class AdvertisingIdInfo {
        private final String advertisingId;

        AdvertisingIdInfo(String advertisingId, boolean limitAdTrackingEnabled) {
            this.advertisingId = advertisingId;
        }

        public String getAdvertisingId() {
            return advertisingId;
        }

    }

    private static final class IdServiceConnection implements ServiceConnection {
        /**
         * A capacity-one queue hands the binder from the callback thread to the caller blocked in
         * takeBinder.
         */
        private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>(1);
        /**
         * Makes takeBinder single-use: a second call throws IllegalStateException.
         */
        boolean bound = false;

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                this.binderQueue.put(service);
            } catch (InterruptedException e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        public IBinder takeBinder() throws InterruptedException {
            if (this.bound)
                throw new IllegalStateException();
            this.bound = true;
            // Blocks with no timeout until onServiceConnected puts the binder.
            return this.binderQueue.take();

        }
    }

    private static final class IdServiceProxy implements IInterface {
        private IBinder binder;

        public IdServiceProxy(IBinder binder) {
            this.binder = binder;
        }

        @Override
        public IBinder asBinder() {
            return this.binder;
        }

        /**
         * Sends a synchronous transaction with the interface token, lets readException rethrow any
         * error the service reported, then reads the reply string; both parcels are recycled in
         * finally.
         */
        public String getId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                this.binder.transact(1, data, reply, 0);
                reply.readException();
                return reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }

        }

        /**
         * Same pattern as getId, but it also writes the argument as 1 or 0 and treats any nonzero
         * reply int as true.
         */
        public boolean isLimitAdTrackingEnabled(boolean limitAdTracking) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                data.writeInt(limitAdTracking ? 1 : 0);
                binder.transact(2, data, reply, 0);
                reply.readException();
                return reply.readInt() != 0;
            } finally {
                reply.recycle();

                data.recycle();
            }

        }
    }
}
