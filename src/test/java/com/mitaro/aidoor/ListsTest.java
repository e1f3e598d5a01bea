/*
 * Drives the list screens under Robolectric. Each test sets MyApplication.users for a phone
 * number, opens a screen and waits until its txtlist adapter reaches the expected row count. It
 * then draws rows through the adapter and taps them to check dialogs, toasts, the next activity or
 * the maps in YunTallkUtils. The helpers list, tapRow and rowText all go through the adapter's
 * getView, so a row is checked as it would be drawn. Tests that change standIns.data.devices undo
 * the change in a finally block, so a failed assertion cannot leave the list altered.
 */
package com.mitaro.aidoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mitaro.aidoor.service.MyApplication;
import com.mitaro.aidoor.ui.CallLiftActivity;
import com.mitaro.aidoor.ui.CallYezhuActivity;
import com.mitaro.aidoor.ui.DeviceActivity;
import com.mitaro.aidoor.ui.LouYuActivity;
import com.mitaro.aidoor.ui.MoreActivity;
import com.mitaro.aidoor.ui.YezhuActivity;
import com.mitaro.aidoor.utils.YunTallkUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The lists the app fetches (lifts, building groups and owners, building users, devices) and what a tap on a row does. */
public class ListsTest extends AppTestBase {

    private static ListView list(Activity activity, int rows) {
        ListView list = activity.findViewById(R.id.txtlist);
        // The rows arrive some time after the screen opens, so the count is polled rather than
        // read once. The label puts the expected count into the failure message.
        waitFor(rows + " rows", () -> list.getAdapter().getCount() == rows);
        return list;
    }

    /** Draws row i as the list would, and taps it. */
    private static View tapRow(ListView list, int i) {
        // A null convertView makes the adapter build a fresh row. performItemClick gets i as both
        // position and id, so the item listener sees the same index whichever one it reads.
        View row = list.getAdapter().getView(i, null, list);
        list.performItemClick(row, i, i);
        return row;
    }

