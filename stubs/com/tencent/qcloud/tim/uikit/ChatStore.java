// Stand-in for Tencent TUIKit (not served by any registry here): the in-process chat service.
// Keeps each user's conversations and messages in memory (no network); the views of the
// stand-in read and write here, and tests can seed or inspect it. It sends the local broadcast
// "chatlistcountchanged" whenever the list view loads the conversations: on opening, and after
// every change, a conversation added or deleted among them.
package com.tencent.qcloud.tim.uikit;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ChatStore {

    private static final ChatStore INSTANCE = new ChatStore();

    private static class Conversation {
        String id;
        String title;
        boolean top;
        long seq;
        final List<MessageInfo> messages = new ArrayList<>();
    }

    // user id -> conversation id -> conversation
    private final Map<String, Map<String, Conversation>> users = new HashMap<>();
    private final List<Runnable> listeners = new ArrayList<>();
    private long seq;
    // the list view's application context, for the broadcast
    private Context context;

    private ChatStore() {
    }

    public static ChatStore get() {
        return INSTANCE;
    }

    /** A message typed by the logged-in user; creates the conversation if needed. */
    public void sendMessage(String conversationId, String title, String text) {
        addMessage(conversationId, title, text, true);
    }

    /** A message from the other side of the conversation (e.g. the doctor). */
    public void receiveMessage(String conversationId, String title, String text) {
        addMessage(conversationId, title, text, false);
    }

    private void addMessage(String conversationId, String title, String text, boolean self) {
        synchronized (this) {
            Map<String, Conversation> map = conversations();
            Conversation c = map.get(conversationId);
            if (c == null) {
                c = new Conversation();
                c.id = conversationId;
                map.put(conversationId, c);
            }
            if (title != null && title.length() > 0) {
                c.title = title;
            } else if (c.title == null) {
                c.title = conversationId;
            }
            c.seq = ++seq;
            c.messages.add(new MessageInfo(text, System.currentTimeMillis(), self));
        }
        notifyChanged();
    }

    /** The logged-in user's conversations, loaded for the list view: pinned first, then the most recent first. */
    public synchronized List<ConversationInfo> getConversations(Context context) {
        this.context = context.getApplicationContext();
        countChanged();
        List<Conversation> list = new ArrayList<>(conversations().values());
        Collections.sort(list, (a, b) -> {
            if (a.top != b.top) {
                return a.top ? -1 : 1;
            }
            return Long.compare(b.seq, a.seq);
        });
        List<ConversationInfo> result = new ArrayList<>();
        for (Conversation c : list) {
            result.add(toInfo(c));
        }
        return result;
    }

    /** Messages of a conversation, oldest first (empty when there is none). */
    public synchronized List<MessageInfo> getMessages(String conversationId) {
        Conversation c = conversations().get(conversationId);
        return c == null ? new ArrayList<MessageInfo>() : new ArrayList<>(c.messages);
    }

    public void setConversationTop(String conversationId, boolean top) {
        synchronized (this) {
            Conversation c = conversations().get(conversationId);
            if (c == null) {
                return;
            }
            c.top = top;
        }
        notifyChanged();
    }

    public void deleteConversation(String conversationId) {
        synchronized (this) {
            if (conversations().remove(conversationId) == null) {
                return;
            }
        }
        notifyChanged();
    }

    /** Forgets every user's conversations (for tests). */
    public void clear() {
        synchronized (this) {
            users.clear();
        }
        notifyChanged();
    }

    /** The listener runs on the main thread after every change. */
    public synchronized void addListener(Runnable listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(Runnable listener) {
        listeners.remove(listener);
    }

    void notifyChanged() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(this::notifyChanged);
            return;
        }
        List<Runnable> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (Runnable r : copy) {
            r.run();
        }
    }

    // Delivered after the current main-thread work, so the list's rows are counted once updated.
    private void countChanged() {
        if (context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("chatlistcountchanged"));
        }
    }

    private Map<String, Conversation> conversations() {
        String user = TUIKit.userKey();
        Map<String, Conversation> map = users.get(user);
        if (map == null) {
            map = new LinkedHashMap<>();
            users.put(user, map);
        }
        return map;
    }

    private static ConversationInfo toInfo(Conversation c) {
        String last = "";
        long time = 0;
        if (!c.messages.isEmpty()) {
            MessageInfo m = c.messages.get(c.messages.size() - 1);
            last = m.getText();
            time = m.getTime();
        }
        return new ConversationInfo(c.id, c.title, last, time, c.top);
    }
}
