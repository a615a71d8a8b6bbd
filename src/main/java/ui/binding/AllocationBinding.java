/*
 * Wraps the activity_allocation layout, whose root must be a LinearLayout, in a holder of typed
 * references to its children. inflate creates the view tree and passes its root to bind. bind
 * looks up twenty-seven children by id in a fixed order; once all are found, the private
 * constructor keeps seventeen of them, plus the root, as public fields. If any lookup returns
 * null, bind stops there and throws a NullPointerException naming that id. The object holds no
 * other state, so each inflate or bind call yields a new holder over the views it was given.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.presentation.custom.CustomToolbar;
import com.brilanex.mobile.myport.presentation.custom.TextViewNoPadding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * ViewBinding asks only for getRoot; everything else here is static factories and final fields.
 */
public final class AllocationBinding implements ViewBinding {
    /**
     * The view passed to bind, cast to LinearLayout; getRoot() returns it.
     */
    @NonNull
    private final LinearLayout rootLayout;

    /**
     * allocationMainLayout and allocationLoadingLayout are separate required children. Like every
     * field here, each is assigned only from a lookup bind has already checked for null, so none
     * is ever null after construction.
     */
    @NonNull
    public final ConstraintLayout allocationMainLayout;

    /**
     * Looked up fourth, right after the main layout, so if both are missing the error names the
     * main layout, not this one.
     */
    @NonNull
    public final ConstraintLayout allocationLoadingLayout;

    /**
     * Typed as CustomToolbar. bind casts the found view to that class, so any other view type
     * under this id fails with ClassCastException rather than the missing-view error.
     */
    @NonNull
    public final CustomToolbar allocationToolbar;

    /**
     * Typed as LottieAnimationView, so callers reach that class's animation methods without
     * casting.
     */
    @NonNull
    public final LottieAnimationView elevatorDirection;

    /**
     * Kept as FrameLayout, the type used in bind's cast; changing the element type in the layout
     * means changing this field and that cast together.
     */
    @NonNull
    public final FrameLayout chooseFloorLayout;

    /**
     * Comes from ivAllocationProgress, a LottieAnimationView. The ProgressBar found under
     * pbAllocationProgress is a different view, required by bind but not kept.
     */
    @NonNull
    public final LottieAnimationView allocationProgress;

    /**
     * Set from the same rootView as rootLayout, so contentLayout and getRoot() give one and the same
     * LinearLayout.
     */
    @NonNull
    public final LinearLayout contentLayout;

    /**
     * bind returns this RecyclerView as found and configures nothing on it; adapters and layout
     * managers are left to callers.
     */
    @NonNull
    public final RecyclerView allocationFloors;

    /**
     * Typed AppCompatTextView, like most texts here. bind casts to exactly this class, so the view
     * under this id must be of that type.
     */
    @NonNull
    public final AppCompatTextView currentFloorNumber;

    @NonNull
    public final AppCompatTextView allocationDescription;

    @NonNull
    public final TextViewNoPadding elevatorName;

    @NonNull
    public final AppCompatTextView fromDescription;

    /**
     * fromFloorNumber and toFloorNumber are kept as fields. The from-floor and to-floor
     * description texts looked up beside them in bind are required but have no fields.
     */
    @NonNull
    public final AppCompatTextView fromFloorNumber;

    @NonNull
    public final AppCompatTextView loadingDescription;

    /**
     * stopText, allocationTime and allocationTitle are found in that order near the end of bind. A
     * missing one of them can be named in the error only when all earlier lookups succeeded.
     */
    @NonNull
    public final AppCompatTextView stopText;

    @NonNull
    public final AppCompatTextView allocationTime;

    /**
     * bind looks up tvAllocationDescription long before tvAllocationTitle, so a layout missing
     * both reports the description.
     */
    @NonNull
    public final AppCompatTextView allocationTitle;

    @NonNull
    public final AppCompatTextView toFloorNumber;

