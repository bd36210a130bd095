/*
 * Reads the advertising identifier by binding to an external identifier service, waiting for its
 * binder, and then calling it through hand-built Binder transactions. fetch binds with an intent
 * aimed at one package and hands a BindingConnection to the system. It then blocks on that
 * connection's queue until onServiceConnected delivers the binder. AdvertisingIdStub.asInterface
 * wraps the binder, giving either a same-process implementation or an AdvertisingIdProxy that
 * marshals each call into a Parcel. The result sits in an AtomicReference, so getAdvertisingId can
 * read it from any thread. It stays null until a fetch succeeds.
 */
package com.unity3d.mediation.utilities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.unity3d.mediation.logger.Logger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicReference;

public class AdvertisingIdProvider implements AdvertisingIdSource {
    /**
     * Null until fetch has read an id. It is overwritten by each fetch that gets as far as getId,
     * and read without locking.
     */
    public AtomicReference<String> advertisingId = new AtomicReference<>();

    @Override
    public void fetch(Context context) {
        // A fresh connection is used per fetch, because awaitBinder refuses a second wait on the
        // same connection.
        BindingConnection connection = new BindingConnection();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        // Records whether bindService returned true, so the finally block unbinds only a
        // connection the system accepted.
        boolean success = false;

        try {
            if (success = context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                // Blocks with no timeout until onServiceConnected queues the binder.
                // ServiceConnection callbacks arrive on the main thread, so fetch must be called
                // from another thread or this wait cannot end.
                AdvertisingIdInterface adIdService = AdvertisingIdInterface.AdvertisingIdStub.asInterface(connection.awaitBinder());
                if (adIdService != null) {
                    // Both calls are synchronous remote calls. If setAdTrackingLimited throws, the
                    // id read by getId has already been stored.
                    advertisingId.set(adIdService.getId());
                    adIdService.setAdTrackingLimited(true);
                }
            } else {
                Logger.finer("Could not bind to identifier service intent.");
            }
        } catch (RemoteException | IllegalStateException exception) {
            // IllegalStateException comes from awaitBinder when a connection is reused. These
            // failures are only logged, and advertisingId keeps its previous value.
            Logger.finer("Couldn't get advertising info: " + exception);
        } catch (InterruptedException exception) {
            Logger.finer("Couldn't get advertising info: " + exception);
            // take() clears the interrupt flag when it throws, so it is set again here for callers
            // further up the stack.
            Thread.currentThread().interrupt();
        } finally {
            // Runs on every exit after a successful bind, including interruption and remote
            // failure, so the binding is never left open.
            if (success) {
                context.unbindService(connection);
            }
        }

    }

    @Override
    public String getAdvertisingId() {
        return advertisingId.get();
    }

    /**
     * Bridges the asynchronous ServiceConnection callback to the blocking fetch through a queue
     * that is read once.
     */
    public class BindingConnection implements ServiceConnection {
        /**
         * Set by the first awaitBinder call, not by the connection callback. A second call throws
         * instead of waiting on a queue that will stay empty.
         */
        public boolean bound;
        public final BlockingQueue<IBinder> binderQueue;

        public BindingConnection() {
            bound = false;
            binderQueue = new LinkedBlockingQueue<>();
        }

        // The binder may only be awaited once per connection
        public IBinder awaitBinder() throws InterruptedException, IllegalStateException {
            if (bound) {
                throw new IllegalStateException();
            } else {
                bound = true;
                return binderQueue.take();
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // The queue is unbounded, so put does not wait for space. It can still throw if
                // the delivering thread is already interrupted, and then the binder is dropped.
                binderQueue.put(service);
            } catch (InterruptedException interruptedException) {
                Logger.finer("Couldn't put service to binder queue");
                Thread.currentThread().interrupt();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Ignore disconnection
        }
    }

    public interface AdvertisingIdInterface extends IInterface {
        String getId() throws RemoteException;

        boolean setAdTrackingLimited(boolean adTrackingLimited) throws RemoteException;

        abstract class AdvertisingIdStub extends Binder implements AdvertisingIdInterface {
            /**
             * Returns null for a null binder. Otherwise it prefers a same-process implementation
             * registered under the descriptor, and falls back to a proxy that talks to the remote
             * binder.
             */
            public static AdvertisingIdInterface asInterface(IBinder binder) {
                if (binder == null) {
                    return null;
                } else {
                    IInterface iInterface = binder.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                    return iInterface instanceof AdvertisingIdInterface ? (AdvertisingIdInterface) iInterface : new AdvertisingIdProxy(binder);
                }
            }

            /**
             * Each method writes the interface token and its arguments into a Parcel and runs a
             * synchronous transaction with flags 0. It rethrows any remote exception through
             * readException, then reads the reply value.
             */
            public static class AdvertisingIdProxy implements AdvertisingIdInterface {
                public final IBinder binder;

                public AdvertisingIdProxy(IBinder binder) {
                    this.binder = binder;
                }

                @Override
                public String getId() throws RemoteException {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();

                    String id;
                    try {
                        data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                        binder.transact(1, data, reply, 0);
                        reply.readException();
                        id = reply.readString();
                    } finally {
                        // Both parcels return to the pool even when transact or readException
                        // throws.
                        reply.recycle();
                        data.recycle();
                    }

                    return id;
                }

                @Override
                public boolean setAdTrackingLimited(boolean enable) throws RemoteException {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();

                    boolean result;
                    try {
                        data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                        // The boolean travels as an int, 1 for true and 0 for false. The reply is
                        // read back the same way, with any non-zero int meaning true.
                        data.writeInt(enable ? 1 : 0);
                        binder.transact(2, data, reply, 0);
                        reply.readException();
                        result = reply.readInt() != 0;
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }

                    return result;
                }

                @Override
                public IBinder asBinder() {
                    return binder;
                }
            }
        }
    }
}
