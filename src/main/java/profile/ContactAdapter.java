/*
 * Binds a profile contact list in a RecyclerView using two kinds of rows. View type 0 becomes a
 * header that shows a string resource from a TextItem, and any other type becomes an editable row
 * that shows a ProfileItem's text. For items with field id 2 or 3, bind builds a Balloon tooltip
 * and makes the hint icon toggle it. While the tooltip is open, the hint icon is hidden and the
 * error icon is shown. Closing the tooltip, or tapping or dismissing the balloon, swaps the two
 * icons back. The holder's tooltip field is shared by bind, toggleTooltip and hideTooltip, and
 * bind must run before either of the other two.
 */
package profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.ViewTreeLifecycleOwner;

import adapters.AboutItemAdapter;
import adapters.ItemViewHolder;


import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.brilanex.mobile.myport.R;
import com.skydoves.balloon.Balloon;
import com.skydoves.balloon.BalloonAnimation;
import com.skydoves.balloon.OnBalloonClickListener;
import com.skydoves.balloon.OnBalloonDismissListener;

import kotlin.Unit;

import ui.binding.ProfileEditableItemBinding;
import ui.binding.ProfileHeaderItemBinding;

import app.extensions.ViewUtils;

import androidx.core.content.res.ResourcesCompat;

import items.TextItem;

import items.ListItem;

import profiledata.ProfileItem;

public final class ContactAdapter extends AboutItemAdapter<ListItem> {
    static {
        // A Companion instance is created once at class initialization and discarded.
        new Companion(null);
    }