    /**
     * Private, so bind is the only caller and every argument has passed a null check. Nineteen of
     * the twenty-nine arguments are copied into fields; the other ten views are passed in but not
     * stored.
     */
    private AllocationBinding(@NonNull LinearLayout rootView, @NonNull Barrier bAllocationFromFloorBarrier,
            @NonNull AppCompatButton bWhatsNewNext, @NonNull ConstraintLayout ccAllocationMainLayout,
            @NonNull ConstraintLayout clAllocationLoadingLayout, @NonNull CustomToolbar ctAllocationToolbar,
            @NonNull LottieAnimationView elevatorDirection,
            @NonNull FrameLayout flAllocationChooseFloorLayout, @NonNull Guideline guideline50,
            @NonNull AppCompatImageView ivAllocationArrows, @NonNull AppCompatImageView ivAllocationCircleFg,
            @NonNull LottieAnimationView ivAllocationProgress, @NonNull LinearLayout llAllocation,
            @NonNull ProgressBar pbAllocationProgress, @NonNull RecyclerView rvAllocationFloors,
            @NonNull AppCompatTextView tvAllocationCurrentFloorNumber,
            @NonNull AppCompatTextView tvAllocationDescription, @NonNull TextViewNoPadding tvAllocationElevatorName,
            @NonNull AppCompatTextView tvAllocationFromDescription,
            @NonNull AppCompatTextView tvAllocationFromFloorDescription,
            @NonNull AppCompatTextView tvAllocationFromFloorNumber,
            @NonNull AppCompatTextView tvAllocationLoadingDescription,
            @NonNull AppCompatTextView tvAllocationStopText, @NonNull AppCompatTextView tvAllocationTime,
            @NonNull AppCompatTextView tvAllocationTitle, @NonNull AppCompatTextView tvAllocationToDescription,
            @NonNull AppCompatTextView tvAllocationToFloorDescription,
            @NonNull AppCompatTextView tvAllocationToFloorNumber, @NonNull View vAllocationArrowsBackground) {
        this.rootLayout = rootView;
        this.allocationMainLayout = ccAllocationMainLayout;
        this.allocationLoadingLayout = clAllocationLoadingLayout;
        this.allocationToolbar = ctAllocationToolbar;
        this.elevatorDirection = elevatorDirection;
        this.chooseFloorLayout = flAllocationChooseFloorLayout;
        this.allocationProgress = ivAllocationProgress;
        this.contentLayout = llAllocation;
        this.allocationFloors = rvAllocationFloors;
        this.currentFloorNumber = tvAllocationCurrentFloorNumber;
        this.allocationDescription = tvAllocationDescription;
        this.elevatorName = tvAllocationElevatorName;
        this.fromDescription = tvAllocationFromDescription;
        this.fromFloorNumber = tvAllocationFromFloorNumber;
        this.loadingDescription = tvAllocationLoadingDescription;
        this.stopText = tvAllocationStopText;
        this.allocationTime = tvAllocationTime;
        this.allocationTitle = tvAllocationTitle;
        this.toFloorNumber = tvAllocationToFloorNumber;
    }

