/*
 * Exercises calls end to end through the relay. Each test logs a user in, opens the main or call
 * screens, and drives the far side with a Peer that speaks both the business and the signalling
 * protocol. Tests assert the messages the app sends, the screens it starts, the ringing service it
 * starts and stops, and the rows it writes to the call log. Covered are calling out (owner to
 * property and property to owner), being called (accept, reject, timeout, caller hang-up), the
 * in-call screens with extra participants and the lock, and how socket close codes are reported.
 */
package com.mitaro.aidoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mitaro.aidoor.live.service.JWebSocketClientService;
import com.mitaro.aidoor.live.service.SingnalService;
import com.mitaro.aidoor.live.txlive.CallInActivity;
import com.mitaro.aidoor.live.txlive.CallOutActivity;
import com.mitaro.aidoor.live.txlive.WaitingActivity;
import com.mitaro.aidoor.model.GuestLog;
import com.mitaro.aidoor.service.AudioService;
import com.mitaro.aidoor.service.MyApplication;
import com.mitaro.aidoor.sqlite.LogHelper;
import com.mitaro.aidoor.ui.YezhuActivity;
import com.mitaro.aidoor.utils.UtilConstants;
import com.mitaro.aidoor.utils.YunTallkUtils;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.TXLivePusher;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Calls between two users through the relays: calling, ringing, answering and the call itself; the test plays the other end. */
public class CallsTest extends AppTestBase {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Logs the user in by setting MyApplication.users as the login answer would, opens the main
     * screen, and waits until its status text shows it is connected.
     */
    private NewMainActivity connectedMain(String tel) throws Exception {
        MyApplication.users = user(tel);
        NewMainActivity main = open(NewMainActivity.class);
        waitFor("(已连接)", () -> "(已连接)".equals(text(main, R.id.status)));
        return main;
    }

    private static Peer peer(String tel) throws Exception {
        // The Peer takes the other user's id and opens a business connection to the relay host and
        // port from the shared data.
        return new Peer(fromuid(tel)).business(standIns.data.relay.getString("host"), standIns.data.relay.getInt("port"));
    }

    /**
     * A business message from one id to another with the given flag; in these tests an invitation
     * carries flag 0 and the answer to it flag 1.
     */
    private static JSONObject business(String from, String to, int flag) throws Exception {
        return new JSONObject().put("fromuid", from).put("touid", to).put("hashid", "").put("flag", flag).put("code", 10002);
    }

    /**
     * The data part of a signalling message: a flag and the channel the call uses.
     */
    private static JSONObject data(int flag, String channel) throws Exception {
        return new JSONObject().put("flag", flag).put("channelId", channel);
    }

    /**
     * Empties Robolectric's queue of started services and describes the last one as "short class
     * name:flag extra". It returns null when nothing has started since the last call, which the
     * answered-call test relies on.
     */
    private static String lastStartedService() {
        Intent started = null;
        for (Intent next; (next = shadowOf(app()).getNextStartedService()) != null; ) {
            started = next;
        }
        return started == null ? null : started.getComponent().getShortClassName() + ":" + started.getStringExtra("flag");
    }

    @Test
    public void ownerCallsThePropertyOffice() throws Exception {
        String owner = fromuid(OWNER_TEL);
        String office = fromuid(OFFICE_TEL);
        // Adds the office's number to louyulist with room "0", the room value the app treats as
        // the property account.
        YunTallkUtils.louyulist.put(OFFICE_TEL, "0");
        NewMainActivity main = connectedMain(OWNER_TEL);
        try (Peer peer = peer(OFFICE_TEL)) {
            ((GridView) main.findViewById(R.id.gridServerView)).performItemClick(null, 1, 1);
            assertEquals("您确定要呼叫物业吗？", dialogText(R.id.dialogtitle));
            clickDialog(R.id.btn_ok);

            // The app's invitation arrives on the business connection. The office then joins
            // signalling and answers with flag 1, and the app replies on signalling with its own
            // id as the channel.
            JSONObject invite = peer.expectBusiness(10002);
            assertEquals(owner, invite.getString("fromuid"));
            assertEquals(0, invite.getInt("flag"));
            peer.signalling();
            peer.sendBusiness(business(office, owner, 1));
            assertEquals(owner, peer.expectSignalling(10002).getJSONObject("data").getString("channelId"));

            CallOutActivity out = waitNext(CallOutActivity.class);
            assertEquals("正在呼叫中…", text(out, R.id.tips));
            // Opening the call-out screen starts AudioService with the callout flag.
            assertEquals(".service.AudioService:callout", lastStartedService());

            // The office's answer on signalling shows the remaining-time bar and stops ringback;
            // startsWith("01:2") accepts any time from 01:29 down to 01:20.
            peer.sendSignalling(Peer.message(10002, office, owner, data(1, owner)));
            waitFor("countdown", () -> out.findViewById(R.id.showshengyutime).getVisibility() == View.VISIBLE
                    && text(out, R.id.shengyutime).startsWith("01:2"));
            assertEquals(AudioService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());

            // Hanging up sends a 10005 signalling message addressed to the owner's own id and
            // finishes the screen.
            out.findViewById(R.id.hangupbtn).performClick();
            assertEquals(owner, peer.expectSignalling(10005).getString("touser"));
            assertTrue(out.isFinishing());
        }
    }

