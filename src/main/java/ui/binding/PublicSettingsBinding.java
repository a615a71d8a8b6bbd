/*
 * Binds the activity_public_settings screen: a ConstraintLayout root holding a custom toolbar and
 * five included sections, three settings rows and two headers. inflate builds the tree and calls
 * bind, which finds each included section's root by id and immediately binds its inner views with
 * SettingsItemBinding.bind or HeaderItemBinding.bind. The resulting nested bindings, not raw
 * views, are exposed as fields, so a caller reaches a row's switch through, for example,
 * voiceoverSettings.toggle.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.presentation.custom.CustomToolbar;

public final class PublicSettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SettingsItemBinding advancedSettings;

  @NonNull
  public final HeaderItemBinding floorListHeader;

  @NonNull
  public final HeaderItemBinding generalHeader;

  @NonNull
  public final CustomToolbar publicSettingsToolbar;

  @NonNull
  public final SettingsItemBinding shortNamesSettings;

  @NonNull
  public final SettingsItemBinding voiceoverSettings;

  private PublicSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull SettingsItemBinding advancedSettings,
      @NonNull HeaderItemBinding floorListHeader, @NonNull HeaderItemBinding generalHeader,
      @NonNull CustomToolbar publicSettingsToolbar, @NonNull SettingsItemBinding shortNamesSettings,
      @NonNull SettingsItemBinding voiceoverSettings) {
    this.rootView = rootView;
    this.advancedSettings = advancedSettings;
    this.floorListHeader = floorListHeader;
    this.generalHeader = generalHeader;
    this.publicSettingsToolbar = publicSettingsToolbar;
    this.shortNamesSettings = shortNamesSettings;
    this.voiceoverSettings = voiceoverSettings;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PublicSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Parentless form for a screen used as an activity's content view: the inflated root gets no
    // layout parameters from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PublicSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching. When attachToParent is true, the root is
    // added by addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_public_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PublicSettingsBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.ctPublicSettingsToolbar;
      CustomToolbar publicSettingsToolbar = ViewBindings.findChildViewById(rootView, id);
      if (publicSettingsToolbar == null) {
        break missingId;
      }

      id = R.id.inAdvancedPublicSettings;
      // Each included section is found as a plain View by its include id and handed to the nested
      // binder straight away. SettingsItemBinding.bind checks the row's own children and throws,
      // naming an inner id such as swSettings, if one is missing. That aborts every lookup still
      // pending here.
      View inAdvancedPublicSettings = ViewBindings.findChildViewById(rootView, id);
      if (inAdvancedPublicSettings == null) {
        break missingId;
      }
      // SettingsItemBinding.bind casts its argument to LinearLayout, so the layout behind this
      // include id must have a LinearLayout root.
      SettingsItemBinding binding_inAdvancedPublicSettings = SettingsItemBinding.bind(inAdvancedPublicSettings);

      id = R.id.inDestinationVoiceoverPublicSettings;
      View inDestinationVoiceoverPublicSettings = ViewBindings.findChildViewById(rootView, id);
      if (inDestinationVoiceoverPublicSettings == null) {
        break missingId;
      }
      SettingsItemBinding binding_inDestinationVoiceoverPublicSettings = SettingsItemBinding.bind(inDestinationVoiceoverPublicSettings);

      id = R.id.inHeaderFloorListPublicSettings;
      View inHeaderFloorListPublicSettings = ViewBindings.findChildViewById(rootView, id);
      if (inHeaderFloorListPublicSettings == null) {
        break missingId;
      }
      HeaderItemBinding binding_inHeaderFloorListPublicSettings = HeaderItemBinding.bind(inHeaderFloorListPublicSettings);

      id = R.id.inHeaderGeneralPublicSettings;
      View inHeaderGeneralPublicSettings = ViewBindings.findChildViewById(rootView, id);
      if (inHeaderGeneralPublicSettings == null) {
        break missingId;
      }
      HeaderItemBinding binding_inHeaderGeneralPublicSettings = HeaderItemBinding.bind(inHeaderGeneralPublicSettings);

      id = R.id.inShortNamesPublicSettings;
      View inShortNamesPublicSettings = ViewBindings.findChildViewById(rootView, id);
      if (inShortNamesPublicSettings == null) {
        break missingId;
      }
      SettingsItemBinding binding_inShortNamesPublicSettings = SettingsItemBinding.bind(inShortNamesPublicSettings);

      // Constructor order differs from lookup order: the destination voiceover section, looked up
      // second, is passed last and lands in voiceoverSettings. The root cast happens only here,
      // after every lookup and nested bind has succeeded.
      return new PublicSettingsBinding((ConstraintLayout) rootView,
          binding_inAdvancedPublicSettings, binding_inHeaderFloorListPublicSettings,
          binding_inHeaderGeneralPublicSettings, publicSettingsToolbar,
          binding_inShortNamesPublicSettings, binding_inDestinationVoiceoverPublicSettings);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
