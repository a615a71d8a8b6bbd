/*
 * Stand-in for com.google.android.aidl.BaseStub, the AIDL runtime base bundled with the Wear OS support library
 * (com.google.android.support:wearable), which no registry used here serves: the constructor that the complication
 * provider-info interface calls. A Binder that answers for one interface descriptor.
 */
package com.google.android.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public class BaseStub extends Binder implements IInterface {
    protected BaseStub(String descriptor) {
        if (descriptor != null) {
            attachInterface(this, descriptor);
        }
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
