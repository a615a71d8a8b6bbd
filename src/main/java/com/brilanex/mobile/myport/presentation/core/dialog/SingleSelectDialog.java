/*
 * Shows a single-choice list dialog and reports the chosen index as an int to a listener. The
 * companion's show puts the title, items and initially checked index in the arguments under a
 * fixed tag. The lazy getters read them back, falling back to an empty title, an empty list or
 * index 0. The listener is bound in onAttach from the target fragment or the host context and
 * dropped in onDetach. Tapping an item only records selectedItem: the index is delivered on OK,
 * and Cancel delivers nothing.
 */
package com.brilanex.mobile.myport.presentation.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import kotlin.Lazy;
import kotlin.LazyKt;

import com.brilanex.mobile.myport.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import popup.IntListener;

public final class SingleSelectDialog extends DialogFragment {
    public static final Companion Companion = new Companion(null);
    /**
     * Set in onAttach and null again after onDetach. When it is null, OK only dismisses the
     * dialog.
     */
    private IntListener listener;
    /**
     * Lazy, so the arguments are first read in onCreateDialog, after show has set them. The value
     * is then cached for the life of this fragment instance.
     */
    private final Lazy titleArg = LazyKt.lazy(() -> {
        return titleArg_delegate$lambda$0(this);
    });
    private final Lazy listArg = LazyKt.lazy(() -> {
        return listArg_delegate$lambda$1(this);
    });
    private final Lazy checkedItemArg = LazyKt.lazy(() -> {
        return checkedItemArg_delegate$lambda$2(this);
    });
    /**
     * Null until an item is tapped. The OK handler then falls back to the checked index from the
     * arguments.
     */
    private Integer selectedItem;

    private final int getCheckedItemArg() {
        return ((Number)this.checkedItemArg.getValue()).intValue();
    }

    private final String[] getListArg() {
        return (String[])this.listArg.getValue();
    }

    private final String getTitleArg() {
        return (String)this.titleArg.getValue();
    }

    private static final String titleArg_delegate$lambda$0(SingleSelectDialog this$0) {
        Bundle b = this$0.getArguments();
        String title = null;
        if (b != null) {
            title = b.getString("SINGLE_SELECT_DIALOG_TITLE");
        }
        return title == null ? "" : title;
    }

    private static final String[] listArg_delegate$lambda$1(SingleSelectDialog this$0) {
        Bundle b = this$0.getArguments();
        String[] stringArray = null;
        if (b != null) {
            stringArray = b.getStringArray("SINGLE_SELECT_DIALOG_LIST");
        }
        return stringArray == null ? new String[0] : stringArray;
    }

    private static final int checkedItemArg_delegate$lambda$2(SingleSelectDialog this$0) {
        Bundle b = this$0.getArguments();
        return b == null ? 0 : b.getInt("SINGLE_SELECT_DIALOG_CHECKED_ITEM");
    }

    /**
     * Calls cancel rather than dismiss, so the dialog's cancel path runs, and no value reaches the
     * listener.
     */
    private static final void onCancelClicked$lambda$5(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }

    /**
     * Example: shown with checkedItem 2, OK without a tap reports 2, while tapping item 0 first
     * reports 0. The dialog is dismissed whether or not a listener is set.
     */
    private static final void onOkClicked$lambda$6(SingleSelectDialog this$0, DialogInterface dialogInterface, int i) {
        IntListener it = this$0.listener;
        if (it != null) {
            Integer selectedItem = this$0.selectedItem;
            it.onValue(selectedItem == null ? this$0.getCheckedItemArg() : (int)selectedItem);
        }
        dialogInterface.dismiss();
    }

    private static final void onItemChecked$lambda$7(SingleSelectDialog this$0, DialogInterface dialogInterface, int selectedIndex) {
        this$0.selectedItem = selectedIndex;
    }

    /**
     * The fragment from getTargetFragment() is preferred when it implements IntListener, then the context. If
     * neither does, attaching throws, naming whichever of them was checked.
     */
    @Override
    public void onAttach(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);
        Fragment targetFragment = getTargetFragment();
        IntListener attachedListener = targetFragment instanceof IntListener ? (IntListener)targetFragment : null;
        if (attachedListener == null) {
            attachedListener = context instanceof IntListener ? (IntListener)context : null;
            if (attachedListener == null) {
                Fragment target = getTargetFragment();
                throw new IllegalStateException((target != null ? target : context) + " must implement " + IntListener.class.getName());
            }
        }
        this.listener = attachedListener;
    }

    @Override
    public void onDetach() {
        this.listener = null;
        super.onDetach();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without a context no builder can be made, so the base DialogFragment dialog is returned
        // instead, which has no title, buttons or items.
        Context context = getContext();
        Dialog dialog;
        if (context == null) {
            dialog = null;
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogPrimary);
            builder.setTitle(getTitleArg());
            builder.setNegativeButton(R.string.cancel, (dialogInterface, i1) -> {
                SingleSelectDialog.onCancelClicked$lambda$5(dialogInterface, i1);
            });
            builder.setPositiveButton(R.string.ok, (dialogInterface, i1) -> {
                SingleSelectDialog.onOkClicked$lambda$6(this, dialogInterface, i1);
            });
            // The checked index from the arguments preselects a row. With -1 no row starts
            // checked, and OK without a tap then reports -1.
            builder.setSingleChoiceItems(getListArg(), getCheckedItemArg(), (dialogInterface, selectedIndex) -> {
                SingleSelectDialog.onItemChecked$lambda$7(this, dialogInterface, selectedIndex);
            });
            dialog = builder.create();
        }
        return dialog == null ? super.onCreateDialog(savedInstanceState) : dialog;
    }

    /**
     * Static form of Companion.show, for Kotlin callers (Kotlin reads SingleSelectDialog.Companion as the class).
     */
    public static void show(FragmentManager fragmentManager, String title, String[] list, int checkedItem) {
        Companion.show(fragmentManager, title, list, checkedItem);
    }

    public static final class Companion {
        private Companion() {
            super();
        }

        /**
         * Title and list must be non-null: the checks below throw NullPointerException otherwise.
         */
        public final void show(FragmentManager fragmentManager, String title, String[] list, int checkedItem) {
            Intrinsics.checkNotNullParameter(fragmentManager, "fragmentManager");
            Intrinsics.checkNotNullParameter(title, "title");
            Intrinsics.checkNotNullParameter(list, "list");
            // Looking up the fixed tag first means a repeat call finds a dialog that is already
            // showing, so no second one is stacked on top.
            Fragment fragment = fragmentManager.findFragmentByTag("SingleSelectDialog");
            SingleSelectDialog f = fragment instanceof SingleSelectDialog ? (SingleSelectDialog)fragment : null;
            if (f == null) {
                f = new SingleSelectDialog();
            }
            // Arguments are set and the dialog shown only when isAdded() is false. Otherwise the call
            // does nothing.
            if (!f.isAdded()) {
                Bundle args = new Bundle();
                args.putString("SINGLE_SELECT_DIALOG_TITLE", title);
                args.putStringArray("SINGLE_SELECT_DIALOG_LIST", list);
                args.putInt("SINGLE_SELECT_DIALOG_CHECKED_ITEM", checkedItem);
                f.setArguments(args);
                f.show(fragmentManager, "SingleSelectDialog");
            }
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
