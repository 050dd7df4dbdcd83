/*
 * Drives the app's activities as a task stack without a real system. ShadowTaskActivity puts every
 * start and every finishActivity call into two static queues, and follow() drains them into
 * m_stack: it creates, pauses, stops, resumes and destroys each activity through its
 * ActivityController and delivers results to the caller. step() and the waiting methods advance
 * real time and the main looper together and then call follow(), and the input methods act on
 * current() and call follow() too. create() must come first, because it clears the queues and the
 * app's stores before it starts the FleetServer; close() ends the activities, the background work
 * and the server.
 */
package com.BRADALOR.tpMobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.BRADALOR.Common.Inspect.Fleet;
import com.BRADALOR.Lib.RT.AVLDataStorage;
import com.BRADALOR.Common.Inspect.Vehicles;
import com.BRADALOR.Common.StartupData;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.HOS.DriverSessionState;
import com.BRADALOR.Keypad.KeypadState;
import com.BRADALOR.Lib.BT.BTConfig;
import com.BRADALOR.Lib.Utils.RecStoreUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

import standin.FleetServer;
import standin.TruckUnit;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Test harness: runs tpMobile under Robolectric the way its user does. It starts the fleet server
 * stand-in on a free 127.0.0.1 port, writes the app's startup record (app.startup, http_add /
 * http_del) so that the first request already goes there, gives the phone a Bluetooth address,
 * launches MainActivity and then keeps the app going: it idles the main looper while the
 * AsyncTasks and background threads work, starts each activity that the app starts (with
 * setup()), hands results back to the caller when an activity finishes, and closes the
 * activities that a caller ends with finishActivity(requestCode).
 *
 * <p>A test class needs {@code @Config(shadows = AppDriver.ShadowTaskActivity.class)} (plus the
 * truck-unit shadows when it installs a unit), because Robolectric itself neither records who
 * started an activity nor implements finishActivity(int).
 *
 * <pre>
 * try (AppDriver app = AppDriver.create()) {
 *     app.launch();
 *     ShellActivity shell = app.waitFor(ShellActivity.class);
 *     app.clickOption("Driver login"); ...
 * }
 * </pre>
 */
public class AppDriver implements AutoCloseable {
    /** Registered in stubs/standin/fleet-data.txt (phone 73588229205). */
    public static final String PHONE_ADDRESS = "00:11:22:33:44:55";
    /** Not registered: the server answers resp=3. */
    public static final String UNREGISTERED_ADDRESS = "00:11:22:33:44:66";
    /** Default wait of waitFor / waitUntil, in real milliseconds. */
    public static final long TIMEOUT_MS = 30000;

    /**
     * Each step sleeps this many real milliseconds and then idles the looper for this value times
     * m_clockRate; with a rate of 60, one step advances the looper 600 ms.
     */
    private static final long STEP_MS = 10;
    /**
     * Static because the shadow instances that fill these queues have no reference to the driver;
     * concurrent so the app can add from any thread while follow() polls.
     */
    private static final ConcurrentLinkedQueue<Started> s_started = new ConcurrentLinkedQueue<>();
    /**
     * Each entry is { calling activity, request code } from one finishActivity call.
     */
    private static final ConcurrentLinkedQueue<Object[]> s_finishRequests = new ConcurrentLinkedQueue<>();

    private FleetServer m_server;
    /**
     * Kept so that startServer can reopen the server on the ports that the startup record already
     * points at.
     */
    private final int m_port;
    private final int m_udpPort;
    /**
     * The task's back stack, bottom first; the last entry is the activity on top.
     */
    private final List<Entry> m_stack = new ArrayList<>();
    private final List<Entry> m_closed = new ArrayList<>();
    private String m_phoneAddress = PHONE_ADDRESS;
    private String m_sendUrl;
    private int m_clockRate = 1;
    private boolean m_print = false;
    /**
     * The description printed last, so printIfChanged prints each screen only once.
     */
    private String m_printed = "";

    /** One activity of the task, with the one that started it for a result. */
    private static class Entry {
        ActivityController<? extends Activity> controller;
        Activity activity;
        Activity caller;
        int requestCode;
        /**
         * These flags keep each lifecycle call from reaching the controller twice, whichever of
         * pause, stop and end runs first.
         */
        boolean resumed;
        boolean stopped;

