/*
 * Client-side Binder plumbing for a remote service that returns complication provider info for a
 * watch face's complication IDs. Callers turn a raw IBinder into this interface through
 * Stub.asInterface. When the binder lives in the same process, that method returns the local
 * implementation; otherwise it wraps the binder in Proxy. Proxy.getProviderInfo writes the
 * interface token, the component and the ID array into a parcel, sends transaction code 1, and
 * reads a typed array of ComplicationProviderInfo back from the reply.
 */
package app.complication;

import android.content.ComponentName;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.wearable.complications.ComplicationProviderInfo;

/** Binder interface for the complication provider info service. */
public interface ComplicationProviderInfoService extends IInterface {
    /**
     * Binder stub for this interface.
     */
    public abstract class Stub extends com.google.android.aidl.BaseStub implements ComplicationProviderInfoService {

        /**
         * Gives callers a usable interface for a binder without needing to know whether the
         * service runs locally or in another process.
         */
        public static ComplicationProviderInfoService asInterface(IBinder obj) {
            // A null binder yields null rather than a proxy, so callers must null-check the
            // result.
            if (obj == null) {
                return null;
            }
            // The descriptor string must be identical to the one passed to the base stub and proxy
            // constructors, or local lookups and token checks will not match.
            IInterface iin = obj.queryLocalInterface("android.support.wearable.complications.IProviderInfoService");
            // In the same process, queryLocalInterface returns the implementing object itself, so
            // it is used directly and no parcel round trip happens.
            if (iin != null && iin instanceof ComplicationProviderInfoService)
            {
                return (ComplicationProviderInfoService) iin;
            }
            else
            {
                return new Proxy(obj);
            }
        }

        protected Stub() {
            super("android.support.wearable.complications.IProviderInfoService");
        }


        /**
         * Marshals each call into a parcel for a binder in another process; its constructor is
         * package-private, so asInterface is the way to obtain one.
         */
        public static class Proxy extends com.google.android.aidl.BaseProxy implements ComplicationProviderInfoService {

            Proxy(IBinder remote) {
                super(remote, "android.support.wearable.complications.IProviderInfoService");
            }

            @Override
            public ComplicationProviderInfo[] getProviderInfo(
                    ComponentName watchFaceComponent, int[] watchFaceComplicationIds)
                    throws RemoteException {
                Parcel data = this.obtainAndWriteInterfaceToken();
                // Write order (component, then ID array) is the order in which the receiving side
                // must read the arguments.
                com.google.android.aidl.Codecs.writeParcelable(data, watchFaceComponent);
                data.writeIntArray(watchFaceComplicationIds);

                // Transaction code 1 is the code the receiving side must use to dispatch this
                // call.
                Parcel reply = this.transactAndReadException(1, data);
                // The result array is built from fresh objects via the CREATOR, so it stays valid
                // after the reply parcel is recycled below.
                ComplicationProviderInfo[] complicationProviders =
                        reply.createTypedArray(ComplicationProviderInfo.CREATOR);

                reply.recycle();
                return complicationProviders;
            }
        }
    }

    /**
     * Requests the provider info for the given complication IDs of a watch face component.
     *
     * @param watchFace the watch face component
     * @param watchFaceComplicationId IDs of the complications on the watch face
     */
    ComplicationProviderInfo[] getProviderInfo(
            ComponentName watchFace, int[] watchFaceComplicationId)
            throws RemoteException;
}
