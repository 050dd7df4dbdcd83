/*
 * Shared helpers that take an AppDriver from launch to the HOS main screen and then act on that
 * screen. menu works the screen's options menu, answerDialog confirms the dialog on top, and last
 * and count scan the global events log. start must run first, since menu casts the current
 * activity to HOSActivity. The helpers that change screens call app.follow after acting.
 */
package com.BRADALOR.tpMobile.HOS;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.MEvents.MobileEvent;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.tpMobile.AppDriver;
import com.BRADALOR.tpMobile.Common.Forms.LoginActivity;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.Shell.ShellActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Test steps shared by the HOS tests: from the app's start to the HOS main screen (shell, driver
 * login, HOS session start), and looks into the events log.
 */
public final class HOSSession {

    private HOSSession() { }

    /**
     * Formats with the application's own resources, so the labels match what the screens show.
     */
    static String text(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** Launches the app, logs the driver in from the shell and waits for the HOS main screen. */
    public static HOSActivity start(AppDriver app, String driverId) {
        app.launch();
        app.waitFor(ShellActivity.class);
        app.clickOption(text(R.string.option_driver_login));
        app.waitFor(LoginActivity.class);
        app.type(driverId);
        app.click(R.id.btn_ok);
        // Login raises a confirmation dialog, which is confirmed without typing.
        answerDialog(app, null);
        return app.waitFor(HOSActivity.class);
    }

    /** Picks the HOS main screen's menu item with this label. */
    static void menu(AppDriver app, int labelId) {
        HOSActivity hos = (HOSActivity) app.current();
        // No menu is opened on screen. A RoboMenu is filled by the activity's own
        // onCreateOptionsMenu, and it is rebuilt on each call, so it follows the current
        // configuration.
        RoboMenu menu = new RoboMenu(hos);
        hos.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            // Items are matched by their displayed title against the string resource; the first
            // item with that label is selected.
            if (text(labelId).equals(String.valueOf(menu.getItem(i).getTitle()))) {
                hos.onOptionsItemSelected(menu.getItem(i));
                app.follow();
                return;
            }
        }
        // A missing label fails the test instead of silently doing nothing.
        throw new AssertionError("no menu item " + text(labelId));
    }

    /** Types into the input field of the dialog on top and presses its positive button. */
    static void answerDialog(AppDriver app, String text) {
        // Waits up to AppDriver.TIMEOUT_MS for a dialog that is actually showing.
        if (!app.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), AppDriver.TIMEOUT_MS))
            throw new AssertionError("no dialog");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // When text is given, the dialog must hold an EditText; the first one found is filled.
        if (text != null)
            findEdit(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Resetting forgets this dialog, so the next wait only succeeds on a dialog shown after
        // this one.
        ShadowAlertDialog.reset();
        app.follow();
    }

    /**
     * Searches depth-first in child order and returns null when the tree holds no EditText.
     */
    private static EditText findEdit(View v) {
        if (v instanceof EditText)
            return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = findEdit(((ViewGroup) v).getChildAt(i));
                if (e != null)
                    return e;
            }
        }
        return null;
    }

    /** The newest event of this type in the log, null if none. */
    static MobileEvent last(int type) {
        EventsLog log = TPMGlobals.getEventsLog();
        // Walks from the end, so with events appended in order, the highest index holding the type
        // is the newest.
        for (int i = log.getCount() - 1; i >= 0; i--)
            if (log.elementAt(i).getEventType() == type)
                return log.elementAt(i);
        return null;
    }

    /**
     * Counts every event of this type across the whole log, returning 0 when there are none.
     */
    static int count(int type) {
        EventsLog log = TPMGlobals.getEventsLog();
        int n = 0;
        for (int i = 0; i < log.getCount(); i++)
            if (log.elementAt(i).getEventType() == type)
                n++;
        return n;
    }
}
