/*
 * Binds the advanced settings layout to typed fields: a toolbar, a button, a seek bar and two
 * included rows, each row wrapped in its own binding. inflate creates the tree detached and
 * attaches it when asked. bind checks the ids in layout order (toolbar, cache row, button, filter
 * row, seek bar) and throws on the first one absent, naming its resource.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.presentation.custom.CustomToolbar;

/**
 * Holds the views of R.layout.activity_advanced_settings: the cache row (an item_settings
 * include), the clear cache button, the filter header (a header_item include) and the signal
 * strength bar.
 */
public final class AdvancedSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomToolbar headerLayout;

  /**
   * Wraps the view found under inCacheAdvancedSettings, so the row's children are reached through
   * this nested binding.
   */
  @NonNull
  public final SettingsItemBinding cacheSection;

  @NonNull
  public final Button clearCacheButton;

  @NonNull
  public final HeaderItemBinding filterSection;

  @NonNull
  public final SeekBar signalSeekBar;

  private AdvancedSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull CustomToolbar headerLayout, @NonNull SettingsItemBinding cacheSection,
      @NonNull Button clearCacheButton, @NonNull HeaderItemBinding filterSection,
      @NonNull SeekBar signalSeekBar) {
    this.rootView = rootView;
    this.headerLayout = headerLayout;
    this.cacheSection = cacheSection;
    this.clearCacheButton = clearCacheButton;
    this.filterSection = filterSection;
    this.signalSeekBar = signalSeekBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdvancedSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdvancedSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so that inflate returns this layout's root, not the parent; the parent
    // only lends layout params.
    View root = inflater.inflate(R.layout.activity_advanced_settings, parent, false);
    // A true flag needs a non-null parent, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdvancedSettingsBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.ctAdvancedSettingsToolbar;
      CustomToolbar headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.inCacheAdvancedSettings;
      // The include is looked up as a plain View, since its concrete type comes from the included
      // layout; the nested binding is built from it next.
      View inCacheAdvancedSettings = ViewBindings.findChildViewById(rootView, id);
      if (inCacheAdvancedSettings == null) {
        break missingId;
      }
      SettingsItemBinding cacheSection = SettingsItemBinding.bind(inCacheAdvancedSettings);

      id = R.id.bAdvancedSettingsClearCache;
      Button clearCacheButton = ViewBindings.findChildViewById(rootView, id);
      if (clearCacheButton == null) {
        break missingId;
      }

      id = R.id.inFilterAdvancedSettings;
      // The filter row follows the same pattern as the cache row and is checked only after the
      // clear cache button is found.
      View inFilterAdvancedSettings = ViewBindings.findChildViewById(rootView, id);
      if (inFilterAdvancedSettings == null) {
        break missingId;
      }
      HeaderItemBinding filterSection = HeaderItemBinding.bind(inFilterAdvancedSettings);

      id = R.id.sbAdvancedSettingsSignal;
      SeekBar signalSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (signalSeekBar == null) {
        break missingId;
      }

      // This point is reached only when all five lookups succeed; the root cast assumes a
      // LinearLayout and throws a ClassCastException otherwise.
      return new AdvancedSettingsBinding((LinearLayout) rootView, headerLayout, cacheSection,
          clearCacheButton, filterSection, signalSeekBar);
    }
    // id still holds the failing lookup. For example, if only the seek bar is missing, id is
    // R.id.sbAdvancedSettingsSignal, and getResourceName gives its full name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
