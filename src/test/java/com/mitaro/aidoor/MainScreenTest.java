/*
 * Opens NewMainActivity for a given user and checks the title, the meet_title text and the grid
 * size per kind of user. It also follows the status text as the business link to standIns.relay
 * connects, drops and comes back. With notifications turned off, the opening dialog's OK button is
 * expected to start the application details settings page.
 */
package com.mitaro.aidoor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;

import com.mitaro.aidoor.service.MyApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The main screen, its grids and its business socket. */
public class MainScreenTest extends AppTestBase {

    private NewMainActivity main(String tel) throws Exception {
        MyApplication.users = user(tel);
        return open(NewMainActivity.class);
    }

    @Test
    public void propertyOfficeSeesItsGridAndConnectsTheBusinessSocketAtStart() throws Exception {
        NewMainActivity main = main(OFFICE_TEL);
        assertEquals("楼宇物业版", text(main, R.id.main_edit_title));
        assertEquals(OFFICE_TEL, text(main, R.id.meet_title));
        assertEquals(5, ((GridView) main.findViewById(R.id.gridServerView)).getAdapter().getCount());

        // The status text changes only after the connection completes, so it is polled. The relay
        // is then asked whether this user's uid is online.
        waitFor("(已连接)", () -> "(已连接)".equals(text(main, R.id.status)));
        assertEquals(true, standIns.relay.isOnline(fromuid(OFFICE_TEL)));
    }

    @Test
    public void aDroppedLinkShowsDisconnectedAndReconnects() throws Exception {
        NewMainActivity main = main(OWNER_TEL);
        waitFor("(已连接)", () -> "(已连接)".equals(text(main, R.id.status)));

        // The test only drops the link; nothing in it reconnects. Seeing the connected status
        // again shows the screen reconnects by itself.
        standIns.relay.drop(fromuid(OWNER_TEL));
        waitFor("(已断开)", () -> "(已断开)".equals(text(main, R.id.status)));
        waitFor("(已连接) again", () -> "(已连接)".equals(text(main, R.id.status)));
    }

    @Test
    public void withNotificationsOffTheDialogOffersTheSettingsPage() throws Exception {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // This must be set before the screen opens, because the dialog is checked right after
        // opening.
        shadowOf(nm).setNotificationsEnabled(false);
        main(OWNER_TEL);
        assertEquals("您没有打开允许通知", dialogText(R.id.dialogtitle));

        clickDialog(R.id.btn_ok);
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
    }
}
