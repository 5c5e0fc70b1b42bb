/*
 * Opens a single conversation in the uikit ChatLayout, using the ChatInfo passed as a Serializable
 * extra under the key chatInfo. It sets up the default layout, binds the conversation, and adjusts
 * the input bar: sending files and recording video are turned off, while audio and video calls are
 * turned on.
 */
package com.norvara.user.main.home.chat;

import android.os.Bundle;

import com.norvara.user.R;
import com.norvara.user.base.BaseActivity;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;

public class ChatActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        ChatLayout chatLayout = findViewById(R.id.chat_layout);
        // initDefault runs before setChatInfo so the layout is built before a conversation is
        // attached.
        chatLayout.initDefault();
        // The activity must be started with extras carrying chatInfo; with no extras at all,
        // bundle is null and the next line throws.
        Bundle bundle = getIntent().getExtras();
        ChatInfo chatInfo = (ChatInfo) bundle.getSerializable("chatInfo");
        chatLayout.setChatInfo(chatInfo);
        InputLayout inputLayout = chatLayout.getInputLayout();
        inputLayout.disableSendFileAction(true);
        inputLayout.disableVideoRecordAction(true);
        inputLayout.enableAudioCall();
        inputLayout.enableVideoCall();
        chatLayout.getTitleBar().setRightIcon(0);
    }
}
