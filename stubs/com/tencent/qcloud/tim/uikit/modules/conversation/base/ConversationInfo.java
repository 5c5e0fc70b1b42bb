// Stand-in for Tencent TUIKit (not served by any registry here): a row of the conversation list,
// a snapshot taken from the in-process ChatStore.
package com.tencent.qcloud.tim.uikit.modules.conversation.base;

public class ConversationInfo {

    private final String id;
    private final String title;
    private final String lastMessage;
    private final long lastTime;
    private final boolean top;

    public ConversationInfo(String id, String title, String lastMessage, long lastTime, boolean top) {
        this.id = id;
        this.title = title;
        this.lastMessage = lastMessage;
        this.lastTime = lastTime;
        this.top = top;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public long getLastTime() {
        return lastTime;
    }

    public boolean isTop() {
        return top;
    }
}
