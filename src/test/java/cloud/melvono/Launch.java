/*
 * Robolectric test that builds BasePage with native graphics, prints a few things the screen
 * shows, and saves the drawn decor view as a PNG. It has no assertions, so it fails only if setup,
 * drawing or writing throws.
 */
package cloud.melvono;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import cloud.melvono.api.app.BaseApplication;
import cloud.melvono.page.R;
import cloud.melvono.page.page.BasePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays the host's part. Robolectric creates BaseApplication from the manifest, then
 * this starts BasePage as the launcher would, prints what the screen shows and writes a
 * screenshot to target/basepage.png. Run: mvn -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        // Runs tasks that were posted to the main looper during application startup before the
        // page is built.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        BasePage page = Robolectric.buildActivity(BasePage.class).setup().get();
        View decor = page.getWindow().getDecorView();
        TextView notice = page.findViewById(R.id.lab_notice);
        System.out.println("application: " + BaseApplication.App.getClass().getName());
        // Child 1 of the title bar is the title text, because TopBar adds the back button first.
        System.out.println("top bar title: " + ((TextView) page.getTitleBar().getChildAt(1)).getText());
        System.out.println("back button: " + page.getTitleBar().getLeftButton().getText());
        System.out.println("notice shown: " + (notice.getVisibility() == View.VISIBLE));

        // The bitmap matches the decor view's laid-out size, which setup() has already computed.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/basepage.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect; try-with-resources closes
            // the file even if compress fails.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
