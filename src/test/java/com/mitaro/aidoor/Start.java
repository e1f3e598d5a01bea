/*
 * Runs the app interactively inside a Robolectric test, keeping its own list of
 * ActivityControllers as the back stack, with the last entry on top. After each command, settle
 * runs the main looper for a while. It turns every activity start the app recorded into a new
 * controller on the stack, takes finished screens through their lifecycle end, and resumes the one
 * beneath. It then prints the top screen's visible views, any showing dialog and any new toast.
 * Commands find views either by resource entry name or by the exact text they show, searching a
 * showing dialog before the screen. List rows count too, with a word inside a row's text selecting
 * that row.
 */
package com.mitaro.aidoor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.BindException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/**
 * The app's start under Robolectric (the host): the stand-ins come up, Android's launcher intent
 * starts NewMainActivity, and what each screen shows is printed. Lines on standard input drive it
 * as a user would: "type <view id> <text>", "tap <text or view id>" (a button, a grid or list row,
 * a word in a row, a dialog's button), "back", "wait <seconds>", "quit". Where the stand-ins already
 * run (exec@standins, or another start), it joins them, so two starts can call each other.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Each entry has been taken through setup, that is create, start and resume; a covered entry
     * is paused and stopped by settle, and finishing entries are removed by closeFinished.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * The last toast text printed, so the same toast is not printed again on every later settle.
     */
    private String lastToast;

    @Test
    public void start() throws Exception {
        StandIns standIns = null;
        try {
            standIns = new StandIns();
        } catch (BindException e) {
            System.out.println("(the stand-ins already run: this app joins them)");
        }
        // a phone has its Pictures folder, where the call screen keeps its snapshots
        new File(Environment.getExternalStorageDirectory(), "Pictures").mkdirs();
        try {
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The first screen is built from the launcher intent Android would use, then given 0.3
            // s to load before the first command is read.
            stack.add(Robolectric.buildActivity(NewMainActivity.class, launcher).setup());
            settle(0.3);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            // Reading stops at end of input, on "quit", or once the app has closed its last
            // screen.
            for (String line; (line = in.readLine()) != null && !stack.isEmpty(); ) {
                // At most three parts, so a typed text keeps its spaces: "type name Ann Lee" gives
                // "type", "name" and "Ann Lee".
                String[] words = line.trim().split("\\s+", 3);
                System.out.println("> " + line.trim());
                if (words[0].equals("quit")) {
                    break;
                } else if (words[0].equals("type") && words.length == 3) {
                    // Looks on the screen first and falls back to a showing dialog.
                    View view = find(top().getWindow().getDecorView(), words[1]);
                    if (view == null) {
                        view = find(dialogView(), words[1]);
                    }
                    if (view instanceof EditText) {
                        ((EditText) view).setText(words[2]);
                    } else {
                        System.out.println("no field " + words[1]);
                    }
                } else if (words[0].equals("tap") && words.length >= 2) {
                    // Takes the whole rest of the line after "tap", so multi-word texts can be
                    // tapped: "tap  Open door" gives "Open door".
                    String what = line.trim().substring(4).trim();
                    // The dialog is tried first, since a showing dialog sits above the screen.
                    if (!tap(dialogView(), what) && !tap(top().getWindow().getDecorView(), what)) {
                        System.out.println("nothing to tap: " + what);
                    }
                } else if (words[0].equals("back")) {
                    // A full key press, down then up, is sent to the top screen.
                    top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                } else if (words[0].equals("wait") && words.length == 2) {
                    settle(Double.parseDouble(words[1]));
                    // A wait command only waits; every other line, known or not, ends with a 1.5 s
                    // settle.
                    continue;
                }
                settle(1.5);
            }
        } finally {
            if (standIns != null) {
                standIns.close();
            }
        }
    }

    /**
     * Throws if the stack is empty; the read loop stops before that happens.
     */
    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private View dialogView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog counts only while it is still showing.
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
    }

    /** Takes finished screens through onDestroy, as Android does, and brings back the one below. */
    private void closeFinished() {
        // Walks from the top down, so removing an entry does not shift the indexes still to visit.
        // Only the top entry still needs pause and stop; lower entries were stopped when they were
        // covered. With [Main, Call] and Call finishing, Call is paused, stopped, destroyed and
        // removed, and Main is then restarted and resumed.
        boolean topClosed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing()) {
                if (i == stack.size() - 1) {
                    topClosed = true;
                    controller.pause().stop();
                }
                controller.destroy();
                stack.remove(i);
            }
        }
        if (topClosed && !stack.isEmpty()) {
            stack.get(stack.size() - 1).restart().resume();
        }
    }

    /** Lets the app's threads work, follows the screens it opens and closes, and prints the top one. */
    private void settle(double seconds) throws InterruptedException {
        // A do-while, so even "wait 0" makes one full pass.
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            ShadowLooper.idleMainLooper();
            Intent started;
            // Drains every activity start recorded since the last pass, in the order the app made
            // them.
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // An intent with no component names no class to build, so it is only reported.
                if (started.getComponent() == null) {
                    System.out.println("(the app asks Android for " + started.getAction() + ")");
                    continue;
                }
                try {
                    Class<? extends Activity> cls = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
                    // Matches Android's order: the screen below is paused, the new one is set up,
                    // then the one below is stopped. This is skipped when the screen below is
                    // already finishing, because closeFinished handles that screen.
                    ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
                    if (below != null && !below.get().isFinishing()) {
                        below.pause();
                    }
                    stack.add(Robolectric.buildActivity(cls, started).setup());
                    if (below != null && !below.get().isFinishing()) {
                        below.stop();
                    }
                } catch (ClassNotFoundException e) {
                    System.out.println("(no such screen " + started.getComponent() + ")");
                }
            }
            // Runs after the starts are handled, so a screen that starts another and finishes
            // itself leaves in the same pass, and the new screen stays on top.
            closeFinished();
            // The pause gives the app's background threads time to post their results for the next
            // looper pass.
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        if (stack.isEmpty()) {
            System.out.println("(the app has closed)");
            return;
        }
        String toast = ShadowToast.getTextOfLatestToast();
        System.out.println("=== " + top().getClass().getSimpleName() + " ===");
        print(top().getWindow().getDecorView(), "  ");
        View dialog = dialogView();
        if (dialog != null) {
            System.out.println("  [dialog]");
            print(dialog, "    ");
        }
        // A toast is printed only when its text differs from the last one seen, so the same text
        // shown twice in a row appears once.
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("  toast: " + toast);
        }
        lastToast = toast;
    }

    private static void print(View view, String indent) {
        // An invisible view hides its whole subtree.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Branch order matters: EditText and Button are both TextViews and so are tested first,
        // and an AdapterView is handled before the general ViewGroup case. Adapter rows are
        // printed from fresh views built by getView(i, null, list), not from the list's current
        // children. Views that match no branch print nothing.
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                StringBuilder row = new StringBuilder();
                words(list.getAdapter().getView(i, null, list), row);
                System.out.println(indent + "- " + row.toString().trim());
            }
        } else if (view instanceof EditText) {
            EditText field = (EditText) view;
            System.out.println(indent + "[" + name(view) + ": " + field.getText() + "] (" + field.getHint() + ")");
        } else if (view instanceof Button) {
            System.out.println(indent + "<" + ((Button) view).getText() + ">");
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty texts are skipped, so blank labels add no lines.
            if (text.length() > 0) {
                System.out.println(indent + text);
            }
        } else if (view instanceof ImageView && view.hasOnClickListeners()) {
            System.out.println(indent + "<" + name(view) + ">");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    /**
     * Appends the text of each visible TextView in the row, each followed by a space; tap relies
     * on that trailing space for whole-word matching.
     */
    private static void words(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append(' ');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                words(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static String name(View view) {
        // A view with no id, or an id the resources cannot name (getResourceEntryName throws), is
        // reported as "?".
        if (view.getId() == View.NO_ID || view.getId() == 0) {
            return "?";
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "?";
        }
    }

    /**
     * A depth-first search in child order that returns the first view whose id name matches.
     */
    private static View find(View view, String idName) {
        if (view == null) {
            return null;
        }
        if (name(view).equals(idName)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), idName);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view showing this text or of this id name, or the list row that holds it. */
    private static boolean tap(View view, String what) {
        // A view matches by id name or by exactly equal text, and is clicked only if it has a
        // click listener; otherwise the search goes on into its children.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        boolean named = name(view).equals(what);
        boolean shows = view instanceof TextView && what.equals(((TextView) view).getText().toString());
        if ((named || shows) && view.hasOnClickListeners()) {
            return view.performClick();
        }
        // Each row is built fresh from the adapter. A clickable view inside the row is tried
        // first, then the row's words are matched whole. For the row words "Gate 12:00 ", the
        // padded text " Gate 12:00 " contains " Gate ", so "tap Gate" clicks that row as an item.
        // The list's own children are not searched.
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (tap(row, what)) {
                    return true;
                }
                StringBuilder words = new StringBuilder();
                words(row, words);
                if ((" " + words).contains(" " + what + " ")) {
                    return list.performItemClick(row, i, list.getAdapter().getItemId(i));
                }
            }
            return false;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), what)) {
                    return true;
                }
            }
        }
        return false;
    }
}
