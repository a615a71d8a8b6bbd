/*
 * Inflates the row's binding attached to a FrameLayout, then checks that the root became the
 * parent's first child and that both view fields carry the layout's ids.
 */
package ui.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.brilanex.mobile.myport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The site list's row inflates from the app's resources through its view binding (plain Application: no app start). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CheckmarkItemBindingTest {
    @Test
    public void inflatesRowWithItsViews() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // Passing true attaches the inflated root to the parent, which the next assertion relies
        // on; with false, parent.getChildAt(0) would be null.
        CheckmarkItemBinding binding = CheckmarkItemBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, true);

        assertSame(binding.getRoot(), parent.getChildAt(0));
        assertEquals(R.id.tvChooseSiteRegular, binding.regularText.getId());
        assertEquals(R.id.imChooseSiteCheckmark, binding.checkmark.getId());
    }
}
