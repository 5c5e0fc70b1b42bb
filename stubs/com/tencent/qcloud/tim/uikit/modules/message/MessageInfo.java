// Stand-in for Tencent TUIKit (not served by any registry here): one text message of the
// in-process chat store.
package com.tencent.qcloud.tim.uikit.modules.message;

public class MessageInfo {

    private final String text;
    private final long time;
    private final boolean self;

    public MessageInfo(String text, long time, boolean self) {
        this.text = text;
        this.time = time;
        this.self = self;
    }

    public String getText() {
        return text;
    }

    public long getTime() {
        return time;
    }

    /** True when the logged-in user sent it. */
    public boolean isSelf() {
        return self;
    }
}