    /**
     * Draws a fresh row i and reads the TextView with the given id. The cast fails if that id is
     * not a TextView in the row layout.
     */
    private static String rowText(ListView list, int i, int id) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
    }

    /**
     * The user is set before the activity opens so the screen fetches that user's rows. The
     * activity is returned, and callers look the list up again from it.
     */
    private CallLiftActivity lifts(String tel, int rows) throws Exception {
        MyApplication.users = user(tel);
        CallLiftActivity lift = open(CallLiftActivity.class);
        list(lift, rows);
        return lift;
    }

    @Test
    public void ownerCallsALiftToTheFloorOfTheirRoom() throws Exception {
        CallLiftActivity lift = lifts(OWNER_TEL, 2);
        ListView list = lift.findViewById(R.id.txtlist);
        assertEquals("1.", rowText(list, 0, R.id.lsh));
        // The test does not assume the row order, so it picks the lift row by its deviceid. If row
        // 0 shows L01 the lift is row 0; otherwise row 1 is taken to be it.
        int liftRow = rowText(list, 0, R.id.deviceid).equals("L01") ? 0 : 1;

        tapRow(list, liftRow);
        assertEquals("您确定要向Lift1发送指令吗？", dialogText(R.id.dialogtitle));
        clickDialog(R.id.btn_ok);
        // The send result comes after the confirm click, so the toast is waited for rather than
        // read at once.
        waitForToast("发送成功");
    }

    @Test
    public void propertyOfficeMustGiveAFloorFromOneTo99() throws Exception {
        // The property office gets three rows here, where the owner gets two.
        CallLiftActivity lift = lifts(OFFICE_TEL, 3);
        tapRow(lift.findViewById(R.id.txtlist), 0);
        EditText floor = ShadowAlertDialog.getLatestDialog().findViewById(R.id.floor);

        // Trace: an empty field and "0" both give the same prompt, "100" gives the over-99
        // message, and only "5" goes on to a send. The first three toasts are read right after the
        // click, so they show synchronously; only the send needs waitForToast.
        clickDialog(R.id.btn_ok);
        assertEquals("请输入楼层", ShadowToast.getTextOfLatestToast());
        floor.setText("0");
        clickDialog(R.id.btn_ok);
        assertEquals("请输入楼层", ShadowToast.getTextOfLatestToast());
        floor.setText("100");
        clickDialog(R.id.btn_ok);
        assertEquals("楼层不能超过99层", ShadowToast.getTextOfLatestToast());
        floor.setText("5");
        clickDialog(R.id.btn_ok);
        waitForToast("发送成功");
    }

    @Test
    public void aRefusedOpenCommandSaysSendingFailed() throws Exception {
        CallLiftActivity lift = lifts(OWNER_TEL, 2);
        // Entry 1 is removed after the rows are already shown, and the test expects the
        // send-failed toast. It goes back in at the same index so the list keeps its order.
        JSONObject removed = standIns.data.devices.remove(1);
        try {
            tapRow(lift.findViewById(R.id.txtlist), rowText(lift.findViewById(R.id.txtlist), 0, R.id.deviceid).equals("L01") ? 0 : 1);
            clickDialog(R.id.btn_ok);
            waitForToast("发送失败");
        } finally {
            standIns.data.devices.add(1, removed);
        }
    }

    @Test
    public void noDevicesShowsTheTipsRow() throws Exception {
        // This number is neither OWNER_TEL nor OFFICE_TEL and yields no devices. The screen is
        // expected to show txttips and hide the progress bar instead of rows.
        MyApplication.users = user("13700000000");
        CallLiftActivity lift = open(CallLiftActivity.class);
        waitFor("tips row", () -> lift.findViewById(R.id.txttips).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, lift.findViewById(R.id.txtprogressBar).getVisibility());
    }

    @Test
    public void propertyOfficeListsGroupsThenTheGroupsOwners() throws Exception {
        MyApplication.users = user(OFFICE_TEL);
        CallYezhuActivity groups = open(CallYezhuActivity.class);
        ListView groupList = list(groups, 3);
        assertEquals("1号楼", rowText(groupList, 0, R.id.title));

        tapRow(groupList, 0);
        // Tapping a group row starts YezhuActivity, and next returns that started activity.
        YezhuActivity owners = next(YezhuActivity.class);
        ListView ownerList = list(owners, 2);
        // Owner rows are numbered "1" with no dot, while lift rows are numbered "1.".
        assertEquals("1", rowText(ownerList, 0, R.id.lsh));
        assertEquals("1203", rowText(ownerList, 0, R.id.roomno));

        tapRow(ownerList, 0);
        assertEquals("您确定要呼叫1203的业主吗？", dialogText(R.id.dialogtitle));
    }

    private MoreActivity more(String tel) throws Exception {
        MyApplication.users = user(tel);
        return open(MoreActivity.class);
    }

    @Test
    public void downloadedBuildingUsersLetTheOwnerFindThePropertyOffice() throws Exception {
        LouYuActivity groups = (LouYuActivity) openFromMore(OWNER_TEL, "下载楼宇信息", LouYuActivity.class);
        ListView list = list(groups, 3);
        // The download starts from the downloadtxt view inside row 0, not from a row click, so
        // that child view is clicked directly.
        list.getAdapter().getView(0, null, list).findViewById(R.id.downloadtxt).performClick();
        assertEquals("您确定要下载楼宇信息吗？", dialogText(R.id.dialogtitle));
        clickDialog(R.id.btn_ok);
        waitForToast("下载成功");
        // After the download, louyulist maps each phone number to a room: "0" for the office and
        // "1203" for the owner.
        assertEquals("0", YunTallkUtils.louyulist.get(OFFICE_TEL));
        assertEquals("1203", YunTallkUtils.louyulist.get(OWNER_TEL));

        NewMainActivity main = open(NewMainActivity.class);
        // With the office now in louyulist, callWuYe does not show the download prompt. The next
        // test shows that prompt when nothing has been downloaded.
        main.callWuYe();
        assertNotEquals("请下载物业信息", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callingThePropertyOfficeWithoutItsUsersAsksForTheDownload() throws Exception {
        MyApplication.users = user(OWNER_TEL);
        NewMainActivity main = open(NewMainActivity.class);
        main.callWuYe();
        assertEquals("请下载物业信息", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deviceListIsDownloadedAndShown() throws Exception {
        // a long Chinese name: the file is read in 1024-byte pieces, which cut some of its characters
        String name = new String(new char[600]).replace("\0", "东门");
        // add appends the entry, and the remove(3) in the finally block takes it back out. That
        // only holds if the list had exactly three entries before the add.
        standIns.data.devices.add(new JSONObject().put("deviceid", "A02").put("alias", name).put("lygid", "100").put("gid", ""));
        try {
            DeviceActivity devices = (DeviceActivity) openFromMore(OWNER_TEL, "设备列表", DeviceActivity.class);
            ListView list = list(devices, 3);
            assertEquals("Gate", YunTallkUtils.devicelist.get("A01"));
            // devicelist maps deviceid to alias, so an equal A02 value shows the long name came
            // through the piecewise read whole.
            assertEquals(name, YunTallkUtils.devicelist.get("A02"));
            String rows = "";
            // The row order is not asserted, so the three rows are joined and checked by
            // containment plus a leading "1.". The joined text doubles as the failure message.
            for (int i = 0; i < 3; i++) {
                rows += rowText(list, i, R.id.lsh) + rowText(list, i, R.id.title);
            }
            assertTrue(rows, rows.contains("Gate(A01)") && rows.contains("Lift1(L01)") && rows.startsWith("1."));
        } finally {
            standIns.data.devices.remove(3);
        }
    }

    /**
     * Taps the named item on the More grid for this user and returns the activity that tap starts.
     */
    private Activity openFromMore(String tel, String item, Class<? extends Activity> screen) throws Exception {
        tapGrid(more(tel), item);
        return next(screen);
    }
}
