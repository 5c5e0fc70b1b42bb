// Stand-in for Tencent TUIKit (not served by any registry here): the chat screen of one
// conversation: title bar, its messages from the in-process ChatStore, and an input row whose
// 发送 button adds the typed text to the store.
package com.tencent.qcloud.tim.uikit.modules.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tim.uikit.ChatStore;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.ArrayList;
import java.util.List;

public class ChatLayout extends LinearLayout {

    private final TitleBarLayout titleBar;
    private final RecyclerView messageList;
    private final InputLayout inputLayout;
    private final MessageAdapter adapter = new MessageAdapter();
    private final Runnable storeListener = this::refresh;
    private ChatInfo chatInfo;

    public ChatLayout(Context context) {
        this(context, null);
    }

    public ChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.rgb(0xED, 0xED, 0xED));

        titleBar = new TitleBarLayout(context);
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        messageList = new RecyclerView(context);
        messageList.setLayoutManager(new LinearLayoutManager(context));
        addView(messageList, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        inputLayout = new InputLayout(context);
        addView(inputLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Hooks the list to its adapter and the 发送 button to the store. */
    public void initDefault() {
        messageList.setAdapter(adapter);
        inputLayout.getSendButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTypedText();
            }
        });
    }

    public void setChatInfo(ChatInfo info) {
        chatInfo = info;
        titleBar.setTitle(info == null ? "" : info.getChatName());
        refresh();
    }

    public InputLayout getInputLayout() {
        return inputLayout;
    }

    public TitleBarLayout getTitleBar() {
        return titleBar;
    }

    public RecyclerView getMessageList() {
        return messageList;
    }

    private void sendTypedText() {
        String text = inputLayout.getInputText().getText().toString().trim();
        if (chatInfo == null || chatInfo.getId() == null || text.length() == 0) {
            return;
        }
        inputLayout.getInputText().setText("");
        // The message goes into the in-process store instead of the IM service, so it never leaves
        // this app; the store's change callback then refreshes this list through storeListener.
        ChatStore.get().sendMessage(chatInfo.getId(), chatInfo.getChatName(), text);
    }

    private void refresh() {
        List<MessageInfo> messages = chatInfo == null || chatInfo.getId() == null
                ? new ArrayList<MessageInfo>() : ChatStore.get().getMessages(chatInfo.getId());
        adapter.setMessages(messages);
        if (!messages.isEmpty()) {
            messageList.scrollToPosition(messages.size() - 1);
        }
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

    private int dp(int v) {
        return Math.round(v * getResources().getDisplayMetrics().density);
    }

    private class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final List<MessageInfo> messages = new ArrayList<>();

        void setMessages(List<MessageInfo> list) {
            messages.clear();
            messages.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            FrameLayout row = new FrameLayout(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setPadding(dp(12), dp(6), dp(12), dp(6));
            TextView bubble = new TextView(parent.getContext());
            bubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            bubble.setTextColor(Color.BLACK);
            bubble.setPadding(dp(10), dp(8), dp(10), dp(8));
            row.addView(bubble, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every message is drawn as a plain text bubble, green for the user's own and white
            // for others, with no avatar or sender name, unlike TUIKit's list, which also shows
            // avatars and non-text message types.
            MessageInfo message = messages.get(position);
            TextView bubble = (TextView) ((FrameLayout) holder.itemView).getChildAt(0);
            bubble.setText(message.getText());
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(dp(6));
            bg.setColor(message.isSelf() ? Color.rgb(0x9E, 0xEA, 0x6A) : Color.WHITE);
            bubble.setBackground(bg);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bubble.getLayoutParams();
            lp.gravity = message.isSelf() ? Gravity.END : Gravity.START;
            bubble.setLayoutParams(lp);
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }
}
