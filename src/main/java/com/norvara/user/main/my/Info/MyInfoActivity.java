/*
 * Shows the profile menu (avatar, nickname, phone, password) through InfoAdapter and runs the
 * action for each tapped row. A camera avatar is saved to cameraFile, cropped by the system crop
 * action into cropFile, and uploaded from onActivityResult. A gallery avatar is cropped by the
 * TakePhoto library into avatarUri, compressed, and passed to takeSuccess. Nickname and avatar
 * updates change UserGlobalData, refresh the list and send a local broadcast. TakePhoto is given
 * this activity's onCreate, onSaveInstanceState, onActivityResult and permission callbacks, and
 * cameraUri and cropFile are carried through saved state.
 */
package com.norvara.user.main.my.Info;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvara.user.R;
import com.norvara.user.base.BaseActivity;
import com.norvara.user.common.ActionSheetDialog;
import com.norvara.user.login.FindPwdActivity;
import com.norvara.user.model.UserGlobalData;
import com.norvara.user.model.request.EditInfoReqModel;
import com.norvara.user.model.response.ResModel;
import com.norvara.user.model.response.UploadResModel;
import com.norvara.user.network.ApiClient;
import com.norvara.user.network.ApiClient2;
import com.norvara.user.network.UploadApi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoImpl;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.InvokeParam;
import org.devio.takephoto.model.TContextWrap;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.permission.InvokeListener;
import org.devio.takephoto.permission.PermissionManager;
import org.devio.takephoto.permission.TakePhotoInvocationHandler;

public class MyInfoActivity extends BaseActivity implements TakePhoto.TakeResultListener, InvokeListener {
    private List<String> menuItems;
    private InfoAdapter infoAdapter;

    /**
     * imagePicker和pickerConfig用于选取图片
     */
    TakePhoto imagePicker;
    /**
     * Creates the picker once, wrapped by TakePhotoInvocationHandler so its operations first pass
     * through invoke() for a permission check. Each call re-applies compression with a size limit
     * of 51200 and a pixel limit of 300, so takeSuccess gets a compressed path.
     */
    public TakePhoto getImagePicker() {
        if (imagePicker == null) {
            imagePicker = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        imagePicker.onEnableCompress(new CompressConfig.Builder()
                .setMaxSize(51200)
                .setMaxPixel(300)
                .create(), true);
        return imagePicker;
    }

    File avatarFile, cropFile, cameraFile; //用来存放选取后的图片,裁剪后的图片,拍照后的图片
    Uri avatarUri, cropUri, cameraUri;

    InvokeParam pendingRequest; //等待权限结果的调用

    /**
     * A 1:1 crop done by TakePhoto's own cropper, built in initMenuItems.
     */
    CropOptions pickerConfig;

    /**
     * 在Android N中，当一个file://Uri暴露给其他应用时会抛出FileUriExposedException，
     * 这里重置VmPolicy以避免该异常
     */
    private void disableFileUriExposure() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The picker restores its own state from the bundle before the super call and view setup.
        getImagePicker().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Back from the camera or crop screen after the process was killed there.
        if (savedInstanceState != null) {
            // The keys match those written in onSaveInstanceState. Without this, camera and crop
            // results that arrive after a restore would have no path to use.
            cameraUri = savedInstanceState.getParcelable("cameraUri");
            cropFile = (File) savedInstanceState.getSerializable("cropFile");
        }
        setContentView(R.layout.activity_my_info);
        getNavTitle().setText("个人信息");
        initBackButton();
        initMenuItems();
        initRecyclerView();
        // Runs at the end of onCreate, before any row can be tapped to hand a file URI to another
        // app.
        disableFileUriExposure();
    }

    private void initMenuItems(){
        // The titles double as keys: the click handler below and InfoAdapter both compare against
        // these exact strings.
        menuItems = new ArrayList<>();
        menuItems.add("头像");
        menuItems.add("昵称");
        menuItems.add("手机号");
        menuItems.add("登录密码");

        //从相册选取图片后存放的路径
        avatarFile = new File(getExternalCacheDir(), System.currentTimeMillis()+".png");

        //目录不存在时创建
        if (!avatarFile.getParentFile().exists()) {
            avatarFile.getParentFile().mkdirs();
        }
        avatarUri = Uri.fromFile(avatarFile);

        //实例化pickerConfig
        pickerConfig = new CropOptions.Builder()
                .setAspectX(1)
                .setAspectY(1)
                .setWithOwnCrop(true)
                .create();
    }

