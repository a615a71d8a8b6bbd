/*
 * Shows an elevator allocation on the watch. The car letter and destination floor arrive as intent
 * extras, read once in onCreate. They are written to the screen in onResume, after the base class
 * prepares the display and, when it decides to, shows a hint.
 */
package com.brilanex.mobile.myport.watch.elevator;

import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.watch.basic.BaseActivity2;

public class WearElevatorActivity extends BaseActivity2 {

    private TextView allocationText;
    private TextView infoText;
    private String carLetter;
    /**
     * Defaults to empty, so the floor line shows only the label when no floor is given.
     */
    private String toFloor = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_elevator_use_cabine);

        this.allocationText = (TextView) findViewById(R.id.elevator_allocation_txt);
        this.infoText = (TextView) findViewById(R.id.elevator_info_txt);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing carletter leaves carLetter null. The catch only logs, keeping whatever
            // values were already set.
            try {
                carLetter = extras.getString("carletter");
                toFloor = extras.getString("tofloor", "");
            } catch (Exception e) {
                Log.w(WearElevatorActivity.class.getSimpleName(), e.getMessage());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        prepareDisplay();
        if (shouldShowHint(this)) showHint();
        allocationText.setText(carLetter);
        infoText.setText(getString(R.string.to_floor)+ " " + toFloor);
    }
}