        void pause() {
            if (resumed)
                controller.pause();
            resumed = false;
        }

        void stop() {
            pause();
            if (!stopped)
                controller.stop();
            stopped = true;
        }

        /**
         * Always runs the whole pause, stop and destroy sequence, in that order.
         */
        void end() {
            stop();
            controller.destroy();
        }
    }

    /**
     * One recorded start: the calling activity, the intent and the request code, which is -1 for a
     * plain startActivity.
     */
    private static class Started {
        final Activity caller;
        final Intent intent;
        final int requestCode;

        Started(Activity caller, Intent intent, int requestCode) {
            this.caller = caller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    // ----------------------------------------------------------------------------- set-up

    private AppDriver(FleetServer server) {
        m_server = server;
        m_port = server.getPort();
        m_udpPort = server.getUdpPort();
        m_sendUrl = server.getSendUrlNoScheme();
    }

    /**
     * Starts the fleet server stand-in (HTTP and UDP on free ports, default data file) and clears
     * what an earlier test in the same JVM left in the app's stores and singletons.
     */
    public static AppDriver create() throws IOException {
        return create(null);
    }

    /** As create(), with the server's data read from this file (null = the default data file). */
    public static AppDriver create(Path dataFile) throws IOException {
        // The queues are cleared before anything else, so starts or finish requests left by an
        // earlier test are not replayed into this one.
        s_started.clear();
        s_finishRequests.clear();
        resetAppState();
        // Port 0 for both HTTP and UDP, so the server takes free ports, which the constructor then
        // reads back.
        return new AppDriver(FleetServer.start(0, 0, dataFile, null));
    }

    /** Wipes the record stores and the static state that survives between Robolectric tests. */
    private static void resetAppState() {
        // Background work is stopped before the tables are wiped, so it is not running while they
        // are emptied.
        TPMGlobals.stopRunMon();
        for (String table : new String[] { RecStoreUtils.TABLE_RECORD_STORE, RecStoreUtils.TABLE_TRIP_CONFIG,
                RecStoreUtils.TABLE_TRIP_STOPS, RecStoreUtils.TABLE_APP_DATA, RecStoreUtils.TABLE_EVENT_STORE,
                RecStoreUtils.TABLE_SHARED_STORE }) {
            try {
                // Deletes every row but keeps the table.
                RecStoreUtils.getInstance().getWritableDatabase().delete(table, null, null);
            } catch (RuntimeException ex) {
                // table not created yet
            }
        }
        forgetMemoryState();
    }

    /**
     * What a new process would not have: the in-memory fleet, phone ID, logged-in driver, session
     * singletons and auto-login flag.
     */
    private static void forgetMemoryState() {
        Fleet.getInstance().clear();
        TPMGlobals.setDriverID("");
        TPMGlobals.setDriverName("");
        TPMGlobals.setExecuteAutoLogined(false);
        // Private static fields are set by name, so renaming one of them in the app makes this
        // throw at run time.
        ReflectionHelpers.setStaticField(BTConfig.class, "m_phoneID", -1L);
        ReflectionHelpers.setStaticField(Vehicles.class, "m_instance", null);
        ReflectionHelpers.setStaticField(DriverSessionState.class, "m_instance", null);
        ReflectionHelpers.setStaticField(KeypadState.class, "m_instance", null);
        ((Vector<?>) ReflectionHelpers.getStaticField(AVLDataStorage.class, "m_data")).clear();
        ReflectionHelpers.setStaticField(AVLDataStorage.class, "m_lastDateSeconds", 0L);
    }

    public FleetServer getServer() {
        return m_server;
    }

    /** Takes the server away (requests then fail: connection refused). */
    public void stopServer() {
        m_server.stop();
    }

    /** Starts a fresh server (default data) on the ports that the app was pointed at. */
    public FleetServer startServer() throws IOException {
        // The old server is stopped first so that its ports are free for the new one.
        m_server.stop();
        // Same ports and default data, so the app needs no new startup record.
        m_server = FleetServer.start(m_port, m_udpPort, null, null);
        return m_server;
    }

    /** The phone's Bluetooth address, i.e. its phone ID (default PHONE_ADDRESS). */
    public AppDriver setPhoneAddress(String address) {
        m_phoneAddress = address;
        return this;
    }

    /** The messaging URL (no scheme) written to the startup record; default the stand-in's. */
    public AppDriver setSendUrl(String urlNoScheme) {
        m_sendUrl = urlNoScheme;
        return this;
    }

    /**
     * Milliseconds that the main looper's clock (SystemClock, Handler delays) advances per real
     * millisecond (default 1). Wall-clock time (System.currentTimeMillis) stays real.
     */
    public AppDriver setClockRate(int rate) {
        // Values below 1 become 1, so the looper never runs slower than real time.
        m_clockRate = Math.max(1, rate);
        return this;
    }

    /** Prints each new screen's texts to stdout (used by the README start). */
    public AppDriver setPrintScreens(boolean print) {
        m_print = print;
        return this;
    }

    /** Installs the default simulated truck unit (needs the truck-unit shadows in @Config). */
    public TruckUnit installTruckUnit() {
        return TruckUnit.install();
    }

    /**
     * Writes the app's own startup record: the stand-in's URL added, the built-in URLs removed.
     */
    public void writeStartupRecord() {
        StartupData data = new StartupData();
        data.setUrlsToAdd(m_sendUrl);
        data.setUrlsToRemove(FleetServer.DEFAULT_SEND_URLS);
        data.save();
    }

    /** Writes the startup record, gives Bluetooth its address and launches MainActivity. */
    public AppDriver launch() {
        // The record is written before MainActivity exists, so the app reads it on its first
        // start.
        writeStartupRecord();
        // a device id, so that the app does not take itself for an emulator (fixed phone ID)
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f3a9c2e7b1d4e86");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Set before the first activity is built, so the app sees this address from its first
        // start.
        shadowOf(adapter).setAddress(m_phoneAddress);
        shadowOf(adapter).setEnabled(true);
        startFromLauncher(MainActivity.class);
        return this;
    }

    /** Starts a launcher activity as the home screen does. */
    public void startFromLauncher(Class<? extends Activity> activity) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName(RuntimeEnvironment.getApplication(), activity.getName());
        // No caller and request code -1, so no result is delivered when this activity closes.
        push(null, intent, -1);
    }

