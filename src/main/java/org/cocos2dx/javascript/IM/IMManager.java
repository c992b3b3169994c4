/*
 * Connects the JMessage IM SDK to the Cocos JavaScript layer: static entry points log in, send,
 * record voice, enter chat rooms and fetch history, and each result comes back as JSON passed to a
 * cc.chatMgr function. The single shared instance holds the AppActivity, so init must run before
 * anything reaches evalJavaScriptString, which reads mContext. init also registers the instance
 * for SDK events, whose onEvent overloads convert messages through messageToCommonMessage into
 * IMMessageInfo before forwarding them. Login asks for storage permissions first, and after either
 * login result it refreshes joined chat rooms and reports the response code to JS.
 */
package org.cocos2dx.javascript.IM;

import android.Manifest;
import android.util.Log;

import cn.jpush.im.android.api.ChatRoomManager;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.RequestCallback;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.content.VoiceContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.ChatRoomMessageEvent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.OfflineMessageEvent;
import cn.jpush.im.android.api.model.ChatRoomInfo;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.google.gson.Gson;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;

import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class IMManager {
    /**
     * Created on the first getInstance call, and reused by every static method that needs to call
     * into JS.
     */
    private static IMManager instance;
    /**
     * Set by init; it must be non-null before any callback that evaluates JavaScript runs.
     */
    public AppActivity mContext = null;

    public static IMManager getInstance(){
        if(instance == null){
            instance = new IMManager();
        }
        return instance;
    }
    /**
     * Registers this instance with the SDK, so event delivery to the onEvent methods starts only
     * after init.
     */
    public void init(final AppActivity context){
        mContext = context;
        addReceiveListener();
    }

    /**
     * Login happens only when every requested permission is granted; on denial nothing runs and JS
     * never receives loginResult.
     */
    public static void LoginIn(final String account, final String password){
        String[] permissions = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                // 这里设置需要申请的权限
        };
        // 申请权限
        XXPermissions.with(AppActivity._context)
                .permission(permissions)
                .request(new OnPermission() {

                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        if (isAll) {
                            Log.d("IM", "授权成功!");
                            Log.d("###MESSAGE###",account);

                            JMessageClient.login(account, password, new BasicCallback() {
                                @Override
                                public void gotResult(final int responsecode, String responseMessage) {
                                    // Zero means success; only then are stored conversations and
                                    // their messages replayed to JS through getHistoryMesages.
                                    if (responsecode == 0) {
                                        //获取用户信息
                                        UserInfo myInfo = JMessageClient.getMyInfo();
                                        Gson gson = new Gson();
                                        String _info = gson.toJson(myInfo);
                                        Log.d("JMessage","登陆成功" + _info);
                                        getHistoryMesages();
                                    } else {
                                        //登录失败
                                        Log.d("JMeesgae","登陆失败");
                                    }
                                    // These two calls run for success and failure alike, so JS
                                    // gets the raw code, e.g. cc.chatMgr.loginResult(0); after a
                                    // good login.
                                    getAllRreadyJoinChatRooms();
                                    getInstance().evalJavaScriptString("cc.chatMgr.loginResult(" + responsecode +");");
                                }
                            });
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                    }
                });
    }

    public static void sendSingleMessage(String name,String content){
        Log.d("IMMESSAGE", "正在发送消息" + name);
        // A single conversation is keyed by the peer's user name.
        Conversation conversation = Conversation.createSingleConversation(name);
        sendMessage(conversation,content);
    }

    public static void sendChatRoomMessage(int room,String content){
        Conversation conversation = Conversation.createChatRoomConversation(room);
        sendMessage(conversation,content);
    }

    public static void sendGroupMessage(int groupId,String content){
        Conversation conversation = null;
        // A groupId of -1 builds an id from the local conversation count plus one, e.g. 4
        // conversations give group id 5.
        if(groupId != -1){
             conversation = Conversation.createGroupConversation(groupId);
        }else {
            int _groupId = JMessageClient.getConversationList().size() + 1;
            conversation = Conversation.createGroupConversation(_groupId);
        }
        sendMessage(conversation,content);
    }

    public void addReceiveListener(){
        // The SDK picks the onEvent overload by the event's parameter type.
        JMessageClient.registerEventReceiver(this);
    }

    // ############## 消息 ###############
    public void onEvent(MessageEvent event) {
        // After forwarding the one new message, every local conversation is sent again so JS can
        // refresh its list and unread counts.
        if (null == event) {
            return;
        }
        Message msg = event.getMessage();
        IMMessageInfo messageInfo = messageToCommonMessage(msg);
        Gson gson = new Gson();
        String data = gson.toJson(messageInfo);
        Log.d("IMMESSAGE","RECEIVE DATA " + data);
        evalJavaScriptString("cc.chatMgr.receiveMessage(" + data +");");

        List<Conversation> conversations = JMessageClient.getConversationList();
        for (int i = 0 ; i < conversations.size();i++){
            Conversation conversation = conversations.get(i);
            addConversation(conversation);
        }
    }

    //  ############### 聊天室消息 ###########
    public void onEvent(ChatRoomMessageEvent event) {
        if (null == event) {
            return;
        }
        // A chat room event carries a batch, and each message is forwarded with its own
        // receiveMessage call, in list order.
        List<Message> messages = event.getMessages();
        for (int i = 0;i < messages.size();i++){
            Message msg = messages.get(i);
            IMMessageInfo messageInfo = messageToCommonMessage(msg);
            Gson gson = new Gson();
            String data = gson.toJson(messageInfo);
            Log.d("IMMESSAGE","chat room history " + data);
            evalJavaScriptString("cc.chatMgr.receiveMessage(" + data +");");
        }
    }

    // ################# 离线消息 ################
    public void onEvent(OfflineMessageEvent event) {
        List<Message> newMessageList = event.getOfflineMessageList();
        // Offline messages go through the same conversion and receiveMessage call as live ones.
        for (int i = 0;i < newMessageList.size();i++){
            Message msg = newMessageList.get(i);
            IMMessageInfo messageInfo = messageToCommonMessage(msg);
            Gson gson = new Gson();
            String data = gson.toJson(messageInfo);
            Log.d("IMMESSAGE","chat room history " + data);
            evalJavaScriptString("cc.chatMgr.receiveMessage(" + data +");");
        }
    }

    //获取所有未读消息数
    public static int getAllUnReadMsgCount(){
        return JMessageClient.getAllUnReadMsgCount();
    }

    public static void startRecord(final String chatType,final String roomId){
        // Recording needs the microphone permission; when it is refused, JS is not told.
        String[] permissions = {
                Manifest.permission.RECORD_AUDIO,
        };
        // 申请权限
        XXPermissions.with(AppActivity._context)
                .permission(permissions)
                .request(new OnPermission() {

                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        if (isAll) {
                            Log.d("IM", "录音权限授权成功!" + chatType);
                            Conversation conversation;
                            // "chatroom" and "group" parse roomId as a long, so a non-numeric id
                            // throws NumberFormatException; any other chatType treats roomId as a
                            // user name.
                            if(chatType.equals("chatroom")){
                                conversation = Conversation.createChatRoomConversation(Long.parseLong(roomId));
                            }else if(chatType.equals("group")){
                                conversation = Conversation.createGroupConversation(Long.parseLong(roomId));
                            }else {
                                conversation = Conversation.createSingleConversation(roomId);
                            }
                            // The recorder is given the target conversation, and JS is told
                            // recording has started.
                            AudioRecorder.getInstance().initDialogAndStartRecord(conversation);
                            getInstance().evalJavaScriptString("cc.chatMgr.recordingVoice();");
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                    }
                });

    }
    public static void cancelRecordVoice(){
        AudioRecorder.getInstance().cancelRecord();
    }
    public static void finishRecordVoice(){
        AudioRecorder.getInstance().finishRecord();
    }

    public static void createConversation(String name){
        Conversation conversation = Conversation.createSingleConversation(name);
        addConversation(conversation);
    }

    public static void getAllMessageByConversition(){
        // History is read from the single conversation with the fixed name shown, not from a
        // parameter.
        Conversation conversation = Conversation.createSingleConversation("testuser1");
        //获取该会话的所有消息
        List<Message> messages = conversation.getAllMessage();
        // Raw SDK Message objects are serialized here, not IMMessageInfo, so receiveHistory gets a
        // different JSON shape from receiveMessage.
        String data = new Gson().toJson(messages);
        Log.d("History",data);
        getInstance().evalJavaScriptString("cc.chatMgr.receiveHistory(" + data +");");
    }
    /**
     * 获取聊天室历史
     * @param roomId
     */
    public static void getChatRoomAllMessages(long roomId){
        // Same raw Message serialization as above, for the chat room with the given id.
        Conversation conversation = Conversation.createChatRoomConversation(roomId);
        List<Message> messages = conversation.getAllMessage();
        String data = new Gson().toJson(messages);
        Log.d("History", "RoomHistory " + data);
        getInstance().evalJavaScriptString("cc.chatMgr.receiveHistory(" + data +");");
    }

    /**
     * 进入聊天室
     */
    public static void enterChatRoom(final int roomId){

        //进入聊天室
        ChatRoomManager.enterChatRoom(roomId, new RequestCallback<Conversation>() {

            // Holds the room's conversation; the nested callbacks below assign this same field.
            Conversation conv;
            @Override
            public void gotResult(int responseCode, String responseDesc, Conversation conversation) {
                // When success comes with a null conversation, a local chat-room conversation is
                // created; response 851003 leads to leaving the room and then entering again.
                if (responseCode == 0) {
                    if (conversation == null) {
                        conv = Conversation.createChatRoomConversation(roomId);
                    }else{
                        conv = conversation;
                    }
                } else if(responseCode == 851003){

                    //离开指定聊天室
                    ChatRoomManager.leaveChatRoom(roomId, new BasicCallback() {
                        @Override
                        public void gotResult(int responseCode, String responseDesc) {
                            // Re-entry is tried only when leaving succeeds; a leave response of
                            // 852004 just creates the local conversation.
                            if(responseCode==0){

                                //重新进入聊天室
                                ChatRoomManager.enterChatRoom(roomId, new RequestCallback<Conversation>() {

                                    @Override
                                    public void gotResult(int responseCode, String responseDesc, Conversation conversation) {
                                        if (responseCode == 0) {
                                            if (conversation == null) {
                                                conv = Conversation.createChatRoomConversation(roomId);
                                            }else{
                                                conv = conversation;
                                            }
                                        }
                                    }
                                });

                            }else if(responseCode == 852004){
                                conv = Conversation.createChatRoomConversation(roomId);
                            }
                        }
                    });
                }
            }
        });
    }
    public static void getAllRreadyJoinChatRooms(){
        ChatRoomManager.getChatRoomListByUser(new RequestCallback<List<ChatRoomInfo>>() {
            @Override
            public void gotResult(int responseCode, String responseDesc, List<ChatRoomInfo> chatRoomInfos) {
                // On success each joined room becomes a chat-room conversation pushed to JS; on
                // failure the result is only logged.
                if(responseCode==0){
                    Log.d("IMMESSAGE","get all chat room success");
                    String data = new Gson().toJson(chatRoomInfos);
                    Log.d("IMMESAGE","all chat rooms " + data);
                    for (int j = 0;j < chatRoomInfos.size();j++){
                        long roomId = chatRoomInfos.get(j).getRoomID();
                        Conversation conversation = Conversation.createChatRoomConversation(roomId);
                        addConversation(conversation);
                    }
                }else {
                    Log.d("IMMESSAGE","get char romm failed");
                }
            }
        });

    }

    /**
     * runOnGLThread queues the JS evaluation on the Cocos GL thread, so SDK callbacks arriving on
     * other threads don't call the bridge directly; content must already be a full call such as
     * cc.chatMgr.addConversation({...});.
     */
    public  void evalJavaScriptString(final String content){
        getInstance().mContext.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(content);
            }
        });
    }
    public static void sendMessage(Conversation conversation,String text){
        // Plain text is wrapped in TextContent and then sent like any other content.
        sendMessage(conversation, new TextContent(text));
    }
    public static void sendMessage(Conversation conversation,MessageContent content){
        // The completion callback is attached before JMessageClient.sendMessage runs, so it is in
        // place when the result arrives.
        final Message message = conversation.createSendMessage(content);
        //消息发送回调
        message.setOnSendCompleteCallback(new BasicCallback() {
            @Override
            public void gotResult(final int responseCode, String responseMessage) {
                //消息发送成功
                if (responseCode == 0) {
                    Log.d("IMMESSAGE","发送消息成功");
                    Gson gson = new Gson();
                    String data = gson.toJson(messageToCommonMessage(message));
                    Log.d("IMMESSAGE","send data =#####  " + data);
                    // A sent message is echoed to JS through receiveMessage, the same path as
                    // incoming messages; a failure reports only the response code.
                    getInstance().evalJavaScriptString("cc.chatMgr.receiveMessage(" + data +");");
                } else {
                    //消息发送失败
                    Log.d("IMMESSAGE","发送消息失败");
                    getInstance().evalJavaScriptString("cc.chatMgr.sendMessageResult(" + responseCode +");");
                }
            }
        });

        //发送消息
        JMessageClient.sendMessage(message);
    }

    public static void playVoice(String path){
        // Path is passed straight to the recorder.
        AudioRecorder.getInstance().playVoice(path);
    }


    public static void getConversationMessages(Conversation conversation){
        List<Message> messages = conversation.getAllMessage();
        for (int i = 0;i < messages.size();i++){
            Message msg = messages.get(i);
            IMMessageInfo messageInfo = messageToCommonMessage(msg);
            // Overrides targetId with the conversation's own target, because
            // messageToCommonMessage writes "chatroom" for any sender type other than single or
            // user.
            messageInfo.targetId = conversation.getTargetId();
            Gson gson = new Gson();
            String data = gson.toJson(messageInfo);
            getInstance().evalJavaScriptString("cc.chatMgr.receiveMessage(" + data +");");
        }
    }
    public static void addConversation(Conversation conversation){
        ConversationInfo conversationInfo = new ConversationInfo();
        conversationInfo.id = conversation.getId();
        conversationInfo.unread_msg_count = conversation.getUnReadMsgCnt();
        // Types other than single, chatroom and group leave type at ConversationInfo's default.
        if(conversation.getType().equals(ConversationType.single)){
            conversationInfo.type = "single";
        }else if (conversation.getType().equals(ConversationType.chatroom)){
            conversationInfo.type = "chatroom";
        }else if (conversation.getType().equals(ConversationType.group)){
            conversationInfo.type = "group";
        }
        conversationInfo.targetId = conversation.getTargetId();
        String data = new Gson().toJson(conversationInfo);
        Log.d("IMMESSAFE",data);
        getInstance().evalJavaScriptString("cc.chatMgr.addConversation(" + data +");");
    }

    public static void getHistoryMesages(){
        // Local conversations are sent first, then chat-room conversations; each conversation is
        // pushed before its messages so JS already has it.
        List<Conversation> conversations = JMessageClient.getConversationList();
        for (int i = 0 ; i < conversations.size();i++){
            Conversation conversation = conversations.get(i);
            addConversation(conversation);
            getConversationMessages(conversation);
        }
        List<Conversation> conversationList = JMessageClient.getChatRoomConversationList();
        for (int i = 0; i < conversationList.size();i++){
            Conversation conversation = conversationList.get(i);
            addConversation(conversation);
            getConversationMessages(conversation);
        }
    }

    public static IMMessageInfo messageToCommonMessage(Message message){
        ContentType type = message.getContentType();
        MessageContent messageContent = message.getContent();
        IMMessageInfo info = new IMMessageInfo();
        // senderName is filled with the sender id as well, not a display name.
        info.id = message.getServerMessageId();
        info.senderId = message.getFromID();
        info.senderName = message.getFromID();
        info.createTime = message.getCreateTime();
        info.type = message.getFromType();
        // Sender type "single" or "user" keeps the message's target id; every other type gets the
        // literal "chatroom".
        if(info.type.equals("single") ||  info.type.equals("user")){
            info.targetId = message.getTargetID();
        }else {
            info.targetId = "chatroom";
        }

        // Only text and voice are mapped; other content types keep the defaults, contentType
        // "text" with empty text.
        if(type.equals(ContentType.text)){
            info.contentType = "text";
            TextContent textMessage = (TextContent) messageContent;
            info.content.text = textMessage.getText();
        }else if(type.equals(ContentType.voice)){
            VoiceContent voiceMessage = (VoiceContent) messageContent;
            // The voice url is the local file path, and duration comes from the voice content.
            info.content.url = voiceMessage.getLocalPath();
            info.content.duration = voiceMessage.getDuration();
            info.contentType = "voice";
        }
        return  info;
    }
    /**
     * 个人所有会话
     */
    public static void getConversations(){
        // Sends only the conversation entries, without their messages.
        List<Conversation> conversations = JMessageClient.getConversationList();
        for (int i = 0 ; i < conversations.size();i++){
            Conversation conversation = conversations.get(i);
            addConversation(conversation);
        }
    }
}
