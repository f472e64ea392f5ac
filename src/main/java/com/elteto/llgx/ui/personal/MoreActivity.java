/*
 * Settings screen that links to help, agreement and about pages, logs the user out, and updates
 * the app. getVersion runs when views are set up and again whenever the network comes back; it
 * compares the server version with the installed one and sets hasNewVersion and the badge. Tapping
 * upgrade either checks again or shows a confirm dialog. Confirming calls init, which builds the
 * download callback and the notification manager before download saves the package to external
 * storage. The callback's onStart creates the progress notification, onLoading redraws it through
 * handler, and onSuccess checks the package signature, launches the installer and exits the app.
 */
package com.elteto.llgx.ui.personal;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.elteto.llgx.AppManager;
import com.elteto.llgx.BaseApplication;
import com.elteto.llgx.R;
import com.elteto.llgx.ui.HomeActivity;
import com.elteto.llgx.ui.base.BaseActivity;
import com.elteto.llgx.ui.bean.RestReturnInfo;
import com.elteto.llgx.ui.index.IndexActivity;
import com.elteto.llgx.ui.index.QuestionActivity;
import com.elteto.llgx.ui.personal.entity.VersionInfo;
import com.elteto.llgx.utils.Util;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 更多 设置页面
 *
 *
 */
public class MoreActivity extends BaseActivity implements View.OnClickListener {

    private Message msg;
    /**
     * Percent from 0 to 100, written in onLoading and read by handler.
     */
    private long progress;

    /**
     * Created in sendNotification when the download starts; handler and onSuccess rely on onStart
     * having built it first.
     */
    private RemoteViews contentView;
    private Notification notification;
    private NotificationManager manager;

    private Button exitBtn;
    private Button question;
    private Button updateVersion;
    private Button protocal;
    private Button aboutUs;
    private ImageView hasnew;
    private VersionInfo info;
    /**
     * Assigned in initView before getVersion posts through it.
     */
    private BaseApplication mApplication;

    /**
     * Set only by getVersion's reply, and decides whether an upgrade tap opens the dialog or
     * checks again.
     */
    private boolean hasNewVersion = false;

    long downloadId = 0;
    DownloadManager downloadManager = null;
    /* 新版本下载后的存放地址 */
    String apkPath = "";

    @Override
    public void onNetworkChange(boolean isNetConnect) {
        // Checks the version again whenever the network returns.
        if (isNetConnect) {
            getVersion();
        }
    }

    @Override
    public View initLayout(LayoutInflater inflater) {
        return inflater.inflate(R.layout.activity_more, null);
    }

    @Override
    public void initTopBar(View view, final TextView tvTopLeft, TextView tvTopMilldle, TextView tvTopRight) {
        tvTopMilldle.setText(mResoureces.getString(R.string.more));
    }

    @Override
    protected void initView() {
        exitBtn = (Button) findViewById(R.id.exit_login);
        question = (Button) findViewById(R.id.questions_btn);
        updateVersion = (Button) findViewById(R.id.upgrade_btn);
        hasnew = (ImageView) findViewById(R.id.hasnew);
        protocal = (Button) findViewById(R.id.agreement_btn);
        aboutUs = (Button) findViewById(R.id.about_btn);
        mApplication = (BaseApplication) getApplication();
        getVersion();
    }

