/*
 * Binds the activity_sip_call screen, a ConstraintLayout holding door, hang-up and transfer
 * buttons, microphone and speaker toggles, a call timer, a camera image, two progress bars, a
 * MotionLayout of call buttons, a Lottie animation and several labels. inflate builds the tree and
 * calls bind, which looks up 25 child views in a fixed order and throws a NullPointerException
 * naming the first one missing. The constructor receives every looked-up view but stores only 14
 * of them as public fields. The rest, such as the accept and decline icons, are required by bind
 * yet cannot be reached through the binding.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.AppCompatToggleButton;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.brilanex.mobile.myport.R;

public final class SipCallBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds flSipCallBlockingProgress. The separate pbSipCallBlockingProgress bar is looked up but
   * not stored, and progressBar refers to pbSipCallProgress instead.
   */
  @NonNull
  public final FrameLayout blockingLayout;

  @NonNull
  public final MotionLayout callButtonsLayout;

  @NonNull
  public final AppCompatImageView cameraImage;

  /**
   * Holds clSipCallControlLayout, found by its own id under the root. Unlike the container fields
   * of the other bindings here, it is not the same view that getRoot() returns.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final AppCompatButton hangupButton;

  @NonNull
  public final AppCompatToggleButton microphoneToggle;

  @NonNull
  public final AppCompatTextView myPortCallText;

  @NonNull
  public final AppCompatButton openDoorButton;

  @NonNull
  public final AppCompatTextView openDoorText;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final AppCompatTextView siteNameInfo;

  @NonNull
  public final AppCompatToggleButton speakerToggle;

  @NonNull
  public final AppCompatButton transferButton;

  @NonNull
  public final Chronometer tvCallTimer;

  /**
   * Takes the root twice, as rootView and as rootLayout, because bind passes the same cast object
   * for both. Only rootView is stored and returned by getRoot().
   */
  private SipCallBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier controlBarrier,
      @NonNull AppCompatButton openDoorButton, @NonNull AppCompatButton hangupButton,
      @NonNull AppCompatButton transferButton, @NonNull Chronometer tvCallTimer,
      @NonNull ConstraintLayout container, @NonNull ConstraintLayout rootLayout,
      @NonNull FrameLayout blockingLayout, @NonNull AppCompatImageView acceptIcon,
      @NonNull AppCompatImageView backgroundShadow, @NonNull AppCompatImageView cameraImage,
      @NonNull AppCompatImageView declineView,
      @NonNull LottieAnimationView lavSipCallArrowsAnimation,
      @NonNull MotionLayout callButtonsLayout, @NonNull ProgressBar blockingProgress,
      @NonNull ProgressBar progressBar, @NonNull AppCompatToggleButton microphoneToggle,
      @NonNull AppCompatToggleButton speakerToggle, @NonNull AppCompatTextView answerText,
      @NonNull AppCompatTextView declineText, @NonNull AppCompatTextView openDoorText,
      @NonNull AppCompatTextView siteNameInfo, @NonNull AppCompatTextView microphoneText,
      @NonNull AppCompatTextView muteText, @NonNull AppCompatTextView myPortCallText,
      @NonNull AppCompatTextView speakerText) {
    this.rootView = rootView;
    this.openDoorButton = openDoorButton;
    this.hangupButton = hangupButton;
    this.transferButton = transferButton;
    this.tvCallTimer = tvCallTimer;
    this.container = container;
    this.blockingLayout = blockingLayout;
    this.cameraImage = cameraImage;
    this.callButtonsLayout = callButtonsLayout;
    this.progressBar = progressBar;
    this.microphoneToggle = microphoneToggle;
    this.speakerToggle = speakerToggle;
    this.openDoorText = openDoorText;
    this.siteNameInfo = siteNameInfo;
    this.myPortCallText = myPortCallText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SipCallBinding inflate(@NonNull LayoutInflater inflater) {
    // Parentless inflation for use as an activity's content view: the root is not attached and
    // gets no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SipCallBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attaching is left to addView below, so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_sip_call, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SipCallBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      // Lookups run in the order written, and that order decides what the exception reports. If
      // both bSipCallDoor and tvSipCallMute are absent, the message names bSipCallDoor because it
      // is checked first. This barrier is required but not kept.
      id = R.id.bSipCallControlBarrier;
      Barrier controlBarrier = ViewBindings.findChildViewById(rootView, id);
      if (controlBarrier == null) {
        break missingId;
      }

      id = R.id.bSipCallDoor;
      AppCompatButton openDoorButton = ViewBindings.findChildViewById(rootView, id);
      if (openDoorButton == null) {
        break missingId;
      }

      id = R.id.bSipCallHangUp;
      AppCompatButton hangupButton = ViewBindings.findChildViewById(rootView, id);
      if (hangupButton == null) {
        break missingId;
      }

      id = R.id.bSipCallTransfer;
      AppCompatButton transferButton = ViewBindings.findChildViewById(rootView, id);
      if (transferButton == null) {
        break missingId;
      }

      id = R.id.cSipCallTimer;
      Chronometer tvCallTimer = ViewBindings.findChildViewById(rootView, id);
      if (tvCallTimer == null) {
        break missingId;
      }

      id = R.id.clSipCallControlLayout;
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // The root cast sits between lookups. A root that is not a ConstraintLayout throws
      // ClassCastException only after the first six lookups succeed, while a view missing before
      // this point still yields the named NullPointerException.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.flSipCallBlockingProgress;
      FrameLayout blockingLayout = ViewBindings.findChildViewById(rootView, id);
      if (blockingLayout == null) {
        break missingId;
      }

      // acceptIcon, backgroundShadow and declineView, like answerText and declineText further
      // down, are checked for presence only and reach no field.
      id = R.id.ivSipCallAccept;
      AppCompatImageView acceptIcon = ViewBindings.findChildViewById(rootView, id);
      if (acceptIcon == null) {
        break missingId;
      }

      id = R.id.ivSipCallBackgroundShadow;
      AppCompatImageView backgroundShadow = ViewBindings.findChildViewById(rootView, id);
      if (backgroundShadow == null) {
        break missingId;
      }

      id = R.id.ivSipCallCameraImage;
      AppCompatImageView cameraImage = ViewBindings.findChildViewById(rootView, id);
      if (cameraImage == null) {
        break missingId;
      }

      id = R.id.ivSipCallDecline;
      AppCompatImageView declineView = ViewBindings.findChildViewById(rootView, id);
      if (declineView == null) {
        break missingId;
      }

      // The Lottie animation view must exist in the layout, even though the binding keeps no
      // reference to it.
      id = R.id.lavSipCallArrowsAnimation;
      LottieAnimationView lavSipCallArrowsAnimation = ViewBindings.findChildViewById(rootView, id);
      if (lavSipCallArrowsAnimation == null) {
        break missingId;
      }

      id = R.id.mlSipCallCallButtonsLayout;
      MotionLayout callButtonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (callButtonsLayout == null) {
        break missingId;
      }

      id = R.id.pbSipCallBlockingProgress;
      ProgressBar blockingProgress = ViewBindings.findChildViewById(rootView, id);
      if (blockingProgress == null) {
        break missingId;
      }

      id = R.id.pbSipCallProgress;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The microphone and speaker toggles are stored. Their labels tvSipCallMicrophone and
      // tvSipCallSpeaker, and the separate tvSipCallMute label, are only checked for presence.
      id = R.id.tbSipCallMicrophone;
      AppCompatToggleButton microphoneToggle = ViewBindings.findChildViewById(rootView, id);
      if (microphoneToggle == null) {
        break missingId;
      }

      id = R.id.tbSipCallSpeaker;
      AppCompatToggleButton speakerToggle = ViewBindings.findChildViewById(rootView, id);
      if (speakerToggle == null) {
        break missingId;
      }

      id = R.id.tvSipCallAnswer;
      AppCompatTextView answerText = ViewBindings.findChildViewById(rootView, id);
      if (answerText == null) {
        break missingId;
      }

      id = R.id.tvSipCallDecline;
      AppCompatTextView declineText = ViewBindings.findChildViewById(rootView, id);
      if (declineText == null) {
        break missingId;
      }

      id = R.id.tvSipCallDoor;
      AppCompatTextView openDoorText = ViewBindings.findChildViewById(rootView, id);
      if (openDoorText == null) {
        break missingId;
      }

      id = R.id.tvSipCallFromPlace;
      AppCompatTextView siteNameInfo = ViewBindings.findChildViewById(rootView, id);
      if (siteNameInfo == null) {
        break missingId;
      }

      id = R.id.tvSipCallMicrophone;
      AppCompatTextView microphoneText = ViewBindings.findChildViewById(rootView, id);
      if (microphoneText == null) {
        break missingId;
      }

      id = R.id.tvSipCallMute;
      AppCompatTextView muteText = ViewBindings.findChildViewById(rootView, id);
      if (muteText == null) {
        break missingId;
      }

      id = R.id.tvSipCallMyPortCall;
      AppCompatTextView myPortCallText = ViewBindings.findChildViewById(rootView, id);
      if (myPortCallText == null) {
        break missingId;
      }

      id = R.id.tvSipCallSpeaker;
      AppCompatTextView speakerText = ViewBindings.findChildViewById(rootView, id);
      if (speakerText == null) {
        break missingId;
      }

      // rootLayout is passed twice, first as the view returned by getRoot() and again in the
      // rootLayout slot. Argument order follows the constructor's parameter list, not the lookup
      // order.
      return new SipCallBinding(rootLayout, controlBarrier, openDoorButton, hangupButton,
          transferButton, tvCallTimer, container, rootLayout, blockingLayout, acceptIcon,
          backgroundShadow, cameraImage, declineView, lavSipCallArrowsAnimation, callButtonsLayout,
          blockingProgress, progressBar, microphoneToggle, speakerToggle, answerText, declineText,
          openDoorText, siteNameInfo, microphoneText, muteText, myPortCallText, speakerText);
    }
    // getResourceName turns the recorded int id into its full package:type/entry name for the
    // exception text. This is why each lookup assigns id before searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