    /**
     * Returns the LinearLayout root handed to bind. For inflate callers this is the newly inflated
     * view, which is also the one added to parent when attaching.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static AllocationBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the inflater has no parent to build layout parameters from, so the
        // root's layout attributes are not applied; the three-argument overload avoids this when a
        // parent is known.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AllocationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // false is passed even when attaching is wanted, so the inflater still creates layout
        // parameters from parent but returns the layout's root rather than parent. Attaching is
        // then done by hand, so the layout's root, not the parent, reaches bind.
        View root = inflater.inflate(R.layout.activity_allocation, parent, false);
        if(attachToParent) {
            // Requires a non-null parent whenever attachToParent is true; a null parent with true
            // throws NullPointerException here, before bind runs.
            parent.addView(root);
        }

        return bind(root);
    }

    @NonNull
    public static AllocationBinding bind(@NonNull View rootView) {
        int id;
        // id is set before each lookup and never changed after a failure. When control leaves this
        // block by the break, id names the first view in lookup order that was not found. The
        // return inside the innermost if is the only exit that skips the throw below.
        missingId:
        {
            // Lookups start with the barrier. For example, if the barrier exists but bWhatsNewNext
            // does not, the second if fails, id stays at R.id.bWhatsNewNext, and no later view is
            // looked up.
            id = R.id.bAllocationFromFloorBarrier;
            Barrier bAllocationFromFloorBarrier = (Barrier) ViewBindings.findChildViewById(rootView, id);
            if(bAllocationFromFloorBarrier != null) {
                id = R.id.bWhatsNewNext;
                AppCompatButton bWhatsNewNext = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
                if(bWhatsNewNext != null) {
                    id = R.id.ccAllocationMainLayout;
                    ConstraintLayout ccAllocationMainLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                    if(ccAllocationMainLayout != null) {
                        id = R.id.clAllocationLoadingLayout;
                        ConstraintLayout clAllocationLoadingLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                        if(clAllocationLoadingLayout != null) {
                            id = R.id.ctAllocationToolbar;
                            CustomToolbar ctAllocationToolbar = (CustomToolbar) ViewBindings.findChildViewById(rootView, id);
                            if(ctAllocationToolbar != null) {
                                id = R.id.elevatorDirection;
                                LottieAnimationView elevatorDirection = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
                                if(elevatorDirection != null) {
                                    id = R.id.flAllocationChooseFloorLayout;
                                    FrameLayout flAllocationChooseFloorLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
                                    if(flAllocationChooseFloorLayout != null) {
                                        // The resource id is guideline_50 while the local is
                                        // guideline50; the error message uses the resource name,
                                        // so it would show guideline_50.
                                        id = R.id.guideline_50;
                                        Guideline guideline50 = (Guideline) ViewBindings.findChildViewById(rootView, id);
                                        if(guideline50 != null) {
                                            id = R.id.ivAllocationArrows;
                                            AppCompatImageView ivAllocationArrows = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
                                            if(ivAllocationArrows != null) {
                                                id = R.id.ivAllocationCircleFg;
                                                AppCompatImageView ivAllocationCircleFg = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
                                                if(ivAllocationCircleFg != null) {
                                                    id = R.id.ivAllocationProgress;
                                                    LottieAnimationView ivAllocationProgress = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
                                                    if(ivAllocationProgress != null) {
                                                        // The root itself becomes the LinearLayout for
                                                        // contentLayout, with no lookup, no null check and
                                                        // no change to id. A root of another type throws
                                                        // ClassCastException at this cast, not the
                                                        // missing-view NullPointerException.
                                                        LinearLayout llAllocation = (LinearLayout) rootView;
                                                        // Lookup resumes with the ProgressBar, which must
                                                        // exist even though the constructor does not keep
                                                        // it.
                                                        id = R.id.pbAllocationProgress;
                                                        ProgressBar pbAllocationProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
                                                        if(pbAllocationProgress != null) {
                                                            id = R.id.rvAllocationFloors;
                                                            RecyclerView rvAllocationFloors = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
                                                            if(rvAllocationFloors != null) {
                                                                id = R.id.tvAllocationCurrentFloorNumber;
                                                                AppCompatTextView tvAllocationCurrentFloorNumber = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
                                                                if(tvAllocationCurrentFloorNumber != null) {
                                                                    id = R.id.tvAllocationDescription;
                                                                    AppCompatTextView tvAllocationDescription = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
                                                                    if(tvAllocationDescription != null) {
                                                                        id = R.id.tvAllocationElevatorName;
                                                                        // A view under this id that is not a
                                                                        // TextViewNoPadding fails this cast with
                                                                        // ClassCastException, which skips the missing-id
                                                                        // message.
                                                                        TextViewNoPadding tvAllocationElevatorName = (TextViewNoPadding) ViewBindings.findChildViewById(rootView, id);
                                                                        if(tvAllocationElevatorName != null) {
                                                                            id = R.id.tvAllocationFromDescription;
                                                                            AppCompatTextView tvAllocationFromDescription = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
                                                                            if(tvAllocationFromDescription != null) {
                                                                                id = R.id.tvAllocationFromFloorDescription;
                                                                                AppCompatTextView tvAllocationFromFloorDescription = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
                                                                                if(tvAllocationFromFloorDescription != null) {
                                                                                    id = R.id.tvAllocationFromFloorNumber;
                                                                                    AppCompatTextView tvAllocationFromFloorNumber = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
                                                                                    if(tvAllocationFromFloorNumber != null) {
                                                                                        id = R.id.tvAllocationLoadingDescription;
                                                                                        AppCompatTextView tvAllocationLoadingDescription = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
                                                                                        if(tvAllocationLoadingDescription != null) {
                                                                                            id = R.id.tvAllocationStopText;
                                                                                            AppCompatTextView tvAllocationStopText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
                                                                                            if(tvAllocationStopText != null) {
                                                                                                id = R.id.tvAllocationTime;
                                                                                                AppCompatTextView tvAllocationTime = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
                                                                                                if(tvAllocationTime != null) {
                                                                                                    id = R.id.tvAllocationTitle;
                                                                                                    AppCompatTextView tvAllocationTitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
                                                                                                    if(tvAllocationTitle != null) {
                                                                                                        id = R.id.tvAllocationToDescription;
                                                                                                        AppCompatTextView tvAllocationToDescription = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
                                                                                                        if(tvAllocationToDescription != null) {
                                                                                                            id = R.id.tvAllocationToFloorDescription;
                                                                                                            AppCompatTextView tvAllocationToFloorDescription = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
                                                                                                            if(tvAllocationToFloorDescription != null) {
                                                                                                                id = R.id.tvAllocationToFloorNumber;
                                                                                                                AppCompatTextView tvAllocationToFloorNumber = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
                                                                                                                if(tvAllocationToFloorNumber != null) {
                                                                                                                    id = R.id.vAllocationArrowsBackground;
                                                                                                                    // The last lookup needs no cast because the
                                                                                                                    // parameter type is plain View, so any view type
                                                                                                                    // under this id is accepted.
                                                                                                                    View vAllocationArrowsBackground = ViewBindings.findChildViewById(rootView, id);
                                                                                                                    if(vAllocationArrowsBackground != null) {
                                                                                                                        // Reached only when all twenty-seven lookups
                                                                                                                        // succeeded. rootView is cast here again and
                                                                                                                        // llAllocation is the same object, so the
                                                                                                                        // constructor receives the root twice.
                                                                                                                        return new AllocationBinding((LinearLayout) rootView,
                                                                                                                                bAllocationFromFloorBarrier, bWhatsNewNext,
                                                                                                                                ccAllocationMainLayout, clAllocationLoadingLayout,
                                                                                                                                ctAllocationToolbar, elevatorDirection,
                                                                                                                                flAllocationChooseFloorLayout, guideline50,
                                                                                                                                ivAllocationArrows, ivAllocationCircleFg,
                                                                                                                                ivAllocationProgress, llAllocation, pbAllocationProgress,
                                                                                                                                rvAllocationFloors, tvAllocationCurrentFloorNumber,
                                                                                                                                tvAllocationDescription, tvAllocationElevatorName,
                                                                                                                                tvAllocationFromDescription,
                                                                                                                                tvAllocationFromFloorDescription,
                                                                                                                                tvAllocationFromFloorNumber,
                                                                                                                                tvAllocationLoadingDescription, tvAllocationStopText,
                                                                                                                                tvAllocationTime, tvAllocationTitle,
                                                                                                                                tvAllocationToDescription, tvAllocationToFloorDescription,
                                                                                                                                tvAllocationToFloorNumber,
                                                                                                                                vAllocationArrowsBackground);
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Only reachable after some lookup failed, because the innermost branch always
            // returns.
            break missingId;
        }
        // getResourceName turns the numeric id into a package:type/entry string for the message.
        // The local may share the label's name because Java keeps labels and variables in separate
        // namespaces.
        String missingId = rootView.getResources().getResourceName(id);
        // The exception propagates unchecked to the caller of bind or inflate. No partial binding
        // is ever returned, so callers get either all views or an exception.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
