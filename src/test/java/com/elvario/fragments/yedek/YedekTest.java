package com.elvario.fragments.yedek;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.elvario.ElvarioActivity;
import com.elvario.R;
import com.elvario.UygulamaTesti;
import com.elvario.database.DatabaseHelper;
import com.elvario.utils.Session;
import com.elvario.utils.Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The backup fragment zips the database and the session, shares the zip, and restores from it. */
@RunWith(RobolectricTestRunner.class)
public class YedekTest extends UygulamaTesti {
    private File depolama;

    @Before
    public void depolama() throws Exception {
        depolama = Files.createTempDirectory(Files.createDirectories(Paths.get("/storage/emulated")), "0").toFile();
        ShadowEnvironment.setExternalStorageDirectory(depolama.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void temizle() {
        Tools.deleteDir(depolama);
    }

    @Test
    public void yedekAlDegistirGeriYukle() {
        ElvarioActivity elvario = girisVeVeriAl();
        shadowOf(elvario).clickMenuItem(R.id.action_yedekle);
        shadowOf(Looper.getMainLooper()).idle();
        elvario.findViewById(R.id.btnYedekAl).performClick();
        Intent[] secici = new Intent[1];
        bekle("paylaşma", () -> (secici[0] = shadowOf(elvario).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, secici[0].getAction());
        Intent gonder = secici[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, gonder.getAction());
        assertEquals("content://com.elvario.provider/external/Elvario/yedek.zip", gonder.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).toString());

        DatabaseHelper db = new DatabaseHelper(context);
        db.getWritableDatabase().execSQL("DELETE FROM tburun");
        Session session = new Session(context);
        session.putString("donem", "2099");
        session.commit();

        elvario.findViewById(R.id.btnYedekYukle).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        bekle("geri yükleme", () -> "Geri yükleme başarılı. Lütfen programı kapatıp tekrar açınız.".equals(ShadowToast.getTextOfLatestToast()));
        try (Cursor c = db.getReadableDatabase().rawQuery("select count(*) from tburun", null)) {
            c.moveToFirst();
            assertEquals(6, c.getInt(0));
        }
        assertEquals("2025", new Session(context).getString("donem", ""));
    }
}
