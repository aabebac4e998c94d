/*
 * Checks only that VersionInformationActivity goes through create, start and resume without
 * finishing itself.
 */
package com.vallator.dvr.ui.activity;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The version screen opens; its code sets nothing on it. */
@RunWith(RobolectricTestRunner.class)
public class VersionInformationActivityTest {
    @Test
    public void opens() {
        // setup runs create, start and resume, and an exception in any of them fails the test
        // here.
        Activity version = Robolectric.buildActivity(VersionInformationActivity.class).setup().get();
        assertFalse(version.isFinishing());
    }
}
