/*
 * Robolectric tests of AddressController.updateAddressOnNewThread, driven through its listener,
 * with TestSupport resetting stored state and faking a location before each run. A location-only
 * update must store coordinates and their timestamp while leaving the address and the full-update
 * time alone; a later full update stores the city and the long name. With both location
 * permissions denied, both kinds of update must report error code 0 and set neither timestamp.
 */
package com.dorroto.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.rennovik.weather.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AddressControllerTest {
    private Application app;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** Runs an update and returns the located place, or the error code as an Integer. */
    private Object update(boolean onlyLocation) throws Exception {
        // The listener may run on another thread, so the result goes through an AtomicReference.
        // An error code is boxed to a non-null Integer, which tells it apart from "no result yet".
        AtomicReference<Object> result = new AtomicReference<>();
        AddressController.updateAddressOnNewThread(app, onlyLocation, new LocationUpdateListener() {
            @Override
            public void onSuccess(AmberLocation location) {
                result.set(location);
            }

            @Override
            public void onError(int errorCode) {
                result.set(errorCode);
            }
        });
        // This blocks until either callback has stored a value.
        TestSupport.waitFor(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void locationOnlyStoresCoordinatesThenAFullUpdateStoresTheAddress() throws Exception {
        TestSupport.locateAt(35.68, 139.69);
        // The address before any update, kept so the test can show that a location-only update
        // does not change it.
        String unknown = AddressController.getAddress(app);

        AmberLocation located = (AmberLocation) update(true);
        assertEquals(35.68, located.getLatitude(), 1e-6);
        assertNull(located.getCityName());
        assertEquals(35.68, AddressController.getLat(app), 1e-4);
        assertEquals(139.69, AddressController.getLon(app), 1e-4);
        assertTrue(AddressController.getLastLatLongUpdateTimeMillis(app) > 0);
        // -1 means no full address update has been stored.
        assertEquals(-1, AddressController.getLastUpdateTimeMillis(app));
        assertEquals(unknown, AddressController.getAddress(app));

        AmberLocation tokyo = (AmberLocation) update(false);
        assertEquals("Tokyo", tokyo.getCityName());
        assertEquals("Tokyo", AddressController.getAddress(app));
        assertEquals("Tokyo, Japan", AddressController.getLongAddress(app));
        assertTrue(AddressController.getLastUpdateTimeMillis(app) > 0);
    }

    @Test
    public void withoutPermissionBothUpdatesFail() throws Exception {
        TestSupport.locateAt(35.68, 139.69);
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Integer 0 is compared with the result as objects, so a returned AmberLocation would fail
        // the check.
        assertEquals(0, update(false));
        assertEquals(0, update(true));
        assertEquals(-1, AddressController.getLastUpdateTimeMillis(app));
        assertEquals(-1, AddressController.getLastLatLongUpdateTimeMillis(app));
    }
}
