/*
 * displayForm starts this screen with the mode and drawer flags as intent extras. onCreate
 * pre-fills the last e-mail, applies the mode and wires the submit button and the mode switch to
 * onClick. The mode switch only flips mRegister and relabels the screen. Submit checks that both
 * fields are filled, then runs an AsyncNoArgument task whose work returns null on success or an
 * error text. onResult closes the busy dialog and either finishes or shows that text. On success
 * the user's id, uuid and role, the credentials and their votes are stored before the screen
 * closes.
 */
package com.alnenor.droid.form;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alnenor.droid.R;
import com.alnenor.droid.app.DialogManager;
import com.alnenor.droid.data.BestOfUtils;
import com.alnenor.droid.data.uibuilders.NavigationDrawer;
import com.alnenor.droid.rest.BestOfNetUtils;
import com.alnenor.droid.rest.DoVote;
import com.alnenor.droid.rest.GetBestOfData;
import com.alnenor.droid.util.A;

import org.json.JSONObject;

import io.belvek.android.os.AsyncNoArgument;

/**
 * Best-of registration and login: an e-mail and a password, sent to the server; the user it
 * answers with is stored with their votes and the screen closes, else the server's error is shown.
 */
public class BestOfRegLogin extends Activity implements View.OnClickListener {

    private static final String EXTRA_REGISTER = "com.alnenor.droid.data.EXTRA_REGISTER";
    private static final String EXTRA_SHOW_NAVIGATION_DRAWER = "EXTRA_SHOW_NAVIGATION_DRAWER@com.alnenor.droid.data";

    /**
     * Read by work when the task runs, so it decides between registration and the login request.
     */
    private boolean mRegister;

    /** register: open on registration rather than login. */
    public static void displayForm(Activity context, boolean register, boolean showNavigationDrawer) {
        context.startActivity(new Intent(context, BestOfRegLogin.class)
                .putExtra(EXTRA_REGISTER, register)
                .putExtra(EXTRA_SHOW_NAVIGATION_DRAWER, showNavigationDrawer));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bestof_reglogin);
        ((EditText) A.fromId(this, R.id.email)).setText(BestOfUtils.getLastUser());
        // A missing extra means false, so the screen opens on login.
        setMode(getIntent().getBooleanExtra(EXTRA_REGISTER, false));
        A.setOnClickListeners(this, A.fromId(this, R.id.button), A.fromId(this, R.id.switch_mode));
        NavigationDrawer.setup(this, getIntent().getBooleanExtra(EXTRA_SHOW_NAVIGATION_DRAWER, false));
    }

    private void setMode(boolean register) {
        mRegister = register;
        // The same string labels both the header and the submit button.
        int action = register ? R.string.register : R.string.log_in;
        ((TextView) A.fromId(this, R.id.header_title)).setText(action);
        ((TextView) A.fromId(this, R.id.button)).setText(action);
        ((TextView) A.fromId(this, R.id.switch_mode)).setText(register ? R.string.reglogin_to_login : R.string.reglogin_to_register);
    }

    @Override
    public void onClick(View v) {
        // Any other click, which here is only the submit button, goes on to validation and
        // sending.
        if (v.getId() == R.id.switch_mode) {
            setMode(!mRegister);
            return;
        }
        // The e-mail is trimmed but the password is not, so spaces in a password are sent as
        // typed.
        final String email = ((EditText) A.fromId(this, R.id.email)).getText().toString().trim();
        final String pass = ((EditText) A.fromId(this, R.id.password)).getText().toString();
        // Both fields are required; nothing is sent and no busy dialog appears when either is
        // empty.
        if (email.isEmpty() || pass.isEmpty()) {
            DialogManager.showSimpleInfoDialog(this, getString(R.string.error), getString(R.string.reglogin_empty));
            return;
        }
        new AsyncNoArgument<String>() {

            @Override
            public void onBeforeExecute() {
                DialogManager.showSimpleBusyDialog(BestOfRegLogin.this, R.string.busy_title, R.string.loading____);
            }

            /** Null once the user is stored, else the error to show. */
            @Override
            public String work() {
                // A null result means no reply was obtained; login returns null on any exception.
                BestOfNetUtils.NetResult r = mRegister ? GetBestOfData.registerUserAndLogin(email, pass) : login(email, pass);
                if (r == null) {
                    return getString(R.string.status_server_error);
                }
                String reply = r.isToString();
                // Any status above 299 counts as a failure, and the reply body is turned into the
                // message shown.
                if (r.responseCode > 299) {
                    return DoVote.errorMessage(reply);
                }
                try {
                    // The reply must be JSON with a user object holding an integer uid; without
                    // it, or with an unparsable reply, the catch reports a server error. A missing
                    // uuid or role becomes an empty string through optString.
                    JSONObject user = new JSONObject(reply).getJSONObject("user");
                    BestOfUtils.setUser(user.getInt("uid"), user.optString("uuid"), user.optString("role"), email, pass);
                    BestOfUtils.setLastUser(email, pass);
                    // Votes are fetched before work returns, so they are loaded by the time the
                    // screen closes.
                    GetBestOfData.getUserVotes();
                    return null;
                } catch (Exception e) {
                    return getString(R.string.status_server_error);
                }
            }

            @Override
            public void onResult(String error) {
                DialogManager.hideDialogs(BestOfRegLogin.this);
                if (error == null) {
                    // The screen closes only on success; on error it stays open with its fields so
                    // the user can retry.
                    finish();
                } else {
                    DialogManager.showSimpleInfoDialog(BestOfRegLogin.this, getString(R.string.error), error);
                }
            }
        }.execute();
    }

    /** Logs in; the session cookie is kept for the votes. */
    private static BestOfNetUtils.NetResult login(String email, String pass) {
        try {
            // JSONObject.quote escapes quotes and backslashes, so a password such as a"b is sent
            // as "a\"b" and the body stays valid JSON.
            return BestOfNetUtils.postToUrlWithCookie(true, false, BestOfUtils.getLoginUrl(),
                    "{\"username\":" + JSONObject.quote(email) + ",\"password\":" + JSONObject.quote(pass) + "}", null);
        } catch (Exception e) {
            return null;
        }
    }
}
