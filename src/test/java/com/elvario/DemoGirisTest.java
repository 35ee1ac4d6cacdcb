package com.elvario;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;

import com.elvario.database.DatabaseHelper;
import com.elvario.utils.Session;
import com.elvario.utils.Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The demo button on the login screen loads a bundled demo shop and opens the main menu. */
@RunWith(RobolectricTestRunner.class)
public class DemoGirisTest extends UygulamaTesti {
    private File depolama;

    /** External storage in a real folder under /storage/emulated, the only place the demo accepts. */
    @Before
    public void depolama() throws Exception {
        depolama = Files.createTempDirectory(Files.createDirectories(Paths.get("/storage/emulated")), "0").toFile();
        ShadowEnvironment.setExternalStorageDirectory(depolama.toPath());
    }

    @After
    public void temizle() {
        Tools.deleteDir(depolama);
    }

    @Test
    public void demoMarketGirisi() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Button demo = login.findViewById(R.id.btnDemo);
        assertEquals(View.VISIBLE, demo.getVisibility());
        demo.performClick();
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        demo.performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++)
            if (menu.getListView().getAdapter().getItem(i).toString().equals("MARKET"))
                shadowOf(menu).clickOnItem(i);
        ElvarioActivity elvario = ac(ElvarioActivity.class, baslatilan(login, ElvarioActivity.class));
        assertFalse(elvario.isFinishing());
        Session session = new Session(context);
        assertTrue(session.getBoolean("login", false));
        assertEquals("300200", session.getString("customerNumber", ""));
        try (Cursor c = new DatabaseHelper(elvario).getReadableDatabase().rawQuery(
                "select ur_adi from tburun, tburunbirim where bi_urno = ur_no and bi_barkod = ?", new String[]{"8690001000011"})) {
            assertTrue(c.moveToFirst());
            assertEquals("Su 0.5 L", c.getString(0));
        }
    }

    /** Storage outside /storage/emulated is refused: the wait ends with a notice and the login screen stays. */
    @Test
    public void demoYuklenemezseUyari() throws Exception {
        File baska = Files.createTempDirectory("depo").toFile();
        ShadowEnvironment.setExternalStorageDirectory(baska.toPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Button demo = login.findViewById(R.id.btnDemo);
        demo.performClick();
        demo.performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(0);
        bekle("uyarı", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Demo verileri yüklenemedi."));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing());
        Tools.deleteDir(baska);
    }

    /** The demo button hides only for a stored customer number other than the demo's own. */
    @Test
    public void demoDugmesiMusteriNumarasinaGore() {
        assertEquals(View.GONE, demoDugmesi("100200"));
        assertEquals(View.VISIBLE, demoDugmesi("300200"));
    }

    private int demoDugmesi(String musteriNo) {
        Session session = new Session(context);
        session.putString("customerNumber", musteriNo);
        session.commit();
        return Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.btnDemo).getVisibility();
    }
}