    /**
     * Ends every activity and the background work as a process end would, keeps the stores,
     * forgets what only lived in memory (fleet, phone ID, session singletons), then launches
     * MainActivity again.
     */
    public AppDriver restart() {
        endAll();
        // Starts or finish requests recorded during the teardown are dropped with the queues, so
        // the relaunched app has none pending.
        s_started.clear();
        s_finishRequests.clear();
        TPMGlobals.stopRunMon();
        // The stores are left as they are, so the relaunched app finds what it saved before.
        forgetMemoryState();
        return launch();
    }

    // ----------------------------------------------------------------------------- running

    /** Lets the app run for one short step: real time passes, the main looper is idled. */
    public void step() {
        try {
            // Real time passes first, for the background threads; the looper is idled only
            // afterwards.
            Thread.sleep(STEP_MS);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        // Runs the main-thread tasks that fall due within the idled span, including those posted
        // by background threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS * m_clockRate));
        // Activities that those tasks started or finished are applied before the step ends.
        follow();
        if (m_print)
            printIfChanged();
    }

    /** Runs the app until the condition holds; false after timeoutMs of real time. */
    public boolean waitUntil(BooleanSupplier condition, long timeoutMs) {
        // Timed by the wall clock, which idling the looper does not move.
        long end = realMillis() + timeoutMs;
        // Pending starts are applied first so the condition sees the current top activity; a
        // condition that already holds returns true without a step.
        follow();
        while (!condition.getAsBoolean()) {
            if (realMillis() > end)
                return false;
            step();
        }
        return true;
    }

    /** Runs the app for the given real time. */
    public void run(long realMs) {
        long end = realMillis() + realMs;
        // A zero or negative time runs no step.
        while (realMillis() < end)
            step();
    }

    /** Runs the app until an activity of this class is on top (fails the test after TIMEOUT_MS). */
    public <T extends Activity> T waitFor(Class<T> cls) {
        return waitFor(cls, TIMEOUT_MS);
    }

    public <T extends Activity> T waitFor(Class<T> cls, long timeoutMs) {
        // The failure message carries the current screen, so a timeout shows where the app
        // stopped.
        if (!waitUntil(() -> cls.isInstance(current()), timeoutMs))
            throw new AssertionError("no " + cls.getSimpleName() + " after " + timeoutMs + " ms; screen: " + describe());
        return cls.cast(current());
    }

    /** Runs the app until the current screen shows this text (fails the test after TIMEOUT_MS). */
    public void waitForText(String text) {
        // Only visible texts count, plus every list row.
        if (!waitUntil(() -> screenText().contains(text), TIMEOUT_MS))
            throw new AssertionError("no \"" + text + "\" after " + TIMEOUT_MS + " ms; screen: " + describe());
    }

    /** The activity on top of the task, null when the task is empty. */
    public Activity current() {
        return m_stack.isEmpty() ? null : m_stack.get(m_stack.size() - 1).activity;
    }

    /** The activities of the task, bottom first. */
    public List<Activity> activities() {
        List<Activity> ret = new ArrayList<>();
        for (Entry e : m_stack)
            ret.add(e.activity);
        return ret;
    }

    /** Starts what was started, ends what finished, delivering results; repeats until stable. */
    public void follow() {
        // Loops because each pass can cause more: delivering a result or resuming the activity
        // below may finish or start others.
        boolean changed = true;
        while (changed) {
            changed = false;
            Object[] req;
            // A finishActivity(requestCode) call finishes every still-open child that its caller
            // started with that code, with RESULT_CANCELED; the loop below then closes the child
            // in the same pass.
            while ((req = s_finishRequests.poll()) != null) {
                for (Entry e : new ArrayList<>(m_stack)) {
                    if (e.caller == req[0] && e.requestCode == (Integer) req[1] && !e.activity.isFinishing()) {
                        e.activity.setResult(Activity.RESULT_CANCELED);
                        e.activity.finish();
                    }
                }
            }
            // Top down, so a finishing top activity is closed before the one under it is looked
            // at, and each close can bring the one below back to the front.
            for (int i = m_stack.size() - 1; i >= 0; i--) {
                if (i < m_stack.size() && m_stack.get(i).activity.isFinishing()) {
                    close(m_stack.get(i));
                    changed = true;
                }
            }
            Started s;
            while ((s = s_started.poll()) != null) {
                if (s.intent.getComponent() == null)
                    continue; // implicit intents (browser, settings) leave the app
                push(s.caller, s.intent, s.requestCode);
                changed = true;
            }
        }
    }

    private void push(Activity caller, Intent intent, int requestCode) {
        Class<? extends Activity> cls;
        try {
            // Only explicit intents reach here; the component's class name picks the activity
            // class.
            cls = Class.forName(intent.getComponent().getClassName(), true, AppDriver.class.getClassLoader())
                    .asSubclass(Activity.class);
        } catch (ClassNotFoundException ex) {
            throw new AssertionError("app started a missing activity " + intent.getComponent(), ex);
        }
        Entry previous = m_stack.isEmpty() ? null : m_stack.get(m_stack.size() - 1);
        // The old top is paused before the new activity is created and stopped only after the new
        // one has resumed, the order Android uses.
        if (previous != null)
            previous.pause();
        Entry e = new Entry();
        e.caller = caller;
        e.requestCode = requestCode;
        e.controller = Robolectric.buildActivity(cls, intent);
        e.activity = e.controller.get();
        m_stack.add(e);
        // Checked before setup(), because without the shadow the app's starts would never be
        // recorded and the test would only time out.
        if (!(Shadow.extract(e.activity) instanceof ShadowTaskActivity))
            throw new AssertionError("add @Config(shadows = AppDriver.ShadowTaskActivity.class) to the test class");
        // setup() runs create, start, post-create and resume, and makes the window visible.
        e.controller.setup();
        e.resumed = true;
        // An activity that finished while starting this one is not stopped here; follow() closes
        // it instead.
        if (previous != null && !previous.activity.isFinishing())
            previous.stop();
        if (m_print)
            printIfChanged();
    }

    private void close(Entry e) {
        // The result is read before the activity is taken down.
        int resultCode = shadowOf(e.activity).getResultCode();
        Intent resultData = shadowOf(e.activity).getResultIntent();
        // The one below comes back only when the closed activity was on top; closing one lower
        // down leaves the top alone.
        boolean wasTop = m_stack.indexOf(e) == m_stack.size() - 1;
        m_stack.remove(e);
        e.pause();
        Entry under = m_stack.isEmpty() ? null : m_stack.get(m_stack.size() - 1);
        boolean back = wasTop && under != null && !under.activity.isFinishing();
        if (back && under.stopped) {
            // A stopped activity is restarted before its caller gets the result and resumed only
            // afterwards, as the system orders onRestart, onActivityResult and onResume.
            under.controller.restart();
            under.stopped = false;
        }
        // No result when there was no caller, when the request code is negative (a plain
        // startActivity) or when the caller is already destroyed.
        if (e.caller != null && e.requestCode >= 0 && !e.caller.isDestroyed())
            shadowOf(e.caller).callOnActivityResult(e.requestCode, resultCode, resultData);
        // Checked again because the result can make the activity below finish.
        if (back && !under.activity.isFinishing()) {
            under.controller.resume();
            under.resumed = true;
        }
        // Stop and destroy of the closed activity come last, after the activity below has resumed.
        e.end();
    }

    /** Ends the activities that are still open and the background work; stops the server. */
    @Override
    public void close() {
        endAll();
        TPMGlobals.stopRunMon();
        try {
            // Run for every test, whether or not it installed a unit.
            TruckUnit.uninstallAll();
        } catch (Throwable ex) {
            // the truck-unit shadows are not active in this test
        }
        m_server.stop();
    }

    private void endAll() {
        // Ends from the top down; a failure on one entry does not stop the rest.
        for (int i = m_stack.size() - 1; i >= 0; i--) {
            try {
                m_stack.get(i).end();
            } catch (RuntimeException ex) {
                // already ended by the app
            }
        }
        // The queues are left as they are; restart() clears them itself.
        m_stack.clear();
    }

    // ----------------------------------------------------------------------------- user input

    /** Clicks the view with this id on the current screen. */
    public void click(int viewId) {
        View v = current().findViewById(viewId);
        if (v == null)
            throw new AssertionError("no view " + viewId + " on " + describe());
        // Only the click is handled here; AsyncTasks that it starts need step() or a wait to
        // finish.
        v.performClick();
        follow();
    }

    /** Clicks the first view on the current screen whose text is exactly this text. */
    public void clickText(String text) {
        // Matches the whole trimmed text of a visible view; rows inside lists are not searched.
        View v = findText(current().getWindow().getDecorView(), text);
        if (v == null)
            throw new AssertionError("no \"" + text + "\" to click on " + describe());
        v.performClick();
        follow();
    }

    /** Clicks the row of the current screen's list whose texts contain this text. */
    public void clickOption(String text) {
        // The first visible list in depth-first order.
        AdapterView<?> list = findList(current().getWindow().getDecorView());
        if (list == null)
            throw new AssertionError("no list on " + describe());
        Adapter adapter = list.getAdapter();
        for (int pos = 0; pos < adapter.getCount(); pos++) {
            // Each row is built fresh from the adapter instead of being taken from the screen, so
            // rows scrolled out of view are found too, and their texts are read whether visible or
            // not.
            View row = adapter.getView(pos, null, list);
            StringBuilder sb = new StringBuilder();
            collect(row, sb, false);
            if (sb.toString().contains(text)) {
                // performItemClick calls the list's item click listener with this row, position
                // and id.
                list.performItemClick(row, pos, adapter.getItemId(pos));
                follow();
                return;
            }
        }
        throw new AssertionError("no option \"" + text + "\" on " + describe());
    }

    /** Types the text into the current screen's first (or only) input field. */
    public void type(String text) {
        // The first visible EditText in depth-first order gets the text; no follow() is run.
        View v = findEdit(current().getWindow().getDecorView());
        if (v == null)
            throw new AssertionError("no input field on " + describe());
        ((EditText) v).setText(text);
    }

    /** Clicks a button (DialogInterface.BUTTON_POSITIVE, ...) of the dialog shown last. */
    public void clickDialogButton(int which) {
        // The last dialog built, which must still be showing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing())
            throw new AssertionError("no dialog on " + describe());
        dialog.getButton(which).performClick();
        follow();
    }

    /** The texts of the dialog shown last, "" when none is showing. */
    public String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing())
            return "";
        StringBuilder sb = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), sb, true);
        return sb.toString();
    }

    /** Presses and releases the BACK key on the current screen. */
    public void pressBack() {
        Activity a = current();
        // Both events are sent, since the back handling may act on either one.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        follow();
    }

    // ----------------------------------------------------------------------------- screen

    /** The visible texts of the current screen, one per line (list rows included). */
    public String screenText() {
        Activity a = current();
        if (a == null)
            return "";
        StringBuilder sb = new StringBuilder();
        collect(a.getWindow().getDecorView(), sb, true);
        return sb.toString();
    }

    /** Prints the current screen's name and texts to stdout. */
    public void printScreen() {
        m_printed = describe();
        System.out.println("----- " + m_printed);
    }

    private void printIfChanged() {
        // Compares the whole description, dialog text included, so a dialog opening or closing
        // prints the screen again.
        if (!describe().equals(m_printed))
            printScreen();
    }

    private String describe() {
        Activity a = current();
        if (a == null)
            return "(no activity)";
        String dialog = dialogText();
        return a.getClass().getSimpleName() + "\n" + screenText() + (dialog.isEmpty() ? "" : "[dialog]\n" + dialog);
    }

    private static void collect(View v, StringBuilder sb, boolean visibleOnly) {
        // With visibleOnly, hidden or gone views are skipped together with their children.
        if (visibleOnly && v.getVisibility() != View.VISIBLE)
            return;
        // Buttons and input fields are TextViews too, so their texts are collected.
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0)
                sb.append(t.toString().trim()).append('\n');
        }
        // A list is read through its adapter for every position with the visibility filter off,
        // and its child views are not walked, so rows are neither missed nor listed twice.
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) v;
            Adapter adapter = list.getAdapter();
            for (int pos = 0; pos < adapter.getCount(); pos++)
                collect(adapter.getView(pos, null, list), sb, false);
            return;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++)
                collect(g.getChildAt(i), sb, visibleOnly);
        }
    }

    private static View findText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE)
            return null;
        // String.valueOf turns a null text into the string "null" instead of failing.
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim()))
            return v;
        // List rows are left to clickOption, so a text inside a list is not matched here.
        if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = findText(g.getChildAt(i), text);
                if (f != null)
                    return f;
            }
        }
        return null;
    }

    private static AdapterView<?> findList(View v) {
        if (v.getVisibility() != View.VISIBLE)
            return null;
        if (v instanceof AdapterView)
            return (AdapterView<?>) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                AdapterView<?> f = findList(g.getChildAt(i));
                if (f != null)
                    return f;
            }
        }
        return null;
    }

    private static View findEdit(View v) {
        if (v.getVisibility() != View.VISIBLE)
            return null;
        if (v instanceof EditText)
            return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = findEdit(g.getChildAt(i));
                if (f != null)
                    return f;
            }
        }
        return null;
    }

    private static long realMillis() {
        // Wall-clock time, which idling the main looper does not advance, so timeouts stay real.
        return Instant.now().toEpochMilli();
    }

    // ----------------------------------------------------------------------------- shadow

    /**
     * Records which activity started which (and with which request code), and turns
     * finishActivity(requestCode) into the end of that child, as the system does.
     */
    @Implements(Activity.class)
    public static class ShadowTaskActivity extends ShadowActivity {
        @RealObject
        private Activity m_activity;

        @Implementation
        protected void startActivityForResult(Intent intent, int requestCode, Bundle options) {
            // Records the start, then runs Activity's own startActivityForResult, which a plain
            // startActivity calls with request code -1.
            s_started.add(new Started(m_activity, intent, requestCode));
            // The reflector calls the real method directly and skips this shadow, so the call does
            // not loop back here.
            reflector(ActivityReflector.class, m_activity).startActivityForResult(intent, requestCode, options);
        }

        @Implementation
        protected void finishActivity(int requestCode) {
            // Only queued; follow() finishes the matching child with RESULT_CANCELED the next time
            // it runs.
            s_finishRequests.add(new Object[] { m_activity, requestCode });
        }
    }

    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        void startActivityForResult(Intent intent, int requestCode, Bundle options);
    }
}
