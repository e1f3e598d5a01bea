/*
 * Starts the app from its launcher intent. NewMainActivity finishes and hands over to
 * LoginActivity, where the tests fill the phone and code fields and press btn_ok. A right code
 * leads back to NewMainActivity with MyApplication.users set and the owner's title, room and grid
 * shown. A wrong code leaves users null and the login screen open. An empty phone is refused by a
 * toast before any activity is started.
 */
package com.mitaro.aidoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.mitaro.aidoor.service.MyApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Start and log in, and the grid each kind of user gets. */
public class LoginTest extends AppTestBase {

    private LoginActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // MyApplication.users is not set here, and the main screen is expected to finish at once;
        // next returns the login activity it started.
        NewMainActivity main = open(NewMainActivity.class, launcher);
        assertTrue(main.isFinishing());
        return next(LoginActivity.class);
    }

    private void type(LoginActivity login, String tel, String code) {
        ((EditText) login.findViewById(R.id.tel)).setText(tel);
        ((EditText) login.findViewById(R.id.code)).setText(code);
        login.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void ownerLogsInFromTheLauncherAndSeesTheOwnerGrid() throws Exception {
        LoginActivity login = launch();
        type(login, OWNER_TEL, "1111");
        // The login answer comes after the click, so the test waits for the next activity instead
        // of reading it at once.
        NewMainActivity main = waitNext(NewMainActivity.class);

        assertEquals("2", MyApplication.users.getString("uid"));
        assertEquals("楼宇业主版", text(main, R.id.main_edit_title));
        assertEquals("1203", text(main, R.id.meet_title));
        // The owner grid has six items; the property office's grid has five.
        assertEquals(6, ((GridView) main.findViewById(R.id.gridServerView)).getAdapter().getCount());
    }

    @Test
    public void wrongCodeIsRefusedAndTheScreenStays() throws Exception {
        LoginActivity login = launch();
        type(login, OWNER_TEL, "0000");
        waitForToast("手机号码或验证码错误");
        assertNull(MyApplication.users);
        // A refused login must keep the screen open so the user can retype.
        assertTrue(!login.isFinishing());
    }

    @Test
    public void emptyPhoneIsRefusedBeforeAnyRequest() {
        LoginActivity login = launch();
        type(login, "", "1111");
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        // This toast is read straight after the click, so the empty check runs before any request,
        // and no activity has been started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
