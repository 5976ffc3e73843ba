/*
 * Receives exception notifications broadcast to this process and answers them over a binder
 * carried in each notification. initialize registers a broadcast receiver on a private handler
 * thread. Each valid notification goes to handleException, which pins the sender's binder as the
 * reply target and offers the exception to the registered Receiver objects in order. If none
 * claims it, RESULT_UNHANDLED is sent back at once; otherwise handleException sends nothing, and
 * the public reply methods are the way to answer. The receiver list and the remote binder are
 * guarded by the singleton's monitor.
 */
package com.vivo.vturbo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class ExceptionReceiver implements IBinder.DeathRecipient {
    public static final String KEY_CALLBACK = "callback";
    public static final String KEY_DEFERRED_MILLIS = "deferredMillis";
    public static final String KEY_EXTRA = "extra";
    public static final String KEY_EX_ID = "exId";
    public static final String KEY_EX_TYPE = "exType";
    public static final String KEY_REASON = "reason";
    /**
     * A deferral at or below this value is sent without a deferredMillis extra; see
     * replyDefferred.
     */
    private static final int MIN_DEFERRED_MILLIS = 1000;
    /**
     * Result codes written as the third int of a reply parcel.
     */
    public static final int RESULT_DEFERRED = 4;
    public static final int RESULT_HANDLED = 1;
    public static final int RESULT_NONE = 0;
    public static final int RESULT_UNHANDLED = 2;
    private static final String TAG = "ExceptionReceiver";
    private static final int TRANSACTION_EXCEPTION_REPLY = 1;
    /**
     * Static list shared by the singleton and always accessed under the singleton's lock; its
     * order decides which Receiver gets the first chance.
     */
    private static final ArrayList<Receiver> CALLBACKS = new ArrayList<>();
    /**
     * The action is unique per process; if the process name cannot be read, string concatenation
     * gives the literal suffix null.
     */
    public static final String NOTIFY_ACTION = ("EPM.EXCEPTION_NOTIFY." + getProcName());
    private Handler mHandler;
    private boolean mInitialised;
    private IBinder mRemote;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ExceptionReceiver.NOTIFY_ACTION.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    int exType = extras.getInt(ExceptionReceiver.KEY_EX_TYPE, -1);
                    int exId = extras.getInt(ExceptionReceiver.KEY_EX_ID, -1);
                    IBinder callback = extras.getBinder(ExceptionReceiver.KEY_CALLBACK);
                    Bundle extra = extras.getBundle(ExceptionReceiver.KEY_EXTRA);
                    // Notifications missing the type, the id or the callback binder are ignored;
                    // -1 marks a missing int.
                    if (exType != -1 && exId != -1 && callback != null) {
                        ExceptionReceiver.this.handleException(exType, exId, callback, extra);
                    }
                }
            }
        }
    };

    /**
     * Holder class, so the singleton is built on the first getInstance call.
     */
    private static class Instance {
        private static final ExceptionReceiver INSTANCE = new ExceptionReceiver();

        private Instance() {
        }
    }

    public interface Receiver {
        /**
         * Returns true to claim the exception, which stops dispatch to later receivers.
         */
        boolean onReceive(int exType, int exId, Bundle extra);
    }

    private ExceptionReceiver() {
        this.mInitialised = false;
    }

    /**
     * Stores the first binder seen and links to its death. While that binder lives, later binders
     * are ignored but the call still returns true, so replies keep going to the first sender. It
     * returns false only when linking fails, which also clears the field.
     */
    private boolean checkRemote(IBinder remote) {
        synchronized (this) {
            if (this.mRemote == null) {
                try {
                    this.mRemote = remote;
                    this.mRemote.linkToDeath(this, 0);
                } catch (RemoteException ex) {
                    this.mRemote = null;
                    return false;
                }
            }
            return true;
        }
    }

    public static ExceptionReceiver getInstance() {
        return Instance.INSTANCE;
    }

    private static String getProcName() {
        String name = null;
        // Reads at most 128 bytes of the process command line, so longer names are cut there.
        File cmdlineFile = new File(String.format("/proc/%d/cmdline", Process.myPid()));
        if (cmdlineFile.exists()) {
            byte[] buffer = new byte[128];
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(cmdlineFile);
                int size = fis.read(buffer);
                if (size > 0) {
                    // the name ends at the first NUL byte
                    int i = 0;
                    while (i < size) {
                        if (buffer[i] == 0) {
                            break;
                        }
                        i++;
                    }
                    // For a command line holding a name, then NUL, then arguments, only the name
                    // is kept; with no NUL, all bytes read are used.
                    name = new String(buffer, 0, i);
                }
            } catch (FileNotFoundException e) {
                // an unreadable file leaves the name null
            } catch (IOException e) {
                // an unreadable file leaves the name null
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return name;
    }

    private void handleException(int exType, int exId, IBinder callback, Bundle extra) {
        if (checkRemote(callback)) {
            ArrayList<Receiver> copies;
            synchronized (this) {
                // Dispatch runs on a snapshot, so receivers can register or unregister during the
                // loop without a ConcurrentModificationException.
                copies = new ArrayList<>(CALLBACKS);
            }
            boolean handled = false;
            Iterator<Receiver> iterator = copies.iterator();
            while (iterator.hasNext()) {
                Receiver receiver = iterator.next();
                // isRemoved skips a receiver that was unregistered after the snapshot was taken.
                if (!isRemoved(receiver) && receiver.onReceive(exType, exId, extra)) {
                    handled = true;
                    break;
                }
            }
            if (!handled) {
                reply(exType, exId, RESULT_UNHANDLED, null);
            }
        }
    }

    private boolean isRemoved(Receiver receiver) {
        synchronized (this) {
            return !CALLBACKS.contains(receiver);
        }
    }

    @Override
    public void binderDied() {
        synchronized (this) {
            this.mRemote = null;
        }
    }

    public void initialize(Context context) {
        synchronized (this) {
            // Later calls do nothing, so the broadcast receiver is registered only once for the
            // singleton.
            if (!this.mInitialised) {
                HandlerThread thread = new HandlerThread(TAG);
                thread.start();
                this.mHandler = new Handler(thread.getLooper());
                // The notification's binder becomes the reply target, so only the system and this
                // app may send it where the platform can say so.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.registerReceiver(this.mReceiver, new IntentFilter(NOTIFY_ACTION), null, this.mHandler, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.registerReceiver(this.mReceiver, new IntentFilter(NOTIFY_ACTION), null, this.mHandler);
                }
                this.mInitialised = true;
            }
        }
    }

    public void register(Receiver receiver) {
        if (receiver != null) {
            synchronized (this) {
                // Duplicates and null are ignored, so a receiver appears at most once.
                if (!CALLBACKS.contains(receiver)) {
                    CALLBACKS.add(receiver);
                }
            }
        }
    }

    public void reply(int exType, int exId, int result) {
        reply(exType, exId, result, null);
    }

    public void reply(int exType, int exId, int result, Bundle extra) {
        synchronized (this) {
            if (this.mRemote != null) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInt(exType);
                    data.writeInt(exId);
                    data.writeInt(result);
                    data.writeBundle(extra);
                    // The parcel carries exType, exId, result and the bundle, in that order, and
                    // is sent as a one-way transaction with code 1.
                    this.mRemote.transact(TRANSACTION_EXCEPTION_REPLY, data, reply, IBinder.FLAG_ONEWAY);
                    reply.readException();
                } catch (Exception ex) {
                    // a failed reply is dropped
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    public void replyDefferred(int exType, int exId, long deferredMillis) {
        Bundle extra = null;
        // For example, 500 sends RESULT_DEFERRED with no extra, while 3000 adds deferredMillis
        // 3000.
        if (deferredMillis > MIN_DEFERRED_MILLIS) {
            extra = new Bundle();
            extra.putLong(KEY_DEFERRED_MILLIS, deferredMillis);
        }
        reply(exType, exId, RESULT_DEFERRED, extra);
    }

    public void replyWithReason(int exType, int exId, int result, String reason) {
        Bundle extra = null;
        // A null or empty reason sends the result with no extra bundle.
        if (!TextUtils.isEmpty(reason)) {
            extra = new Bundle();
            extra.putString(KEY_REASON, reason);
        }
        reply(exType, exId, result, extra);
    }

    public void unregister(Receiver receiver) {
        if (receiver != null) {
            synchronized (this) {
                CALLBACKS.remove(receiver);
            }
        }
    }
}
