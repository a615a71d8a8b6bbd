/*
 * A compound text input with a title, a start icon, a Material input field and an error line,
 * inflated into this LinearLayout. XML attributes are applied once in the constructor: they set
 * the title, hint, icon, input type, password mode and whether editing clears the error. setError
 * switches the view between its normal and error looks by toggling cornersView's enabled state,
 * tinting the icon and text, and showing or hiding the message. showErrorState applies only the
 * colours and frame and leaves the message line untouched.
 */
package com.brilanex.mobile.myport.presentation.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ui.binding.CustomEditTextBinding;

import kotlin.Lazy;
import kotlin.LazyKt;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.brilanex.mobile.myport.R;

import app.extensions.ContextResourcesKt;
import app.extensions.StringValidationKt;
import app.extensions.TextViewKt;
import app.extensions.TextViewListenerKt;
import app.extensions.ViewUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CustomEditText extends LinearLayout {
    /**
     * Kept so applyStyledAttributes can read them once the binding exists. May be null for views
     * created in code.
     */
    private final AttributeSet attributes;
    private final CustomEditTextBinding binding;
    private final Lazy editText = LazyKt.lazy(() -> {
        return editText_delegate$lambda$3(this);
    });

    static {
        new Companion(null);
    }

    public CustomEditText(Context context, AttributeSet attributes, int styleAttr) {
        super(context, attributes, styleAttr);
        this.attributes = attributes;
        // The binding must be created before applyStyledAttributes, which writes into its views.
        this.binding = CustomEditTextBinding.inflate(LayoutInflater.from(context), this);
        applyStyledAttributes();
    }

    // Default-arguments constructor: bit 2 drops the attributes, bit 4 drops the style attribute.
    public CustomEditText(Context context, AttributeSet attributes, int styleAttr, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this(context, (mask & 2) != 0 ? null : attributes, (mask & 4) != 0 ? 0 : styleAttr);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        // Example: mask 4 drops the style attribute, so this becomes (context, attrs, 0).
        this(context, attrs, 0, 4, null);
    }

    public CustomEditText(Context context) {
        // Mask 6 is bits 2 and 4, giving (context, null, 0).
        this(context, null, 0, 6, null);
    }

    /**
     * Undoes every change made by showError and showErrorState: the frame is re-enabled, the icon
     * tint is removed, the text goes back to the primary colour and the message is emptied and
     * hidden.
     */
    private final void clearError() {
        Context context = getContext();
        Intrinsics.checkNotNullExpressionValue(context, "context");
        ColorStateList textColorNormal = ContextResourcesKt.getColorStateList(context, R.color.textPrimary);
        this.binding.cornersView.setEnabled(true);
        this.binding.icon.setImageTintList(null);
        this.binding.editText.setTextColor(textColorNormal);
        TextView errorText = this.binding.errorText;
        errorText.setText(null);
        ViewUtils.setInvisible(errorText);
    }

    /**
     * cornersView is disabled here and re-enabled in clearError, so its enabled state tracks
     * whether an error is shown.
     */
    private final void showError(String error) {
        Context context = getContext();
        Intrinsics.checkNotNullExpressionValue(context, "context");
        ColorStateList errorStateList = ContextResourcesKt.getColorStateList(context, R.color.textError);
        this.binding.cornersView.setEnabled(false);
        this.binding.icon.setImageTintList(errorStateList);
        this.binding.editText.setTextColor(errorStateList);
        TextView errorText = this.binding.errorText;
        errorText.setText(error);
        ViewUtils.showView(errorText);
    }

    /**
     * When the flag is set, the error line starts invisible and any text change clears the
     * error.
     */
    private final void setupFocusClearing(boolean clearErrorOnFocus) {
        if (!clearErrorOnFocus) {
        } else {
            this.binding.errorText.setVisibility(View.INVISIBLE);
            TextInputEditText textInputEditText = this.binding.editText;
            Intrinsics.checkNotNullExpressionValue(textInputEditText, "binding.tietCustomEditTextEditText");
            // Each text change resets the view to its normal look, so an error set by setError
            // lasts only until the user edits the field.
            TextViewListenerKt.setOnTextChangedId(textInputEditText, (it) -> {
                setupFocusClearing$lambda$0(this, it);
            });
        }
    }

    private static final void setupFocusClearing$lambda$0(CustomEditText this$0, int it) {
        this$0.clearError();
    }

    /**
     * Acts only when the flag is true. No path in this class turns password masking back off.
     */
    private final void applyPasswordMode(boolean usePasswordMode) {
        if (!usePasswordMode) {
        } else {
            TextInputLayout inputLayout = this.binding.inputLayout;
            inputLayout.setEndIconMode(1);
            inputLayout.setPasswordVisibilityToggleEnabled(false);
            Context context = inputLayout.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "context");
            inputLayout.setEndIconDrawable(ContextResourcesKt.getDrawable(context, R.drawable.state_list_password_toggle));
            this.binding.editText.setTransformationMethod(new PasswordTransformationMethod());
        }
    }

    private final void applyStyledAttributes() {
        Context context = getContext();
        if (context != null) {
            // Indices into R.styleable.CustomEditText as used below: 5 title, 1 hint, 2 start
            // icon, 3 input type, 4 password mode, 0 clear-on-edit flag.
            TypedArray typedArray = context.obtainStyledAttributes(this.attributes, R.styleable.CustomEditText);
            if (typedArray != null) {
                setTitle(typedArray.getString(5));
                setHint(typedArray.getString(1));
                setStartIcon(typedArray.getDrawable(2));
                setInputType(typedArray.getInt(3, -1));
                applyPasswordMode(typedArray.getBoolean(4, false));
                setupFocusClearing(typedArray.getBoolean(0, false));
                // Returns the array to the system pool, so typedArray must not be read after this.
                typedArray.recycle();
            }
        }
    }

    private final void setHint(String value) {
        this.binding.editText.setHint(value);
    }

    /**
     * 0 sets TYPE_TEXT_VARIATION_EMAIL_ADDRESS and 1 sets TYPE_CLASS_NUMBER. Any other value, including the -1
     * used when the attribute is absent, sets TYPE_CLASS_TEXT.
     */
    private final void setInputType(int value) {
        EditText editText = this.binding.editText;
        switch (value) {
            case 0:
                editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case 1:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            default:
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
        }
    }

    /**
     * A null drawable leaves whatever icon the layout defines.
     */
    private final void setStartIcon(Drawable drawable) {
        if (drawable == null) {
        } else {
            this.binding.icon.setImageDrawable(drawable);
        }
    }

    /**
     * Shows the title line even for null text, so a field without the title attribute still shows
     * an empty title view.
     */
    private final void setTitle(String title) {
        TextView titleText = this.binding.titleText;
        titleText.setText(title);
        ViewUtils.showView(titleText);
    }

    /**
     * Returns the same view the binding holds, so getEditText and the binding always refer to one
     * field.
     */
    private static final EditText editText_delegate$lambda$3(CustomEditText this$0) {
        return this$0.binding.editText;
    }

    /**
     * Unlike applyPasswordMode, this changes only the toggle and its icon. It does not touch the
     * text masking.
     */
    public final void setPasswordToggleEnabled(boolean enabled) {
        TextInputLayout inputLayout = this.binding.inputLayout;
        inputLayout.setPasswordVisibilityToggleEnabled(enabled);
        Context context = inputLayout.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "context");
        inputLayout.setEndIconDrawable(ContextResourcesKt.getDrawable(context, R.drawable.state_list_password_toggle));
    }

    /**
     * Shows or hides the input's end icon (e.g. the password toggle).
     */
    public final void setEndIconVisible(boolean visible) {
        this.binding.inputLayout.setEndIconVisible(visible);
    }

    public final EditText getEditText() {
        return (EditText)this.editText.getValue();
    }

    public final String getString() {
        TextInputEditText textInputEditText = this.binding.editText;
        Intrinsics.checkNotNullExpressionValue(textInputEditText, "binding.tietCustomEditTextEditText");
        return TextViewKt.getTextString(textInputEditText);
    }

    /**
     * Same colours and frame as showError, but the message text and its visibility are left as
     * they are, so an earlier message stays.
     */
    public final void showErrorState() {
        Context context = getContext();
        Intrinsics.checkNotNullExpressionValue(context, "context");
        ColorStateList errorStateList = ContextResourcesKt.getColorStateList(context, R.color.textError);
        this.binding.cornersView.setEnabled(false);
        this.binding.icon.setImageTintList(errorStateList);
        this.binding.editText.setTextColor(errorStateList);
    }

    /**
     * A message that isNotBlankString rejects clears the error instead of showing an empty one.
     */
    public final void setError(String error) {
        if (StringValidationKt.isNotBlankString(error)) {
            showError(error);
        } else {
            clearError();
        }
    }

    public static final class Companion {
        private Companion() {
            super();
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