    @Override
    public ItemViewHolder<ListItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        ItemViewHolder holder;
        // Only 0 selects the header row; every other value returned by getItemViewType, including
        // negatives, gets the editable row.
        if (viewType == 0) {
            ProfileHeaderItemBinding binding = ProfileHeaderItemBinding.inflate(
                    LayoutInflater.from(parent.getContext()),
                    parent,
                    false
            );
            // Throws a NullPointerException carrying this text if inflate returned null.
            Intrinsics.checkNotNullExpressionValue(binding, "inflate(\n               …rent, false\n            )");
            holder = new TextViewHolder(binding);
        } else {
            ProfileEditableItemBinding binding = ProfileEditableItemBinding.inflate(
                    LayoutInflater.from(parent.getContext()),
                    parent,
                    false
            );
            Intrinsics.checkNotNullExpressionValue(binding, "inflate(\n               …rent, false\n            )");
            holder = new ContactViewHolder(binding);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // The item decides its own row type, so an item reporting 0 must be a TextItem and any
        // other must be a ProfileItem, or the casts in bind throw ClassCastException.
        return getItems().get(position).getViewType();
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    private final class TextViewHolder extends ItemViewHolder<ListItem> {
        private final ProfileHeaderItemBinding binding;

        public TextViewHolder(ProfileHeaderItemBinding binding) {
            super(binding);
            Intrinsics.checkNotNullParameter(binding, "binding");
            this.binding = binding;
        }

        @Override
        public void bind(ListItem data) {
            Intrinsics.checkNotNullParameter(data, "data");
            // getResId is used as a string resource id, not as literal text.
            this.binding.headerText.setText(((TextItem) data).getResId());
        }
    }

    private final class ContactViewHolder extends ItemViewHolder<ListItem> {
        private final ProfileEditableItemBinding binding;
        /**
         * The font is loaded once per holder; when it is null, bind builds the tooltip without
         * text or typeface.
         */
        private final Typeface typeface;
        private Balloon tooltip;

        public ContactViewHolder(ProfileEditableItemBinding binding) {
            super(binding);
            Intrinsics.checkNotNullParameter(binding, "binding");
            this.binding = binding;
            this.typeface = ResourcesCompat.getFont(this.
                    itemView.getContext(), R.font.frutiger_bold);
        }

        private final String tooltipText(int fieldId) {
            // Field 2 gets the email tooltip; any other id, which is 3 when called from bind, gets
            // the phone-number tooltip.
            return ViewUtils.getItemString(this, fieldId == 2
                    ? R.string.profile_email_tooltip
                    : R.string.profile_tooltip_phone_number);
        }

        /**
         * Returns an unbuilt builder so that bind can add the field-specific text before calling
         * build. Sizes are in the library's dp units, and the balloon is tied to the lifecycle
         * owner found on the item view.
         */
        private final Balloon.Builder buildTooltip() {
            Context context = itemView.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "itemView.context");
            final class DismissCallback implements OnBalloonDismissListener {
                public final void onDismiss() {
                    // A dismissal from any cause goes through hideTooltip, so the icons never stay
                    // in the open-tooltip state after the balloon disappears.
                    dismissTooltip(ContactAdapter.ContactViewHolder.this);
                }

                @Override
                public void onBalloonDismiss() {
                    onDismiss();
                }
            }
            final class ViewClickCallback implements OnBalloonClickListener {
                public final void onViewClick(View it) {
                    Intrinsics.checkNotNullParameter(it, "it");
                    // Tapping the balloon itself closes it and restores the hint icon.
                    dismissTooltip(ContactAdapter.ContactViewHolder.this);
                }

                @Override
                public void onBalloonClick(View value) {
                    onViewClick(value);
                }
            }

            return new Balloon.Builder(context)
                    .setTextColor(ViewUtils.getItemColor(this, R.color.white))
                    .setTextSize(14.0f)
                    .setWidth(300)
                    .setPadding(8)
                    .setHeight(100)
                    .setBackgroundColor(ViewUtils.getItemColor(this,
                            R.color.dialogMessageOverlayBackground))
                    .setArrowColor(ViewUtils.getItemColor(this,
                            R.color.dialogMessageOverlayBackground))
                    .setArrowSize(10)
                    .setCornerRadius(3.0f)
                    .setMargin(25)
                    .setOnBalloonClickListener(new ViewClickCallback())
                    .setOnBalloonDismissListener(new DismissCallback())
                    .setBalloonAnimation(BalloonAnimation.FADE)
                    .setLifecycleOwner(ViewTreeLifecycleOwner.get(itemView));
        }

        private static final void dismissTooltip(ContactViewHolder self) {
            self.hideTooltip();
        }

        private static final void onIconClick(ContactViewHolder this$0, View it) {
            Intrinsics.checkNotNullParameter(this$0, "this$0");
            this$0.toggleTooltip();
        }

        /**
         * Requires tooltip to have been set by bind; otherwise it throws
         * UninitializedPropertyAccessException naming "tooltip".
         */
        private final void hideTooltip() {
            ProfileEditableItemBinding profileEditableItemBinding =
                    binding;
            Balloon balloon = tooltip;

            if (balloon == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tooltip");
                balloon = null;
            }

            balloon.dismiss();
            // Undoes what toggleTooltip does: the hint icon becomes visible again and the error
            // icon is removed from the layout.
            profileEditableItemBinding.emailHint.setVisibility(View.VISIBLE);
            profileEditableItemBinding.emailErrorIcon.setVisibility(View.GONE);
        }

        @SuppressLint({"ResourceType"})
        private final void toggleTooltip() {
            ProfileEditableItemBinding binding =
                    this.binding;

            // The icons' visibility is the only record of whether the tooltip is open: a visible
            // hint icon means closed, so this branch opens it and the else branch closes it.
            if (binding.emailHint.getVisibility() == View.VISIBLE)
            {
                binding.emailHint.setVisibility(View.GONE);
                binding.emailErrorIcon.setVisibility(View.VISIBLE);

                Balloon balloon = this.tooltip;

                if (balloon == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tooltip");
                    balloon = null;
                }

                AppCompatImageView hintIcon = binding.emailHint;
                Intrinsics.checkNotNullExpressionValue(hintIcon, "ivProfileEmailHint");

                // The balloon is anchored above the hint icon, with its width, height and margin
                // taken from buildTooltip.
                balloon.showAlignTop(hintIcon);
            }
            else
            {
                hideTooltip();
            }
        }

        private final void showHintIfHidden() {
            ProfileEditableItemBinding binding = this.binding;
            // Only a row whose icons were both hidden, such as a recycled row bound earlier for
            // another field, gets its hint back; a row showing the error icon keeps its
            // open-tooltip state.
            if (binding.emailHint.getVisibility() == View.GONE && binding.emailErrorIcon.getVisibility() == View.GONE) {
                binding.emailHint.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void bind(ListItem data) {
            Intrinsics.checkNotNullParameter(data, "data");
            ProfileEditableItemBinding binding = this.binding;
            // Casts without checking; rows of a type other than 0 must carry a ProfileItem.
            binding.emailInput.setText(((ProfileItem) data).getText());

            ProfileItem item = (ProfileItem) data;

            // Only fields 2 and 3 get a tooltip hint
            boolean fieldWithNoteOrTooltipOnEdit = true;
            // Trace: field 2 skips this block and stays true, field 3 gives i = 1 and stays true,
            // and field 5 gives i = 0 and becomes false.
            if (item.getFieldId() != 2)
            {
                int i = item.getFieldId() == 3 ? 1 : 0;
                if ((i == 0)) {
                    fieldWithNoteOrTooltipOnEdit = false;
                }
            }

            // Fields other than 2 and 3 skip this block; the else branch hides their icons and
            // clears the hint listener.
            if (fieldWithNoteOrTooltipOnEdit) {
                Balloon.Builder builder = buildTooltip();
                if (this.typeface != null) {
                    String tooltipText = tooltipText(item.getFieldId());
                    builder.setText(tooltipText).setTextTypeface(this.typeface);
                }

                Context context = this.
                        itemView.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "itemView.context");
                // Each bind builds a new Balloon and replaces the reference, so a recycled holder
                // never shows the previous item's text.
                this.tooltip = builder.build();
                showHintIfHidden();
                // The listener is set again on every bind because the else branch clears it for
                // rows that are later recycled.
                binding.emailHint.setOnClickListener(view -> ContactViewHolder.onIconClick(
                        (ContactViewHolder) this,
                        view
                ));
            } else {
                binding.emailHint.setOnClickListener(null);
                binding.emailHint.setVisibility(View.GONE);
                binding.emailErrorIcon.setVisibility(View.GONE);
            }
        }
    }
}
