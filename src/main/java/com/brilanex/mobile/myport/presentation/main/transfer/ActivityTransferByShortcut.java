/*
 * Asks the user to confirm a transfer described by the launching intent and then starts it through
 * the cloud API. onCreate rebuilds a SeamlessTransferTargetEntity from the "siteid" and "transfer"
 * extras and shows an OK/Cancel dialog naming the start and destination. Confirming shows a
 * progress indicator and calls startSeamlessTransfer. resultCallback then hides the progress,
 * shows a success message, an elevator hint or a failure message, and closes the screen three
 * seconds later. Cancelling, or launching without extras, closes the activity at once.
 */
package com.brilanex.mobile.myport.presentation.main.transfer;

import app.overlay.MessageDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.model.SeamlessTransferTargetEntity;
import com.brilanex.mobile.myport.presentation.core.activity.BaseActivity;

import app.analytics.AnalyticsTracker;
import app.analytics.Feature;

import app.cloud.ApiResponse;
import app.cloud.CloudApi;

import ui.UiUtils;

import org.json.JSONObject;

public class ActivityTransferByShortcut extends BaseActivity {

    private static final String TAG = ActivityTransferByShortcut.class.getSimpleName();

    // member vars
    private Context context;
    /**
     * Set only when the intent carries extras; onConfirmTransfer relies on it being filled before
     * the dialog's OK button can be pressed.
     */
    private SeamlessTransferTargetEntity transferTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.trackFeature(Feature.NAVIGATION_PART_2, TAG);
        this.context = this;
        setContentView(R.layout.activity_transferbyshortcut);

        // Edge-to-edge window: content is laid out behind the system bars, and the status bar is
        // made transparent.
        getWindow().setNavigationBarColor(Color.BLACK);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS ) ;
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN );
        getWindow().setStatusBarColor(Color.TRANSPARENT);


        // Without extras there is no transfer to confirm, so the else branch closes the activity.
        Bundle b = getIntent().getExtras();
        if(b != null) {
            // Bundle.getInt returns 0 when "siteid" is missing.
            final int siteId = b.getInt("siteid");
            final String targetJson = b.getString("transfer");

            this.transferTarget = new SeamlessTransferTargetEntity(siteId);
            // A parse or update failure is only logged; the entity keeps what its constructor set,
            // and the dialog below is still shown with those names.
            try {
                transferTarget.update(siteId, new JSONObject(targetJson));
            }
            catch(Exception e) {
                Log.w(TAG, e);
            }

            // String.replace substitutes every "#1" with the start name and every "#2" with the
            // destination name in the localized question.
            String startTransferQuestion = getString(R.string.start_transfer_questions).replace("#1", transferTarget.getStartName()).replace("#2", transferTarget.getDestinationName());
            new AlertDialog.Builder(this)
                    .setMessage( startTransferQuestion )
                    .setPositiveButton(R.string.ok, this::onConfirmTransfer)
                    .setNegativeButton(R.string.cancel, this::onCancelTransfer)
                    .show();
        }
        else {
            this.finish();
        }
    }

    private void startTransfer(SeamlessTransferTargetEntity transferTarget) {
        // The progress indicator shown here is hidden only inside resultCallback.
        UiUtils.showProgress( context );
        CloudApi server = new CloudApi();
        AnalyticsTracker.trackFeatureProperty( Feature.TRANSFER, Feature.EventProperty.SOURCE, "Shortcut" );
        server.startSeamlessTransfer(1, transferTarget, resultCallback);
    }

    /**
     * Assigned as a field initializer, so it already exists when the dialog's OK handler passes it
     * to startSeamlessTransfer. Responses whose tag is not "startSeamlessTransfer" are ignored and
     * leave the progress indicator showing.
     */
    CloudApi.DetailedCallback resultCallback = (result, succeeded, tag, apiArgs) -> {
        if( "startSeamlessTransfer".equals( tag ) ) {
            UiUtils.hideProgress();

            ApiResponse resp = ApiResponse.create( succeeded, result );

            if( resp.isSucceeded() ) {
                // Prüfen, ob wir den Hinweis bekamen, über welchen Aufzug wir den Transfer starten müssen
                JSONObject jResult = resp.getResult();
                // Starts empty so that a null result and a result without "elevator" both take the
                // plain success path.
                String elevator = "";
                if( jResult != null ) {
                    elevator = jResult.optString( "elevator", "" );
                }

                // A missing or empty "elevator" field means no elevator hint. Only the success
                // message is shown on this path, then the screen closes.
                if( elevator.isEmpty() ) {
                    UiUtils.showMessage( getString( R.string.unlock_success ) );
                    finishAfterDelay( 3000 );
                }
                else {
                    // elevator is reassigned above and so is not effectively final; this copy lets
                    // the lambda capture it.
                    String e = elevator;
                    // The elevator dialog is created and shown on the UI thread, and the close is
                    // scheduled from there as well.
                    runOnUiThread(() -> {
                        // zeige Message, die auf den zu nutzenden Aufzug hinweist
                        MessageDialog dlg = new MessageDialog( this, e, getString( R.string.transfer_use_elevator ) );
                        dlg.show();
                        finishAfterDelay( 3000 );
                    });
                }
            }
            else {
                // A response that ApiResponse does not report as succeeded is checked again. A
                // JSON object found here still counts as success, and only a null result gives the
                // failure message.
                JSONObject obj = ApiResponse.asJsonObjectChecked( succeeded, result, true );
                if( obj != null ) {     // Nachricht von der Freischaltung empfangen
                    UiUtils.showMessage( getString( R.string.unlock_success ) );
                    finishAfterDelay( 3000 );
                }
                else {
                    UiUtils.showMessage( getString( R.string.unlock_failed ) );
                    finishAfterDelay( 3000 );
                }
            }
        }
    };

    /**
     * Posts finish onto the main looper, so with 3000 the activity closes three seconds after the
     * message appears.
     */
    private void finishAfterDelay( int delayMs ) {
        Handler handler = new Handler( Looper.getMainLooper() );
        handler.postDelayed( this::finish, delayMs );
    }

    /**
     * Uses the target rebuilt in onCreate; the dialog itself is closed by the AlertDialog button
     * handling.
     */
    private void onConfirmTransfer(DialogInterface dialogInterface, int which) {
        this.startTransfer(transferTarget);
    }

    /**
     * Cancelling dismisses the dialog and closes the activity without calling the server.
     */
    private void onCancelTransfer(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        this.finish();
    }
}
