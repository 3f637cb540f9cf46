/*
 * Downloads an update APK named by the start intent's URL and VERSION extras, shows progress in a
 * notification, then opens the package installer. When direct download is not allowed, or starting
 * it throws, the URL is opened in an external viewer instead. The static downloading flag is set
 * in downloadApk and cleared in onCompleted, so any start in between does nothing.
 * setupNotification must run before the download callbacks, because they use builder and
 * notificationManager. queryDownloadStatus reads DownloadManager's state for downloadId when
 * downloadReceiver fires.
 */
package com.alreza.common.service;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.alreza.common.AppRecord;
import com.alreza.common.R;
import com.alreza.common.base.BaseApplication;
import com.alreza.common.network.core.NetworkEngine;
import com.alreza.common.network.core.RequestConfig;
import com.alreza.common.utils.AppUtils;
import com.alreza.common.utils.FileUtils;
import com.alreza.common.utils.LogUtils;
import com.alreza.common.utils.ToastUtils;

import java.io.File;

public class AppUpdateService extends Service {

    /**
     * Created in setupNotification and reused by the progress and completion callbacks, so all
     * updates rewrite the same notification (id 1).
     */
    private NotificationCompat.Builder builder;
    /**
     * Used as the filter in queryDownloadStatus to select one DownloadManager row.
     */
    private long downloadId;
    private DownloadManager downloadManager;
    private NotificationManager notificationManager;
    private Notification notification;

