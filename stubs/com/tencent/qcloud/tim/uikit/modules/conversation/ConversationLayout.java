// Stand-in for Tencent TUIKit (not served by any registry here): the conversation list screen,
// showing the in-process ChatStore's conversations (pinned first, then most recent) and
// refreshing whenever the store changes.
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.qcloud.tim.uikit.ChatStore;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;

public class ConversationLayout extends FrameLayout {

    private final ConversationListLayout conversationList;
    private final Runnable storeListener = this::refresh;

    public ConversationLayout(Context context) {
        this(context, null);
    }

    public ConversationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        conversationList = new ConversationListLayout(context);
        addView(conversationList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Loads the store's conversations into the list. */
    public void initDefault() {
        refresh();
    }

    public ConversationListLayout getConversationList() {
        return conversationList;
    }

    /** Pins the conversation, or unpins it when it is pinned. */
    public void setConversationTop(int position, ConversationInfo conversation) {
        ChatStore.get().setConversationTop(conversation.getId(), !conversation.isTop());
    }

    public void deleteConversation(int position, ConversationInfo conversation) {
        ChatStore.get().deleteConversation(conversation.getId());
    }

    private void refresh() {
        conversationList.setConversations(ChatStore.get().getConversations(getContext()));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ChatStore.get().addListener(storeListener);
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        ChatStore.get().removeListener(storeListener);
        super.onDetachedFromWindow();
    }
}
