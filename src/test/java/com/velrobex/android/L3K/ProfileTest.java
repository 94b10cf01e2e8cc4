/*
 * Exercises the profile screen that AppMainActivity.openProfile opens: reading the account into
 * its fields, sending updates, changing the password and refusing accounts that can't edit. Tests
 * first sign in by registering, by playing as a guest or through Facebook. They then drive views
 * by id name and read the recorded form for user/update_profile or user/change_password. Each
 * refused submit shows a popup that must be closed with x_button before the next step.
 */
package com.velrobex.android.L3K;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvitia.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTestBase {

    /**
     * Only the last Lua line counts, so a later message after a success keeps the wait going.
     */
    private void awaitSignIn() {
        await("sdk_login_ok", () -> !lua().isEmpty() && lua().get(lua().size() - 1).startsWith("sdk_login_ok"));
    }

    /** Creates a Garvitia account from the login screen, which signs it in. */
    private void register(String username, String password) {
        // The Garvitia button opens the form with username, password, confirm, email and EULA
        // fields; submitting it creates the account.
        activity.login();
        await("login screen", () -> view("garvitia_login_button") != null);
        click("garvitia_login_button");
        type("username_textfield", username);
        type("password_textfield", password);
        type("password_confirm_textfield", password);
        type("email_textfield", username + "@x.io");
        ((CheckBox) view("check_eula_button")).setChecked(true);
        click("submit_button");
        awaitSignIn();
    }

    private String text(String idName) {
        return ((TextView) view(idName)).getText().toString();
    }

    /** Taps the submit button, awaits the popup and closes it. */
    private void submitRefused(String button, int popup) {
        // popup is a string resource id that awaitPopup matches against the shown message.
        click(button);
        awaitPopup(popup);
        click("x_button");
    }

    @Test
    public void openProfileReadsAccountAndUpdateSendsEachField() {
        grantStorage();
        startApp();
        register("ann", "pw1");
        activity.openProfile();
        // The field can exist before the read fills it, so the wait checks both the view and its
        // text.
        await("profile read", () -> view("email_textfield") != null && "ann@x.io".equals(text("email_textfield")));
        assertEquals("ann", text("username_textfield"));

        type("fullname_textfield", "Ann Lee");
        type("city_textfield", "Jakarta");
        type("mobile_phone_textfield", "0812");
        type("answer_textfield", "Rex");
        ((RadioButton) view("female")).setChecked(true);
        ((Spinner) view("secret_question_spinner")).setSelection(1);
        click("date_picker_button");
        // The month passed to updateDate is zero-based, so 2000, 2, 5 shows as 5/3/2000, day
        // first.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2000, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the dialog's date callback before the button text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5/3/2000", text("birthdate_picker"));
        click("submit_button");
        awaitPopup(R.string.update_profile_successful);
        Map<String, String> f = server.last("user/update_profile").form;
        // Spinner position 1 is sent as q=2 and the female choice as gd=F; the fields are joined
        // with | so one comparison covers them all.
        assertEquals("Ann Lee|ann@x.io|0812|F|Jakarta|5/3/2000|2|Rex", f.get("n") + "|" + f.get("e") + "|" + f.get("ph")
                + "|" + f.get("gd") + "|" + f.get("ct") + "|" + f.get("bd") + "|" + f.get("q") + "|" + f.get("qa"));
        // The first x_button closes the success popup and the second closes the profile.
        click("x_button");
        click("x_button");
        assertNull(view("profile_frame"));

        // Reopening reads the saved values back, so the spinner position, the radio choice and the
        // date must survive the round trip.
        activity.openProfile();
        await("profile read again", () -> view("fullname_textfield") != null && "Ann Lee".equals(text("fullname_textfield")));
        assertEquals("Jakarta 0812 5/3/2000", text("city_textfield") + " " + text("mobile_phone_textfield") + " " + text("birthdate_picker"));
        assertTrue(((RadioButton) view("female")).isChecked());
        assertEquals("1 Rex", ((Spinner) view("secret_question_spinner")).getSelectedItemPosition() + " " + text("answer_textfield"));
    }

    @Test
    public void openProfileClosesForNobodyInsecureAccountOrFailedRead() {
        grantStorage();
        startApp();
        // With nobody signed in, openProfile shows nothing.
        activity.openProfile();
        assertNull(view("profile_frame"));

        activity.login();
        await("login screen", () -> view("playnow_login_button") != null);
        // Choosing bind later after the play-now login leaves an account that openProfile refuses
        // as insecure.
        click("playnow_login_button");
        await("bind reminder", () -> view("bind_later_button") != null);
        click("bind_later_button");
        activity.openProfile();
        awaitPopup(R.string.account_insecure_before_update_profile);
        click("x_button");
        assertNull(view("profile_frame"));

        // After server.reset the session is no longer known, so the read fails with the server's
        // expiry message and the profile closes.
        server.reset();
        activity.openProfile();
        awaitPopup("Session has expired, please login again");
        click("x_button");
        assertNull(view("profile_frame"));
    }

    @Test
    public void changePasswordChecksFieldsInOrderThenChangesItOnServer() {
        grantStorage();
        startApp();
        register("ann", "pw1");
        activity.openProfile();
        await("profile read", () -> view("username_textfield") != null && "ann".equals(text("username_textfield")));
        click("password_button");
        // The local checks run in order: old filled, new filled, confirm filled, then confirm
        // matching; none of them sends a request.
        submitRefused("submit_password_button", R.string.old_password_must_be_filled);
        type("old_password_textfield", "bad");
        submitRefused("submit_password_button", R.string.new_password_must_be_filled);
        type("new_password_textfield", "pw2");
        submitRefused("submit_password_button", R.string.confirm_password_must_be_filled);
        type("password_confirm_textfield", "pw3");
        submitRefused("submit_password_button", R.string.confirm_password_is_incorrect);
        assertNull(server.last("user/change_password"));
        type("password_confirm_textfield", "pw2");
        click("submit_password_button");
        // The wrong old password passes the local checks and is refused by the server.
        awaitPopup("Old password is incorrect");
        click("x_button");
        type("old_password_textfield", "pw1");
        click("submit_password_button");
        awaitPopup(R.string.change_password_is_successful);
        click("x_button");
        click("x_button");

        // After logout, the login screen holds the new password, and signing in with it gives a
        // second sdk_login_ok.
        activity.logout();
        await("logged out", () -> server.last("auth/logout") != null);
        activity.login();
        await("login screen", () -> view("btn_login") != null);
        assertEquals("pw2", text("password_textfield"));
        click("btn_login");
        await("signed in with the new password", () -> lua().stream().filter(l -> l.startsWith("sdk_login_ok")).count() == 2);
    }

    @Test
    public void socialAccountGetsNoPasswordTabAndBadEmailIsNotSent() {
        grantStorage();
        startApp();
        activity.login();
        await("login screen", () -> view("facebook_login_button") != null);
        click("facebook_login_button");
        // Answers the Facebook activity result with profile extras, which provide the name and
        // email the profile later shows.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("id", "fb1").putExtra("first_name", "Ann").putExtra("last_name", "Lee").putExtra("email", "ann@x.io"));
        awaitSignIn();
        activity.openProfile();
        await("profile read", () -> view("fullname_textfield") != null && "Ann Lee".equals(text("fullname_textfield")));

        // For this social account the password tab is refused and the password fields never
        // appear.
        submitRefused("password_button", R.string.only_platform_account_can_change_password);
        assertNull(view("old_password_textfield"));
        // An empty email and then a malformed one are both refused locally, so no update is sent
        // and the profile stays open.
        type("email_textfield", "");
        submitRefused("submit_button", R.string.email_must_be_filled);
        type("email_textfield", "ann@");
        submitRefused("submit_button", R.string.email_is_invalid);
        assertNull(server.last("user/update_profile"));
        assertNotNull(view("profile_frame"));
    }
}
