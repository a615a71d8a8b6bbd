/*
 * Wraps the views of a login layout that holds both a sign-in form and a pin code form in one
 * object with typed fields. bind looks up each required child by ID in a fixed nested order and
 * wraps the included privacy policy section with PrivacyPolicyBinding2. It builds the instance
 * only when every lookup succeeds; the first missing ID ends the search with a
 * NullPointerException naming that resource. Both inflate overloads end in bind, so getRoot always
 * hands back the exact root that bind received.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.presentation.custom.CustomEditText;
import com.brilanex.mobile.myport.presentation.custom.CustomToolbar;
import com.brilanex.mobile.myport.presentation.custom.ProgressButton;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View binding provider of R.layout.activity_login.xml.
 *
 * @see ViewBindings#findChildViewById(View, int id)
 * @see R.layout.activity_login
 */
public final class LoginBinding implements ViewBinding {

    /**
     * Root view of this binding instance, instance of {@link LinearLayout}.
     */
    private final LinearLayout rootView;

    /**
     * Button to sign in as a guest,
     * (R.id.bLoginAsAGuest),
     * instance of {@link AppCompatButton}.
     */
    @NonNull
    public final AppCompatButton guestLoginButton;

    /**
     * Sign-in button, (R.id.bLoginSignIn),
     * instance of {@link ProgressButton}.
     */
    @NonNull
    public final ProgressButton loginSignInButton;

    /**
     * Pin code confirm button, (R.id.bPinCodeConfirm),
     * instance of {@link ProgressButton}.
     */
    @NonNull
    public final ProgressButton pinConfirmButton;

    /**
     * E-mail input (R.id.cetLoginEmail),
     * instance of {@link CustomEditText}.
     */
    public final CustomEditText emailInput;

    /**
     * Password input (R.id.cetLoginPassword),
     * instance of {@link CustomEditText}.
     */
    public final CustomEditText passwordInput;

    /**
     * Pin code input (R.id.cetPinCodePinCode),
     * instance of {@link CustomEditText}.
     */
    public final CustomEditText pinCodeInput;

    /**
     * Login toolbar (R.id.ctLoginToolbar),
     * instance of {@link CustomToolbar}.
     */
    @NonNull
    public final CustomToolbar loginToolbar;

    /**
     * Pin code toolbar (R.id.ctPinCodeToolbar),
     * instance of {@link CustomToolbar}.
     */
    @NonNull
    public final CustomToolbar pinCodeToolbar;

    /**
     * Inner binding instance included from PrivacyPolicyBinding2 provider.
     *
     * @see PrivacyPolicyBinding2
     */
    @NonNull
    public final PrivacyPolicyBinding2 privacyPolicy;

    /**
     * Sign-in layout (R.id.llLoginLogin),
     * instance of {@link LinearLayout}.
     */
    @NonNull
    public final LinearLayout loginLayout;

    /**
     * Pin code layout (R.id.llPinCodeLayout),
     * instance of {@link LinearLayout}.
     */
    @NonNull
    public final LinearLayout pinCodeLayout;

    /**
     * "Or" layout sign up option (R.id.rlLoginOr),
     * instance of {@link RelativeLayout}.
     */
    public final RelativeLayout orLayout;

    /**
     * Sign-in error presenter (R.id.tvLoginError),
     * instance of {@link AppCompatTextView}.
     */
    @NonNull
    public final AppCompatTextView loginErrorText;

    /**
     * Sign-in forgot password option (R.id.tvLoginForgotPassword),
     * instance of {@link AppCompatTextView}.
     */
    @NonNull
    public final AppCompatTextView forgotPasswordText;

    /**
     * Sign-up option (R.id.tvLoginSignUp),
     * instance of {@link AppCompatTextView}.
     */
    @NonNull
    public final AppCompatTextView signUpText;

    /**
     * Request a new pin code (R.id.tvPinCodeResendCode),
     * instance of {@link AppCompatTextView}.
     */
    @NonNull
    public final AppCompatTextView pinCodeResendCodeText;

