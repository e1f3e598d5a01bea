/*
 * Covers the call log, the web pages and the More screen. Log rows are written straight into the
 * LogHelper database, then read back through LogActivity or after a call screen prunes rows older
 * than ten days. Web pages are checked by the last URL their WebView loaded, which carries the
 * user's uid and room. The More tests cover the extra lift item for the property office and the
 * phone check before exit.
 */
package com.mitaro.aidoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mitaro.aidoor.live.txlive.WaitingActivity;
import com.mitaro.aidoor.model.GuestLog;
import com.mitaro.aidoor.service.MyApplication;
import com.mitaro.aidoor.sqlite.LogHelper;
import com.mitaro.aidoor.ui.AdActivity;
import com.mitaro.aidoor.ui.CallLiftActivity;
import com.mitaro.aidoor.ui.LogActivity;
import com.mitaro.aidoor.ui.MoreActivity;
import com.mitaro.aidoor.ui.NewsActivity;
import com.mitaro.aidoor.ui.PublishActivity;
import com.mitaro.aidoor.ui.ShoppingActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The call log, the community pages and More. */
public class PagesTest extends AppTestBase {
    /**
     * Milliseconds in a day: 24 × 3600 × 1000 = 86,400,000, held as a long.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    private NewMainActivity main(String tel) throws Exception {
        MyApplication.users = user(tel);
        return open(NewMainActivity.class);
    }

    /**
     * The uuid and picture name are built from status plus age, so two rows with the same status
     * and age share a uuid. addtime is now minus age, formatted in the default time zone.
     */
    private static void log(String status, long age) {
        GuestLog row = new GuestLog();
        row.setTitle("访客");
        row.setUuid(status + age);
        row.setImgurl(status + age + ".jpg");
        row.setStatus(status);
        row.setAddtime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - age)));
        new LogHelper(RuntimeEnvironment.getApplication()).add(row);
    }

    @Test
    public void callLogListsNewestFirstAndClearsAfterConfirming() throws Exception {
        // Both rows have age 0, so the second one inserted is expected on top and numbered "1".
        log("拒绝", 0);
        log("正常接听", 0);
        tapGrid(main(OWNER_TEL), "呼叫日志");
        LogActivity logs = next(LogActivity.class);
        ListView list = logs.findViewById(R.id.txtlist);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("正常接听", ((TextView) first.findViewById(R.id.status)).getText().toString());
        assertEquals("1", ((TextView) first.findViewById(R.id.lsh)).getText().toString());

        logs.findViewById(R.id.btn_ok).performClick();
        // Clearing needs the confirm dialog. Afterwards both the adapter and the database are
        // expected to be empty.
        clickDialog(R.id.btn_ok);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, new LogHelper(logs).getLogList().size());
    }

    @Test
    public void openingACallScreenPrunesLogRowsAndPicturesOlderThanTenDays() throws Exception {
        MyApplication.users = user(OWNER_TEL);
        // Rows 11 days and 1 day old fall on either side of the ten-day limit. Likewise old.jpg is
        // set to 12 days old while recent.jpg keeps the current time.
        log("无应答", 11 * DAY);
        log("拒绝", DAY);
        File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
        pictures.mkdirs();
        File old = new File(pictures, "old.jpg");
        File recent = new File(pictures, "recent.jpg");
        assertTrue(old.createNewFile() && recent.createNewFile());
        old.setLastModified(System.currentTimeMillis() - 12 * DAY);

        // An incoming call from A01 addressed to the owner's uid; opening WaitingActivity with it
        // is what triggers the pruning.
        Intent call = new Intent(RuntimeEnvironment.getApplication(), WaitingActivity.class)
                .putExtra("calltype", "callin").putExtra("fromuser", "A01")
                .putExtra("touser", fromuid(OWNER_TEL)).putExtra("channelId", "A01");
        open(WaitingActivity.class, call);
        LogHelper logHelper = new LogHelper(RuntimeEnvironment.getApplication());
        // Pruning happens after the screen opens, so both the row and the file are polled.
        waitFor("old row pruned", () -> logHelper.getLogList().stream().noneMatch(r -> "无应答".equals(r.get("status"))));
        waitFor("old picture pruned", () -> !old.exists());
        assertTrue(recent.exists());
        assertTrue(logHelper.getLogList().stream().anyMatch(r -> "拒绝".equals(r.get("status"))));
    }

    private static String url(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void communityPagesLoadWithTheUsersIdAndRoom() throws Exception {
        NewMainActivity main = main(OWNER_TEL);
        tapGrid(main, "社区小店");
        // uid=2 and roomno=1203 come from the owner user set by main.
        assertEquals("http://app.doorservice.example/api/shopping/myshop.php?uid=2&roomno=1203", url(next(ShoppingActivity.class)));
        tapGrid(main, "社区通知");
        NewsActivity news = next(NewsActivity.class);
        assertEquals("http://app.doorvendor.example/api/news/list.php?uid=2&roomno=1203", url(news));
        assertEquals("社区通知", text(news, R.id.pagetitle));

        // MoreActivity is opened directly; MyApplication.users still holds the owner from main.
        MoreActivity more = open(MoreActivity.class);
        tapGrid(more, "物业报修");
        assertEquals("http://app.doorservice.example/api/repair/publish.php?uid=2&roomno=1203", url(next(PublishActivity.class)));
        tapGrid(more, "广告");
        AdActivity ad = next(AdActivity.class);
        assertEquals("http://app.doorcloud.example/api/ad/myadlist.php?uid=2", url(ad));
        ad.findViewById(R.id.returnbtn).performClick();
        assertTrue(ad.isFinishing());
    }

    @Test
    public void withNoNetworkThePageShowsTheNoNetworkViewUntilRefreshFindsOne() throws Exception {
        MyApplication.users = user(OWNER_TEL);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be put back before the refresh.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the page shows nonet and hides the WebView instead of loading.
        shadowOf(cm).setActiveNetworkInfo(null);
        ShoppingActivity shop = open(ShoppingActivity.class);
        assertEquals(View.VISIBLE, shop.findViewById(R.id.nonet).getVisibility());
        assertEquals(View.GONE, shop.findViewById(R.id.webView).getVisibility());

        shadowOf(cm).setActiveNetworkInfo(network);
        // The refresh button checks the network again and, finding one, hides nonet and loads the
        // shop page.
        shop.findViewById(R.id.shuaxin).performClick();
        assertEquals(View.GONE, shop.findViewById(R.id.nonet).getVisibility());
        assertTrue(url(shop).startsWith("http://app.doorservice.example/api/shopping/myshop.php"));
    }

    @Test
    public void moreReachesTheLiftForThePropertyOfficeOnly() throws Exception {
        tapGrid(main(OWNER_TEL), "更多功能");
        GridView ownerGrid = next(MoreActivity.class).findViewById(R.id.gridServerView);
        assertEquals(5, ownerGrid.getAdapter().getCount());
        // The owner's grid has five items, and the last one, at index 4, is not the lift call.
        assertFalse(ownerGrid.getAdapter().getItem(4).toString().contains("呼叫电梯"));

        // main sets MyApplication.users again, so this More screen belongs to the office.
        tapGrid(main(OFFICE_TEL), "更多功能");
        MoreActivity more = next(MoreActivity.class);
        assertEquals(6, ((GridView) more.findViewById(R.id.gridServerView)).getAdapter().getCount());
        tapGrid(more, "呼叫电梯");
        next(CallLiftActivity.class);
    }

    @Test
    public void exitRefusesAnEmptyOrWrongPhoneNumber() throws Exception {
        MyApplication.users = user(OWNER_TEL);
        tapGrid(open(MoreActivity.class), "退出");
        // The exit dialog comes filled with the logged-in user's phone number.
        EditText phone = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.etpass);
        assertEquals(OWNER_TEL, phone.getText().toString());

        phone.setText("");
        clickDialog(R.id.btn_ok);
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        phone.setText("13800009999");
        clickDialog(R.id.btn_ok);
        assertEquals("手机号码错误", ShadowToast.getTextOfLatestToast());
        // A wrong number also empties the field.
        assertEquals("", phone.getText().toString());
    }
}