    @Test
    public void cancellingAnUnansweredCallLeavesTheChannel() throws Exception {
        String owner = fromuid(OWNER_TEL);
        connectedMain(OWNER_TEL);
        SingnalService.getInstance().connect();
        try (Peer peer = new Peer(fromuid(OFFICE_TEL)).signalling()) {
            // the office was invited into the owner's channel
            SingnalService.getInstance().sendMessage(Peer.message(10002, owner, fromuid(OFFICE_TEL), data(0, owner)).toString());
            peer.expectSignalling(10002);
            Intent call = new Intent(app(), CallOutActivity.class).putExtra("fromuser", owner).putExtra("channelId", owner);
            CallOutActivity out = open(CallOutActivity.class, call);
            // The open button stays hidden while the call is unanswered.
            assertEquals(View.GONE, out.findViewById(R.id.openbtn).getVisibility());

            // Cancelling sends a 10005 from the owner and finishes the screen.
            out.findViewById(R.id.cancelbtn).performClick();
            JSONObject exit = peer.expectSignalling(10005);
            assertEquals(owner, exit.getString("fromuser"));
            assertTrue(out.isFinishing());
        }
    }

    @Test
    public void propertyOfficeCallsAnOwner() throws Exception {
        String owner = fromuid(OWNER_TEL);
        String office = fromuid(OFFICE_TEL);
        connectedMain(OFFICE_TEL);
        try (Peer peer = peer(OWNER_TEL)) {
            // Opens the owner list of group 1; here the gid extra is an int.
            YezhuActivity owners = open(YezhuActivity.class,
                    new Intent(app(), YezhuActivity.class).putExtra("gid", 1));
            ListView list = owners.findViewById(R.id.txtlist);
            // The list fills asynchronously; group 1 in the shared data is expected to hold two
            // owners.
            waitFor("owners", () -> list.getAdapter().getCount() == 2);
            // The row view is built first so performItemClick has a view to pass; the confirm
            // dialog is then accepted.
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            clickDialog(R.id.btn_ok);

            JSONObject invite = peer.expectBusiness(10002);
            assertEquals(office, invite.getString("fromuid"));
            assertEquals(owner, invite.getString("touid"));
            peer.signalling();
            peer.sendBusiness(business(owner, office, 1));
            // The channel is the caller's id: here the office's, just as it was the owner's when
            // the owner called.
            assertEquals(office, peer.expectSignalling(10002).getJSONObject("data").getString("channelId"));

            CallOutActivity out = waitNext(CallOutActivity.class);
            assertEquals(office, out.getIntent().getStringExtra("channelId"));
            assertEquals("正在呼叫中…", text(out, R.id.tips));
        }
    }

