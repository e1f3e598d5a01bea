package com.mitaro.aidoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.mitaro.aidoor.live.service.JWebSocketClient;
import com.mitaro.aidoor.live.service.JWebSocketClientService;
import com.mitaro.aidoor.live.service.SingnalService;
import com.mitaro.aidoor.live.txlive.CallInActivity;
import com.mitaro.aidoor.push.GotoActivity;
import com.mitaro.aidoor.push.ui.PushWaitingActivity;
import com.mitaro.aidoor.service.AudioService;
import com.mitaro.aidoor.service.MyApplication;
import com.mitaro.aidoor.sqlite.LogHelper;
import com.vivo.push.PushClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;

/** Push registration, the call notification, the push screens, the signalling service. */
public class PushTest extends AppTestBase {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private NewMainActivity main() throws Exception {
        // The owner must be set as the current user before the main screen opens, since the tests
        // look for that user's id in what the app sends.
        MyApplication.users = user(OWNER_TEL);
        return open(NewMainActivity.class);
    }

    /**
     * The call payload a push carries; validtime is 30 s after sendtime (1700000030 - 1700000000),
     * and alias is the name expected inside the notification text.
     */
    private static JSONObject call() throws Exception {
        return new JSONObject().put("touser", fromuid(OWNER_TEL)).put("channelId", "A01")
                .put("sendtime", 1700000000L).put("validtime", 1700000030L).put("alias", "Gate");
    }

    @Test
    public void onAVivoPhoneTheRegIdReachesTheServerWithTheUser() throws Exception {
        // The brand is set before main() so the app takes that brand's push registration path when
        // it starts.
        ShadowBuild.setBrand("vivo");
        main();
        waitFor("token kept", () -> standIns.data.tokens.containsKey("2"));
        assertEquals(PushClient.getInstance(app()).getRegId(), standIns.data.tokens.get("2"));
    }

