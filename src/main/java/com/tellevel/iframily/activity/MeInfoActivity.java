/*
 * Shows and edits the signed-in user's profile. onCreate reads the cached user JSON from shared
 * preferences to get the phone and user name, then fetches the profile over HTTPS. The handler
 * fills the static text views and loads the avatar on a worker thread. Row clicks open editor
 * screens with the current text; the save button posts the view texts as JSON on a background
 * thread, caches the returned user, rewrites the avatar file and uploads it. Network code reports
 * back only through the handler: what 0 shows an alert, 1 delivers the fetched user, 2 shows the
 * loaded avatar.
 */
package com.tellevel.iframily.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellevel.iframily.R;
import com.tellevel.iframily.bean.APIResult;
import com.tellevel.iframily.bean.UserInfo;
import com.tellevel.iframily.helper.LoginHelper;
import com.tellevel.iframily.helper.MySSLSocketFactory;
import com.tellevel.iframily.helper.PictureUtil;
import com.tellevel.iframily.helper.myX509TrustManager;
import com.tellevel.iframily.util.GlobalMethod;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.HttpUtilsSimple;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.AppManager;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

@ContentView(R.layout.me_info)
public class MeInfoActivity extends Activity {
    /**
     * These view fields are static, so every instance shares them and each ViewUtils.inject
     * reassigns them to the newest layout; the click methods and the handler read them through the
     * class name.
     */
    @ViewInject(R.id.meinfo_nicknametv)
    static TextView nicknametv;

    @ViewInject(R.id.meinfo_sextv)
    static TextView sextv;

    @ViewInject(R.id.meinfo_provincetv)
    static TextView provincetv;

    @ViewInject(R.id.meinfo_citytv)
    static TextView citytv;

    @ViewInject(R.id.meinfo_emailtv)
    static TextView emailtv;

    @ViewInject(R.id.meinfo_addresstv)
    TextView addresstv;

    @ViewInject(R.id.meinfo_avatarimg)
    ImageView uavatar;

    /**
     * Set by the fetch callback and by the save thread, and read by the handler for messages 1 and
     * 2; it stays null until a response parses as a successful APIResult<UserInfo>.
     */
    UserInfo user;
    Intent intent;
    /**
     * Used both as the camera's output file name and as the name of the cached avatar file under
     * path_cache.
     */
    private static final String IMAGE_FILE_NAME = "faceImage.jpg";
    /**
     * The three request codes are passed to startActivityForResult and matched again in
     * onActivityResult.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESULT_REQUEST_CODE = 2;

    String Name;
    /**
     * Set only by getImageToView after a crop; uploadFile falls back to bm_path when this is null,
     * empty or names a missing file.
     */
    private String picPath;
    /**
     * Starts as the default cache file; the avatar-loading thread in the handler replaces it with
     * the path PictureUtil.getImagePath gives for the user's photo.
     */
    private String bm_path;
    public static String path_cache = "/iframily_pictures";

    LoginHelper login;

    /**
     * The default avatar path is fixed at construction, before onCreate runs, from path_cache and
     * IMAGE_FILE_NAME.
     */
    public MeInfoActivity(){
        bm_path = PictureUtil.getSDCardDir(path_cache) + "/" + IMAGE_FILE_NAME;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        // Injection sets the content view and assigns the annotated views and click handlers, so
        // it must come before showinfo and any click.
        ViewUtils.inject(this);
        // Must exist before showinfo, which asks it for the uid.
        login = new LoginHelper(this);

        // If no user JSON is cached, fromJson gives null and showinfo throws when it reads the
        // phone; that runtime exception is not caught inside showinfo, so this catch keeps
        // onCreate from failing.
        try {
            showinfo();
        }catch (Exception ee){
            ee.printStackTrace();
        }

    }

