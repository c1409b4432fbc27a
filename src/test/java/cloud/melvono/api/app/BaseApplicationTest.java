/*
 * Robolectric tests for BaseApplication. They check that the test application is the static App,
 * that startLocation gives nothing without permission but delivers a simulated fix once fine
 * location is granted and GPS is enabled, and that the push id gets the device brand appended
 * after an @.
 */
package cloud.melvono.api.app;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {
    @Test
    public void startBindsLocationAndGivesPosition() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        // The application Robolectric created from the manifest must be the one stored in
        // BaseApplication.App.
        assertSame(app, BaseApplication.App);
        // The service connects once the main looper runs; startLocation reaches it only then.
        shadowOf(Looper.getMainLooper()).idle();

        AtomicReference<Location> got = new AtomicReference<>();
        app.startLocation(got::set);
        shadowOf(Looper.getMainLooper()).idle();
        // With no location permission yet, no update is requested, so the reference stays null.
        assertNull("no permission, no request", got.get());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With GPS enabled, startLocation has a non-passive provider to pick.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        app.startLocation(got::set);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        // The simulated fix reaches the registered listener; the update was requested on the main
        // looper, so idling it runs the callback.
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(31.23, got.get().getLatitude(), 1e-9);
        assertEquals(121.47, got.get().getLongitude(), 1e-9);
    }

    @Test
    public void pushIdCarriesBrand() {
        BaseApplication app = BaseApplication.App;
        // Before any registration, the push id is the empty string with no brand suffix.
        assertEquals("", app.getPushid());
        app.setPushid("id");
        // Setting "id" reads back as "id@" followed by Build.BRAND.
        assertEquals("id@" + Build.BRAND, app.getPushid());
    }
}
