/*
 * Base Android activity that gives pages a shared layout (top bar, notice label, custom content
 * area and a transfer progress strip) and moves transfer progress onto the UI through one Handler.
 * Upload and download callbacks build Messages in which what selects the action: 1 upload, 2
 * download, 3 open after download, 4 install after download. In those Messages arg1 carries 0 for
 * start, 100 for done, -1 for failure, and other values as progress. The fields downloadFile,
 * fileUrl and downing hold the current transfer's target, address and busy state for the handler
 * and its dialogs. Subclasses must let onCreate run before any other call, because it assigns the
 * views and the handler.
 */
package cloud.melvono.page.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import cloud.melvono.api.ApiHttp;
import cloud.melvono.api.app.BaseApplication;
import cloud.melvono.api.callback.OnResult;
import cloud.melvono.api.entity.AData;
import cloud.melvono.api.entity.AResult;
import cloud.melvono.os.AndroidUtil;
import cloud.melvono.page.R;
import cloud.melvono.page.util.AskPermissionUtil;
import cloud.melvono.page.util.FileUtil;
import cloud.melvono.page.widget.toolbar.TopBar;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BasePage extends Activity {
    public BaseApplication app;
    private TextView labNotice;
    public TopBar topBar;
    private LinearLayout viewCustom;

    public ExecutorService executorService = Executors.newFixedThreadPool(10);
    public Handler handler;
    /**
     * Checker told the outcome of each permission request; it is dereferenced without a null
     * check, so it must be set before any request returns.
     */
    public AskPermissionUtil.PermissionCheck result;
    /**
     * Rebuilt on every permission result: empty when everything was granted, otherwise a message
     * naming each denied permission.
     */
    public String permission;
    /**
     * Maps a permission name to an index into AskPermissionUtil.PERMISSION_REMARK; it is needed
     * whenever request code 21 or 22 returns with permissions.
     */
    public AskPermissionUtil ask;
    public Bundle savedInstanceState;

    protected LinearLayout viewDownload;
    protected TextView labDownload;
    protected ProgressBar prgDownload;

    /**
     * True from the start of a download until its result callback runs, on success or failure;
     * while set, download refuses new requests.
     */
    private boolean downing = false;
    /**
     * Target path of the latest download, read by the handler when the download finishes with what
     * 3 or 4.
     */
    private String downloadFile = null;
    /**
     * Address of the latest upload or download, shown in the failure dialogs; each new transfer
     * overwrites it.
     */
    private String fileUrl = null;
    /**
     * Created on first use by showProgress and reused afterwards.
     */
    ProgressDialog customDialog = null;
    View.OnClickListener backListener = new View.OnClickListener() {
        public void onClick(View view) {
            close();
        }
    };

    /**
     * Only one callback is held, so each assignment replaces the one before.
     */
    private OnActivityResult onActivityResult;

    private static final int REQUEST_PERMISSION = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.activity_bos_base);

        this.savedInstanceState = savedInstanceState;
        topBar = findViewById(R.id.top_bar);
        topBar.getLeftButton().setOnClickListener(this.backListener);

        labNotice = findViewById(R.id.lab_notice);
        viewCustom = findViewById(R.id.view_custom);
        viewDownload = findViewById(R.id.view_download);
        labDownload = findViewById(R.id.lab_download);
        prgDownload = findViewById(R.id.prg_download);

        // The cast requires the application class to be a BaseApplication; any other class throws
        // ClassCastException here.
        app = (BaseApplication) getApplicationContext();

        // The no-argument Handler binds to the looper of the creating thread, here the main thread
        // that runs onCreate, so all view updates below happen there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) { // Upload
                    handleUpload(msg);
                } else if (msg.what == 2) { // Download
                    handleDownload(msg);
                } else if (msg.what == 3) { // 下载后自动打开
                    viewDownload.setVisibility(View.GONE);
                    // Uses the path stored by download before the transfer started.
                    FileUtil.OpenFile(BasePage.this, downloadFile);
                } else if (msg.what == 4) { // 下载后自动安装
                    viewDownload.setVisibility(View.GONE);
                    AndroidUtil.Install(BasePage.this, downloadFile);
                }
            }
        };

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * arg1 100 means done and -1 means failed, with the reason under "error" in the message data;
     * any other value sets the bar, e.g. arg1 42 fills it to 42.
     */
    private void handleUpload(Message msg) {
        if (msg.arg1 == 100) {
            viewDownload.setVisibility(View.GONE);
            Toast.makeText(this, "文件上传完成", Toast.LENGTH_SHORT).show();
        } else if (msg.arg1 == -1) {
            viewDownload.setVisibility(View.GONE);
            String error = msg.getData().getString("error");
            new AlertDialog.Builder(this).setTitle("文件上传失败")
                    .setMessage("原因：" + error + " \n路径：" + fileUrl)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create().show();
        } else {
            prgDownload.setProgress(msg.arg1);
        }
    }

    /**
     * Start (arg1 0) shows the strip with the name from "filename" and resets the bar; a progress
     * callback that reports 0 also goes through this branch.
     */
    public void handleDownload(Message msg) {
        if (msg.arg1 == 0) {
            String fileName = msg.getData().getString("filename");
            viewDownload.setVisibility(View.VISIBLE);
            labDownload.setText("正在下载文件：" + fileName);
            prgDownload.setProgress(0);
        } else if (msg.arg1 == 100) {
            viewDownload.setVisibility(View.GONE);
            Toast.makeText(this, "文件下载已经完成", Toast.LENGTH_SHORT).show();
        } else if (msg.arg1 == -1) {
            viewDownload.setVisibility(View.GONE);
            String error = msg.getData().getString("error");
            new AlertDialog.Builder(this).setTitle("文件下载失败")
                    .setMessage("原因：" + error + " \n路径：" + fileUrl)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create().show();
        } else {
            prgDownload.setProgress(msg.arg1);
        }
    }

    public void showNotice(String notice) {
        labNotice.setText(notice);
        labNotice.setVisibility(View.VISIBLE);
    }

    public void hideNotice() {
        labNotice.setVisibility(View.GONE);
    }

    public void setTitle(String title) {
        getTitleBar().setTitle(title);
    }

    public TopBar getTitleBar() {
        return topBar;
    }

    public LinearLayout getCustomView() {
        return viewCustom;
    }

    /**
     * Skips showing when the activity is finishing or the dialog is already visible, so repeated
     * calls show a single dialog.
     */
    public void showProgress() {
        if (customDialog == null) {
            customDialog = new ProgressDialog(this);
        }
        if (!this.customDialog.isShowing() && !this.isFinishing()) {
            this.customDialog.show();
        }
    }

    public void hideProgress() {
        // Dismisses only a dialog that exists and is showing, so a call before showProgress does
        // nothing.
        if (customDialog != null && customDialog.isShowing() && !this.isFinishing()) {
            customDialog.dismiss();
        }
    }

    public void addView(View view) {
        viewCustom.addView(view);
    }

    public void close() {
        finish();
    }

    /**
     * 处理返回值
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is forwarded; cancelled or other results reach no callback.
        if (resultCode == Activity.RESULT_OK) {
            if(onActivityResult != null) {
                onActivityResult.onResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * 信息弹出对话框（不关闭界面）
     *
     * @param message 描述
     */
    public void alertDialog(String message) {
        alertDialog("操作提示", message, false);
    }

    /**
     * 信息弹出对话框
     * @param message 描述
     * @param close 是否关闭界面
     */
    public void alertDialog(String message, final boolean close) {
        alertDialog("操作提示", message, close);
    }

    /**
     * 信息弹出对话框
     * @param title 标题
     * @param message 描述
     * @param close 是否关闭界面
     */
    public void alertDialog(String title, String message, final boolean close) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() { // 返回确定按钮
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // With close true the page finishes after the dialog is dismissed, when the user
                // presses the button.
                if(close) {
                    BasePage.this.finish();
                }
            }
        });
        // No dialog is built for a finishing activity, since its window may already be going away.
        if (!this.isFinishing()) {
            builder.create().show();
        }
    }

    /**
     * 界面跳转回调
     *
     * @param intent     跳转意图
     * @param onCallback 返回结果回调
     */
    public void startActivityForResult(Intent intent, OnActivityResult onCallback) {
        // Every call uses request code 1, so a second call replaces the callback of a first one
        // still waiting for its result.
        this.onActivityResult = onCallback;
        startActivityForResult(intent, 1);
    }
    
    public void setOnActivityResult(OnActivityResult onActivityResult) {
        this.onActivityResult = onActivityResult;
    }

    public interface OnActivityResult {
        void onResult(int requestCode, int resultCode, Intent data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permission = "";
        // Codes 21 and 22 carry several permissions; any other code is a single request whose code
        // doubles as its index into PERMISSION_REMARK.
        if (requestCode == 21 || requestCode == 22) {
            // 全部权限的处理
            if (permissions != null && permissions.length == 0) {
                permission = "";
                result.setComplete(false, requestCode);
                return;
            }
            boolean allgrant = true;
            // Each denied entry adds its remark in 《》, joined by 、; two denied permissions with
            // remarks A and B give 《A》、《B》.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    allgrant = false;
                    if (TextUtils.isEmpty(permission)) {
                        permission += "《" + AskPermissionUtil.PERMISSION_REMARK[ask.getPermissionRemark(permissions[i])] + "》";
                    } else {
                        permission += "、《" + AskPermissionUtil.PERMISSION_REMARK[ask.getPermissionRemark(permissions[i])] + "》";
                    }
                }
            }
            if (allgrant) {
                result.setComplete(true, requestCode);
            } else {
                // The joined names are wrapped in a sentence telling the user to enable them in
                // system settings.
                permission = "无法获取" + permission + "，可能会影响部分功能的正常使用，请自行到手机《设置》或《应用管理》中的《权限管理》中打开";
                result.setComplete(false, requestCode);
            }
        } else {
            // 单个权限的处理
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                result.setComplete(true, requestCode);
            } else {
                // permission was reset to empty above, so += yields just this sentence.
                permission += "无法获取《" + AskPermissionUtil.PERMISSION_REMARK[requestCode] + "》，可能会影响部分功能的正常使用，请自行到手机《设置》或《应用管理》中的《权限管理》中打开";
                result.setComplete(false, requestCode);
            }
        }
    }

    /**
     * 文件上传
     * @param fileUrl    上传地址
     * @param data       附带参数
     * @param file       上传的文件
     * @param httpResult 上传结果回调
     */
    public void upload(String fileUrl, AData data, File file, final OnResult httpResult) {
        // Kept so a failure dialog can show the upload address.
        this.fileUrl = fileUrl;
        viewDownload.setVisibility(View.VISIBLE);
        labDownload.setText("正在上传文件：" + file.getName());
        ApiHttp.Upload(fileUrl, data, file, new OnResult() {

            @Override
            public void onResult(AResult result) {
                // Only code 200 counts as success; the caller's httpResult is called after the UI
                // message is posted, on both success and failure.
                if (result.getCode().intValue() == 200) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = 100;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = -1;
                    msg.getData().putString("error", result.getRemark());
                    handler.sendMessage(msg);
                }
                httpResult.onResult(result);
            }

            @Override
            public void onProgress(int progress) {
                // Each progress value goes to handleUpload as arg1; a value of 100 is handled like
                // completion.
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = progress;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 下载文件
     *
     * @param action   动作
     * @param filename 文件名
     * @param url      地址
     */
    public void download(final String action, final String filename, final String url) {
        if (downing) {
            Toast.makeText(BasePage.this, "下载中请稍后...", Toast.LENGTH_LONG).show();
            return;
        }
        // Every download goes into the cloudapps folder at the root of external storage.
        String baseFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cloudapps/";
        // The name "image.jpg" is replaced by the current millisecond count plus ".jpg", so
        // repeated image downloads get distinct files.
        String targetFile = baseFolder
                + ("image.jpg".equals(filename) ? (System.currentTimeMillis() + ".jpg") : filename); // 如果是图片
        // Rejects names that resolve outside the folder; e.g. "../a.txt" resolves to the folder's
        // parent and fails the prefix check.
        if (!isInsideFolder(baseFolder, targetFile)) {
            Toast.makeText(BasePage.this, "文件名无效：" + filename, Toast.LENGTH_LONG).show();
            return;
        }
        // Checks and the start message come before downing is set, so a rejected name never leaves
        // downing set.
        Message msg = new Message();
        msg.arg1 = 0;
        msg.what = 2;
        msg.getData().putString("filename", filename);
        handler.sendMessage(msg);
        downing = true;
        downloadFile = targetFile;
        fileUrl = url;
        ApiHttp.Download(url, new File(downloadFile), new OnResult() {
            @Override
            public void onResult(AResult result) {
                if (result.getCode().intValue() == 200) {
                    Message msg = new Message();
                    // On success the action picks the message: "Open" gives what 3, "Install" what
                    // 4, "Download" what 2. Any other action leaves what at 0, which handleMessage
                    // does not match.
                    msg.arg1 = 100;
                    if ("Open".equals(action)) {
                        msg.what = 3;
                    } else if ("Install".equals(action)) {
                        msg.what = 4;
                    } else if ("Download".equals(action)) {
                        msg.what = 2;
                    }
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.arg1 = -1;
                    msg.getData().putString("error", result.getRemark());
                    handler.sendMessage(msg);
                }
                // Cleared on both outcomes, so the next download is accepted once this result
                // arrives.
                downing = false;
            }

            @Override
            public void onProgress(int progress) {
                Message msg = new Message();
                msg.what = 2;
                msg.arg1 = progress;
                // The name travels with each progress message because a progress value of 0 goes
                // through the start branch, which reads it.
                msg.getData().putString("filename", filename);
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing; the appended separator
     * keeps a sibling such as "cloudapps2/x" from matching the "cloudapps" prefix. Any IOException
     * counts as outside.
     */
    private static boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 权限检测
     */
    public boolean checkPermission(String permission) {
        // Returns the current grant state and, when not granted, asks for the permission with
        // request code 0. That code sends the answer to the single-permission branch of
        // onRequestPermissionsResult, which reads PERMISSION_REMARK at index 0.
        boolean ret = (getPackageManager().checkPermission(permission, getPackageName()) == PackageManager.PERMISSION_GRANTED);
        if (!ret) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_PERMISSION);
        }
        return ret;
    }

    public enum PageMode {
        Select, // 选择列表界面
        Normal
    }

}
