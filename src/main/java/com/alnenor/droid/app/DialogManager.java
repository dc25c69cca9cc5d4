/*
 * Each dialog shown through show is first recorded under its context in a WeakHashMap of lists.
 * hideDialogs dismisses and forgets one context's dialogs, cleanUp does the same for all of them,
 * and isDisplayingDialog checks one context's list. A dialog the user closed stays listed until
 * hideDialogs or cleanUp, which is why isDisplayingDialog checks isShowing.
 */
package com.alnenor.droid.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.alnenor.droid.R;
import com.alnenor.droid.data.BarzSettings;
import com.alnenor.droid.data.BestOfUtils;
import com.alnenor.droid.form.BestOfRegLogin;
import com.alnenor.droid.util.J;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/** Shows the app's simple dialogs and keeps them per context, so a screen can hide its own. */
public final class DialogManager {

    /**
     * Weak keys let an entry go away once its context is no longer otherwise referenced.
     */
    private static final Map<Context, List<Dialog>> sDialogs = new WeakHashMap<Context, List<Dialog>>();

    private DialogManager() {
    }

    private static void show(Context context, Dialog dialog) {
        // The first dialog for a context creates its list.
        List<Dialog> list = sDialogs.get(context);
        if (list == null) {
            list = J.newArrayList();
            sDialogs.put(context, list);
        }
        list.add(dialog);
        dialog.show();
    }

    /**
     * A null Runnable gives a listener that does nothing, so the button only closes the dialog.
     */
    private static DialogInterface.OnClickListener run(final Runnable r) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (r != null) {
                    r.run();
                }
            }
        };
    }

    public static void hideDialogs(Context context) {
        // The list is removed, not just emptied, so the next show for this context starts a new
        // one.
        List<Dialog> list = sDialogs.remove(context);
        if (list != null) {
            for (Dialog d : list) {
                d.dismiss();
            }
        }
    }

    /** Drops every tracked dialog when the app quits. */
    public static void cleanUp() {
        for (List<Dialog> list : sDialogs.values()) {
            for (Dialog d : list) {
                d.dismiss();
            }
        }
        // All values are dismissed first, then the whole map is cleared.
        sDialogs.clear();
    }

    public static boolean isDisplayingDialog(Activity activity) {
        List<Dialog> list = sDialogs.get(activity);
        if (list != null) {
            for (Dialog d : list) {
                if (d.isShowing()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void showSimpleBusyDialog(Context context, int titleRes, int messageRes) {
        // Busy dialogs default to not cancelable, so the back key does not close them.
        showSimpleBusyDialog(context, titleRes, messageRes, false);
    }

    public static void showSimpleBusyDialog(Context context, int titleRes, int messageRes, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(titleRes);
        dialog.setMessage(context.getString(messageRes));
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancelable);
        show(context, dialog);
    }

    public static void showSimpleInfoDialog(Context context, String title, String message) {
        showSimpleInfoDialog(context, title, message, android.R.string.ok);
    }

    public static void showSimpleInfoDialog(Context context, String title, String message, int buttonLabelRes) {
        // With no listener, the button only closes the dialog.
        show(context, new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(buttonLabelRes, null).create());
    }

    /** OK runs onOk; Cancel runs onCancel when it is set. */
    public static void showSimpleOkCancelDialog(Activity activity, String okLabel, String message, String cancelLabel,
            String title, Runnable onOk, Runnable onCancel) {
        // A null title leaves the dialog without a title, as the quit dialog uses.
        show(activity, new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(okLabel, run(onOk)).setNegativeButton(cancelLabel, run(onCancel)).create());
    }

    /** Asks before quitting; OK closes the app through the splash's kill intent. */
    public static void showQuitDialog(final Activity activity) {
        showSimpleOkCancelDialog(activity, activity.getString(android.R.string.ok), activity.getString(R.string.menu_quit) + "?",
                activity.getString(android.R.string.cancel), null, new Runnable() {
                    @Override
                    public void run() {
                        // The activity finishes before closeApp, and closeApp still uses it to
                        // start the splash screen with the kill flag.
                        activity.finish();
                        BarzApp.INSTANCE.closeApp(activity);
                    }
                }, null);
    }

    /** Until a user has logged in once, the starting screen of a best-of app offers registration. */
    public static void showFormDialog(final Activity activity) {
        // Nothing is shown unless this is a best-of build and no user is known yet.
        if (BarzSettings.INSTANCE.isBestOf() && !BestOfUtils.hasAnyUsers()) {
            showSimpleOkCancelDialog(activity, activity.getString(R.string.register), activity.getString(R.string.form_dialog_message),
                    activity.getString(android.R.string.cancel), null, new Runnable() {
                        @Override
                        public void run() {
                            BestOfRegLogin.displayForm(activity, true, false);
                        }
                    }, null);
        }
    }
}