    @Override
    protected void setListener() {
        exitBtn.setOnClickListener(this);
        question.setOnClickListener(this);
        updateVersion.setOnClickListener(this);
        protocal.setOnClickListener(this);
        aboutUs.setOnClickListener(this);

    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.questions_btn:
                Util.changeActivity(mContext, QuestionActivity.class, null);
                break;
            case R.id.upgrade_btn:
                // Until a reply reports a different version, tapping upgrade queries the server
                // again instead.
                if (hasNewVersion) {
                    showUpdateDialog();
                } else {
                    getVersion();
                }
                break;
            case R.id.agreement_btn:
                Util.changeActivity(mContext, ProtocalActivity.class, null);
                break;
            case R.id.about_btn:
                Util.changeActivity(mContext, AboutUsActivity.class, null);
                break;
            case R.id.exit_login:
                // Credentials are cleared before going to the home screen and finishing this one.
                loginOut();
                Util.changeActivity(MoreActivity.this, HomeActivity.class, null);
                Util.finishActivity(mContext);
                break;
            default:
                break;
        }

    }

    private void loginOut() {

        SharedPreferences preferences = getSharedPreferences(
                "loginInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("loginState", false);
        // Blanks the key and username as well as loginState, so later requests carry an empty key;
        // the broadcast tells listeners to refresh the cart count.
        editor.putString("key", "");
        editor.putString("username", "");
        editor.commit();// 提交修改

        Intent mIntent = new Intent();
        mIntent.setAction(Util.CHANGE_CART_NUM);
        sendBroadcast(mIntent);
    }

    /**
     * 获取服务器端版本
     */
    private void getVersion() {
        if (!Util.checkNetworkAvailable(MoreActivity.this)) {
            Util.showMsgConfirm(mContext, "暂无网络连接");
        } else {
            String url = "https://www.laundry-shop.example/mobile/index.php?act=index&op=apk_version";

            AjaxCallBack<String> cb = new AjaxCallBack<String>() {

                @Override
                public void onSuccess(String t) {

                    try {
                        RestReturnInfo mRestReturnInfo = JSON.parseObject(t,
                                RestReturnInfo.class);
                        info = JSON.parseObject(mRestReturnInfo.getDatas(),
                                VersionInfo.class);
                        // Any server version that differs from the installed name and is not empty
                        // counts as new: installed "1.2" against server "1.3" shows the badge,
                        // while an empty server version hides it.
                        if (!Util.getVersionName(mContext).equals(
                                info.getVersion())
                                && !Util.isNull(info.getVersion())) {
                            hasnew.setVisibility(View.VISIBLE);
                            hasNewVersion = true;
                        } else {
                            hasnew.setVisibility(View.GONE);
                            hasNewVersion = false;
                        }

                    } catch (Exception e) {
                        // A failed parse leaves the badge and flag as they were.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {

                }

            };
            mApplication.getFh().post(url, cb);
        }
    }

    private void showUpdateDialog() {

        final Dialog updateDialog = new Dialog(mContext,
                R.style.MyDialogStyle);
        updateDialog.setContentView(R.layout.exit_dialog);
        ((TextView) updateDialog.findViewById(R.id.title))
                .setText("版本更新");
        ((TextView) updateDialog.findViewById(R.id.message))
                .setText("检测到新版本，是否立即更新?");
        updateDialog.findViewById(R.id.ok).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The file name is the app name plus the current time in milliseconds, so
                        // each download gets a new name.
                        downLoadVersion(info.getUrl(), Util.APP_NAME
                                + System.currentTimeMillis());
                        updateDialog.cancel();
                    }
                });
        updateDialog.findViewById(R.id.cancel).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        updateDialog.cancel();
                    }
                });
        updateDialog.show();

        WindowManager.LayoutParams params = updateDialog.getWindow().getAttributes();

        // Dialog width is three quarters of the display (for example 1080 px gives 810) and is
        // applied after show().
        params.width = getWindowManager().getDefaultDisplay().getWidth() * 3 / 4;
        updateDialog.getWindow().setAttributes(params);

    }

    private AjaxCallBack<File> callBack;

    private void downLoadVersion(String down_url, String fileName) {

        init(down_url, fileName);
    }

    /**
     * 消息Handler
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Redraws the notification with the current progress on the calling thread, because
            // onLoading invokes this method directly.
            contentView.setProgressBar(R.id.pb, 100, (int) progress, false);
            contentView.setTextViewText(R.id.tv, "溜溜干洗" + "\t" + progress + "%");
            notification.contentView = contentView;
            manager.notify(0, notification);
            super.handleMessage(msg);
        }
    };

    /**
     * 初始化
     *
     * @param url
     * @param fileName
     */
    public void init(String url, final String fileName) {
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // A short 100 ms vibration marks the start of the update.
        v.vibrate(100);

        // Kept in a field so that download can pass it to the HTTP download.
        callBack = new AjaxCallBack<File>() { // 回调对象
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Removes the progress notification, id 0, before reporting the failure.
                manager.cancel(0);
                Util.showMsgDia(mContext, "下载失败");
            }

            @Override
            public void onStart() {
                super.onStart();
                sendNotification();
            }

            @Override
            public void onSuccess(File t) {

                super.onSuccess(t);
                contentView.setTextViewText(R.id.tv, getString(R.string.app_name)
                        + "\t下载完成 点击安装");
                manager.cancel(0);
                // 下载完成启动安装

                if (!Util.isNull(apkPath)) {
                    // 安装前校验安装包：包名和签名须与本应用一致
                    if (!IndexActivity.isSignedAsThisApp(mContext, apkPath)) {
                        // If the downloaded package fails the package and signature check, a
                        // failure is shown and nothing is installed.
                        Util.showMsgDia(mContext, "下载失败");
                        return;
                    }
                    Uri uri = Uri.fromFile(new File(apkPath)); // 获取文件路径
                    Intent i = new Intent(Intent.ACTION_VIEW); // 安装应用
                    i.setDataAndType(uri, "application/vnd.android.package-archive");
                    startActivity(i);
                    // Tells the analytics agent the process is ending, then exits the whole app so
                    // the installer can replace it.
                    MobclickAgent.onKillProcess(MoreActivity.this);
                    AppManager.getInstance().appExit(getApplicationContext());

                }
            }

            @Override
            public void onLoading(long count, long current) {
                super.onLoading(count, current);
                Log.i(TAG, "progress = " + progress);
                // For example, 512 of 2048 bytes gives 25; equal counts, including 0 of 0, are set
                // to 100.
                if (current != count) {
                    progress = (int) (((float) current / (float) count) * 100);
                } else {
                    progress = 100;
                }

                handler.handleMessage(msg);
            }

        };

        manager = (NotificationManager) getSystemService(
                android.content.Context.NOTIFICATION_SERVICE);
        // Icon and ticker text only; nothing is shown until sendNotification posts it.
        notification = new Notification(R.drawable.ic_launcher, "正在下载...",
                System.currentTimeMillis());
        download(url, fileName);
    }

    /**
     * 判断SD卡是否存在
     *
     * @return
     */
    public boolean isExternalStorageAvaliable() {

        // Returns true only when external storage is mounted, and shows a toast otherwise.
        boolean mIsAva = false;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mIsAva = true;
        } else {
            mIsAva = false;
            Toast.makeText(MoreActivity.this, "未检测到SD卡...", Toast.LENGTH_SHORT).show();
        }

        return mIsAva;
    }

    @Override
    protected void onPause() {
        // manager stays null until a download has been started; leaving the screen removes the
        // progress notification.
        if (manager != null) {
            manager.cancel(0);
        }
        super.onPause();
    }

    /**
     * 下载
     */
    public void download(String url, String fileName) {

        if (!Util.checkNetworkAvailable(MoreActivity.this)) {
            Util.showMsgConfirm(mContext, "暂无网络连接");
        } else {
            FinalHttp fh = new FinalHttp();
            // 如果SD卡中存在

            if (isExternalStorageAvaliable()) {
                // The file goes in the external storage root under the given name.
                apkPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileName;
                File f = new File(apkPath);
                //先删除再重新下载
                if (f.exists()) {
                    // An existing file with the same path is deleted first so the download starts
                    // fresh.
                    f.delete();
                }
                // Without external storage nothing is downloaded, and the callback never fires.
                fh.download(url, apkPath, callBack);
            }
        }

    }

    /**
     * 初始化通知对象notification
     */
    public void sendNotification() {
        // Progress bar has a maximum of 100 and starts at 0; id 0 is shared with handler,
        // onFailure, onSuccess and onPause.
        contentView = new RemoteViews(getPackageName(), R.layout.notify_view);
        contentView.setProgressBar(R.id.pb, 100, 0, false);
        notification.contentView = contentView;
        manager.notify(0, notification);

    }
}