    private void initRecyclerView(){
        RecyclerView rcView = (RecyclerView) findViewById(R.id.rcView);
        infoAdapter = new InfoAdapter(menuItems);
        rcView.setAdapter(infoAdapter);
        rcView.setLayoutManager(new LinearLayoutManager(this));
        infoAdapter.setOnItemClickListener(new InfoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if(menuItems.get(position).equals("头像")){
                    ActionSheetDialog.createBuilder(MyInfoActivity.this)
                            .setTitle("取消")
                            .setOtherItems("拍照", "从手机相册中选择")
                            .setCancelable(true)
                            .setItemClickListener(new ActionSheetDialog.ItemClickListener() {
                                @Override
                                public void onItemClick(int which) {
                                    // which is the index among the other items: 0 for 拍照 and 1 for
                                    // the gallery entry.
                                    if(which==0){
                                        openCamera();
                                    }
                                    else if(which==1){
                                        // Picker output goes to avatarUri, and the result arrives
                                        // through takeSuccess(TResult).
                                        imagePicker.onPickFromGalleryWithCrop(avatarUri, pickerConfig);
                                    }
                                }
                            }).show();
                }
                else if(menuItems.get(position).equals("昵称")){
                    final EditText nicknameEdit = new EditText(MyInfoActivity.this);
                    nicknameEdit.setBackgroundColor(getResources().getColor(R.color.colorBg));
                    // setTextCursorDrawable exists only from API 29, hence the version guard.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                        nicknameEdit.setTextCursorDrawable(null);
                    }
                    nicknameEdit.setPadding(30, 30, 30, 30);
                    final AlertDialog dialog = new AlertDialog.Builder(MyInfoActivity.this).setTitle("修改昵称")
                            .setView(nicknameEdit)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // AlertDialog closes on any positive-button press, so an empty
                                    // name only shows a toast and the user must reopen the dialog.
                                    if(nicknameEdit.getText().toString().length()==0){
                                        Toast.makeText(MyInfoActivity.this, "用户昵称不能为空",Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    updateNickname(nicknameEdit.getText().toString());
                                }
                            })
                            .setNegativeButton("取消", null)
                            .create();
                    dialog.show();
                    // The dialog buttons exist only after show(), so the recolouring has to come
                    // after it.
                    Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    positiveButton.setTextColor(getResources().getColor(R.color.colorMain));
                    negativeButton.setTextColor(Color.GRAY);
                }
                else if(menuItems.get(position).equals("手机号")){
                    Intent intent = new Intent(MyInfoActivity.this, ChangePhoneActivity.class);
                    startActivity(intent);
                }
                else if(menuItems.get(position).equals("登录密码")){
                    Intent intent = new Intent(MyInfoActivity.this, FindPwdActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 打开相机拍照
     */
    private void openCamera() {
        //判断是否有内存卡
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Request code 8888 is matched in onActivityResult to start cropping.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//启动相机的意图
            //将拍照之后的图片存储到cameraFile文件中去
            cameraFile = new File(getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
            if (!cameraFile.getParentFile().exists()) {
                cameraFile.getParentFile().mkdirs();
            }
            cameraUri = Uri.fromFile(cameraFile);
            // MediaStore.EXTRA_OUTPUT参数不设置时,系统会自动生成一个uri,但是只会返回一个缩略图
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            startActivityForResult(intent, 8888);
        } else {
            Toast.makeText(this, "SD卡不存在,不能进行拍照功能..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends only the nickname field. On success the shared profile name changes, the adapter
     * re-binds so the 昵称 row shows it, and "usernamedidchange" is broadcast with no extras.
     */
    private void updateNickname(final String newname){
        showLoading();
        final EditInfoReqModel reqModel = new EditInfoReqModel();
        reqModel.nickname = newname;
        new ApiClient2(MyInfoActivity.this).editUserInfo(reqModel, new ApiClient.ApiCallback() {
            @Override
            public void onResult(ResModel resModel) {
                hideLoading();
                // A null response means the request failed; otherwise the server's msg is shown
                // whether or not err is success.
                if(resModel!=null) {
                    Toast.makeText(MyInfoActivity.this, resModel.msg, Toast.LENGTH_SHORT).show();
                    if(resModel.err==ResModel.ErrorCodeSuccess){
                        UserGlobalData.getInstance().userInfo.name = newname;
                        infoAdapter.refresh();
                        Intent intent = new Intent("usernamedidchange");
                        LocalBroadcastManager.getInstance(MyInfoActivity.this).sendBroadcast(intent);
                    }
                }
                else{
                    Toast.makeText(MyInfoActivity.this, "请求失败，请稍后重试...", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void takeSuccess(TResult result) {
        // Uses the compressed output, which exists because getImagePicker always enables
        // compression before returning the picker.
        File file = new File(result.getImage().getCompressPath());
        uploadAvatar(file);
    }

    private void uploadAvatar(File file){
        // A missing file ends the upload with no toast and no request.
        if (file.exists()){
            new UploadApi(MyInfoActivity.this).uploadImage(file, new ApiClient.ApiCallback() {
                @Override
                public void onResult(ResModel resModel) {
                    if(resModel==null){
                        Toast.makeText(MyInfoActivity.this, "请求失败，请稍后重试...", Toast.LENGTH_SHORT).show();
                    }
                    else{
                        Toast.makeText(MyInfoActivity.this, resModel.msg, Toast.LENGTH_SHORT).show();
                        if(resModel.err==ResModel.ErrorCodeSuccess){
                            // On success the response is cast to UploadResModel, and its
                            // data.img_url becomes the avatar URL. The refresh then makes
                            // InfoAdapter load the new image.
                            UploadResModel res = (UploadResModel) resModel;
                            UserGlobalData.getInstance().userInfo.avatar = res.data.img_url;
                            infoAdapter.refresh();
                            Intent intent = new Intent("avatardidchange");
                            LocalBroadcastManager.getInstance(MyInfoActivity.this).sendBroadcast(intent);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void takeFail(TResult result, String message) {
        // Shown for any picker failure; the library's message is not displayed.
        Toast.makeText(this, "配置失败",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void takeCancel() {
        Toast.makeText(this, "用户取消",Toast.LENGTH_SHORT).show();
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam req) {
        // TakePhoto's proxy calls this before each picker operation. WAIT means a runtime
        // permission request is open, so req is kept to be handed back once the user answers.
        PermissionManager.TPermissionType status = PermissionManager.checkPermission(TContextWrap.of(this), req.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(status)) {
            pendingRequest = req;
        }
        return status;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.TPermissionType state = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the outcome and the request stored by invoke back to the library, with this
        // activity as the listener.
        PermissionManager.handlePermissionsResult(this, state, pendingRequest, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker sees every result first so its own requests complete; the camera (8888) and
        // crop (9999) codes are handled after it.
        getImagePicker().onActivityResult(requestCode,resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==8888&&resultCode==RESULT_OK){
            // Camera success crops the photo at cameraUri, which onCreate restores if the process
            // was killed while the camera was open.
            cropImage(cameraUri);
        }
        else if (requestCode==9999&&resultCode==RESULT_OK){
            // Crop success uploads the file chosen in cropImage before the crop screen opened.
            uploadAvatar(cropFile);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        getImagePicker().onSaveInstanceState(outState);
        // Only cameraUri and cropFile are saved, because those are the two values the camera and
        // crop results need after a restore.
        outState.putParcelable("cameraUri", cameraUri);
        outState.putSerializable("cropFile", cropFile);
        super.onSaveInstanceState(outState);
    }

    /**
     * 裁剪图片
     */
    public void cropImage(Uri uri) {
        //调用系统裁剪功能
        Intent cropintent = new Intent("com.android.camera.action.CROP");
        cropintent.setDataAndType(uri, "image/*");
        //设置裁剪
        cropintent.putExtra("crop", "true");
        cropintent.putExtra("scale", true);
        // aspectX , aspectY :宽高的比例
        cropintent.putExtra("aspectX", 1);
        cropintent.putExtra("aspectY", 1);
        // outputX , outputY : 裁剪图片宽高
        cropintent.putExtra("outputX", 300);
        cropintent.putExtra("outputY", 300);
        cropintent.putExtra("return-data", true);

        // A new timestamped cropFile for each crop, set before launch so onActivityResult and the
        // saved state know where the output lands.
        cropFile = new File(getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
        if (!cropFile.getParentFile().exists()) {
            cropFile.getParentFile().mkdirs();
        }
        cropUri = Uri.fromFile(cropFile);
        //图片输出地址
        cropintent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        cropintent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        try {
            // Request code 9999 routes a successful crop to uploadAvatar.
            startActivityForResult(cropintent, 9999);
        } catch (ActivityNotFoundException e) {
            // No app handles the crop action, so the photo goes up uncropped.
            uploadAvatar(new File(uri.getPath()));
        }
    }
}
