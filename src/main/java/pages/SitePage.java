/*
 * Keeps the site name in a field, so a name set before the view exists is applied in onCreateView,
 * and later calls update the text at once.
 */
package pages;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilanex.mobile.myport.R;

/** The doorbell's first page: the site where someone rang. */
public class SitePage extends Fragment {
    private TextView siteName;
    private String name;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sonnerie_site_page, container, false);
        siteName = view.findViewById(R.id.site_name);
        siteName.setText(name);
        return view;
    }

    public void setSiteName(String name) {
        this.name = name;
        // siteName is null until onCreateView has run.
        if (siteName != null) {
            siteName.setText(name);
        }
    }
}