    /**
     * Called only from bind, which passes the views in exactly this parameter order. Many
     * neighbours share a type: three CustomEditText inputs, two ProgressButton buttons, two
     * CustomToolbar toolbars and several AppCompatTextView texts. Swapping two of them still
     * compiles yet wires a field to the wrong view, so keep this parameter list and the call in
     * bind in step when a view is added or removed.
     */
    private LoginBinding(
            LinearLayout rootView,
            AppCompatButton guestLoginButton,
            ProgressButton loginSignInButton,
            ProgressButton pinConfirmButton,
            CustomEditText emailInput,
            CustomEditText passwordInput,
            CustomEditText pinCodeInput,
            CustomToolbar loginToolbar,
            CustomToolbar pinCodeToolbar,
            PrivacyPolicyBinding2 privacyPolicy,
            LinearLayout loginLayout,
            LinearLayout pinCodeLayout,
            RelativeLayout orLayout,
            AppCompatTextView loginErrorText,
            AppCompatTextView forgotPasswordText,
            AppCompatTextView noAccountText,
            AppCompatTextView signUpText,
            TextView logonOrText,
            AppCompatTextView pinCodeDescriptionText,
            AppCompatTextView pinCodeDidNotReceiveText,
            AppCompatTextView pinCodeResendCodeText,
            AppCompatTextView pinCodeTitleText) {
        // The root is the very view handed to bind after its LinearLayout cast, so it is the
        // layout root itself, not a parent of it.
        this.rootView = rootView;
        this.guestLoginButton = guestLoginButton;
        this.loginSignInButton = loginSignInButton;
        this.pinConfirmButton = pinConfirmButton;
        this.emailInput = emailInput;
        this.passwordInput = passwordInput;
        this.pinCodeInput = pinCodeInput;
        this.loginToolbar = loginToolbar;
        this.pinCodeToolbar = pinCodeToolbar;
        // Holds the nested binding built from the included privacy policy view rather than a plain
        // View, so callers reach that section's children through its own fields.
        this.privacyPolicy = privacyPolicy;
        this.loginLayout = loginLayout;
        this.pinCodeLayout = pinCodeLayout;
        this.orLayout = orLayout;
        this.loginErrorText = loginErrorText;
        this.forgotPasswordText = forgotPasswordText;
        this.signUpText = signUpText;
        this.pinCodeResendCodeText = pinCodeResendCodeText;
    }