    /**
     * Static, so it is shared by every start of the service and read by callers through the class.
     */
    public static boolean downloading = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {

            // This check runs before the extras are read, so a second start during a download
            // never begins another one.
            if (downloading) {
                return Service.START_NOT_STICKY;
            }
            String download_url = intent.getStringExtra("URL");
            String upgradeVersion = intent.getStringExtra("VERSION");

            // A missing or empty URL makes the start a no-op.
            if (!TextUtils.isEmpty(download_url)) {
                if(AppUtils.canDownloadDirectly()) {
                    try {
                        // For VERSION "2.1" the file is "FangZouDiu_2.1.apk". A missing VERSION
                        // gives "FangZouDiu_null.apk", because Java concatenates null as "null".
                        downloadApk(download_url, new File("FangZouDiu_" + upgradeVersion + ".apk").getName());
                    } catch (Exception e) {
                        LogUtils.warn("AppUpdateService", e.toString());
                        openDownloadUrl(download_url);
                    }
                }else {
                    openDownloadUrl(download_url);
                }
            }
        }
        // START_NOT_STICKY means the system does not recreate the service with a null intent after
        // killing it.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is used only by starting it; binding returns no interface.
        return null;
    }

    private void downloadApk(final String url, String filename) {
        // This must come first, because both callbacks dereference builder and
        // notificationManager.
        setupNotification();
        downloading = true;
        // The anonymous subclass overrides getUrl so the request goes to the full update URL.
        RequestConfig requestConfig = new RequestConfig("", "", 1, false) {
            @Override
            public String getUrl() {
                return url;
            }
        };

        // The target path is the download directory, then "/", then the filename built in
        // onStartCommand.
        NetworkEngine.getInstance(this).downloadFile(requestConfig, FileUtils
                .getDownloadDir() + "/" + filename, new AsyncHttpClient.FileCallback() {

            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, File file) {
                // Cleared on every completion, success or failure, so a later start can try again.
                downloading = false;
                // A null file means the download failed; the notification is then left showing its
                // last progress.
                if (file != null) {
                    LogUtils.warn("update", "onSuccess: 下载完成" + file.getPath() + file.getName());
                    builder.setContentTitle(getString(R.string.tip_update_download_done)).setContentText(getString(R.string.tip_update_download_click_install))
                            .setAutoCancel(true);
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // getInstallUri picks a FileProvider content URI or a file URI, using the same
                    // rule as installApk.
                    installIntent.setDataAndType(getInstallUri(file), "application/vnd.android.package-archive");
                    PendingIntent pendingIntent = PendingIntent.getActivity(AppUpdateService.this, 0, installIntent, 0);
                    notification = builder.setContentIntent(pendingIntent).build();
                    // Reusing id 1 replaces the progress notification, so tapping it reopens the
                    // installer.
                    notificationManager.notify(1, notification);
                    // The installer is also launched at once; the notification only serves to
                    // reopen it later.
                    installApk(file);
                }
            }

            @Override
            public void onProgress(AsyncHttpResponse response, long downloaded, long total) {
                super.onProgress(response, downloaded, total);
                // The multiplication happens in long before the division. For example, 512000
                // downloaded of 2048000 gives 51200000 / 2048000 = 25.
                int p = (int) (downloaded * 100 / total);
                builder.setProgress(100, p, false);
                builder.setContentText(getString(R.string.tip_update_download_progress) + p + "%");
                notification = builder.build();
                notificationManager.notify(1, notification);
            }
        });
    }


    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a Service context, not
     * an Activity.
     */
    private void openDownloadUrl(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(content_url);
        startActivity(intent);
    }


    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            queryDownloadStatus();
        }
    };

    /**
     * Reads only the first row of the cursor for downloadId; if there is no row, nothing happens.
     */
    private void queryDownloadStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor c = downloadManager.query(query);
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    LogUtils.info("AppUpdateService", ">>>下载暂停");
                case DownloadManager.STATUS_PENDING:
                    LogUtils.info("AppUpdateService", ">>>下载延迟");
                case DownloadManager.STATUS_RUNNING:
                    LogUtils.info("AppUpdateService", ">>>正在下载");
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    LogUtils.info("AppUpdateService", ">>>下载完成");
                    //下载完成安装APK
                    String filename = null;
                    // Above API 23, the path comes from the row's local URI. Older releases read
                    // the local filename column directly.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        if (uriString != null) {
                            Uri uri = Uri.parse(uriString);
                            filename = uri.getPath();
                        }
                    } else {
                        filename = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                    }
                    // A null or empty path skips the install.
                    if (!TextUtils.isEmpty(filename))
                        installApk(new File(filename));
                    break;
                case DownloadManager.STATUS_FAILED:
                    LogUtils.info("AppUpdateService", ">>>下载失败");
                    break;
            }
        }
    }


    /**
     * 安装APK
     */
    private void installApk(File file) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = null;
            // On API 24+, when the app targets above API 22, the APK is shared as a FileProvider
            // content URI with read and write grants, so the installer can open it. Otherwise a
            // plain file URI is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.LOLLIPOP_MR1) {
                uri = FileProvider.getUriForFile(getApplicationContext(), FileUtils.getFileProviderAuthority(), file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                uri = Uri.fromFile(file);
                // setFlags replaces all flags, leaving only NEW_TASK, which a Service context
                // needs.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            startActivity(intent);
        } catch (Exception e) {
            // Any failure to build the URI or start the installer ends in a toast, not a crash.
            ToastUtils.show(this, R.string.ctrl_ok);
        }
    }

    /**
     * 兼容AndroidN
     */
    private Uri getInstallUri(File file) {
        // Keep this condition identical to the one in installApk, so the notification and the
        // direct launch use the same kind of URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.LOLLIPOP_MR1) {
            return FileProvider.getUriForFile(getApplicationContext(), FileUtils.getFileProviderAuthority(), file);
        } else {
            return Uri.fromFile(file);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // unregisterReceiver throws if the receiver was never registered; the catch absorbs
            // that so super.onDestroy still runs.
            unregisterReceiver(downloadReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private void setupNotification() {

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // On API 26+, a notification channel must exist. Its id (packageName + "_update") must
        // match the id passed to the builder below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.LOLLIPOP_MR1) {// 8.0及以上
            NotificationChannel channel = new NotificationChannel(AppRecord.packageName + "_update", BaseApplication
                    .getInstance().getString(R.string.ctrl_notification), NotificationManager
                    .IMPORTANCE_MIN);
            // 是否可在通知通道中设置绕过免打扰模式
            channel.canBypassDnd();
            // 是否可以开启指示灯
            channel.enableLights(true);
            // 锁屏时不显示通知
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            // 设置指示灯颜色
            channel.setLightColor(Color.RED);
            // 是否显示角标
            channel.canShowBadge();
            channel.enableVibration(false);
            channel.getAudioAttributes();
            // 设置可以绕过，请勿打扰模式
            channel.setBypassDnd(true);
            // 可以检测通知是否会亮屏
            channel.shouldShowLights();
            notificationManager.createNotificationChannel(channel);
            builder = new NotificationCompat.Builder(BaseApplication.getInstance(), AppRecord.packageName + "_update");
        } else {
            // Before API 26 the builder is created without a channel id.
            builder = new NotificationCompat.Builder(BaseApplication.getInstance());
        }
        // The bar starts at 0 out of 100, the same scale onProgress uses.
        builder.setContentTitle(getString(R.string.tip_update_downloading))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setDefaults(Notification.DEFAULT_LIGHTS)//默认三色灯闪烁
                .setPriority(Notification.FLAG_ONGOING_EVENT)
                .setSound((Uri) null)//设置没有铃声
                .setVibrate(new long[]{0})//设置没有震动
                .setAutoCancel(false)
                .setContentText(getString(R.string.tip_update_download_progress) + 0 + "%")
                .setProgress(100, 0, false);
        notification = builder.build();
    }

}