    @Test
    public void anAnsweredCallGoesOnWhenItsScreenComesBackAndAStreamsEndStopsOnlyItsPlayer() throws Exception {
        String owner = fromuid(OWNER_TEL);
        String office = fromuid(OFFICE_TEL);
        String neighbour = fromuid("13800000002");
        connectedMain(OWNER_TEL);
        SingnalService.getInstance().connect();
        try (Peer officePeer = new Peer(office).signalling(); Peer neighbourPeer = new Peer(neighbour).signalling()) {
            CallOutActivity out = open(CallOutActivity.class,
                    new Intent(app(), CallOutActivity.class).putExtra("fromuser", owner).putExtra("channelId", owner));
            officePeer.sendSignalling(Peer.message(10002, office, owner, data(1, owner)));
            waitFor("answered", () -> out.findViewById(R.id.showshengyutime).getVisibility() == View.VISIBLE);
            // The pusher is read by reflection before and after the trip to the background; the
            // same object must survive and still hold a push address.
            TXLivePusher pusher = field(out, "mLivePusher");
            // Empties the service queue so the check below sees only services started after the
            // return.
            lastStartedService();
            backgroundAndReturn(out);
            assertSame(pusher, field(out, "mLivePusher"));
            assertNotNull(pusher.getPushUrl());
            assertNull("no ringback once answered", lastStartedService());

            LinearLayout players = out.findViewById(R.id.playcontainer);
            // Each 10003 sent into the owner's channel adds one player view to the container.
            officePeer.sendSignalling(Peer.message(10003, office, null, new JSONObject().put("channelId", owner)));
            waitFor("the office's player", () -> players.getChildCount() == 1);
            TXLivePlayer officePlayer = field(out, "mLivePlayer");
            neighbourPeer.sendSignalling(Peer.message(10003, neighbour, null, new JSONObject().put("channelId", owner)));
            waitFor("the neighbour's player", () -> players.getChildCount() == 2);
            // the office's stream ends: its own player stops, the neighbour's plays on
            ((ITXLivePlayListener) field(officePlayer, "listener")).onPlayEvent(2006, new Bundle());
            // The office's player has lost its play address, while mLivePlayer, now the
            // neighbour's, still has one.
            assertNull(officePlayer.getPlayUrl());
            assertNotNull(((TXLivePlayer) field(out, "mLivePlayer")).getPlayUrl());

            // A 10005 from the office with flag 4 ends the call and closes the screen.
            officePeer.sendSignalling(Peer.message(10005, office, owner, data(4, owner)));
            waitFor("call screen closed", out::isFinishing);
        }
    }

    /** The property office (the test) rings the owner: business invitation, the owner's answer, the signalling invitation. */
    private WaitingActivity ring(Peer office) throws Exception {
        String owner = fromuid(OWNER_TEL);
        String officeUid = fromuid(OFFICE_TEL);
        // a long invitation: the app reads it in several pieces
        office.sendBusiness(business(officeUid, owner, 0).put("msg", new String(new char[600]).replace("\0", "呼叫")));
        // The app answers the business invitation itself, with flag 1 from the owner; the office
        // then invites on signalling into its own channel.
        JSONObject answer = office.expectBusiness(10002);
        assertEquals(1, answer.getInt("flag"));
        assertEquals(owner, answer.getString("fromuid"));
        office.sendSignalling(Peer.message(10002, officeUid, owner, data(0, officeUid)));
        return waitNext(WaitingActivity.class);
    }

    private static String lastStatus() {
        // Row 0 of getLogList is the newest, so this reads the latest call's status.
        return new LogHelper(app()).getLogList().get(0).get("status");
    }

    @Test
    public void ownerReceivesACallAndAccepts() throws Exception {
        connectedMain(OWNER_TEL);
        try (Peer office = peer(OFFICE_TEL).signalling()) {
            WaitingActivity waiting = ring(office);
            assertEquals("物业正在呼入……", text(waiting, R.id.tips));
            assertEquals(".service.AudioService:callin", lastStartedService());
            // A ringing call is logged at once as 等待, and returning from the background must not
            // log it a second time.
            assertEquals("等待", lastStatus());
            backgroundAndReturn(waiting);
            assertEquals(1, new LogHelper(app()).getLogList().size());

            // Accepting rewrites the same row to 正常接听, answers on signalling with flag 1, and
            // starts the call screen on the caller's channel.
            waiting.findViewById(R.id.okbtn).performClick();
            assertEquals("正常接听", lastStatus());
            JSONObject reply = office.expectSignalling(10002);
            assertEquals(1, reply.getJSONObject("data").getInt("flag"));
            CallInActivity call = next(CallInActivity.class);
            assertEquals(fromuid(OFFICE_TEL), call.getIntent().getStringExtra("channelId"));
        }
    }

    @Test
    public void ownerRejectsACall() throws Exception {
        connectedMain(OWNER_TEL);
        try (Peer office = peer(OFFICE_TEL).signalling()) {
            WaitingActivity waiting = ring(office);
            // Rejecting logs 拒绝 and sends a 10005 with flag 2.
            waiting.findViewById(R.id.cancelbtn).performClick();
            assertEquals("拒绝", lastStatus());
            assertEquals(2, office.expectSignalling(10005).getJSONObject("data").getInt("flag"));
            assertTrue(waiting.isFinishing());
        }
    }

