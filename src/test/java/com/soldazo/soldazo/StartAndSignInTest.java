/*
 * Drives the app's start, sign-in, sign-up, code verification, social sign-in and change-password
 * screens under Robolectric. Each test opens activities, types into fields and clicks views, then
 * checks the next started activity, toasts, dialogs, field errors, the preferences file and the
 * static fields of AppState. Small static helpers turn these steps into user actions: signUp and
 * logIn build on type, and smsCode captures standard output around an action to pull out a
 * verification code. The tests share AppState and the preferences file, so several reset AppState
 * fields before opening a screen. Many checks use waitFor because their results are not ready
 * right after the click that triggers them.
 */
package com.soldazo.soldazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.soldazo.soldazo.util.AppState;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds on AppTest for the open, nextStarted, waitFor, latestToast, visibleText and unreachable
 * helpers and for the MOBILE and PASSWORD account values used throughout.
 */
public class StartAndSignInTest extends AppTest {

    /**
     * Runs after every test, so a Facebook or Google test account set by one test cannot sign in
     * the next test.
     */
    @After
    public void clearSocialAccounts() {
        LoginManager.setTestAccount(null, null, null);
        GoogleSignInAccount.setTestAccount(null, null, null);
    }

    /**
     * Opens the same private preferences file the app writes its session keys to (userid, token,
     * is_guest), so tests can seed those keys and check them.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SoldaZo", Context.MODE_PRIVATE);
    }

    /**
     * Gives only the class name of the next started activity, so it needs an intent with an
     * explicit component.
     */
    static String started(Activity activity) {
        return nextStarted(activity).getComponent().getClassName();
    }

