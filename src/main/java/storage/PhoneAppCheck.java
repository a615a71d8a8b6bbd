package storage;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

/**
 * Checks whether a phone with the myPORT app is connected: the phone app declares the capability
 * "verify_remote_myport_phone_app". The answer goes out as the broadcast "verify-remote-app" with the extras
 * has-phone-with-app and phonename-with-app.
 */
public class PhoneAppCheck {
    public static final String CAPABILITY = "verify_remote_myport_phone_app";

    private final Context context;

    private PhoneAppCheck(Context context) {
        this.context = context;
    }

    public static PhoneAppCheck getInstance(Context context) {
        return new PhoneAppCheck(context.getApplicationContext());
    }

    public void check() {
        Wearable.getCapabilityClient(context).getCapability(CAPABILITY, CapabilityClient.FILTER_REACHABLE)
                .addOnSuccessListener(info -> {
                    Node phone = info.getNodes().isEmpty() ? null : info.getNodes().iterator().next();
                    answer(phone != null, phone == null ? null : phone.getDisplayName());
                })
                .addOnFailureListener(e -> answer(false, null));
    }

    private void answer(boolean hasPhoneWithApp, String phoneName) {
        context.sendBroadcast(new Intent("verify-remote-app").setPackage(context.getPackageName())
                .putExtra("has-phone-with-app", hasPhoneWithApp)
                .putExtra("phonename-with-app", phoneName));
    }
}