    @Test
    public void aCallNobodyAnswersEndsAfterThirtySeconds() throws Exception {
        connectedMain(OWNER_TEL);
        try (Peer office = peer(OFFICE_TEL).signalling()) {
            WaitingActivity waiting = ring(office);
            // Two seconds before the waiting time runs out the row still reads 等待. The exit with
            // flag 1 then arrives, and the row becomes 无应答.
            Thread.sleep(UtilConstants.WAITING_TIME - 2000);
            assertEquals("等待", lastStatus());
            assertEquals(1, office.expectSignalling(10005).getJSONObject("data").getInt("flag"));
            assertEquals("无应答", lastStatus());
            waitFor("waiting screen closed", waiting::isFinishing);
        }
    }

    @Test
    public void theCallerHangingUpClosesTheWaitingScreen() throws Exception {
        connectedMain(OWNER_TEL);
        try (Peer office = peer(OFFICE_TEL).signalling()) {
            WaitingActivity waiting = ring(office);
            // The caller's exit uses its own id as both sender and target, with flag 4.
            office.sendSignalling(Peer.message(10005, fromuid(OFFICE_TEL), fromuid(OFFICE_TEL), data(4, fromuid(OFFICE_TEL))));
            waitFor("waiting screen closed", waiting::isFinishing);
        }
    }

    private WaitingActivity waitingFor(String fromuser) throws Exception {
        // Opens the waiting screen directly, with the caller id as both fromuser and channel, so
        // no ring exchange takes place.
        Intent call = new Intent(app(), WaitingActivity.class).putExtra("calltype", "callin").putExtra("fromuser", fromuser)
                .putExtra("touser", fromuid(OWNER_TEL)).putExtra("channelId", fromuser);
        return open(WaitingActivity.class, call);
    }