    /**
     * The id must name an EditText in the activity's current layout, or the cast or the setText
     * call throws.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Resolves a string resource, so error checks compare against the app's own text.
     */
    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Gives null when the field shows no error, and callers then fail on toString rather than on a
     * plain assertion.
     */
    static CharSequence error(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    /** Waits until a shown dialog holds the text. */
    static void waitForDialog(String text) {
        // Searches every dialog shown so far, not only the latest one, but counts a dialog only
        // while it is showing. The text may be any substring of the visible text in the dialog's
        // window.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && visibleText(d.getWindow().getDecorView()).contains(text)));
    }

    /** Runs the action while capturing stdout, and returns the SMS code the backend printed for the mobile. */
    static String smsCode(String mobile, Runnable action) {
        // The real stdout is kept so the finally block can restore it even if the action throws;
        // otherwise later output would keep going into this buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer before the buffer is read.
        System.setOut(new PrintStream(seen, true));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        // The mobile goes into the pattern as it stands, and only the first match is used. For
        // example, the line "SMS code for 03211230001: 4821" yields "4821".
        Matcher code = Pattern.compile("SMS code for " + mobile + ": (\\d+)").matcher(seen.toString());
        // The captured output is the failure message, so a missing code shows what was actually
        // printed.
        assertTrue(seen.toString(), code.find());
        return code.group(1);
    }

    /** Fills the sign-up form (mobile as typed) and presses Sign Up. */
    static SignUp signUp(String mobile, String name, String email, String password, String retyped) {
        // Opens a new SignUp for each call, so every call checks one form state on its own.
        SignUp form = open(SignUp.class);
        type(form, R.id.mobile_number, mobile);
        type(form, R.id.c_name, name);
        type(form, R.id.email, email);
        type(form, R.id.pass, password);
        type(form, R.id.c_pas, retyped);
        // Returns the form, not the next screen, so callers can read field errors, toasts or the
        // started intent from it.
        form.findViewById(R.id.sign_up).performClick();
        return form;
    }

    /**
     * Like signUp, returns the login screen itself so callers can check its errors or the activity
     * it started.
     */
    static Activity logIn(String mobile, String password) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.input_number, mobile);
        type(login, R.id.input_password, password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    // ---------------------------------------------------------------- start

    @Test
    public void withNoStoredSessionTheSplashLeadsToTheIntro() {
        // With no userid stored in preferences, the splash goes straight to the intro.
        SplashScreen splash = open(SplashScreen.class);
        assertEquals(IntroActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void withAStoredSessionTheSplashRestoresItLoadsConfigAndZonesAndOpensMainSelection() {
        // commit writes synchronously, so the session is stored before the splash reads it.
        // Nulling keyValues and zoneNames makes the wait below prove that this splash loaded them
        // itself.
        prefs().edit().putString("userid", "u1").putString("token", "demo-token").putString("is_guest", "no").commit();
        AppState.keyValues = null;
        AppState.zoneNames = null;
        SplashScreen splash = open(SplashScreen.class);
        assertEquals(MainSelection.class.getName(), started(splash));
        // All three results are awaited together because MainSelection is already started before
        // the profile, settings and zones arrive.
        waitFor(() -> MOBILE.equals(AppState.profile.getMobile()) && AppState.keyValues != null && AppState.zoneNames != null);
        assertEquals("demo-token", AppState.profile.getSessionToken());
        assertEquals("021-111-765-329", AppState.keyValues.get("supportnumber_display"));
        assertTrue(AppState.zoneNames.contains("Clifton"));
    }

    @Test
    public void anInstalledVersionBelowTheMinimumGetsTheUpdateDialog() {
        // A versionCode of 0 puts the installed version below the minimum the splash compares it
        // against.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 0;
        SplashScreen splash = open(SplashScreen.class);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Update Available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The positive button opens the store page for the app's own package through a market URI.
        assertEquals("market://details?id=com.soldazo.soldazo", nextStarted(splash).getDataString());
    }

    // ---------------------------------------------------------------- intro

    @Test
    public void introNextWalksFourSlidesThenOpensTheStartScreenAsSkipDoes() {
        IntroActivity intro = open(IntroActivity.class);
        ViewPager pager = intro.findViewById(R.id.pager);
        // The pager starts on slide 0. Three clicks move it to slides 1, 2 and 3 without leaving
        // the activity, as the null check after the loop confirms. The fourth click, on the last
        // slide, opens the start screen.
        for (int slide = 1; slide <= 3; slide++) {
            intro.findViewById(R.id.next).performClick();
            assertEquals(slide, pager.getCurrentItem());
        }
        assertNull(shadowOf(intro).getNextStartedActivity());
        intro.findViewById(R.id.next).performClick();
        assertEquals(BeforeLoginActivity.class.getName(), started(intro));

        // A fresh intro shows that skip on the first slide reaches the same start screen.
        IntroActivity skipped = open(IntroActivity.class);
        skipped.findViewById(R.id.skip).performClick();
        assertEquals(BeforeLoginActivity.class.getName(), started(skipped));
    }

    // ---------------------------------------------------------------- start screen

    @Test
    public void startScreenOpensLogInSignUpAndTheSupportNumber() {
        BeforeLoginActivity start = open(BeforeLoginActivity.class);
        start.findViewById(R.id.btn_login).performClick();
        assertEquals(LoginActivity.class.getName(), started(start));
        start = open(BeforeLoginActivity.class);
        start.findViewById(R.id.btn_signup).performClick();
        assertEquals(SignUp.class.getName(), started(start));
        // The shown number comes from the loaded settings, so the screen is reopened only once
        // keyValues is set. The displayed text "021-111-765-329" and the dial data
        // "tel:+922111765329" are checked separately because they differ in form.
        waitFor(() -> AppState.keyValues != null);
        start = open(BeforeLoginActivity.class);
        assertEquals("021-111-765-329", ((TextView) start.findViewById(R.id.contact_number)).getText().toString());
        start.findViewById(R.id.contact_number).performClick();
        Intent dial = nextStarted(start);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+922111765329", dial.getDataString());
    }

    @Test
    public void aGuestReachesMainSelectionAndCartAndFavouritesAskThemToLogInOrSignUp() {
        BeforeLoginActivity start = open(BeforeLoginActivity.class);
        // The guest link stores is_guest "yes". Opening the started intent makes the MainSelection
        // actually run, so its toolbar can be clicked.
        start.findViewById(R.id.link_guest).performClick();
        MainSelection home = open(nextStarted(start));
        assertEquals("yes", prefs().getString("is_guest", ""));
        home.findViewById(R.id.toolbar_carticon).performClick();
        waitForDialog("Please log in or sign up");
        // The dialog's sign-up button starts SignUp from the home activity, which is why the
        // started intent is read from home and not from the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_signup).performClick();
        assertEquals(SignUp.class.getName(), started(home));

        // Repeats the guest prompt from the favourite button on the dishes screen's bottom bar,
        // this time leaving through its log-in button.
        home.findViewById(R.id.dishes).performClick();
        Activity dishes = open(nextStarted(home));
        dishes.findViewById(R.id.bottombar_favorite).performClick();
        waitForDialog("Please log in or sign up");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_login).performClick();
        assertEquals(LoginActivity.class.getName(), started(dishes));
    }

    // ---------------------------------------------------------------- log in

    @Test
    public void logInStoresTheSessionLoadsTheProfileAndOpensMainSelection() {
        Activity login = logIn(MOBILE, PASSWORD);
        assertEquals(MainSelection.class.getName(), started(login));
        // The profile's mobile is filled in after MainSelection starts, so the test waits for it
        // before checking the stored session.
        waitFor(() -> AppState.profile.getMobile() != null);
        assertEquals(MOBILE, AppState.profile.getMobile());
        assertEquals("Demo Foodie", AppState.profile.getUsername());
        assertEquals("u1", prefs().getString("userid", ""));
        assertEquals(AppState.profile.getSessionToken(), prefs().getString("token", ""));
        assertEquals("no", prefs().getString("is_guest", ""));
    }

    @Test
    public void logInRefusesEmptyFieldsAndAWrongPasswordAndForgotPasswordSendsTheReset() {
        // Each logIn opens a new screen. An empty mobile puts the error on the mobile field, and a
        // mobile with an empty password puts it on the password field. A wrong password brings a
        // toast, starts nothing and leaves the profile null.
        Activity login = logIn("", "");
        assertEquals(str(R.string.number_required), error(login, R.id.input_number).toString());
        login = logIn(MOBILE, "");
        assertEquals(str(R.string.password_required), error(login, R.id.input_password).toString());
        login = logIn(MOBILE, "wrong");
        waitFor(() -> "Invalid mobile number or password".equals(latestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(AppState.profile);

        // Forgot password is tried once the settings are loaded. An unknown number brings the
        // not-registered dialog, while MOBILE closes the entry dialog and confirms by email.
        waitFor(() -> AppState.keyValues != null);
        login.findViewById(R.id.forget).performClick();
        Dialog forgot = ShadowDialog.getLatestDialog();
        ((EditText) forgot.findViewById(R.id.f_mobile)).setText("03119998887");
        forgot.findViewById(R.id.ok).performClick();
        waitForDialog("This is not a registered mobile address.");
        // Each forget click shows a new dialog, so the latest dialog is fetched again rather than
        // reusing the closed one.
        login.findViewById(R.id.forget).performClick();
        forgot = ShadowDialog.getLatestDialog();
        ((EditText) forgot.findViewById(R.id.f_mobile)).setText(MOBILE);
        forgot.findViewById(R.id.ok).performClick();
        waitForDialog("Check Your Email");
        assertTrue(!forgot.isShowing());
    }

    @Test
    public void beforeTheSettingsLoadTheSupportNumbersDoNothingAndAPasswordResetStillConfirms() {
        AppState.keyValues = null;
        BeforeLoginActivity start = unreachable(() -> open(BeforeLoginActivity.class));   // the settings request fails
        LoginActivity login = unreachable(() -> open(LoginActivity.class));
        // With keyValues still null, no support number is known, so tapping it on either screen
        // starts no dial intent.
        start.findViewById(R.id.contact_number).performClick();
        assertNull(shadowOf(start).getNextStartedActivity());
        login.findViewById(R.id.contact_number).performClick();
        assertNull(shadowOf(login).getNextStartedActivity());
        login.findViewById(R.id.forget).performClick();
        Dialog forgot = ShadowDialog.getLatestDialog();
        ((EditText) forgot.findViewById(R.id.f_mobile)).setText(MOBILE);
        // The reset confirmation does not depend on the loaded settings.
        forgot.findViewById(R.id.ok).performClick();
        waitForDialog("Check Your Email");
    }

    // ---------------------------------------------------------------- sign up and verify

    @Test
    public void signUpRegistersAndOpensVerifyNumberWhoseSmsCodeSignsTheUserIn() {
        // One-element arrays let the lambda hand the form and intent back out, since a lambda can
        // only capture effectively final locals.
        SignUp[] form = new SignUp[1];
        Intent[] verify = new Intent[1];
        // The form is typed "3211230001" without a leading zero, yet both the SMS line and the
        // intent's mobile extra carry "03211230001". This shows the form adds the 0 before
        // registering.
        String code = smsCode("03211230001", () -> {
            form[0] = signUp("3211230001", "Sara Khan", "sara@my-mail.example", "pass1", "pass1");
            verify[0] = nextStarted(form[0]);
        });
        assertEquals(VerifyNumber.class.getName(), verify[0].getComponent().getClassName());
        assertEquals("03211230001", verify[0].getStringExtra("mobile"));
        VerifyNumber screen = open(verify[0]);
        waitForText(screen, "We've sent you an SMS code to 03211230001");
        type(screen, R.id.code, code);
        screen.findViewById(R.id.verify).performClick();
        assertEquals(MainSelection.class.getName(), started(screen));
        // The userid extra becomes the profile's user id at once; the username arrives later, so
        // it is awaited.
        assertEquals(verify[0].getStringExtra("userid"), AppState.profile.getUserId());
        waitFor(() -> "Sara Khan".equals(AppState.profile.getUsername()));
    }

    @Test
    public void signUpShowsTheErrorOfTheFirstEmptyOrInvalidFieldAndTheBackendsRefusal() {
        // Each call opens a fresh form with one bad field and the fields before it valid, so the
        // check pins which field gets the error. "0300123" has seven digits and fails the format
        // check; an empty retype gets password_required, and a differing retype gets not_match.
        assertEquals(str(R.string.number_required), error(signUp("", "N", "n@example.com", "p", "p"), R.id.mobile_number).toString());
        assertEquals("Number should be in the format 03001234567",
                error(signUp("0300123", "N", "n@example.com", "p", "p"), R.id.mobile_number).toString());
        assertEquals(str(R.string.name_required), error(signUp(MOBILE, "", "n@example.com", "p", "p"), R.id.c_name).toString());
        assertEquals(str(R.string.error_invalid_email), error(signUp(MOBILE, "N", "n@example", "p", "p"), R.id.email).toString());
        assertEquals(str(R.string.password_required), error(signUp(MOBILE, "N", "n@example.com", "", "p"), R.id.pass).toString());
        assertEquals(str(R.string.password_required), error(signUp(MOBILE, "N", "n@example.com", "p", ""), R.id.c_pas).toString());
        assertEquals(str(R.string.not_match), error(signUp(MOBILE, "N", "n@example.com", "p", "q"), R.id.c_pas).toString());
        // Every field is valid but MOBILE is already registered, so the backend's refusal comes as
        // a toast and no screen opens.
        SignUp taken = signUp(MOBILE, "N", "n@example.com", "p", "p");
        waitFor(() -> "This mobile number is already registered".equals(latestToast()));
        assertNull(shadowOf(taken).getNextStartedActivity());
    }

    @Test
    public void verifyNumberRefusesAWrongCodeAndResendsANewOneAfterTheCountdown() {
        // Builds the same extras SignUp passes (userid, mobile, password), so the screen can be
        // tested on its own.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyNumber.class)
                .putExtra("userid", "u1").putExtra("mobile", MOBILE).putExtra("password", PASSWORD);
        VerifyNumber screen = open(intent);
        type(screen, R.id.code, "0000");
        screen.findViewById(R.id.verify).performClick();
        waitFor(() -> "Invalid verification code".equals(latestToast()));
        assertNull(shadowOf(screen).getNextStartedActivity());

        TextView timer = screen.findViewById(R.id.timer);
        // Idling the main looper for 31 seconds runs the countdown out, after which the timer
        // reads "Resend Code" and acts as a resend button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("Resend Code", timer.getText().toString());
        // The resend runs inside smsCode so the new code's printout is captured. Waiting for the
        // "Ask for the code again" text inside the action keeps stdout captured until the request
        // has finished.
        String code = smsCode(MOBILE, () -> {
            timer.performClick();
            waitFor(() -> timer.getText().toString().startsWith("Ask for the code again"));
        });
        type(screen, R.id.code, code);
        screen.findViewById(R.id.verify).performClick();
        assertEquals(MainSelection.class.getName(), started(screen));
        waitFor(() -> AppState.profile.getMobile() != null);
    }

    @Test
    public void tappingTheTimerDuringTheCountdownAfterAResendAsksForNoOtherCode() {
        VerifyNumber screen = open(new Intent(RuntimeEnvironment.getApplication(), VerifyNumber.class)
                .putExtra("userid", "u1").putExtra("mobile", MOBILE).putExtra("password", PASSWORD));
        TextView timer = screen.findViewById(R.id.timer);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // After a resend the countdown runs again. A second tap during it must send no request,
        // which shows as the latest dialog, the first request's progress, no longer showing.
        timer.performClick();
        waitFor(() -> timer.getText().toString().startsWith("Ask for the code again"));
        timer.performClick();
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());   // no request went out, so none shows its progress
    }

    // ---------------------------------------------------------------- social sign-in

    @Test
    public void facebookSignInOfAKnownUserReachesMainSelection() {
        // The test account matches an existing user, so the Facebook button leads straight to
        // MainSelection with no mobile-number step.
        LoginManager.setTestAccount("fb-1", "Demo Foodie", "demo@soldazo.example");
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.login_button).performClick();
        assertEquals(MainSelection.class.getName(), started(login));
        assertEquals("u1", prefs().getString("userid", ""));
        waitFor(() -> MOBILE.equals(AppState.profile.getMobile()));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aFacebookProfileRequestThatAnswersNoObjectShowsFailedOnLogInAndSignUp() throws Exception {
        // Reads the callback the opened screen registered with LoginManager, so the test can call
        // onSuccess directly with an empty LoginResult.
        Field registered = LoginManager.class.getDeclaredField("callback");
        registered.setAccessible(true);
        open(LoginActivity.class);   // no access token: the profile request answers with no object
        ((FacebookCallback<LoginResult>) registered.get(LoginManager.getInstance())).onSuccess(new LoginResult());
        assertEquals("failed", latestToast());
        // Clears the toasts so the second check sees only the toast raised by SignUp.
        ShadowToast.reset();
        open(SignUp.class);
        ((FacebookCallback<LoginResult>) registered.get(LoginManager.getInstance())).onSuccess(new LoginResult());
        assertEquals("failed", latestToast());
    }

    @Test
    public void googleSignInWithoutAMobileGoesThroughMobileNumberThenMainSelection() {
        // This Google account has no mobile on record. The sign-in intent is answered with
        // RESULT_OK, and the screen then asks for a mobile, with the account's email already
        // filled in.
        GoogleSignInAccount.setTestAccount("g-77", "Gul Ahmed", "gul@example.com");
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.sign_in_button).performClick();
        Intent signIn = nextStarted(login);
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        Intent ask = nextStarted(login);
        assertEquals(MobileNumberActivity.class.getName(), ask.getComponent().getClassName());
        MobileNumberActivity mobile = open(ask);
        assertEquals("gul@example.com", ((EditText) mobile.findViewById(R.id.email_address)).getText().toString());
        type(mobile, R.id.input_number, "03331230077");
        mobile.findViewById(R.id.btn_login).performClick();
        assertEquals(MainSelection.class.getName(), started(mobile));
        waitFor(() -> "03331230077".equals(AppState.profile.getMobile()));
        assertEquals("Gul Ahmed", AppState.profile.getUsername());
    }

    @Test
    public void socialSignUpOfAKnownUserKeepsTheBackendsSessionAndATakenMobileIsRefused() {
        // A known Google user on the sign-up form goes straight to MainSelection with nothing
        // after it. The stored token is the profile's session token, which is not the literal
        // "token".
        GoogleSignInAccount.setTestAccount("g-1", "Demo Foodie", "demo@soldazo.example");
        SignUp form = open(SignUp.class);
        form.findViewById(R.id.sign_in_button).performClick();
        shadowOf(form).receiveResult(nextStarted(form), Activity.RESULT_OK, new Intent());
        assertEquals(MainSelection.class.getName(), started(form));
        assertNull(shadowOf(form).getNextStartedActivity());
        assertEquals(AppState.profile.getSessionToken(), prefs().getString("token", ""));
        assertNotEquals("token", AppState.profile.getSessionToken());
        waitFor(() -> AppState.profile.getMobile() != null);

        // Clearing the profile makes the second half start signed out. A new Facebook account that
        // submits MOBILE, already held under another email, is refused with a dialog.
        AppState.profile = null;
        LoginManager.setTestAccount("fb-9", "Other", "other@example.com");
        form = open(SignUp.class);
        form.findViewById(R.id.login_button).performClick();
        MobileNumberActivity mobile = open(nextStarted(form));
        type(mobile, R.id.input_number, MOBILE);
        mobile.findViewById(R.id.btn_login).performClick();
        waitForDialog("Mobile number is already registered with a different email address.");
        assertNull(shadowOf(mobile).getNextStartedActivity());
    }

    @Test
    public void submittingTheMobileWithTheServerUnreachableSaysConnectionIssue() {
        // The extras match what a social sign-in passes to this screen: email, username, id and
        // token.
        MobileNumberActivity mobile = open(new Intent(RuntimeEnvironment.getApplication(), MobileNumberActivity.class)
                .putExtra("email", "gul@example.com").putExtra("username", "Gul").putExtra("id", "g-5").putExtra("token", "t"));
        type(mobile, R.id.input_number, "03331230055");
        // Only the click runs under unreachable, so the screen opens normally and just the submit
        // request fails.
        unreachable(() -> mobile.findViewById(R.id.btn_login).performClick());
        waitForDialog("Connection issue");
        assertNull(shadowOf(mobile).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- change password

    @Test
    public void changePasswordRefusesAMismatchAndAWrongCurrentPasswordAndConfirmsSuccess() {
        // Registers a fresh account. nextStarted takes the VerifyNumber intent without opening it,
        // and logging in still works without verifying.
        nextStarted(signUp("03451230008", "Pia", "pia@example.com", "old1", "old1"));
        assertEquals(MainSelection.class.getName(), started(logIn("03451230008", "old1")));
        waitFor(() -> AppState.profile.getMobile() != null);
        MoreMenu more = open(MoreMenu.class);
        more.findViewById(R.id.change_password).performClick();
        ChangePasswordActivity change = open(nextStarted(more));
        type(change, R.id.current_password, "old1");
        type(change, R.id.new_password, "new1");
        type(change, R.id.retype, "new2");
        change.findViewById(R.id.change_password).performClick();
        // The mismatch is caught before any request, so the toast is checked at once without
        // waiting.
        assertEquals("Password Not Matched", latestToast());
        // Now the new passwords match but the current one is wrong, so the request reaches the
        // backend and the refusal is awaited.
        type(change, R.id.current_password, "wrong");
        type(change, R.id.retype, "new1");
        change.findViewById(R.id.change_password).performClick();
        waitFor(() -> "Current password is incorrect".equals(latestToast()));
        type(change, R.id.current_password, "old1");
        change.findViewById(R.id.change_password).performClick();
        waitFor(() -> "Password changed successfully".equals(latestToast()));
        // Success finishes the screen. Logging in again with "new1" from a cleared profile proves
        // the new password was stored.
        assertTrue(change.isFinishing());
        AppState.profile = null;
        assertEquals(MainSelection.class.getName(), started(logIn("03451230008", "new1")));
        waitFor(() -> AppState.profile.getMobile() != null);
    }
}
