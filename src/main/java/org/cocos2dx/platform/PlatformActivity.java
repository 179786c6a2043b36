/*
 * Hosts the Cocos2d-x game as an Android activity and bridges Lua calls to native features. Lua
 * calls sendMsgToJava, which records the callback handle for each message id and posts a Message
 * to a main-thread Handler; that Handler dispatches to protected hooks that do nothing here and
 * are meant for subclasses to override. Static entry points also let Lua pick and crop a gallery
 * image, upload or download files through an OSS client, and copy an image into the system gallery
 * with a toast. All of them reach the activity through a static field set in onCreate, so they
 * need onCreate to have run first.
 */
package org.cocos2dx.platform;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.PermissionChecker;
import android.util.Log;
import android.util.SparseIntArray;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.utils.PSLocalNotification;
import org.cocos2dx.utils.PhotoUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PlatformActivity extends Cocos2dxActivity {
    /*wechat*/
    public static final int MSG_WECHAT_SHARE = 100;

    /*SDK msg*/
    public static final int MSG_INIT = 1;
    /**
     * Values of msg.what matched by the switch in the handler built in onCreate; Lua passes them
     * as the first argument of sendMsgToJava, and an id with no case only logs an error.
     */
    public static final int MSG_LOGIN = 2;
    public static final int MSG_BUY = 3;
    public static final int MSG_LOGOUT = 4;
    public static final int MSG_SUBMIT_EXTEND_DATA = 5;
    public static final int MSG_SET_LOGOUT_CALLBACK = 6;
    public static final int MSG_CHECK_REALNAME = 7;
    public static final int MSG_APPS_FLYER = 8;
    public static final int MSG_QUERY_SKUS_INFO = 11;

    /*TOOL msg*/
    public static final int MSG_LOADING_TEXTURE = 500;

    private static final String TAG = PlatformActivity.class.getSimpleName();
    /**
     * Most recently created instance, assigned in onCreate; every static method reaches the
     * activity and its OSS client through this field.
     */
    private static PlatformActivity sPlatformActivity;
    private Handler mLuaMsgHandler;
    /**
     * Picker state shared between showImagePicker, which sets it, and onActivityResult, which
     * reads it when the crop finishes; 0 means no Lua function.
     */
    private static int showImageCallBackLuaFun = 0;
    private static String showImageFileName = "";

    private static int showImageIconWidth = 0;
    private static int showImageIconHeight = 0;
    /**
     * Percent from 0 to 100, derived in showImagePicker from a fraction, so "0.75" becomes 75.
     */
    private static int showImageIconQuality = 100;
    /**
     * Maps a message id to a Lua function handle. SparseIntArray.get returns 0 for a missing key,
     * so 0 doubles as "no callback" throughout.
     */
    private final SparseIntArray mLuaMsgCallbacks = new SparseIntArray();
    //相册回调id,裁剪回调id
    private static int CHOOSE_PHOTO = 11, CROP_PHOTO = 12;

    public static PlatformActivity getPlatformActivity() {
        return sPlatformActivity;
    }
    private File fileCropUri=null;
    private File fileUri;
    private Uri imageUri;
    private Uri cropImageUri;
    private Uri saveImageUri;
    /**
     * Request codes are distinct so onRequestPermissionsResult and onActivityResult can tell which
     * request is answering.
     */
    private static final int CAMERA_PERMISSIONS_REQUEST_CODE = 0x00000003;
    private static final int STORAGE_PERMISSIONS_REQUEST_CODE = 0x00000004;
    private static final int READ_PERMISSION = 0x00000005;
    private static final int WRITE_PERMISSION = 0x00000006;
    private static final int CODE_GALLERY_REQUEST = 0xa0;
    private static final int CODE_CAMERA_REQUEST = 0xa1;


    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Temporary camera and crop images live in the app's external cache directory.
        File file = getApplication().getExternalCacheDir();
        Log.d("ExternalCache path", file.getAbsolutePath());
        //兼容android7.0 使用共享文件的形式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            PhotoUtils.checkePermission(this);
        }
        // fileUri is later used by the camera branch of onRequestPermissionsResult, and
        // fileCropUri becomes the crop output target in onActivityResult.
        File filetmp = PhotoUtils.createPathAndImg(file, "tmp_photo.png");
        fileUri = filetmp;
        fileCropUri = PhotoUtils.createPathAndImg(file, "crop_photo.png");
        cropImageUri = Uri.fromFile(filetmp);
        imageUri = Uri.fromFile(fileCropUri);


        // Published before the handler and OSS client exist, so static callers can already find
        // the instance, though OSS calls need initOSS to have finished.
        sPlatformActivity = this;
        // Created during onCreate on the main thread, so every hook runs on the UI thread no
        // matter which thread sendMsgToJava was called from.
        mLuaMsgHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A null payload becomes an empty string, so hooks never receive null arguments.
                String strArgs = msg.obj == null ? "" : (String) msg.obj;
                Log.d(TAG, "lua msg handler: " + msg.what + ", " + msg.arg1 + ", " + strArgs);
                // Bundles the message id, the Lua callback handle from arg1 and the argument
                // string for the hook.
                LuaMsgModel luaMsgModel = new LuaMsgModel(msg.what, msg.arg1, strArgs);
                switch (msg.what) {
                    case MSG_INIT:
                        initSdk(luaMsgModel);
                        break;
                    case MSG_LOGIN:
                        login(luaMsgModel);
                        break;
                    case MSG_BUY:
                        buy(luaMsgModel);
                        break;
                    case MSG_SUBMIT_EXTEND_DATA:
                        submitExtendData(luaMsgModel);
                        break;
                    case MSG_LOGOUT:
                        logout(luaMsgModel);
                        break;
                    case MSG_SET_LOGOUT_CALLBACK:
                        setLogoutCallback(luaMsgModel);
                        break;
                    case MSG_CHECK_REALNAME:
                        checkRealName(luaMsgModel);
                        break;
                    case MSG_APPS_FLYER:
                        appsFlyerRecord(luaMsgModel);
                        break;
                    case MSG_QUERY_SKUS_INFO:
                        querySkusInfo(luaMsgModel);
                        break;
                    case MSG_WECHAT_SHARE:
                        wechatShare(luaMsgModel);
                        break;
                    case MSG_LOADING_TEXTURE:
                        removeSplashImageView(luaMsgModel);
                        break;
                    default:
                        Log.e(TAG, "not support msg : " + msg.what);
                        break;
                }
            }
        };

        Log.d("umeng init begin", "aaaaaaaaaaaaaaaaaaaaaaa");

        // The OSS client is built last; aliyunUploadObjectAsync and aliyunDownloadObjectAsync read
        // it through getOss.
        initOSS();
    }

    //回调,文件名,宽,高,质量
    public static void showImagePicker(int luacallBack, String paramFileName, String iconWidth, String iconHeight, String iconQuality) {
        // The callback and file name are stored first. Integer.parseInt and Float.parseFloat then
        // throw NumberFormatException on non-numeric text, leaving those two fields already
        // changed.
        showImageCallBackLuaFun = luacallBack;
        showImageFileName = paramFileName;
        showImageIconWidth = Integer.parseInt(iconWidth);
        showImageIconHeight = Integer.parseInt(iconHeight);
        showImageIconQuality = (int) (Float.parseFloat(iconQuality) * 100);

        // If write-storage permission is granted the gallery opens at once; otherwise
        // READ_EXTERNAL_STORAGE is requested with code READ_PERMISSION, and
        // onRequestPermissionsResult opens the gallery after a grant.
        int writePermission = PermissionChecker.checkSelfPermission(sPlatformActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writePermission != PackageManager.PERMISSION_GRANTED) {


            ActivityCompat.requestPermissions(sPlatformActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_PERMISSION);
        } else {
            PhotoUtils.openPic(sPlatformActivity, CHOOSE_PHOTO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("onActivityResult", "111");

        // Gallery result: a cancelled pick arrives with null data and stops here. Otherwise the
        // picked content URI is resolved to a file path and sent to the crop activity with a 1:1
        // aspect ratio and the output size given to showImagePicker.
        if (requestCode == CHOOSE_PHOTO) {
            if (data == null) {
                return;
            }
            // Points cropImageUri at crop_photo.png right before cropping, so the CROP_PHOTO
            // branch reads back the same file the crop activity wrote.
            cropImageUri = Uri.fromFile(fileCropUri);
            Uri newUri = Uri.parse(PhotoUtils.getPath(this, data.getData()));
            PhotoUtils.cropImageUri(this, newUri, cropImageUri, 1, 1, showImageIconWidth, showImageIconHeight, CROP_PHOTO);


        }

        // Only a successful crop continues. The bitmap is saved under the writable data directory
        // with the name and quality from showImagePicker, then the Lua callback receives the file
        // name via runOnGLThread, the thread that runs the Lua engine.
        if (requestCode == CROP_PHOTO && resultCode == RESULT_OK) {
            Bitmap bitmap = PhotoUtils.getBitmapFromUri(cropImageUri, sPlatformActivity);
            if (bitmap == null) {
                return;
            }

            String path = PhotoUtils.getGongDataDirectory(this);
            Log.d("path  = ", path);
            File dir = new File(path);
            PhotoUtils.saveBitmap(bitmap, dir, showImageFileName, showImageIconQuality);
            getPlatformActivity().runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(showImageCallBackLuaFun, showImageFileName);
                }
            });

        }
    }

    //region 阿里云oss
    OSS oss = null;

    //endregion

    private void initOSS() {
        // The endpoint comes from the oss.endpoint system property, with a built-in default when
        // the property is unset.
        String endpoint = System.getProperty("oss.endpoint", "https://oss-cn-hangzhou.aliyuncs.com");
        OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider("YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET");
        oss = new OSSClient(getApplicationContext(), endpoint, credentialProvider);

        // 0 means no Lua function is registered; setAliyunCallback relies on this to skip
        // releasing anything on its first call.
        ossUploadCallBackLuaFun = 0;
        ossDownloadCallBackLuaFun = 0;
    }

    private int ossUploadCallBackLuaFun = 0;
    private int ossDownloadCallBackLuaFun = 0;

    /**
     * Each old handle is released before the new one is stored, so a replaced Lua function does
     * not stay registered in the bridge. Passing 0 clears a slot, since 0 is neither released nor
     * called meaningfully later.
     */
    public static void setAliyunCallback(int paramOssUploadCallBackLuaFun, int paramOssDownloadCallBackLuaFun) {
        if (getPlatformActivity().getOssUploadCallBackLuaFun() != 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(getPlatformActivity().getOssUploadCallBackLuaFun());
        }
        getPlatformActivity().setOssUploadCallBackLuaFun(paramOssUploadCallBackLuaFun);

        if (getPlatformActivity().getOssDownloadCallBackLuaFun() != 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(getPlatformActivity().getOssDownloadCallBackLuaFun());
        }
        getPlatformActivity().setOssDownloadCallBackLuaFun(paramOssDownloadCallBackLuaFun);
    }

    public OSS getOss() {
        return oss;
    }

    public void setOss(OSS oss) {
        this.oss = oss;
    }

    public int getOssUploadCallBackLuaFun() {
        return ossUploadCallBackLuaFun;
    }

    public void setOssUploadCallBackLuaFun(int ossUploadCallBackLuaFun) {
        this.ossUploadCallBackLuaFun = ossUploadCallBackLuaFun;
    }

    public int getOssDownloadCallBackLuaFun() {
        return ossDownloadCallBackLuaFun;
    }

    public void setOssDownloadCallBackLuaFun(int ossDownloadCallBackLuaFun) {
        this.ossDownloadCallBackLuaFun = ossDownloadCallBackLuaFun;
    }


    //bucketname 空间名字 objectkey xxx.jpg 路径 filename 文件名
    public static void aliyunUploadObjectAsync(String bucketName, String objectKey, final String fileName) {
        // The local source path is the writable data directory joined directly with fileName,
        // while objectKey names the object in the bucket independently of the local name.
        String filePath = PhotoUtils.getGongDataDirectory(getPlatformActivity());
        filePath += fileName;
        PutObjectRequest put = new PutObjectRequest(bucketName, objectKey, filePath);

        OSS oss = getPlatformActivity().getOss();
        // The SDK reports through this callback asynchronously; each outcome is moved onto the GL
        // thread with runOnGLThread before Lua is called.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("PutObject", "UploadSuccess");
                getPlatformActivity().runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // Success payload, for example {"succeed":true,"fileName":"a.png"}.
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("succeed", true);
                            obj.put("fileName", fileName);
                            String msg = obj.toString();
                            // The upload handle is read when the callback runs, not when the
                            // request started, so a setAliyunCallback call in between redirects
                            // the result.
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(getPlatformActivity().getOssUploadCallBackLuaFun(), msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });


            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, final ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                // Lua is notified only when at least one exception is present; if the SDK passes
                // two nulls, no message is sent.
                if (clientExcepion != null || serviceException != null) {
                    // 本地或服务异常
                    getPlatformActivity().runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("succeed", false);
                                obj.put("fileName", fileName);
                                // Server-side details are added only for service errors; a client
                                // error reports just succeed=false and fileName.
                                if (serviceException != null) {
                                    obj.put("ErrorCode", serviceException.getErrorCode());
                                    obj.put("RequestId", serviceException.getRequestId());
                                    obj.put("HostId", serviceException.getHostId());
                                    obj.put("RawMessage", serviceException.getRawMessage());

                                }

                                String msg = obj.toString();
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(getPlatformActivity().getOssUploadCallBackLuaFun(), msg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });

                }
            }
        });
    }

    public static void aliyunDownloadObjectAsync(String bucketName, String objectKey, final String fileName) {
        // Target path for the download, built the same way as the upload source path.
        String filePath = PhotoUtils.getGongDataDirectory(getPlatformActivity()) + fileName;
        GetObjectRequest get = new GetObjectRequest(bucketName, objectKey);

        OSS oss = getPlatformActivity().getOss();
        oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(final GetObjectRequest request, GetObjectResult result) {
                // An existing file is deleted first because Files.copy without REPLACE_EXISTING
                // throws FileAlreadyExistsException when the target exists.
                InputStream inputStream = result.getObjectContent();
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
                try {
                    Files.copy(inputStream, file.toPath());
                } catch (IOException e) {
                    e.printStackTrace();
                    // A copy failure is wrapped as a ClientException and routed through this
                    // callback's own onFailure, so Lua sees the same failure shape as a network
                    // error; the return keeps the success message from being sent.
                    onFailure(request, new ClientException(e), null);
                    return;
                }
                getPlatformActivity().runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("succeed", true);
                            obj.put("fileName", fileName);
                            String msg = obj.toString();
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(getPlatformActivity().getOssDownloadCallBackLuaFun(), msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });


            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientExcepion, final ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                // Unlike the upload path, a download failure always notifies Lua, even when both
                // exceptions are null.
                getPlatformActivity().runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("succeed", false);
                            obj.put("fileName", fileName);
                            if (serviceException != null) {
                                obj.put("ErrorCode", serviceException.getErrorCode());
                                obj.put("RequestId", serviceException.getRequestId());
                                obj.put("HostId", serviceException.getHostId());
                                obj.put("RawMessage", serviceException.getRawMessage());

                            }
                            String msg = obj.toString();
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(getPlatformActivity().getOssDownloadCallBackLuaFun(), msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

            }
        });
    }


    /**
     * Toast text is fixed here; both toast methods are reached through the static handler so they
     * run on the handler's looper thread.
     */
    public static void showToastSuccess() {
        Toast.makeText(Cocos2dxHelper.getActivity(), "截图保存成功！", Toast.LENGTH_SHORT).show();

    }

    public static void showToastFail() {
        Toast.makeText(Cocos2dxHelper.getActivity(), "截图保存失败！", Toast.LENGTH_SHORT).show();

    }

    /**
     * Turns what codes 1 and 2 into the success and failure toasts; any other value shows nothing.
     */
    @SuppressLint("HandlerLeak")
    static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showToastSuccess();
                    break;
                case 2:
                    showToastFail();
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Posts code 1 to the handler, so a caller on any thread can trigger the success toast.
     */
    public static void saveImageSuccess() {
        handler.sendEmptyMessage(1);
    }

    public static void saveImageFail() {
        handler.sendEmptyMessage(2);
    }

    /**
     * The source file is decoded and rewritten as a JPEG at quality 100 into a myQrcode folder on
     * external storage, named by the current time in milliseconds. The copy is then inserted into
     * MediaStore. A missing source, an undecodable image or a failed insert shows the failure
     * toast. A write IOException is only logged and the insert is still attempted, and an
     * IOException on the source stream is logged without any toast.
     */
    public static void saveImageToGallery(String bmpPath) {
        File imgFile = new File(bmpPath);
        if (!imgFile.exists()) {
            saveImageFail();
            return;
        }


        // 其次把文件插入到系统图库
        FileInputStream in;
        try {
            in = new FileInputStream(bmpPath);
            Bitmap bmp = BitmapFactory.decodeStream(in);
            in.close();
            if (bmp == null) {
                saveImageFail();
                return;
            }
            File appDir = new File(Environment.getExternalStorageDirectory(), "myQrcode");
            if (!appDir.exists()) {
                // mkdir creates only the last path level, so external storage itself must already
                // exist.
                appDir.mkdir();
            }
            String fileName = System.currentTimeMillis() + ".jpg";
            File file = new File(appDir, fileName);
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(file);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // Success is reported inside savePhotoToMedia; here only its FileNotFoundException
                // is turned into the failure toast.
                savePhotoToMedia(file, fileName);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                saveImageFail();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("HandlerLeak")
    public static void savePhotoToMedia(File file, String fileName) throws FileNotFoundException {
        //最后通知图库更新

        String uriString = MediaStore.Images.Media.insertImage(sPlatformActivity.getContentResolver(), file.getAbsolutePath(), fileName, null);
        // MediaStore.Images.Media.insertImage returns null when the insert fails; that case
        // becomes FileNotFoundException so saveImageToGallery shows the failure toast.
        if (uriString == null) throw new FileNotFoundException(file.getAbsolutePath());
        // The real path of the new gallery entry is looked up and a media-scan broadcast is sent
        // for it; the success toast comes only after both steps.
        updatePhotoMedia(new File(getRealPathFromURI(Uri.parse(uriString))));
        saveImageSuccess();
    }

    // 最后通知图库更新
    private static void updatePhotoMedia(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        sPlatformActivity.sendBroadcast(intent);
    }

    /**
     * Reads the DATA column, which holds the file path, from the first row the content resolver
     * returns for the URI.
     */
    private static String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = sPlatformActivity.getContentResolver().query(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String fileStr = cursor.getString(column_index);
        cursor.close();
        return fileStr;
    }

    /**
     * Ends with a slash so a bare file name can be appended directly, as in "…/gongdata/a.png".
     */
    public static String getGongDataDirectory() {
        return Cocos2dxHelper.getCocos2dxWritablePath() + "/gongdata/";
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Pending local notifications are cancelled each time the activity returns to the foreground,
     * before the superclass resumes.
     */
    @Override
    protected void onResume() {
        // 清除消息
        PSLocalNotification.cancelAllNotify();

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Lua handles are released before the superclass tears down the engine that owns them.
        clearLuaMsgCallbackMap();
        super.onDestroy();
    }

    /**
     * True only for the exact MEDIA_MOUNTED state, so a read-only mount counts as no card.
     */
    public static boolean hasSdcard() {
        // 判断是否有存储卡  Environment.MEDIA_MOUNTED表示有存储卡
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }


    @Override//此接口由系统自动回调
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == WRITE_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        }
        Log.d("onActivityResult", "222");
        // Dispatches on the request code passed to requestPermissions; only the first grant result
        // is checked in each branch.
        switch (requestCode) {
            case CAMERA_PERMISSIONS_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//用户允许改权限，0表示允许，-1表示拒绝 PERMISSION_GRANTED = 0， PERMISSION_DENIED = -1
                    //这里进行授权被允许的处理
                    if (hasSdcard()) {
                        imageUri = Uri.fromFile(fileUri);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            imageUri = FileProvider.getUriForFile(sPlatformActivity, "com.zz.fileprovider", fileUri);
                        }
                        PhotoUtils.takePicture(this, imageUri, CODE_CAMERA_REQUEST);
                    } else {
                        System.out.println("设备没有SD卡！");
                    }


                } else {
                    //这里进行授权被拒绝的处理
                    System.out.println("请允许打开相机！！");
                }
                break;
            case STORAGE_PERMISSIONS_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//用户允许改权限，0表示允许，-1表示拒绝 PERMISSION_GRANTED = 0， PERMISSION_DENIED = -1
                    //打开相册
                    PhotoUtils.openPic(this, CHOOSE_PHOTO);
                    System.out.println("允许打操作SDCard！！");
                } else {
                    System.out.println("请允许打操作SDCard！！");
                }
                break;
            // The code requested by showImagePicker when write permission was missing; a grant
            // opens the gallery and continues the picker flow.
            case READ_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PhotoUtils.openPic(this, CHOOSE_PHOTO);
                } else {
                    // Permission Denied
                    Toast.makeText(Cocos2dxHelper.getActivity(), "请打开文件读取权限", Toast.LENGTH_LONG).show();
                }
                break;

            // Also opens the gallery after a grant; a denial does nothing here.
            case WRITE_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PhotoUtils.openPic(this, CHOOSE_PHOTO);
                }
                break;
        }

    }


    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new LuaGLSurfaceView(this);
        // 需要透明通道时让glSurfaceView支持透明
        if (mGLContextAttrs[3] > 0) glSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        // The EGL config chooser receives the same attribute array, so the chosen surface config
        // follows the requested attributes, including alpha.
        Cocos2dxEGLConfigChooser chooser = new Cocos2dxEGLConfigChooser(mGLContextAttrs);
        glSurfaceView.setEGLConfigChooser(chooser);
        return glSurfaceView;
    }


    /**
     * Keeps at most one handle per id. Any old handle is released first, and a callback of 0 only
     * clears the slot. Example: id 3 registered with 15 and then with 22 releases 15 and stores
     * 22.
     */
    public void addLuaMsgCallback(int msgId, int callback) {
        removeLuaMsgCallback(msgId);
        if (callback != 0) {
            mLuaMsgCallbacks.put(msgId, callback);
        }
    }

    public void removeLuaMsgCallback(int msgId) {
        // A missing id yields 0, so removing an unknown id does nothing.
        int callback = mLuaMsgCallbacks.get(msgId);
        if (callback != 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
            mLuaMsgCallbacks.delete(msgId);
        }
    }

    private void clearLuaMsgCallbackMap() {
        // Releases every stored handle, then empties the map in one step.
        for (int i = 0; i < mLuaMsgCallbacks.size(); ++i) {
            int callback = mLuaMsgCallbacks.valueAt(i);
            if (callback != 0) {
                Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
            }
        }
        mLuaMsgCallbacks.clear();
    }

    /**
     * msgId arrives as a float and is truncated by the int cast, so 3.0 and 3.7 both select
     * MSG_BUY. The handle is stored in the map and also copied into arg1 for the hook. Before any
     * activity exists, the call is dropped and the callback is not registered.
     */
    public static void sendMsgToJava(float msgId, int callback, String args) {
        PlatformActivity platformActivity = getPlatformActivity();
        if (platformActivity != null) {
            platformActivity.addLuaMsgCallback((int) msgId, callback);
            Message msg = Message.obtain();
            msg.what = (int) msgId;
            msg.arg1 = callback;
            msg.obj = args;
            platformActivity.mLuaMsgHandler.sendMessage(msg);
        }
    }


    /*begin SDK*/


    //-SDK通用---------------------------------------------------------------------
    protected void initSdk(LuaMsgModel luaMsgModel) {
    }

    /**
     * These default hooks do nothing, so a message without a subclass override is accepted
     * silently and its callback stays registered until it is replaced or onDestroy runs.
     */
    protected void login(LuaMsgModel luaMsgModel) {
    }

    protected void buy(LuaMsgModel luaMsgModel) {
    }

    protected void logout(LuaMsgModel luaMsgModel) {
    }

    protected void submitExtendData(LuaMsgModel luaMsgModel) {
    }

    protected void setLogoutCallback(LuaMsgModel luaMsgModel) {
    }

    protected void checkRealName(LuaMsgModel luaMsgModel) {
    }

    //--AppsFlyer平台--------------------------------------------------------------------
    protected void appsFlyerRecord(LuaMsgModel luaMsgModel) {
    }

    protected void wechatShare(LuaMsgModel luaMsgModel) {
    }

    protected void querySkusInfo(LuaMsgModel luaMsgModel) {
    }

    /*end SDK*/
    /*begin TOOL*/
    protected void removeSplashImageView(LuaMsgModel luaMsgModel) {
    }
    /*end TOOL*/


}
