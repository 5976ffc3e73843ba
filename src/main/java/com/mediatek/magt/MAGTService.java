package com.mediatek.magt;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Client of the MAGT system service: one session per app, opened with the app's init data and
 * released when the app shuts down.
 */
public final class MAGTService {
    public static final String SERVICE_NAME = "magt";

    // configureSession flags
    public static final int SESSION_OPEN = 1;
    public static final int SESSION_RELEASE = 2;

    public final IMagtService service;

    public MAGTService(IBinder binder) {
        service = new IMagtService.Stub.Proxy(binder);
    }

    /**
     * Opens a session with the system service and makes it the active one, so that the provider
     * releases it on shutdown. Returns null when the device has no such service.
     */
    public static MAGTService open(int kind) throws RemoteException {
        IBinder binder;
        try {
            binder = (IBinder) Class.forName("android.os.ServiceManager")
                    .getMethod("getService", String.class).invoke(null, SERVICE_NAME);
        } catch (Exception e) {
            return null;
        }
        if (binder == null) return null;
        // A service living in this process is reached through its own binder.
        IInterface local = binder.queryLocalInterface(IMagtService.Stub.Proxy.DESCRIPTOR);
        if (local != null) binder = local.asBinder();
        MAGTService session = new MAGTService(binder);
        int code = session.service.configureSession(kind, 0, SESSION_OPEN, MAGTInitProvider.MAGTInitData);
        MAGTInitProvider.activeService = session;
        MAGTInitProvider.activeCode = code;
        return session;
    }

    /**
     * Ends the session that open() answered with code.
     */
    public void release(int code) throws RemoteException {
        service.configureSession(0, code, SESSION_RELEASE, MAGTInitProvider.MAGTInitData);
    }
}
