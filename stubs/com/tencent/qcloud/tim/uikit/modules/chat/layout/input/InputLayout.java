// Stand-in for Tencent TUIKit (not served by any registry here): the chat's input row, a text
// field and a 发送 button. Files, video and calls are not offered here.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.input;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class InputLayout extends LinearLayout {

    private final EditText inputText;
    private final Button sendButton;

    public InputLayout(Context context) {
        this(context, null);
    }

    public InputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.rgb(0xF5, 0xF5, 0xF5));
        int pad = Math.round(8 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);

        inputText = new EditText(context);
        inputText.setHint("请输入消息");
        inputText.setMaxLines(4);
        addView(inputText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        sendButton = new Button(context);
        sendButton.setText("发送");
        addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getInputText() {
        return inputText;
    }

    public Button getSendButton() {
        return sendButton;
    }

    /** The stand-in offers no file action, so there is nothing to disable. */
    public void disableSendFileAction(boolean disable) {
    }

    /** The stand-in offers no video recording, so there is nothing to disable. */
    public void disableVideoRecordAction(boolean disable) {
    }

    /** Calls are not available in the stand-in: always false. */
    public boolean enableAudioCall() {
        return false;
    }

    public boolean enableVideoCall() {
        return false;
    }
}
