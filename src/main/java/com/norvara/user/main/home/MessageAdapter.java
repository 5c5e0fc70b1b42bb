/*
 * Shows an optional header row followed by a growing list of messages, and lets a tap on an unread
 * one report it as read. The header field and the message list are the shared state: headerCount
 * turns the header into a one-row offset that getItemCount, getItemViewType and onBindViewHolder
 * all apply. A tap goes from MessageViewHolder to markRead, which calls setMessageRead and, on
 * success, sets the same message object to status 1 and redraws, so bind hides its unread mark.
 */
package com.norvara.user.main.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.norvara.user.R;
import com.norvara.user.common.CommonUtils;
import com.norvara.user.model.request.MsgReqModel;
import com.norvara.user.model.response.MsgResModel;
import com.norvara.user.model.response.MsgTopResModel;
import com.norvara.user.model.response.ResModel;
import com.norvara.user.network.ApiClient;
import com.norvara.user.network.ApiClient2;

import java.util.ArrayList;
import java.util.List;

/**
 * Message list: the header from notice_top_cfg at row 0 once it is set, then one row per message.
 * Messages accumulate across pages through addMessages. Tapping an unread message marks it read.
 */
public class MessageAdapter extends RecyclerView.Adapter {

    /**
     * Set by MessageActivity, which then calls notifyDataSetChanged.
     */
    public MsgTopResModel.MsgTopModel header;

    /**
     * Captured in onCreateViewHolder before any holder is built, because the MessageViewHolder
     * constructor and markRead both read it.
     */
    private Context context;
    private List<MsgResModel.MsgModel> messages = new ArrayList<>();

    public void clearMessages() {
        messages.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends after what is already there, so pages show in the order they are added; the list
     * must not be null, and a fresh load needs clearMessages first.
     */
    public void addMessages(List<MsgResModel.MsgModel> list) {
        messages.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * The offset every position goes through: with a header, message i sits at position i + 1, so
     * position 3 binds messages.get(2); without one, positions and indexes match.
     */
    private int headerCount() {
        return header != null ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.context = parent.getContext();
        // Type 1 is the header, as assigned in getItemViewType.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_header, parent, false);
            return new HeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_cell, parent, false);
            return new MessageViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bind(header);
        } else {
            ((MessageViewHolder) holder).bind(messages.get(position - headerCount()));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0, and only while a header is set, gets type 1; every other row is a
        // message.
        if (header != null && position == 0) return 1;
        return 0;
    }

    @Override
    public int getItemCount() {
        return messages.size() + headerCount();
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView titleView;
        private TextView descView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img);
            titleView = itemView.findViewById(R.id.title);
            descView = itemView.findViewById(R.id.desc);
        }

        public void bind(MsgTopResModel.MsgTopModel top) {
            CommonUtils.loadImageSimple(context, imageView, true, top.img);
            titleView.setText(top.title);
            descView.setText(top.desc);
        }
    }

    class MessageViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView bodyView;
        private TextView timeView;
        private View unreadView;

        private MsgResModel.MsgModel message;

        public MessageViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            bodyView = itemView.findViewById(R.id.body);
            timeView = itemView.findViewById(R.id.time);
            unreadView = itemView.findViewById(R.id.unread);
            // Runs once at creation, not in bind, since the rounded backgrounds are the same for
            // every message.
            CommonUtils.setRoundBackground(context, unreadView, 4, context.getResources().getColor(R.color.colorOrange));
            CommonUtils.setRoundBackground(context, itemView.findViewById(R.id.msgbg), 10, context.getResources().getColor(R.color.color_white));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read messages need nothing more.
                    if (message.status != 0) return;
                    markRead(message);
                }
            });
        }

        public void bind(MsgResModel.MsgModel msg) {
            // Kept so the click listener acts on the message this recycled holder shows now, not
            // the one it showed when it was created.
            message = msg;
            titleView.setText(msg.msg_title);
            bodyView.setText(msg.msg_body);
            timeView.setText(msg.create_time);
            // status 0 is unread, 1 read.
            unreadView.setVisibility(msg.status == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Tells the server, then marks the row read locally once it agrees.
     */
    private void markRead(final MsgResModel.MsgModel msg) {
        MsgReqModel req = new MsgReqModel();
        req.id = msg.id;
        // On success the status change lands on the object held in messages, and the full redraw
        // rebinds it with the unread mark gone. On a server error or no answer only a toast shows
        // and status stays 0, so a later tap tries again.
        new ApiClient2(context).setMessageRead(req, new ApiClient.ApiCallback() {
            @Override
            public void onResult(ResModel model) {
                if (model != null) {
                    if (model.err == ResModel.ErrorCodeSuccess) {
                        msg.status = 1;
                        notifyDataSetChanged();
                    } else {
                        Toast.makeText(context, model.msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "请求失败，请稍后重试...", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
