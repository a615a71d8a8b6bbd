/*
 * Setters store the lock name and state and call show, which updates the text views only once they
 * exist, so values set before onCreateView appear when it runs. Tapping the page calls the hosting
 * activity's sendLockCommand.
 */
package pages;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.watch.sonnerie.WearSonnerieActivity;

/**
 * The doorbell's third page: the door's lock and its state as the phone reports it (3 locked, 4 unlocked, -1 no
 * answer, else unknown). A tap asks for the state again.
 */
public class LockPage extends Fragment {
    private TextView lockName;
    private TextView lockState;
    private String name;
    private int state;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sonnerie_lock_page, container, false);
        lockName = view.findViewById(R.id.lock_name);
        lockState = view.findViewById(R.id.lock_state);
        // The cast means this page must be hosted by WearSonnerieActivity; any other host throws
        // ClassCastException on tap.
        view.setOnClickListener(v -> ((WearSonnerieActivity) getActivity()).sendLockCommand());
        show();
        return view;
    }

    public void setLockName(String name) {
        this.name = name;
        show();
    }

    public void setLockState(int state) {
        this.state = state;
        show();
    }

    /**
     * state starts at 0, which maps to the unknown text until a state is set; for example,
     * setLockState(4) shows unlocked.
     */
    private void show() {
        if (lockName == null) {
            return;
        }
        lockName.setText(name);
        lockState.setText(state == 3 ? R.string.lock_state_locked
                : state == 4 ? R.string.lock_state_unlocked
                : state == -1 ? R.string.lock_state_no_answer : R.string.lock_state_unknown);
    }
}