    @Test
    public void waitingScreenNamesTheCaller() throws Exception {
        MyApplication.users = user(OWNER_TEL);
        YunTallkUtils.devicelist.put("A01", "Gate");
        // Room 0 shows as 物业, another owner as the room number plus 业主, an id found in devicelist
        // as its alias, and an unknown id as itself.
        assertEquals("物业正在呼入……", text(waitingFor("13900000000_0"), R.id.tips));
        assertEquals("0805业主正在呼入……", text(waitingFor("13800000002_0805"), R.id.tips));
        assertEquals("Gate正在呼入……", text(waitingFor("A01"), R.id.tips));
        assertEquals("B07正在呼入……", text(waitingFor("B07"), R.id.tips));
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField looks only in the object's own class, so inherited fields are not
        // found.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    /** The owner answered the door device A01: the call screen, with the owner on signalling. */
    private CallInActivity inCallWithTheDoor(String uuid) throws Exception {
        connectedMain(OWNER_TEL);
        SingnalService.getInstance().connect();
        // A log row for this uuid, already answered, so later checks can see its status move to
        // 正常.
        GuestLog row = new GuestLog();
        row.setTitle("访客");
        row.setUuid(uuid);
        row.setImgurl(uuid + ".jpg");
        row.setStatus("正常接听");
        row.setAddtime("2026-12-17 08:00:00");
        new LogHelper(app()).add(row);
        // The channel is the door's id A01; the uuid ties the screen to the log row above.
        Intent call = new Intent(app(), CallInActivity.class).putExtra("fromuser", fromuid(OWNER_TEL))
                .putExtra("channelId", "A01").putExtra("uuid", uuid);
        return open(CallInActivity.class, call);
    }

    @Test
    public void inACallTheOwnerSeesTheDoorPushesJoinsAndOpensTheLock() throws Exception {
        String owner = fromuid(OWNER_TEL);
        // The snapshot is expected in external storage's Pictures folder, which is created first.
        File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
        pictures.mkdirs();
        try (Peer door = new Peer("A01").signalling()) {
            CallInActivity call = inCallWithTheDoor("call-1");
            // The door's stream is played from the play address followed by /A01.
            assertEquals(UtilConstants.RTMP_PLAY_URL + "/A01", ((TXLivePlayer) field(call, "curTXLivePlayer")).getPlayUrl());
            String push = ((TXLivePusher) field(call, "mLivePusher")).getPushUrl();
            // The push address carries the owner's id, a 32-hex-digit txSecret and an 8-hex-digit
            // txTime. txTime, read as Unix seconds, must be about ten minutes ahead, within a
            // minute.
            assertTrue(push, push.matches(UtilConstants.RTMP_PUSH_URL + "/" + owner + "\\?txSecret=[0-9a-f]{32}&txTime=[0-9a-f]{8}"));
            long expires = Long.parseLong(push.substring(push.length() - 8), 16);
            assertTrue(Math.abs(expires - System.currentTimeMillis() / 1000 - 600) < 60);

            // Joining the door's channel sends a 10003 from the owner.
            JSONObject join = door.expectSignalling(10003);
            assertEquals(owner, join.getString("fromuser"));
            // Soon after opening, the countdown must read between 80 and 89 seconds, and the open
            // button must be visible.
            waitFor("countdown", () -> text(call, R.id.shengyutime).matches("(8\\d|89)秒"));
            assertEquals(View.VISIBLE, call.findViewById(R.id.openbtn).getVisibility());

            try (Peer neighbour = new Peer(fromuid("13800000002")).signalling()) {
                neighbour.sendSignalling(Peer.message(10003, fromuid("13800000002"), null, new JSONObject().put("channelId", "A01")));
                LinearLayout players = call.findViewById(R.id.playcontainer);
                waitFor("a player for the third party", () -> players.getChildCount() == 2);
                // the door's stream drops: its own player stops, the third party's plays on
                TXLivePlayer doorPlayer = field(call, "curTXLivePlayer");
                ((ITXLivePlayListener) field(doorPlayer, "listener")).onPlayEvent(-2301, new Bundle());
                assertNull(doorPlayer.getPlayUrl());
                assertNotNull(((TXLivePlayer) field(call, "mLivePlayer")).getPlayUrl());
            }

            // Waits for the snapshot file named after the uuid and for the log row to reach 正常.
            waitFor("snapshot stored", () -> new File(pictures, "call-1.jpg").exists() && "正常".equals(lastStatus()));

            // Opening sends 10004 to the door, then a 10005 with flag 5, and finishes the screen.
            call.findViewById(R.id.openbtn).performClick();
            assertEquals("A01", door.expectSignalling(10004).getString("touser"));
            assertEquals(5, door.expectSignalling(10005).getJSONObject("data").getInt("flag"));
            assertTrue(call.isFinishing());
        }
    }

    @Test
    public void hangingUpLeavesTheChannel() throws Exception {
        try (Peer door = new Peer("A01").signalling()) {
            CallInActivity call = inCallWithTheDoor("call-2");
            door.expectSignalling(10003);
            backgroundAndReturn(call);
            assertNotNull(((TXLivePusher) field(call, "mLivePusher")).getPushUrl());
            // Hanging up sends a 10005 with flag 4.
            call.findViewById(R.id.hangup).performClick();
            assertEquals(4, door.expectSignalling(10005).getJSONObject("data").getInt("flag"));
            assertTrue(call.isFinishing());
        }
    }


    @Test
    public void closeCodesReachTheCallbackAsErrOneToFive() throws Exception {
        // The i-th close code must be reported as err i+1, so 1006 becomes err 4.
        int[] codes = {-1, 1000, 1002, 1006, 4000};
        List<String> got = new CopyOnWriteArrayList<>();
        // Both clients report to one list: SingnalService through setConfig and the service
        // through setCallbackToUI. Two messages in the list means both have logged in.
        SingnalService.getInstance().setConfig(got::add, URI.create("wss://live.signal.example:8443/signalling/codes_1"));
        SingnalService.getInstance().connect();
        JWebSocketClientService service = Robolectric.buildService(JWebSocketClientService.class).create().get();
        service.setCallbackToUI(got::add);
        service.loginSignalling("codes_2");
        waitFor("both logged in", () -> got.size() == 2);
        for (int i = 0; i < codes.length; i++) {
            // Each code is checked on the SingnalService web client and again on the service's own
            // client.
            for (Object client : new Object[]{SingnalService.getInstance().webclient, service.client}) {
                got.clear();
                ((WebSocketClient) client).onClose(codes[i], "", true);
                JSONObject err = new JSONObject(got.get(0));
                assertEquals(10000, err.getInt("code"));
                assertEquals(i + 1, err.getJSONObject("data").getInt("err"));
            }
        }
        service.disConnect();
    }
}
