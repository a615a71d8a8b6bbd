/*
 * connect binds to the wearable app's provider-info service by action. Until onServiceConnected
 * delivers it, requestInfo queues each request in pending, and the queue is drained onto the
 * executor once the service arrives. Each request calls getProviderInfo and posts one callback per
 * returned info through mainHandler. disconnect unbinds and clears service, so later requests
 * queue again.
 */
package app.complication;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.wearable.complications.ComplicationProviderInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Asks the watch's complication system which provider fills each complication of a watch face, through its
 * provider-info service (ComplicationProviderInfoService). Requests made before the service is bound wait for it;
 * answers come on the main thread.
 */
public class ComplicationProviderLoader {
    private static final String ACTION_GET_COMPLICATION_CONFIG = "android.support.wearable.complications.ACTION_GET_COMPLICATION_CONFIG";
    private static final String WEARABLE_APP_PACKAGE = "com.google.android.wearable.app";

    public abstract static class ProviderInfoCallback {
        public abstract void onProviderInfoReceived(int watchFaceComplicationId, ComplicationProviderInfo info);
    }

    private final Context context;
    private final Executor executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Its monitor also guards setting service against queueing, so no request is added to pending
     * after the queue was drained.
     */
    private final List<Runnable> pending = new ArrayList<>();
    private ComplicationProviderInfoService service;
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            synchronized (pending) {
                service = ComplicationProviderInfoService.Stub.asInterface(binder);
                // A null interface leaves the queue untouched, so queued requests wait for a later
                // connection.
                if (service != null) {
                    for (Runnable request : pending) {
                        executor.execute(request);
                    }
                    pending.clear();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Requests already handed to the executor then find no service and only log.
            service = null;
        }
    };

    public ComplicationProviderLoader(Context context, Executor executor) {
        this.context = context;
        this.executor = executor;
    }

    public void connect() {
        Intent intent = new Intent(ACTION_GET_COMPLICATION_CONFIG).setPackage(WEARABLE_APP_PACKAGE);
        // Records whether the bind was accepted, so disconnect unbinds only a connection that was
        // made.
        bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public void requestInfo(ProviderInfoCallback callback, ComponentName watchFace, int... complicationIds) {
        Runnable request = () -> {
            try {
                // Read once into a local, so a disconnect during the request cannot null it
                // between the check and the call.
                ComplicationProviderInfoService current = service;
                if (current == null) {
                    Log.w("ComplicationProvider", "provider info service not connected");
                    return;
                }
                ComplicationProviderInfo[] infos = current.getProviderInfo(watchFace, complicationIds);
                for (int i = 0; infos != null && i < infos.length; i++) {
                    // Answers pair with ids by index. For example, ids {3, 7} give callbacks (3,
                    // infos[0]) and (7, infos[1]), and a null array posts nothing.
                    int id = complicationIds[i];
                    ComplicationProviderInfo info = infos[i];
                    mainHandler.post(() -> callback.onProviderInfoReceived(id, info));
                }
            } catch (RemoteException e) {
                Log.w("ComplicationProvider", "provider info failed: " + e.getMessage());
            }
        };
        synchronized (pending) {
            if (service != null) {
                executor.execute(request);
            } else {
                pending.add(request);
            }
        }
    }

    public void disconnect() {
        if (bound) {
            context.unbindService(connection);
            bound = false;
        }
        // Cleared even when not bound, so later requests queue instead of reaching an old binder.
        service = null;
    }
}
