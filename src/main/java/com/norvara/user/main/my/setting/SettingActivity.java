/*
 * Builds the settings list of three fixed labels, hands it to SettingAdapter and reacts to row
 * taps by comparing the tapped label text. The first row checks the server's client model for a
 * different version and offers a download through AppUpdater. The second asks before clearing the
 * image loader's memory and disk caches and then rebinds the list. The third opens
 * AboutUsActivity. The adapter shares the same list instance, so its row texts and the labels
 * tested here must stay identical.
 */
package com.norvara.user.main.my.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvara.user.R;
import com.norvara.user.base.BaseActivity;
import com.norvara.user.common.AppUpdater;
import com.norvara.user.common.CommonUtils;
import com.norvara.user.common.DensityUtils;
import com.norvara.user.model.UserGlobalData;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends BaseActivity {
    /**
     * Shared with SettingAdapter; its order is the row order, and the adapter adds one footer row
     * after it.
     */
    private List<String> items;
    private SettingAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        getNavTitle().setText("设置");
        initBackButton();

        initItems();
        initRecyclerView();
    }

    private void initItems() {
        items = new ArrayList<>();
        items.add("新版本");
        items.add("清理缓存");
        items.add("关于我们");
    }

    private void initRecyclerView() {
        RecyclerView rcView = findViewById(R.id.rcView);
        adapter = new SettingAdapter(items,this);
        rcView.setAdapter(adapter);
        rcView.setLayoutManager(new LinearLayoutManager(this));

        // The listener interface declares no methods, so this empty implementation only fills the
        // adapter's field.
        adapter.setOnSettingListener(new SettingAdapter.OnSettingListener() {

        });
        adapter.setOnItemClickListener(new SettingAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Rows are told apart by their text, so renaming a label in initItems without
                // changing these tests leaves that row doing nothing.
                if (items.get(position).equals("新版本")) {
                    if (UserGlobalData.getInstance().clientModel == null) return;
                    if (UserGlobalData.getInstance().clientModel.downurl.length() == 0) return;

                    // Plain string equality with the installed version name: any other server
                    // version string, higher or lower, opens the update dialog.
                    if (UserGlobalData.getInstance().clientModel.version.equals(CommonUtils.getVersionName(SettingActivity.this))) {
                        Toast.makeText(SettingActivity.this,"当前已经是最新版本",Toast.LENGTH_LONG).show();
                    }
                    else {
                        AlertDialog dialog = new AlertDialog.Builder(SettingActivity.this)
                                .setTitle("新版本")
                                .setMessage("检测到新版本是否更新")
                                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Read again at click time from the shared UserGlobalData
                                        // instance rather than relying on the value seen when the
                                        // dialog opened.
                                        if (UserGlobalData.getInstance().clientModel.downurl.length() == 0) return;

                                        AppUpdater updater = new AppUpdater(SettingActivity.this);
                                        updater.download(UserGlobalData.getInstance().clientModel.downurl,UserGlobalData.getInstance().clientModel.version);
                                    }
                                }).setNegativeButton("稍后再说",null)
                                .create();
                        // The dialog must be shown before getButton, which returns null until the
                        // dialog has built its buttons.
                        dialog.show();
                        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                        positiveButton.setTextColor(Color.RED);
                        negativeButton.setTextColor(Color.GRAY);
                    }
                }
                else if (items.get(position).equals("清理缓存")) {
                    // With an empty cache no dialog appears at all.
                    if (CommonUtils.getCacheSize(SettingActivity.this) == 0) return;
                    String cacheSize = CommonUtils.getCacheSizeText(SettingActivity.this);

                    AlertDialog dialog = new AlertDialog.Builder(SettingActivity.this).setTitle("清理缓存")
                            .setMessage("确定清除" + cacheSize + "的缓存吗")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    ImageLoader.getInstance().clearMemoryCache();
                                    ImageLoader.getInstance().clearDiskCache();
                                    // Rebinding makes the adapter re-read the cache size for that
                                    // row's subtitle, which is blanked when the size reads zero.
                                    adapter.notifyDataSetChanged();
                                }
                            }).setNegativeButton("取消", null)
                            .create();
                    dialog.show();
                    Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    positiveButton.setTextColor(Color.WHITE);
                    // Both buttons get a fixed 36 by 80 dp size converted to pixels; at a density
                    // of 3.0 that is 108 by 240 px.
                    positiveButton.getLayoutParams().height = DensityUtils.dpToPx(SettingActivity.this, 36);
                    positiveButton.getLayoutParams().width  = DensityUtils.dpToPx(SettingActivity.this, 80);
                    CommonUtils.setRoundBackground(SettingActivity.this, positiveButton, 18 , getResources().getColor(R.color.colorMain));
                    negativeButton.setTextColor(Color.GRAY);
                    negativeButton.getLayoutParams().height = DensityUtils.dpToPx(SettingActivity.this, 36);
                    negativeButton.getLayoutParams().width  = DensityUtils.dpToPx(SettingActivity.this, 80);
                    // Moves the cancel button 50 pixels left of where the dialog laid it out; the
                    // offset is in raw pixels, not dp.
                    negativeButton.setX(negativeButton.getX() - 50);
                    CommonUtils.setRoundBackground(SettingActivity.this, negativeButton, 18 , getResources().getColor(R.color.colorBg));
                }
                else if (items.get(position).equals("关于我们")) {
                    Intent intent = new Intent(SettingActivity.this, AboutUsActivity.class);
                    startActivity(intent);
                }
            }
        });
    }
}
