/*
 * Shows the user's conversation list through the uikit ConversationLayout. Tapping a row opens
 * ChatActivity for that conversation, and long-pressing shows a popup menu to pin or unpin it or
 * delete it. The menu entries are built once into menuActions and reused by every popup, with the
 * pin entry renamed to match the pressed conversation. The empty-list tip is refreshed only when
 * the local broadcast chatlistcountchanged arrives; its receiver is registered in onCreate and
 * removed in onDestroy.
 */
package com.norvara.user.main.home.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norvara.user.R;
import com.norvara.user.base.BaseActivity;
import com.tencent.qcloud.tim.uikit.component.action.PopActionClickListener;
import com.tencent.qcloud.tim.uikit.component.action.PopDialogAdapter;
import com.tencent.qcloud.tim.uikit.component.action.PopMenuAction;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.utils.PopWindowUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatListActivity extends BaseActivity {

    private BroadcastReceiver receiver;
    private TextView tipsView;

    private ConversationLayout conversationLayout;
    private PopDialogAdapter popAdapter;
    private ListView popMenuList;
    private PopupWindow popupWindow;

    /**
     * Shared by every popup. showPopMenu renames its pin entry in place, so the label always
     * reflects the most recently long-pressed conversation.
     */
    private List<PopMenuAction> menuActions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_list);
        getNavTitle().setText("在线问诊");
        initBackButton();
        tipsView = findViewById(R.id.tips);
        // Hidden at start; it becomes visible only after a count-changed broadcast finds zero
        // conversations.
        tipsView.setVisibility(View.GONE);
        // Assigns conversationLayout, which updateEmptyTips reads whenever the receiver fires.
        initConversation();

        registerChatCountReceiver();
    }


    private void registerChatCountReceiver(){

        // Only broadcasts sent through LocalBroadcastManager with exactly this action reach the
        // receiver.
        IntentFilter intentFilter = new IntentFilter("chatlistcountchanged");

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                updateEmptyTips();
            }
        };

        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // Matches the registration made in onCreate, so the receiver stops calling into this
        // activity once it is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }


    private void updateEmptyTips(){

        int itemCount = conversationLayout.getConversationList().getAdapter().getItemCount();

        tipsView.setVisibility(itemCount == 0 ? View.VISIBLE : View.GONE);
    }



    private void initConversation(){

        conversationLayout = findViewById(R.id.conversation_layout);

        conversationLayout.initDefault();

        conversationLayout.getConversationList().setOnItemClickListener(new ConversationListLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, ConversationInfo conversationInfo) {

                openChat(conversationInfo);

            }
        });


        conversationLayout.getConversationList().setOnItemLongClickListener(new ConversationListLayout.OnItemLongClickListener() {
            @Override
            public void OnItemLongClick(View view, int position, ConversationInfo conversationInfo) {

                showPopMenuAt(view, position, conversationInfo);

            }
        });

        initMenuActions();
    }




    private void initMenuActions(){

        // List order is menu order, pin first and delete second. The popup maps a tapped row index
        // straight back to this list.
        List<PopMenuAction> mActionList = new ArrayList<>();
        //置顶聊天
        PopMenuAction top = new PopMenuAction();
        top.setActionName(getResources().getString(R.string.chat_top));
        top.setActionClickListener(new PopActionClickListener() {
            @Override
            public void onActionClick(int position, Object data) {
                conversationLayout.setConversationTop(position, (ConversationInfo) data);
            }
        });
        mActionList.add(top);

        //删除聊天
        PopMenuAction delete = new PopMenuAction();
        delete.setActionClickListener(new PopActionClickListener() {
            @Override
            public void onActionClick(int position, Object data) {
                conversationLayout.deleteConversation(position, (ConversationInfo) data);
            }
        });
        delete.setActionName(getResources().getString(R.string.chat_delete));


        mActionList.add(delete);

        // Clearing first means another call replaces the entries instead of adding duplicates.
        menuActions.clear();
        menuActions.addAll(mActionList);
    }




    /**
     * position and conversationInfo are captured by the item click, so the chosen action applies to
     * the long-pressed conversation.
     */
    private void showPopMenu(int position, ConversationInfo conversationInfo, float x, float y) {
        if (menuActions == null || menuActions.size() == 0) {
            return;
        } else {
            View popView = LayoutInflater.from(this).inflate(R.layout.pop_menu_layout, null);
            popMenuList = popView.findViewById(R.id.pop_menu_list);

            popMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                    // index matches menuActions because the popup's adapter is given this same
                    // list as its data source.
                    final PopMenuAction action = menuActions.get(index);
                    if (action.getActionClickListener() != null) {
                        action.getActionClickListener().onActionClick(position, conversationInfo);
                    }

                    // The popup closes after every pick, even when the entry has no listener.
                    popupWindow.dismiss();

                }
            });
            for (int i = 0; i < menuActions.size(); i++) {
                PopMenuAction action = menuActions.get(i);
                // The pin entry is found by its current label: a pinned conversation gets the
                // unpin label, any other gets the pin label. In both cases the entry keeps the
                // same setConversationTop listener.
                if (conversationInfo.isTop()) {
                    if (action.getActionName().equals(getResources().getString(R.string.chat_top))) {
                        action.setActionName(getResources().getString(R.string.quit_chat_top));
                    }
                } else {
                    if (action.getActionName().equals(getResources().getString(R.string.quit_chat_top))) {
                        action.setActionName(getResources().getString(R.string.chat_top));
                    }
                }
            }
            popAdapter = new PopDialogAdapter();
            popMenuList.setAdapter(popAdapter);
            popAdapter.setDataSource(menuActions);
            // The field always holds the newest popup, and that is the window the row click
            // dismisses.
            popupWindow = PopWindowUtil.popupWindow(popView, conversationLayout, (int) x, (int) y);
            // The menu closes by itself after 10000 ms if no entry is picked; the timer closes
            // this menu, not a later one.
            final PopupWindow window = popupWindow;
            conversationLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    window.dismiss();
                }
            }, 10000);
        }
    }


    private void showPopMenuAt(View view, int position, ConversationInfo info){

        // Anchors the menu at the pressed row's left edge and vertical middle in its parent's
        // coordinates; a row at y 200 with height 120 gives y 260.
        showPopMenu(position, info, view.getX(), view.getY() + view.getHeight() / 2);

    }


    private void openChat(ConversationInfo conversationInfo) {
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.setType(1);
        chatInfo.setId(conversationInfo.getId());
        chatInfo.setChatName(conversationInfo.getTitle());
        Intent intent = new Intent(this, ChatActivity.class);
        // The key must match the one ChatActivity reads, and ChatInfo travels as a Serializable.
        intent.putExtra("chatInfo", chatInfo);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);

    }
}