    @Test
    public void aPushMessageShowsTheCallNotificationThatOpensGotoActivity() throws Exception {
        main();
        // The call JSON travels as a string in the "msg" extra of the broadcast action the app
        // listens for.
        app().sendBroadcast(new Intent("com.huawei.codelabpush.action").putExtra("msg", call().toString()));
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must appear, and its text must contain the alias from the
        // payload.
        waitFor("notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("亲爱的主人，Gate呼入！", shadowOf(notification).getContentText().toString());

        // Under Robolectric, sending the PendingIntent only records the activity start, which
        // getNextStartedActivity then reads back with the channelId copied from the payload.
        notification.contentIntent.send();
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(GotoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("A01", opened.getStringExtra("channelId"));
    }

    @Test
    public void vivosNotificationClickStopsTheRingAndOpensGotoActivity() throws Exception {
        ShadowBuild.setBrand("vivo");
        main();
        // Drops the service starts recorded while the main screen came up, so only what the push
        // causes is left to inspect.
        shadowOf(app()).clearStartedServices();
        // setPackage makes the broadcast explicit to this app, with the call JSON in the push
        // client's skip-content extra.
        app().sendBroadcast(new Intent(PushClient.ACTION_RECEIVE).setPackage(app().getPackageName())
                .putExtra(PushClient.EXTRA_SKIP_CONTENT, call().toString()));
        waitFor("GotoActivity", () -> shadowOf(app()).peekNextStartedActivity() != null);
        // The first service stopped after the push must be AudioService, meaning the ring was
        // stopped before GotoActivity opened.
        assertEquals(AudioService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(GotoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(fromuid(OWNER_TEL), opened.getStringExtra("touser"));
        // validtime must arrive as a long, since getLongExtra with default 0 would return 0 if it
        // had been put as another type.
        assertEquals(1700000030L, opened.getLongExtra("validtime", 0));
    }

    @Test
    public void gotoActivityConnectsAsTheCalledUserAndOpensTheCall() throws Exception {
        ShadowBuild.setBrand("vivo");
        MyApplication.users = user(OWNER_TEL);
        Intent tap = new Intent(app(), GotoActivity.class).putExtra("touser", fromuid(OWNER_TEL)).putExtra("channelId", "A01");
        open(GotoActivity.class, tap);

        CallInActivity call = waitNext(CallInActivity.class);
        assertTrue(standIns.signalling.isOnline(fromuid(OWNER_TEL)));
        String uuid = call.getIntent().getStringExtra("uuid");
        assertEquals("等待", new LogHelper(app()).getLogList().get(0).get("status"));
        assertEquals(uuid, new LogHelper(app()).getLogList().get(0).get("uuid"));
    }

    @Test
    public void gotoActivityWithoutAChannelConnectsNothingAndOpensNoCall() throws Exception {
        ShadowBuild.setBrand("vivo");
        MyApplication.users = user(OWNER_TEL);
        Intent tap = new Intent(app(), GotoActivity.class).putExtra("touser", fromuid(OWNER_TEL));
        GotoActivity go = open(GotoActivity.class, tap);
        // With no channelId, no signalling client is created at all.
        assertNull(SingnalService.getInstance().webclient);
        // Even a login answer fed in by hand opens no screen, so the missing channel alone is what
        // stops the call.
        go.callbackToUI("{\"code\":10000,\"data\":{\"err\":0}}");
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /**
     * Opens the push waiting screen for the owner and checks that it started AudioService with
     * flag "callin" before handing the activity to the click tests.
     */
    private PushWaitingActivity pushWaiting() throws Exception {
        MyApplication.users = user(OWNER_TEL);
        Intent push = new Intent(app(), PushWaitingActivity.class).putExtra("touser", fromuid(OWNER_TEL)).putExtra("channelId", "A01");
        PushWaitingActivity waiting = open(PushWaitingActivity.class, push);
        Intent ring = shadowOf(app()).getNextStartedService();
        assertEquals(AudioService.class.getName(), ring.getComponent().getClassName());
        assertEquals("callin", ring.getStringExtra("flag"));
        return waiting;
    }

    @Test
    public void pushWaitingRingsAndAcceptOpensTheCall() throws Exception {
        pushWaiting().findViewById(R.id.okbtn).performClick();
        waitNext(CallInActivity.class);
        assertEquals("等待", new LogHelper(app()).getLogList().get(0).get("status"));
    }

    @Test
    public void pushWaitingCancelLeaves() throws Exception {
        PushWaitingActivity waiting = pushWaiting();
        waiting.findViewById(R.id.cancelbtn).performClick();
        assertTrue(waiting.isFinishing());
    }

    @Test
    public void signallingServiceHandsMessagesToItsCallbackAndUnbindingDisconnects() throws Exception {
        // The service is created and bound through a controller so the test can unbind it later,
        // as a screen would.
        ServiceController<JWebSocketClientService> controller = Robolectric.buildService(JWebSocketClientService.class).create().bind();
        JWebSocketClientService service = controller.get();
        // The callback may run on the WebSocket client's thread while waitFor reads the list,
        // hence a copy-on-write list.
        List<String> received = new CopyOnWriteArrayList<>();
        service.setCallbackToUI(received::add);
        service.loginSignalling("svc_1");
        // The service must pass the relay's login answer through unchanged, as this exact string.
        waitFor("login answer", () -> received.contains("{\"code\":10000,\"data\":{\"err\":0}}"));

        // A peer logged in as A01 sends a message to svc_1; seeing A01 as fromuser in any callback
        // string proves the service forwarded it. The peer is closed before the unbind.
        try (Peer door = new Peer("A01").signalling()) {
            door.sendSignalling(Peer.message(10002, "A01", "svc_1", new JSONObject().put("flag", 0).put("channelId", "A01")));
            waitFor("forwarded invitation", () -> received.stream().anyMatch(m -> m.contains("\"fromuser\":\"A01\"")));
        }
        // Kept in a local so the check after unbinding looks at this same client object.
        JWebSocketClient client = service.client;
        controller.unbind();
        // Either state passes, since the close handshake may still be under way when unbind
        // returns.
        assertTrue(client.isClosing() || client.isClosed());
    }
}
