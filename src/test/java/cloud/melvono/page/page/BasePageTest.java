/*
 * Robolectric tests for BasePage. They cover the title bar, notice label, content area, progress
 * and alert dialogs, per-call activity-result callbacks, file upload and download with their
 * progress bar, toasts and follow-up intents, and permission results. Network work goes to a
 * LocalServer and is awaited with until. The main looper is then idled again so that UI updates
 * posted from background work have run before the assertions.
 */
package cloud.melvono.page.page;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cloud.melvono.LocalServer;
import cloud.melvono.api.entity.AData;
import cloud.melvono.page.R;
import cloud.melvono.page.util.AskPermissionUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static cloud.melvono.LocalServer.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BasePageTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static BasePage open() {
        // setup() runs create through resume, so the layout and title bar exist when the test
        // starts.
        return Robolectric.buildActivity(BasePage.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenBarNoticeDialogsAndResults() {
        BasePage page = open();
        page.setTitle("订单");
        assertEquals("订单", ((TextView) page.getTitleBar().getChildAt(1)).getText().toString());
        TextView notice = page.findViewById(R.id.lab_notice);
        // The notice label starts hidden.
        assertEquals(View.GONE, notice.getVisibility());
        page.showNotice("注意");
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals("注意", notice.getText().toString());
        page.hideNotice();
        assertEquals(View.GONE, notice.getVisibility());
        View child = new View(page);
        page.addView(child);
        // Added views end up inside the container with id view_custom, not directly in the window.
        assertEquals(R.id.view_custom, ((View) child.getParent()).getId());

        page.showProgress();
        // The dialog shown by showProgress is a ProgressDialog, and hideProgress dismisses that
        // same dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        page.hideProgress();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        page.alertDialog("保存了");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The one-argument alert has a 确认 button, and pressing it leaves the page running.
        assertEquals("确认", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(page.isFinishing());

        List<Integer> results = new ArrayList<>();
        Intent request = new Intent(Intent.ACTION_PICK);
        // Each startActivityForResult call registers its own callback along with the intent.
        page.startActivityForResult(request, (requestCode, resultCode, data) -> results.add(resultCode));
        shadowOf(page).receiveResult(request, Activity.RESULT_CANCELED, null);
        // A cancelled result never reaches the callback.
        assertTrue(results.isEmpty());
        page.startActivityForResult(request, (requestCode, resultCode, data) -> results.add(resultCode));
        shadowOf(page).receiveResult(request, Activity.RESULT_OK, new Intent());
        assertEquals(List.of(Activity.RESULT_OK), results);

        // With true as the second argument, confirming the alert finishes the page.
        page.alertDialog("出错了", true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(page.isFinishing());

        BasePage other = open();
        // Pressing the back button finishes the page.
        other.getTitleBar().getLeftButton().performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void uploadShowsProgressThenToastOrAlert() throws Exception {
        File file = folder.newFile("photo.jpg");
        // 4096 zero bytes give the upload a body that is not empty.
        Files.write(file.toPath(), new byte[4096]);
        BasePage page = open();
        View bar = page.findViewById(R.id.view_download);
        TextView label = page.findViewById(R.id.lab_download);
        try (LocalServer server = new LocalServer()) {
            server.reply = "{\"code\":200}".getBytes(StandardCharsets.UTF_8);
            LocalServer.Recorder recorder = new LocalServer.Recorder();
            // The bar and label are set during the call, before any network work, so they can be
            // checked right away.
            page.upload(server.url("/up"), new AData().put("id", 1), file, recorder);
            assertEquals(View.VISIBLE, bar.getVisibility());
            assertEquals("正在上传文件：photo.jpg", label.getText().toString());
            until(() -> recorder.result != null);
            // The extra idle runs UI work posted after the callback, which hides the bar and shows
            // the toast.
            idle();
            assertEquals(View.GONE, bar.getVisibility());
            assertEquals("文件上传完成", ShadowToast.getTextOfLatestToast());

            // With status 500, the alert message shows the raw reply body busy as the reason and
            // the request URL as the path.
            server.status = 500;
            server.reply = "busy".getBytes(StandardCharsets.UTF_8);
            LocalServer.Recorder failed = new LocalServer.Recorder();
            page.upload(server.url("/up"), new AData(), file, failed);
            until(() -> failed.result != null);
            idle();
            assertEquals(View.GONE, bar.getVisibility());
            ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals("文件上传失败", alert.getTitle().toString());
            assertEquals("原因：busy \n路径：" + server.url("/up"), alert.getMessage().toString());
        }
    }

    @Test
    public void downloadStoresThenOpensOrInstalls() throws Exception {
        byte[] bytes = "%PDF-1.4 test".getBytes(StandardCharsets.UTF_8);
        // Downloads are saved under cloudapps in external storage, using the given file name.
        File folder = new File(Environment.getExternalStorageDirectory(), "cloudapps");
        try (LocalServer server = new LocalServer()) {
            server.reply = bytes;
            BasePage page = open();
            View bar = page.findViewById(R.id.view_download);
            TextView label = page.findViewById(R.id.lab_download);

            // The second download is started while the first is still running. The test expects
            // only a wait toast and no b.txt, so only one download runs at a time.
            page.download("Download", "a.txt", server.url("/a"));
            page.download("Download", "b.txt", server.url("/b"));
            assertEquals("下载中请稍后...", ShadowToast.getTextOfLatestToast());
            until(() -> "文件下载已经完成".equals(ShadowToast.getTextOfLatestToast()));
            // The label still names a.txt, the only download that ran.
            assertEquals("正在下载文件：a.txt", label.getText().toString());
            assertEquals(View.GONE, bar.getVisibility());
            assertArrayEquals(bytes, Files.readAllBytes(new File(folder, "a.txt").toPath()));
            assertFalse(new File(folder, "b.txt").exists());

            ShadowActivity shadow = shadowOf(page);
            // In Open mode, the saved file is passed to an ACTION_VIEW activity, so until waits
            // for that activity to start.
            page.download("Open", "c.pdf", server.url("/c"));
            until(() -> shadow.peekNextStartedActivity() != null);
            Intent opened = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(Uri.fromFile(new File(folder, "c.pdf")), opened.getData());
            assertEquals(View.GONE, bar.getVisibility());

            // In Install mode, the saved file goes to the installer intent with the APK MIME type.
            page.download("Install", "d.apk", server.url("/d"));
            until(() -> shadow.peekNextStartedActivity() != null);
            Intent install = shadow.getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals(Uri.fromFile(new File(folder, "d.apk")), install.getData());

            // A name containing .. is refused with a toast before any request is made; after a 200
            // ms wait the server count must be unchanged.
            int requests = server.requests;
            page.download("Download", "../x", server.url("/x"));
            assertEquals("文件名无效：../x", ShadowToast.getTextOfLatestToast());
            Thread.sleep(200);
            assertEquals(requests, server.requests);

            // A 404 ends in the 文件下载失败 alert, with the bar hidden.
            server.status = 404;
            page.download("Download", "e.txt", server.url("/e"));
            until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals("文件下载失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
            assertEquals(View.GONE, bar.getVisibility());
        }
    }

    @Test
    public void permissionResultsNameWhatWasRefused() {
        BasePage page = open();
        List<String> completes = new ArrayList<>();
        // The test assigns these fields directly; it sits in the same package as BasePage.
        page.ask = new AskPermissionUtil();
        page.result = (granted, requestCode) -> completes.add(granted + "/" + requestCode);
        // ACCESS_FINE_LOCATION is at index 2 in the table, and that index serves as the
        // single-permission request code.
        int location = page.ask.getPermissionRemark(Manifest.permission.ACCESS_FINE_LOCATION);

        page.onRequestPermissionsResult(location, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // When everything is granted, the message stays empty.
        assertEquals("", page.permission);
        page.onRequestPermissionsResult(location, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        // A refused permission is named in the message by its table label 定位.
        assertTrue(page.permission.startsWith("无法获取《定位》"));

        // Request code 21 is outside the table. With one grant and one refusal, the refused
        // location permission comes first in the message.
        page.onRequestPermissionsResult(21,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(page.permission.startsWith("无法获取《定位》，"));
        // result is called after each response with the granted flag and the request code, in
        // order; the flag is true only when every permission was granted.
        assertEquals(List.of("true/" + location, "false/" + location, "false/21"), completes);

        // For an ungranted permission, checkPermission returns false and requests it with code 0,
        // the code that AskPermissionUtil keeps for this method.
        assertFalse(page.checkPermission(Manifest.permission.CAMERA));
        ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        assertEquals(0, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
    }
}
