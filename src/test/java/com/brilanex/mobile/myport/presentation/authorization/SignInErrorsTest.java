package com.brilanex.mobile.myport.presentation.authorization;

import com.brilanex.mobile.myport.AppDriver;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.presentation.authorization.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the login screen shows when sign-in fails. Against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInErrorsTest {
    @Test
    public void aWrongPasswordAnEmptyFieldAndAServerErrorEachShowTheirError() throws Exception {
        AppDriver app = AppDriver.toLogin();
        app.login("anna@example.com", "wrong");
        app.waitUntil("password error", () -> app.text(R.id.tvLoginError).equals(app.app.getString(R.string.login_password_error)));
        app.login("anna@example.com", "");
        // Unlike the other two messages, this one is compared as a literal string rather than a
        // string resource.
        app.waitUntil("empty field", () -> app.text(R.id.tvLoginError).equals("E-mail and password are required."));
        // failNext applies to the next call to api/login only, so the correct password that
        // follows fails once.
        app.backend.failNext("api/login", 500);
        app.login("anna@example.com", "harbour-7");
        app.waitUntil("server error", () -> app.text(R.id.tvLoginError).equals(app.app.getString(R.string.signin_unexpected_error)));
        app.screen(LoginActivity.class);
    }
}
