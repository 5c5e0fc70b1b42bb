// Stand-in for Tencent TUIKit (not served by any registry here): callback of a pop-up menu entry.
package com.tencent.qcloud.tim.uikit.component.action;

public interface PopActionClickListener {

    void onActionClick(int position, Object data);
}