    private void showinfo(){
        try {
            // The trust store is loaded with a null stream, which creates it empty; load must run
            // before the store is handed to MySSLSocketFactory.
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            try {
                trustStore.load(null, null);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                int uid = login.GetUid();

                // Written by modifyinfo's save thread after a successful edit; the empty default
                // makes user1 null.
                String json = getSharedPreferences("com.tellevel.supergroup", Context.MODE_PRIVATE).getString("userinfo_json", "");
                Gson gson = new Gson();
                UserInfo user1 = gson.fromJson(json, UserInfo.class);

                String phone = user1.getPhone();



                // Kept for modifyinfo, which sends it back unchanged as UserName.
                Name = user1.getUserName();
                SSLSocketFactory sf = new MySSLSocketFactory(trustStore);
                HttpUtils httpUtils = new HttpUtils();
                httpUtils.configSSLSocketFactory(sf);
                // uid and phone are joined into the query string as they are; the callback below
                // only posts messages and never touches views itself.
                httpUtils.send(HttpRequest.HttpMethod.GET, "https://203.0.113.10/app_api/User/GetUserInfo?uid=" + uid + "&phone=" + phone,
                        new RequestCallBack() {
                            @Override
                            public void onSuccess(ResponseInfo responseInfo) {
                                String resultString = (String) responseInfo.result;
                                Gson gson = new Gson();
                                // Two-step parse: the body is first read as APIResult<String>;
                                // when msg is a JSON object Gson throws and the catch reads it as
                                // APIResult<UserInfo>. So a failure with a text message becomes an
                                // alert, a success with an object becomes message 1, and a success
                                // with a text message does nothing.
                                try {
                                    APIResult<String> result = gson.fromJson(resultString, new TypeToken<APIResult<String>>() {}.getType());
                                    if (!result.getState().equals("success")) {
                                        Message msg = new Message();
                                        msg.what = 0;
                                        msg.obj = result.getMsg();
                                        handler.sendMessage(msg);
                                    }
                                } catch (Exception e2) {
                                    try {
                                        APIResult<UserInfo> result = gson.fromJson(resultString, new TypeToken<APIResult<UserInfo>>() { }.getType());
                                        if (result.getState().equals("success")) {
                                            user = result.getMsg();

                                            Message msg = new Message();
                                            msg.what = 1;
                                            msg.obj = user;
                                            handler.sendMessage(msg);
                                        }
                                    }catch (Exception e3){
                                        e3.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                Message msg2 = new Message();
                                msg2.what = 0;
                                msg2.obj = "网络连接失败，请重试！";
                                handler.sendMessage(msg2);
                            }
                        });
            } catch (KeyManagementException e) {
                e.printStackTrace();
            } catch (UnrecoverableKeyException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

        }catch (KeyStoreException kException){
        }
    }

    @OnClick(R.id.mibacktomessage)
    public void mibacktome(View view){
        this.finish();
    }

    @OnClick(R.id.meinfo_loginOutbtn)
    public void loginOutClick(View view) {

        // The cached avatar at bm_path is removed before leaving; a failed delete is only printed.
        try{
            File file = new File(bm_path);
            PictureUtil.DeleteFile(file);
        }catch (Exception e){
            e.printStackTrace();
        }

        String pwd = login.GetUserPwd();
        // With a stored password the user is logged out and sent to quick login; without one, no
        // logout happens and the password-setting screen opens instead.
        if (pwd != null && !pwd.equals("")) {
            LoginHelper login = new LoginHelper(MeInfoActivity.this);
            login.loginOut();
            intent = new Intent(MeInfoActivity.this, QuickLoginActivity.class);
            startActivity(intent);
        } else {
            intent = new Intent(MeInfoActivity.this, MeInfoSettingPwdActivity.class);
            startActivity(intent);
        }
    }

    @OnClick(R.id.meinfo_avatar_linear)
    public void avatartome(View view){
        showDialog();

    }
    @OnClick(R.id.meinfo_nickname_linear)
    public void nicktome(View view){
        intent = new Intent(this,MeInfoNickActivity.class);
        // Each editor gets the text currently shown, so it opens with the existing value.
        intent.putExtra("NickName",MeInfoActivity.nicknametv.getText().toString());
        startActivity(intent);
    }
    @OnClick(R.id.meinfo_address_linear)
    public void metoaddress(View view){
         intent = new Intent(this,MeInfoAddressActivity.class);
        startActivity(intent);
    }
    @OnClick(R.id.meinfo_sex_linear)
    public void metosex(View view){
        intent = new Intent(this,MeInfoSexActivity.class);
        intent.putExtra("UserSex",MeInfoActivity.sextv.getText().toString());
        startActivity(intent);
    }
    @OnClick(R.id.meinfo_city_linear)
    public void metocity(View view){
        intent  = new Intent(this,MeInfoCityActivity.class);
        intent.putExtra("Province",MeInfoActivity.provincetv.getText().toString());
        intent.putExtra("City",MeInfoActivity.citytv.getText().toString());
        startActivity(intent);
    }
    @OnClick(R.id.meinfo_email_linear)
    public void metoemail(View view){
        intent = new Intent(this,MeInfoEmailActivity.class);
        intent.putExtra("Email",MeInfoActivity.emailtv.getText().toString());
        startActivity(intent);
    }


    @OnClick(R.id.modifyinfo)
    public void modifyinfo(View view){
        // The request is built from what the views show, not from user, so edits made on the
        // editor screens must already have been written into these static views.
        int UID = login.GetUid();
        String UserName = Name;
        String UserSex = MeInfoActivity.sextv.getText().toString();
        String NickName = MeInfoActivity.nicknametv.getText().toString();
        String Province = MeInfoActivity.provincetv.getText().toString();
        String City = MeInfoActivity.citytv.getText().toString();
        String Email = MeInfoActivity.emailtv.getText().toString();

        // Values are written as escaped JSON strings
        Gson paramGson = new Gson();
        // Gson.toJson on a String gives a quoted, escaped JSON literal, e.g. a nickname a"b
        // becomes "a\"b"; String.valueOf turns a null Name into the text null, and UID goes in as
        // a bare number.
        final String params = "{\"UID\":" + UID + ",\"UserName\":" + paramGson.toJson(String.valueOf(UserName)) + ",\"UserSex\":" + paramGson.toJson(UserSex) + ",\"NickName\":" + paramGson.toJson(NickName) +
                ",\"Province\":" + paramGson.toJson(Province) +  ",\"City\":" + paramGson.toJson(City) + ",\"Email\":" + paramGson.toJson(Email) + "}";

        LogUtils.v(params);

        // The POST, the parsing and the file work run on a worker thread; all user feedback goes
        // through the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SSLContext sslContext = null;
                myX509TrustManager xtm = new myX509TrustManager();
                try {
                    // One socket factory is built from myX509TrustManager and reused for both the
                    // edit request and the avatar upload.
                    sslContext = SSLContext.getInstance("SSL");
                    X509TrustManager[] xtmArray = new X509TrustManager[]{xtm};
                    sslContext.init(null, xtmArray, new SecureRandom());
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }
                javax.net.ssl.SSLSocketFactory sf = sslContext.getSocketFactory();

                String resultString = HttpUtilsSimple.executeHttpPostJSONSSL("https://203.0.113.10/app_api/User/EditUserInfo", params, sf);

                // A null or empty body means the request failed; the user gets the
                // login_tips_error text and no upload is tried.
                if (resultString != null && !resultString.equals("")) {
                    Gson gson = new Gson();
                    try {
                        // Same two-step parse as in showinfo; a success carrying a user object
                        // updates user, rewrites the cached JSON that showinfo reads next time,
                        // and shows the saved alert.
                        APIResult<String> result = gson.fromJson(resultString, new TypeToken<APIResult<String>>() {}.getType());
                        if (!result.getState().equals("success")) {
                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = result.getMsg();
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e2) {
                        try {
                            APIResult<UserInfo> result = gson.fromJson(resultString, new TypeToken<APIResult<UserInfo>>() { }.getType());
                            if (result.getState().equals("success")) {
                                user = result.getMsg();

                                SharedPreferences.Editor editor = getSharedPreferences("com.tellevel.supergroup", Context.MODE_PRIVATE).edit();
                                Gson gson2 = new Gson();
                                String jsonString = gson2.toJson(user);
                                editor.putString("userinfo_json", jsonString);
                                // commit writes synchronously, which is acceptable here because
                                // this runs off the main thread.
                                editor.commit();

                                Message msg = new Message();
                                msg.what = 0;
                                msg.obj = "保存成功";
                                handler.sendMessage(msg);
                            }
                        }catch (Exception e3){
                            e3.printStackTrace();
                        }
                    }

                    // Runs after any non-empty response, whatever the parse gave: the file at
                    // bm_path is replaced with the bitmap the avatar view now shows, so the upload
                    // fallback sends what the user sees. The cast needs that drawable to be a
                    // BitmapDrawable.
                    if (!"".equals(bm_path)) {
                        PictureUtil.DeleteFile(new File(bm_path));

                        Bitmap bm = ((BitmapDrawable) uavatar.getDrawable()).getBitmap();
                        PictureUtil.saveBitmapToSDCardJpeg(bm, bm_path);
                    }
                    // The avatar upload always follows a non-empty edit response, even one that
                    // reported failure.
                    uploadFile(sf);
                } else {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = getString(R.string.login_tips_error);
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Sends the raw image bytes as the POST body, with the uid in the query string; the response
     * code is only printed and every exception is swallowed, so callers get no result.
     */
    private void uploadFile(javax.net.ssl.SSLSocketFactory sf) {
        int Uid = login.GetUid();


        try {
            URL url = new URL("https://203.0.113.10/app_api/User/AndroidUploadImg?Uid=" + Uid);
            HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
            con.setSSLSocketFactory(sf);

            con.setDoInput(true);
            con.setDoOutput(true);
            con.setRequestProperty("Charset", "UTF-8");
            con.setConnectTimeout(20 * 1000);
            con.setReadTimeout(12 * 1000);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setDoInput(true);

            // A freshly cropped picture in picPath wins; otherwise the file at bm_path is sent.
            // picPath is overwritten, so later uploads use bm_path too.
            if(picPath == null || "".equals(picPath) || !new File(picPath).exists()){
                picPath = bm_path;
            }
            FileInputStream in = new FileInputStream(picPath);
            try {
            OutputStream osw = con.getOutputStream();
            // The file is copied in 1024-byte chunks; a 2500-byte file is written as 1024, 1024
            // and 452 bytes.
            byte[] b = new byte[1024];
            int len;
            while ((len = in.read(b)) != -1) {
                osw.write(b, 0, len);
            }
            osw.flush();
            osw.close();

            // Reading the response code completes the request and waits for the server's reply.
            int code = con.getResponseCode();
            System.out.println("code:" + code);
            } finally {
                // The input file is closed and the connection dropped even when writing or reading
                // the reply throws.
                in.close();
                con.disconnect();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDialog() {

        // The item index is the which value below: 0 opens the gallery, 1 the camera.
        String[] items = {"从相册选择","拍照"};

        new AlertDialog.Builder(this)
                .setTitle("修改头像")
                .setItems(items,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case 0:
                                getImageFromSD();
                                break;
                            case 1:
                                getImageFromCamera();
                                break;
                        }
                    }
                })
                .setNegativeButton("取消",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void getImageFromSD(){
        Intent intentFromGallery = new Intent();
        intentFromGallery.setType("image/*");
        intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
        // The picker returns the chosen image as a content Uri in data.getData(), handled under
        // IMAGE_REQUEST_CODE.
        startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
    }

    private void getImageFromCamera(){
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera is told to write to a fixed file only when external storage is mounted;
        // onActivityResult rebuilds the same path to crop it.
        if (hasSdcard()) {
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(Environment
                            .getExternalStorageDirectory() + "/DCIM/Camera/", IMAGE_FILE_NAME)));
        }
        startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only cancellation is ignored; any other result code goes on to the switch.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case IMAGE_REQUEST_CODE:
                    // A gallery pick goes straight to cropping.
                    startPhotoZoom(data.getData());
                    break;
                case CAMERA_REQUEST_CODE:
                    if (hasSdcard()) {
                        File tempFile = new File(
                                Environment.getExternalStorageDirectory() + "/DCIM/Camera/"
                                        + IMAGE_FILE_NAME);
                        startPhotoZoom(Uri.fromFile(tempFile));
                    } else {
                        GlobalMethod.alertMsg(MeInfoActivity.this, "未找到存储卡，无法存储图片！");
                    }
                    break;
                // The crop result carries the bitmap in its extras because startPhotoZoom asks for
                // return-data.
                case RESULT_REQUEST_CODE:
                    if (data != null) {
                        getImageToView(data);
                    }
                    break;
            }
        }
        // The superclass is called for every request code, handled or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * True only when the external storage state is exactly MEDIA_MOUNTED.
     */
    public boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }


    public void startPhotoZoom(Uri uri) {
        // Asks the crop activity for a square 70 by 70 image, returned as a bitmap in the "data"
        // extra rather than as a file.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 70);
        intent.putExtra("outputY", 70);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    /**
     * Shows the cropped bitmap, saves it as JPEG in the cache folder and records that path in
     * picPath, so the next save uploads it.
     */
    private void getImageToView(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            uavatar.setImageBitmap(photo);

            // Same path the constructor gives bm_path, so the crop overwrites the default cache
            // file.
            String file_path  = PictureUtil.getSDCardDir(path_cache) + "/" + IMAGE_FILE_NAME;
            PictureUtil.saveBitmapToSDCardJpeg(photo, file_path);
            picPath = file_path;
        }
    }

    /**
     * Built as a field on the thread that creates the activity, the main thread, so messages from
     * the network threads are handled where views may be changed.
     */
    final Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // Message 0 carries its alert text in obj, from either the server or a fixed string.
            if (msg.what == 0) {
                GlobalMethod.alertMsg(MeInfoActivity.this ,(String) msg.obj);
            }

            if (msg.what == 1) {
                // Message 1 copies the fetched user into the static views.
                nicknametv.setText(user.getNickName());
                sextv.setText(user.getUserSex());
                provincetv.setText(user.getProvince());
                citytv.setText(user.getCity());
                emailtv.setText(user.getEmail());

                // The photo is fetched off the main thread; bm_path is moved to its file so logout
                // and save use that file, and message 2 asks this handler to show the bitmap.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Bitmap bm = PictureUtil.getImageBitmap(user.getPhoto(), path_cache);
                            bm_path = PictureUtil.getImagePath(user.getPhoto(),path_cache);
                            user.setBm(bm);
                            Message msg = handler.obtainMessage();
                            msg.what = 2;
                            msg.sendToTarget();
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }
                    }
                }).start();
            }

            // Shows the avatar only once a bitmap has been stored on user; a null bitmap leaves
            // the view as it was.
            if (msg.what == 2 && user.getBm() != null) {
                uavatar.setImageBitmap(user.getBm());
            }
        }
    };


}