    /**
     * Satisfies ViewBinding, so code that knows only the interface can still get the layout root,
     * typed here as LinearLayout.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        // Returns the same object on every call; after inflate it is the inflated layout root,
        // which sits in the parent only when attachToRoot was true.
        return rootView;
    }

    /**
     * Associate view provider with its view instance views.
     *
     * @param view instance
     * @return view provider
     */
    @NonNull
    public static LoginBinding bind(@NonNull View view) {
        // Declared before the nested checks and overwritten before each lookup, so when a check
        // fails and control falls through to the throw, id still holds the ID that was not found.
        // For example, if the layout lacked tvLoginSignUp, the fifteen lookups before it succeed,
        // id is set to R.id.tvLoginSignUp, signUpText comes back null, and the message names that
        // ID.
        int id;
        id = R.id.bLoginAsAGuest;
        // findChildViewById searches the descendants of view, not view itself. Its generic return
        // type makes this assignment a checked cast, so a view that has this ID but a different
        // class throws ClassCastException here instead of producing the missing-view error.
        AppCompatButton guestLoginButton =
                ViewBindings.findChildViewById(view, id);
        // Each null check guards the next lookup, so the search stops at the first missing view
        // and later IDs are never looked up once one fails.
        if (guestLoginButton != null) {
            id = R.id.bLoginSignIn;
            ProgressButton loginSignInButton =
                    ViewBindings.findChildViewById(view, id);
            if (loginSignInButton != null) {
                // The pin code controls are looked up in the same pass as the sign-in ones, so
                // this one layout must contain both forms for bind to succeed.
                id = R.id.bPinCodeConfirm;
                ProgressButton pinConfirmButton =
                        ViewBindings.findChildViewById(view, id);
                if (pinConfirmButton != null) {
                    // The three inputs share the CustomEditText type and differ only by ID.
                    // Renaming an ID in the layout without changing it here makes bind fail at
                    // that lookup.
                    id = R.id.cetLoginEmail;
                    CustomEditText emailInput =
                            ViewBindings.findChildViewById(view, id);
                    if (emailInput != null) {
                        id = R.id.cetLoginPassword;
                        CustomEditText passwordInput =
                                ViewBindings.findChildViewById(view, id);
                        if (passwordInput != null) {
                            id = R.id.cetPinCodePinCode;
                            CustomEditText pinCodeInput =
                                    ViewBindings.findChildViewById(view, id);
                            if (pinCodeInput != null) {
                                // The two toolbars are also told apart only by ID; both must exist
                                // even if a screen shows just one form at a time.
                                id = R.id.ctLoginToolbar;
                                CustomToolbar loginToolbar =
                                        ViewBindings.findChildViewById(view, id);
                                if (loginToolbar != null) {
                                    id = R.id.ctPinCodeToolbar;
                                    CustomToolbar pinCodeToolbar =
                                            ViewBindings.findChildViewById(view, id);
                                    if (pinCodeToolbar != null) {
                                        // This ID belongs to the include element, so the view
                                        // found is the root of the included layout, which is then
                                        // handed to PrivacyPolicyBinding2 to resolve its own
                                        // children.
                                        id = R.id.iLoginPrivacyPolicy;
                                        View privacyPolicy =
                                                ViewBindings.findChildViewById(view, id);
                                        if (privacyPolicy != null) {
                                            // Any exception from PrivacyPolicyBinding2.bind
                                            // propagates from this call, before the remaining IDs
                                            // of this layout are tried.
                                            PrivacyPolicyBinding2 inlinePrivacyPolicy =
                                                    PrivacyPolicyBinding2.bind(
                                                            privacyPolicy);
                                            // id is reassigned only after the nested bind returns,
                                            // so if the throw below fires later it still names an
                                            // ID of this layout.
                                            id = R.id.llLoginLogin;
                                            LinearLayout loginLayout =
                                                    ViewBindings.findChildViewById(view, id);
                                            if (loginLayout != null) {
                                                id = R.id.llPinCodeLayout;
                                                LinearLayout pinCodeLayout =
                                                        ViewBindings.findChildViewById(view, id);
                                                if (pinCodeLayout != null) {
                                                    // The "or" row is required like the rest, so a
                                                    // layout variant without it cannot be bound by this
                                                    // class.
                                                    id = R.id.rlLoginOr;
                                                    RelativeLayout orLayout =
                                                            ViewBindings.findChildViewById(view, id);
                                                    if (orLayout != null) {
                                                        id = R.id.tvLoginError;
                                                        AppCompatTextView loginErrorText =
                                                                ViewBindings
                                                                        .findChildViewById(view,
                                                                        id);
                                                        if (loginErrorText != null) {
                                                            id = R.id.tvLoginForgotPassword;
                                                            AppCompatTextView forgotPasswordText =
                                                                    ViewBindings
                                                                            .findChildViewById(view,
                                                                            id);
                                                            if (forgotPasswordText != null) {
                                                                // Required like every other lookup: removing this
                                                                // view from the layout makes bind throw here, even
                                                                // though only the constructor receives it.
                                                                id = R.id.tvLoginNoAccount;
                                                                AppCompatTextView noAccountText =
                                                                        ViewBindings
                                                                                .findChildViewById(view,
                                                                                id);
                                                                if (noAccountText != null) {
                                                                    id = R.id.tvLoginSignUp;
                                                                    AppCompatTextView
                                                                            signUpText =
                                                                            ViewBindings
                                                                                    .findChildViewById(view,
                                                                                            id);
                                                                    if (signUpText != null) {
                                                                        // Declared as TextView rather than
                                                                        // AppCompatTextView, so this lookup accepts any
                                                                        // TextView subclass, while the AppCompatTextView
                                                                        // lookups reject a plain TextView with a
                                                                        // ClassCastException.
                                                                        id = R.id.tvLogonOr;
                                                                        TextView logonOrText =
                                                                                ViewBindings
                                                                                        .findChildViewById(view,
                                                                                        id);
                                                                        if (logonOrText != null) {
                                                                            // From here on, the lookups cover the texts of the
                                                                            // pin code form.
                                                                            id =
                                                                                    R.id.tvPinCodeDescription;
                                                                            AppCompatTextView pinCodeDescriptionText =
                                                                                    ViewBindings
                                                                                            .findChildViewById(view, id);
                                                                            if (pinCodeDescriptionText != null) {
                                                                                id =
                                                                                        R.id.tvPinCodeDidNotReceive;
                                                                                // This text is required for the bind to succeed even
                                                                                // though callers reach only the resend text below
                                                                                // it.
                                                                                AppCompatTextView pinCodeDidNotReceiveText = ViewBindings.findChildViewById(view,
                                                                                                id);
                                                                                if (pinCodeDidNotReceiveText != null) {
                                                                                    id =
                                                                                            R.id.tvPinCodeResendCode;
                                                                                    AppCompatTextView pinCodeResendCodeText =
                                                                                            ViewBindings
                                                                                                    .findChildViewById(view, id);
                                                                                    if (pinCodeResendCodeText != null) {
                                                                                        id =
                                                                                                R.id.tvPinCodeTitle;
                                                                                        AppCompatTextView pinCodeTitleText =
                                                                                                ViewBindings
                                                                                                        .findChildViewById(view, id);
                                                                                        // The last of twenty-one checks; only when every one
                                                                                        // passes does control reach the constructor.
                                                                                        if (pinCodeTitleText != null) {
                                                                                            // Arguments follow the constructor's parameter
                                                                                            // order. The cast to LinearLayout runs only after
                                                                                            // all child lookups have passed, so a root of
                                                                                            // another type fails here with ClassCastException
                                                                                            // rather than earlier.
                                                                                            return new LoginBinding(
                                                                                                    (LinearLayout) view,
                                                                                                    guestLoginButton,
                                                                                                    loginSignInButton,
                                                                                                    pinConfirmButton,
                                                                                                    emailInput,
                                                                                                    passwordInput,
                                                                                                    pinCodeInput,
                                                                                                    loginToolbar,
                                                                                                    pinCodeToolbar,
                                                                                                    inlinePrivacyPolicy,
                                                                                                    loginLayout,
                                                                                                    pinCodeLayout,
                                                                                                    orLayout,
                                                                                                    loginErrorText,
                                                                                                    forgotPasswordText,
                                                                                                    noAccountText,
                                                                                                    signUpText,
                                                                                                    logonOrText,
                                                                                                    pinCodeDescriptionText,
                                                                                                    pinCodeDidNotReceiveText,
                                                                                                    pinCodeResendCodeText,
                                                                                                    pinCodeTitleText);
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
        // Reached only when a check above finds null. getResourceName turns the int ID into its
        // "package:type/entry" name, so the message shows a readable ID name rather than a number.
        throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
    }

    /**
     * Inflate binding provider onto a null-parent, non-attaching.
     *
     * @param inflater {@link LayoutInflater} used for inflation
     * @return view provider instance
     */
    @NonNull
    public static LoginBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the inflater cannot build LayoutParams from the root's layout
        // attributes, and the returned root is detached from any view group.
        return inflate(inflater, null, false);
    }

    /**
     * Inflate provider associated with a specific parent.
     *
     * @param inflater   {@link LayoutInflater} used for inflation
     * @param parent     parent view, instance of {@link ViewGroup}
     * @param attachToRoot attach to parent view instance
     * @return view provider instance
     */
    @NonNull
    public static LoginBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        // attachToRoot is always false here because with true LayoutInflater returns the parent
        // instead of the inflated root, and bind would then cast and search the parent. Passing
        // the parent still lets the root get LayoutParams generated by that parent.
        View root = inflater.inflate(R.layout.activity_login, parent, false);
        // Attaching is done by hand after inflation; callers that pass true must also pass a
        // non-null parent.
        if (attachToRoot) {
            parent.addView(root);
        }
        // bind runs on the inflated root whether or not it was added, because findChildViewById
        // searches that root's own descendants.
        return bind(root);
    }
}
