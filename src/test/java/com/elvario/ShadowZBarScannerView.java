package com.elvario;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import me.dm7.barcodescanner.zbar.ZBarScannerView;

/**
 * ZBar's scanner loads Android-only native libraries (iconv, zbarjni) that the JVM host can't load;
 * on the host the camera scanner view is a plain view with no decoder (robolectric.properties).
 */
@Implements(ZBarScannerView.class)
public class ShadowZBarScannerView extends org.robolectric.shadows.ShadowViewGroup {
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void setupScanner() {
    }
}
