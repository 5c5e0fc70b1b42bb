// Stand-in for Tencent TUIKit (not served by any registry here): the list of conversations,
// one row per ConversationInfo (title, last message, time; pinned rows shaded), reporting taps
// and long presses with the row, its position and its conversation.
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ConversationListLayout extends RecyclerView {

    public interface OnItemClickListener {
        void onItemClick(View view, int position, ConversationInfo conversationInfo);
    }

    public interface OnItemLongClickListener {
        void OnItemLongClick(View view, int position, ConversationInfo conversationInfo);
    }

    private final ListAdapter listAdapter = new ListAdapter();
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    public ConversationListLayout(Context context) {
        this(context, null);
    }

    public ConversationListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        // The list builds and owns its adapter here; TUIKit's list instead expects one to be
        // handed in through setAdapter.
        setAdapter(listAdapter);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    void setConversations(List<ConversationInfo> list) {
        listAdapter.setConversations(list);
    }

    private int dp(int v) {
        return Math.round(v * getResources().getDisplayMetrics().density);
    }

    private class ListAdapter extends RecyclerView.Adapter<ViewHolder> {

        private final List<ConversationInfo> items = new ArrayList<>();

        void setConversations(List<ConversationInfo> list) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setPadding(dp(16), dp(10), dp(16), dp(10));

            LinearLayout top = new LinearLayout(context);
            top.setOrientation(LinearLayout.HORIZONTAL);
            TextView title = new TextView(context);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            title.setTextColor(Color.BLACK);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setSingleLine(true);
            top.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            TextView time = new TextView(context);
            time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            time.setTextColor(Color.GRAY);
            top.addView(time);
            row.addView(top);

            TextView last = new TextView(context);
            last.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            last.setTextColor(Color.GRAY);
            last.setSingleLine(true);
            row.addView(last);
            return new ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final ConversationInfo info = items.get(position);
            LinearLayout row = (LinearLayout) holder.itemView;
            // The time column always shows HH:mm, even for days before today, where TUIKit shows a
            // date instead; a last time of 0 leaves the column blank.
            LinearLayout top = (LinearLayout) row.getChildAt(0);
            ((TextView) top.getChildAt(0)).setText(info.getTitle());
            ((TextView) top.getChildAt(1)).setText(info.getLastTime() == 0 ? ""
                    : new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(info.getLastTime())));
            ((TextView) row.getChildAt(1)).setText(info.getLastMessage());
            // Pinned rows are only shaded grey here; these rows show no unread count or avatar as
            // TUIKit's rows do.
            row.setBackgroundColor(info.isTop() ? Color.rgb(0xF0, 0xF0, 0xF0) : Color.WHITE);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    if (itemClickListener != null && pos != NO_POSITION) {
                        itemClickListener.onItemClick(v, pos, items.get(pos));
                    }
                }
            });
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getAdapterPosition();
                    if (itemLongClickListener != null && pos != NO_POSITION) {
                        itemLongClickListener.OnItemLongClick(v, pos, items.get(pos));
                    }
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
