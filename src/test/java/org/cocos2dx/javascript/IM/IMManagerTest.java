/*
 * Robolectric tests that drive IMManager's static entry points against the in-memory chat server
 * and check the JavaScript it evaluates, read back from log lines tagged JS. Each test boots the
 * activity through ChatExample.start, makes calls, and matches js() against a regex. js() clears
 * the log, so each check sees only what happened since the previous call. Tests call it once on
 * its own to drop login or setup output.
 */
package org.cocos2dx.javascript.IM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.ChatExample;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Each test signs up accounts and rooms of its own: the chat server stand-in keeps its state. */
@RunWith(RobolectricTestRunner.class)
public class IMManagerTest {
    private AppActivity activity;

    @Before
    public void start() throws Exception {
        activity = ChatExample.start();
    }

    /** The scripts evaluated since the last call, one a line. */
    private static String js() {
        StringBuilder out = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JS")) {
            out.append(item.msg).append('\n');
        }
        // Clearing makes each result relative to the last call; two js() calls in a row give an
        // empty string the second time.
        ShadowLog.clear();
        return out.toString();
    }

    private static void assertMatches(String regex, String js) {
        // (?s) lets . cross newlines, and matches needs the whole text to fit, so each pattern
        // covers the full output; a failure reports that output.
        assertTrue(js, js.matches("(?s)" + regex));
    }

    private void deny(String permission) {
        // Affects only the permission checks made after it, for the rest of the test.
        shadowOf(activity.getApplication()).denyPermissions(permission);
    }

    @Test
    public void startRegistersForChatEvents() {
        assertSame(activity, AppActivity._context);
        assertSame(activity, IMManager.getInstance().mContext);
        IMManager.LoginIn("self", "pw");
        js();
        // The stub server posts a MessageEvent only for a message to oneself, so this send reaches
        // the receiver registered at start: the echo text appears in two receiveMessage lines,
        // then the conversation with self.
        IMManager.sendSingleMessage("self", "echo");
        assertMatches("cc.chatMgr.receiveMessage\\([^\n]*echo[^\n]*\ncc.chatMgr.receiveMessage\\([^\n]*echo[^\n]*\n"
                + "cc.chatMgr.addConversation\\([^\n]*\"targetId\":\"self\"}\\);\n", js());
    }

    @Test
    public void loginPushesHistoryAndRoomsThenResultUnlessRefused() {
        IMManager.LoginIn("lin", "pw");
        IMManager.sendSingleMessage("lin", "stored");
        // Gives lin a conversation with stored history and a joined room 11 before logging in
        // again.
        IMManager.enterChatRoom(11);
        js();
        IMManager.LoginIn("lin", "pw");
        // On re-login, conversations with their messages and then rooms are pushed before
        // loginResult(0).
        assertMatches("cc.chatMgr.addConversation[^\n]*\"lin\".*receiveMessage[^\n]*stored.*"
                + "addConversation[^\n]*\"11\"}\\);\ncc.chatMgr.loginResult\\(0\\);\n", js());
        // The stub refuses an empty password with EMPTY_LOGIN and a different one with
        // WRONG_PASSWORD; both must give a non-zero loginResult and no messages.
        IMManager.LoginIn("lin", "");
        IMManager.LoginIn("lin", "other");
        assertMatches("(?!.*receiveMessage).*loginResult\\([1-9]\\d*\\).*loginResult\\([1-9]\\d*\\);\n", js());
        deny(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With storage denied, even a correct login produces no JavaScript at all, not even
        // loginResult.
        IMManager.LoginIn("lin", "pw");
        assertEquals("", js());
    }

    @Test
    public void sendsToUserAndEnteredRoomOnly() {
        IMManager.LoginIn("sam", "pw");
        // sam stays registered, but sue is now the signed-in sender.
        IMManager.LoginIn("sue", "pw");
        IMManager.sendSingleMessage("sam", "hi sam");
        // ghost never logged in, so the server answers UNKNOWN_USER; room 21 is not joined yet, so
        // the next send gets NOT_IN_ROOM.
        IMManager.sendSingleMessage("ghost", "hi ghost");
        IMManager.sendChatRoomMessage(21, "too early");
        IMManager.enterChatRoom(21);
        IMManager.sendChatRoomMessage(21, "hi room");
        // A successful send shows as receiveMessage, and each refused send as one
        // sendMessageResult with its non-zero code.
        assertMatches(".*receiveMessage[^\n]*\"text\":\"hi sam\"[^\n]*\"targetId\":\"sam\"}\\);\n"
                + "cc.chatMgr.sendMessageResult\\([1-9]\\d*\\);\ncc.chatMgr.sendMessageResult\\([1-9]\\d*\\);\n"
                + "cc.chatMgr.receiveMessage[^\n]*\"type\":\"chatroom\"[^\n]*\"hi room\"[^\n]*\n", js());
    }

    @Test
    public void groupMessageGoesToTheGivenGroup() {
        IMManager.LoginIn("gus", "pw");
        js();
        IMManager.sendGroupMessage(7, "hi");
        // The group conversation made by the send must be listed, with type group and targetId 7.
        IMManager.getConversations();
        assertMatches("cc.chatMgr.receiveMessage[^\n]*\"type\":\"group\"[^\n]*\"hi\"[^\n]*\n"
                + "cc.chatMgr.addConversation[^\n]*\"type\":\"group\",\"targetId\":\"7\"}\\);\n", js());
    }

    @Test
    public void receivesOfflineMessagesAtLoginAndRoomMessagesOnEntering() {
        IMManager.LoginIn("rita", "pw");
        IMManager.LoginIn("ray", "pw");
        // ray sends while rita is signed out: the single message waits on the server, and the room
        // message is stored under room 31.
        IMManager.sendSingleMessage("rita", "while away");
        IMManager.enterChatRoom(31);
        IMManager.sendChatRoomMessage(31, "to the room");
        js();
        IMManager.LoginIn("rita", "pw");
        // Waiting messages arrive after loginResult as an offline event and count as unread, so
        // one message gives a count of 1.
        assertMatches(".*loginResult\\(0\\);\ncc.chatMgr.receiveMessage[^\n]*\"while away\"[^\n]*\n", js());
        assertEquals(1, IMManager.getAllUnReadMsgCount());
        // rita has not joined room 31 before, so entering succeeds and delivers the message ray
        // left there.
        IMManager.enterChatRoom(31);
        assertMatches("cc.chatMgr.receiveMessage[^\n]*\"to the room\"[^\n]*\n", js());
    }

    @Test
    public void listsConversationsRoomsAndHistory() {
        IMManager.LoginIn("testuser1", "pw");
        IMManager.LoginIn("hal", "pw");
        IMManager.sendSingleMessage("testuser1", "first");
        IMManager.enterChatRoom(41);
        // The second enter is answered with the already-joined code; room 41 still shows only once
        // further down.
        IMManager.enterChatRoom(41);
        IMManager.sendChatRoomMessage(41, "in room");
        // A conversation is made even for a user who never logged in.
        IMManager.createConversation("kim");
        assertMatches(".*receiveMessage[^\n]*\"in room\".*addConversation[^\n]*\"kim\"}\\);\n", js());
        IMManager.getConversations();
        // Single and group conversations only, in creation order; room 41 is left out.
        assertMatches("[^\n]*\"testuser1\"}\\);\n[^\n]*\"kim\"}\\);\n", js());
        IMManager.getHistoryMesages();
        // History pushes each conversation followed by its messages, kim with none, and then the
        // joined rooms with theirs.
        assertMatches("[^\n]*addConversation[^\n]*\"testuser1\"}\\);\n[^\n]*receiveMessage[^\n]*first[^\n]*\n"
                + "[^\n]*addConversation[^\n]*\"kim\"}\\);\n"
                + "[^\n]*addConversation[^\n]*\"41\"}\\);\n[^\n]*receiveMessage[^\n]*in room[^\n]*\n", js());
        IMManager.getAllMessageByConversition();
        IMManager.getChatRoomAllMessages(41);
        // Each call answers with one receiveHistory holding the conversation's messages as an
        // array.
        assertMatches("cc.chatMgr.receiveHistory\\(\\[[^\n]*first[^\n]*\\]\\);\n"
                + "cc.chatMgr.receiveHistory\\(\\[[^\n]*in room[^\n]*\\]\\);\n", js());
        IMManager.getAllRreadyJoinChatRooms();
        assertMatches("cc.chatMgr.addConversation[^\n]*\"chatroom\",\"targetId\":\"41\"}\\);\n", js());
    }

    @Test
    public void recordsSendsCancelsAndPlaysVoice() {
        IMManager.LoginIn("val", "pw");
        IMManager.LoginIn("vic", "pw");
        IMManager.enterChatRoom(51);
        js();
        IMManager.startRecord("single", "val");
        // Advances the elapsed clock that AudioRecorder reads, so the duration is 3000 / 1000 = 3.
        SystemClock.sleep(3000);
        IMManager.finishRecordVoice();
        assertMatches("cc.chatMgr.recordingVoice\\(\\);\ncc.chatMgr.receiveMessage[^\n]*\"contentType\":\"voice\""
                + "[^\n]*\"url\":\"/[^\n]*\\.amr\",\"duration\":3},\"targetId\":\"val\"}\\);\n", js());
        IMManager.startRecord("chatroom", "51");
        // A cancelled recording sends nothing; only the second one in room 51 must show up.
        IMManager.cancelRecordVoice();
        IMManager.startRecord("chatroom", "51");
        IMManager.finishRecordVoice();
        assertMatches("cc.chatMgr.recordingVoice\\(\\);\ncc.chatMgr.recordingVoice\\(\\);\n"
                + "cc.chatMgr.receiveMessage[^\n]*\"type\":\"chatroom\"[^\n]*\"voice\"[^\n]*\n", js());
        deny(Manifest.permission.RECORD_AUDIO);
        // With the microphone denied, neither the start nor the finish produces JavaScript.
        IMManager.startRecord("single", "val");
        IMManager.finishRecordVoice();
        assertEquals("", js());

        // Registers the path as 1000 ms of playable media, so the shadow player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/voice.amr"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Keeps each new player's shadow, so its state can be read after playVoice.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        IMManager.playVoice("/voice.amr");
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // An unregistered path fails to prepare; playVoice logs it under IMMESSAGE with the path
        // instead of throwing.
        IMManager.playVoice("/missing.amr");
        assertTrue(ShadowLog.getLogsForTag("IMMESSAGE").get(0).msg.contains("/missing.amr"));
    }

    @Test
    public void manifestDeclaresIMServiceAndItRuns() {
        // Resolving the JPush action inside this package checks that the manifest maps it to
        // IMService.
        Intent intent = new Intent("cn.jiguang.user.service.action").setPackage(activity.getPackageName());
        assertEquals(IMService.class.getName(), activity.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        Robolectric.buildService(IMService.class).create().destroy();
    }
}
