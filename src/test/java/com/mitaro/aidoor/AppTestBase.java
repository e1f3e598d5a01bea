/*
 * Base for app tests run under Robolectric. Before each test it creates the shared StandIns object
 * once and resets the app's static state: the logged-in user, the building and device maps, the
 * live and socket user lists, the main screen's busy flag and call type, and the cached database
 * helper. After each test it destroys every screen opened through it and closes both socket
 * connections. Helpers build users as login returns them, open screens through ActivityController
 * so they can be torn down later, and run the main looper while waiting on background threads.
 */
package com.mitaro.aidoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.mitaro.aidoor.callback.UIManager;
import com.mitaro.aidoor.callback.WebSocketUserManager;
import com.mitaro.aidoor.live.service.SingnalService;
import com.mitaro.aidoor.service.MyApplication;
import com.mitaro.aidoor.sqlite.MyDatabaseHelper;
import com.mitaro.aidoor.utils.SocketUitls;
import com.mitaro.aidoor.utils.YunTallkUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/** Starts the stand-ins once and gives every test the app as a fresh install would have it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static final String OFFICE_TEL = "13900000000";
    public static final String OWNER_TEL = "13800000001";
    protected static StandIns standIns;
    /**
     * Holds the controllers of every screen opened by open(); dropLinks walks this list newest
     * first.
     */
    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @Before
    public void startStandInsAndResetApp() throws Exception {
        // Created only for the first test in the JVM and reused afterwards, since the field is
        // static.
        if (standIns == null) {
            standIns = new StandIns();
        }
        MyApplication.users = null;
        YunTallkUtils.louyulist.clear();
        YunTallkUtils.devicelist.clear();
        UIManager.uilivelist.clear();
        WebSocketUserManager.websocketUserlist.clear();
        NewMainActivity.busy = 0;
        NewMainActivity.calltype = "callin";
        // The helper's static instance is set to null by reflection, so no instance from an
        // earlier test is reused.
        Field helper = MyDatabaseHelper.class.getDeclaredField("dbOpenHelper");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    @After
    public void dropLinks() throws Exception {
        // every screen a test opened goes through onDestroy, so that none of its timers outlives the test
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already gone
            }
        }
        opened.clear();
        SingnalService.getInstance().disConnect();
        SocketUitls.getInstance().disConnect();
        // Gives the read thread time to see the closed socket and end.
        Thread.sleep(100);
        // the read thread's end schedules a reconnect: cancel that too
        SocketUitls.getInstance().disConnect();
    }

    /** The user as the login answer gives it. */
    protected static JSONObject user(String tel) throws Exception {
        // The stored user is copied through its text so the puts below leave the shared data
        // unchanged. mcode is blank, and ip and port point at the relay from the same data.
        JSONObject u = new JSONObject(standIns.data.user("tel", tel).toString());
        u.put("mcode", "");
        u.put("ip", standIns.data.relay.getString("host"));
        u.put("port", standIns.data.relay.getInt("port"));
        return u;
    }

    protected static String fromuid(String tel) throws Exception {
        // The id used in messages is the tel, an underscore and the room number, so tel T in room
        // 0805 gives "T_0805".
        return tel + "_" + standIns.data.user("tel", tel).getString("roomno");
    }

    /** Runs the main looper until the condition holds, as the app's threads post to it. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Waits up to 15 seconds, checking every 20 ms. Each round first runs the main looper's
        // pending tasks, so work posted to the UI thread happens before the check.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for: " + what);
    }

    protected static void waitForToast(String text) {
        // Only the latest toast counts; an earlier toast with the same text that has since been
        // replaced does not.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Builds and shows a screen as Android would. */
    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup runs create, start and resume among other steps; the controller is kept so
        // dropLinks can destroy the screen later.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Sends a shown screen to the background and brings it back, as the home key and a return would (restart runs onStart). */
    protected static void backgroundAndReturn(Activity activity) {
        for (ActivityController<? extends Activity> controller : opened) {
            if (controller.get() == activity) {
                controller.pause().stop().restart().resume();
            }
        }
    }

    protected static <T extends Activity> T open(Class<T> cls) {
        return open(cls, null);
    }

    /** The next activity the app started, built and shown as Android would. */
    protected static <T extends Activity> T next(Class<T> cls) {
        // getNextStartedActivity removes the intent from Robolectric's queue, so each started
        // screen is handed out once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started, expected " + cls.getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return open(cls, intent);
    }

    protected static <T extends Activity> T waitNext(Class<T> cls) {
        Intent[] seen = new Intent[1];
        // The one-element array lets the lambda pass out the intent it removed, since a lambda
        // cannot assign a local variable.
        waitFor(cls.getSimpleName() + " started", () ->
                (seen[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), seen[0].getComponent().getClassName());
        return open(cls, seen[0]);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the grid item (main screen, More) that shows this text. */
    protected static void tapGrid(Activity activity, String text) {
        GridView grid = activity.findViewById(R.id.gridServerView);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // An item matches when its toString contains the text, as a map item's does for its
            // label; the first match is clicked.
            if (grid.getAdapter().getItem(i).toString().contains(text)) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no grid item " + text);
    }

    /** Taps the latest dialog's view of this id. */
    protected static void clickDialog(int id) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        View view = dialog.getWindow().findViewById(id);
        assertNotNull("no such view in the dialog", view);
        view.performClick();
    }

    protected static String dialogText(int id) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        return ((TextView) dialog.getWindow().findViewById(id)).getText().toString();
    }
}
