package com.elvario;

import static org.junit.Assert.assertNotNull;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void loginOpens() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Button b = a.findViewById(R.id.btnLogin);
        assertNotNull(b);
    }
}
