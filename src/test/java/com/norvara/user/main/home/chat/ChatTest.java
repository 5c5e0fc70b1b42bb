/*
 * Tests the chat screens built on TUIKit: sending a typed message from ChatActivity, and the
 * conversation list of ChatListActivity, opened from MainActivity's right nav button and fed by
 * ChatStore. Messages are injected with ChatStore.receiveMessage, and the list is read after a
 * fixed 1080x1920 layout. The long-press popup menu is driven through the latest PopupWindow to
 * pin, unpin and delete rows. Assertions check both the on-screen list and ChatStore's own data,
 * so the order of steps in each test matters.
 */
package com.norvara.user.main.home.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.norvara.user.AppTestBase;
import com.norvara.user.R;
import com.norvara.user.main.MainActivity;
import com.tencent.qcloud.tim.uikit.ChatStore;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ChatTest extends AppTestBase {
    private MainActivity main;

    @Before
    public void openMain() {
        login();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    @Test
    public void typedMessageIsSentAndShown() {
        ChatInfo info = new ChatInfo();
        info.setType(1);
        info.setId("doctor_1");
        info.setChatName("在线问诊");
        Intent intent = new Intent(main, ChatActivity.class).putExtra("chatInfo", info);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        ChatLayout chatLayout = chat.findViewById(R.id.chat_layout);
        chatLayout.getInputLayout().getInputText().setText("宝宝发烧38度怎么办");
        chatLayout.getInputLayout().getSendButton().performClick();
        // Sending clears the input and stores the message. The layout pass that follows is what
        // lets screen() see the new row.
        waitFor(() -> true);
        layout(chat);
        assertTrue(screen(chat).contains("宝宝发烧38度怎么办"));
        assertEquals("", chatLayout.getInputLayout().getInputText().getText().toString());
        // Index 0 of the doctor_1 history is this message, so the store held no earlier message
        // for that id.
        assertEquals("宝宝发烧38度怎么办", ChatStore.get().getMessages("doctor_1").get(0).getText());
    }

    private RecyclerView rows(ChatListActivity list) {
        layout(list);
        // Laid out first so that getChildAt returns the current rows after each store change.
        return ((ConversationLayout) list.findViewById(R.id.conversation_layout)).getConversationList();
    }

    private String title(ChatListActivity list, int position) {
        // The first text of a row is the conversation's name.
        return texts(rows(list).getChildAt(position)).get(0);
    }

    /** Long-presses the row and picks the menu entry named entry. */
    private void menu(ChatListActivity list, int position, String entry) {
        rows(list).getChildAt(position).performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = popup.getContentView().findViewById(R.id.pop_menu_list);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (texts(items.getAdapter().getView(i, null, items)).contains(entry)) {
                // Clicks every entry whose texts include the name. The popup must be closed once
                // the menu action has run.
                items.performItemClick(null, i, i);
            }
        }
        waitFor(() -> true);
        assertTrue(!popup.isShowing());
    }

    @Test
    public void listOpensPinsAndDeletesConversations() {
        main.findViewById(R.id.btn_navright).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatListActivity.class.getName(), next.getComponent().getClassName());
        ChatListActivity list = Robolectric.buildActivity(ChatListActivity.class, next).setup().get();
        waitFor(() -> true);
        // A fresh login starts with no conversations, so the empty hint is shown.
        assertTrue(screen(list).contains("暂无会话"));

        ChatStore.get().receiveMessage("doctor_1", "王雅琴", "您好，请问宝宝哪里不舒服？");
        ChatStore.get().receiveMessage("doctor_3", "赵欣然", "请描述一下症状");
        waitFor(() -> true);
        assertTrue(!screen(list).contains("暂无会话"));
        // The conversation with the later message is listed first.
        assertEquals("赵欣然", title(list, 0));
        assertTrue(screen(list).contains("您好，请问宝宝哪里不舒服？"));

        // Row 1 is the earlier conversation. Opening it passes its id and name in ChatInfo.
        rows(list).getChildAt(1).performClick();
        ChatInfo opened = (ChatInfo) shadowOf(list).getNextStartedActivity().getSerializableExtra("chatInfo");
        assertEquals("doctor_1", opened.getId());
        assertEquals("王雅琴", opened.getChatName());

        menu(list, 1, "置顶聊天");
        assertEquals("王雅琴", title(list, 0));
        // Unpinning restores the order by latest message.
        menu(list, 0, "取消置顶");
        assertEquals("赵欣然", title(list, 0));
        menu(list, 0, "删除聊天");
        assertEquals(1, rows(list).getAdapter().getItemCount());
        assertEquals("王雅琴", title(list, 0));
        // Deleting also removes the conversation from ChatStore, leaving one.
        assertEquals(1, ChatStore.get().getConversations(list).size());
        menu(list, 0, "删除聊天");
        // Deleting the last conversation brings the empty hint back.
        assertTrue(screen(list).contains("暂无会话"));
    }
}
