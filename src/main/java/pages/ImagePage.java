/*
 * Shows a bitmap that may arrive before or after the view exists, so it is kept in a field and
 * applied both in onCreateView and in setImage.
 */
package pages;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brilanex.mobile.myport.R;

/** The doorbell's second page: the door camera's snapshot. */
public class ImagePage extends Fragment {
    private ImageView image;
    private Bitmap bitmap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sonnerie_image_page, container, false);
        image = view.findViewById(R.id.snapshot);
        image.setImageBitmap(bitmap);
        return view;
    }

    public void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        // The ImageView is null until onCreateView runs; the stored bitmap is shown then.
        if (image != null) {
            image.setImageBitmap(bitmap);
        }
    }
}
