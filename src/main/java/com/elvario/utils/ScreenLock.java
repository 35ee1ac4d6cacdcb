/*
 * Shows a lock image; tapping it opens a password dialog, and the entered text is checked against
 * staff sales passwords in the local tbpersonel table. On a match, the activity either opens the
 * screen named by the screenLockValue extra or just closes. The launching intent must carry that
 * extra. psKull carries the matched staff number from the lookup into the intent for the
 * touch-sales and waiter screens. Pressing back opens a numeric keypad instead, and a matching
 * password there only closes the lock.
 */
package com.elvario.utils;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.elvario.R;
import com.elvario.database.DatabaseHelper;
import com.elvario.dialogs.Numpad;
import com.elvario.modules.DokunmatikSatis;
import com.elvario.modules.GarsonLarge;
import com.elvario.modules.Restoran;

// Doğru şifre girildiğinde screenLockValue değerine göre ilgili ekrana gidilir.

public class ScreenLock extends AppCompatActivity {

    private ImageView imageViewScreenSaver;
    /**
     * Staff number (ps_no) of the last matched password, sent as the psno extra to the touch-sales
     * and waiter screens.
     */
    private String psKull;
    private String password;
    /**
     * Overwritten in onCreate by the screenLockValue extra; dokunmatik, restoran and garson pick a
     * target screen, and any other value makes a correct password simply close this activity.
     */
    private String screenLockValue = "restoran";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screensaver);
        this.imageViewScreenSaver = (ImageView) findViewById(R.id.imageViewScreenSaver);
        this.imageViewScreenSaver.setImageResource(R.drawable.ic_screen_lock_1024);
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        screenLockValue = b.getString("screenLockValue");
        // Each tap builds and shows a new dialog, so the password field starts empty every time.
        this.imageViewScreenSaver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LayoutInflater li = LayoutInflater.from(ScreenLock.this);
                final AlertDialog.Builder alertDiyalogBuilder = new AlertDialog.Builder(ScreenLock.this);
                View promptsView = li.inflate(R.layout.screenlock_alert_dialog, null);
                alertDiyalogBuilder.setTitle( "Kilit Ekranı" );
                alertDiyalogBuilder.setMessage( "Parola Gir" );
                final AutoCompleteTextView txtPassword = (AutoCompleteTextView) promptsView.findViewById(R.id.txtPassword);
                // Enter submits the same way as the Onayla button and then cancels the dialog;
                // returning false leaves the key event to normal handling as well.
                alertDiyalogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if(keyCode==KeyEvent.KEYCODE_ENTER){
                            password = txtPassword.getText().toString();
                            userPasswordCheck(password);
                            dialog.cancel();
                        }
                        return false;
                    }
                });
                alertDiyalogBuilder.setPositiveButton("Onayla", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        password = txtPassword.getText().toString();
                        userPasswordCheck(password);
                    }
                });
                txtPassword.setHeight(100);
                txtPassword.setWidth(320);
                txtPassword.setGravity(Gravity.LEFT);
                txtPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
                alertDiyalogBuilder.setView(txtPassword);
                alertDiyalogBuilder.setIcon(R.drawable.ic_lock);
                alertDiyalogBuilder.setNegativeButton("Vazgeç", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alertDiyalogBuilder.setView(promptsView);
                alertDiyalogBuilder.show();
            }
        });
    }

    /**
     * Entries longer than nine characters are cut to their last four: a 12-character entry
     * 123456789012 becomes 9012, while a 9-character entry is used whole. The value is bound as a
     * query parameter rather than joined into the SQL text.
     */
    public void userPasswordCheck(String password) {
        if (password.length() > 9) {
            password = password.substring(password.length() - 4);//Uzun girişlerde son 4 hane kullanılır.
        }
        SQLiteDatabase db = new DatabaseHelper( this ).getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT ps_no FROM tbpersonel WHERE ps_satissifre = ? "
                , new String[]{password});
        if (cursor.moveToFirst()) {//EĞER tbpersonel tablosunda kayıtlı bir şifre değeri ise
            cursor.close();
            cursor = db.rawQuery("SELECT ps_no FROM tbpersonel WHERE ps_satissifre = ?", new String[]{password});
            // If several staff rows share the password, the ps_no of the first row returned is
            // taken.
            if (cursor.moveToNext()) {
                psKull = cursor.getString(cursor.getColumnIndex("ps_no"));
            }
            cursor.close();
            // The database is closed before navigating; finish after startActivity removes the
            // lock from the back stack, so back from the target screen does not return here.
            db.close();
            if (screenLockValue.equals("dokunmatik")) {//Dokunmatik ekrandan gelmiş ise
                Intent intent = new Intent(this, DokunmatikSatis.class);
                intent.putExtra("psno",psKull);
                startActivity(intent);
                finish();
            } else if (screenLockValue.equals("restoran")) {
                // The restaurant screen gets no psno extra, unlike the touch-sales and waiter
                // targets.
                startActivity(new Intent(this, Restoran.class));//Restorana git
                finish();
            } else if (screenLockValue.equals("garson")) {
                Intent intent = new Intent(this, GarsonLarge.class);
                intent.putExtra("psno",psKull);
                startActivity(intent);
                finish();
            }else {
                finish();
            }
        } else {
            cursor.close();
            db.close();
            // The password dialog is already dismissed at this point, so the user must tap the
            // image again to retry.
            Toast.makeText( this, "Yanlış şifre girdiniz.", Toast.LENGTH_SHORT ).show();
        }
    }

    @Override
    public void onBackPressed() {
        Numpad dialog = new Numpad();
        dialog.setTypePassword( true );
        dialog.setOnNumpadListener( new Numpad.OnNumpadListener() {
            @Override
            public void onEnter(String password) {
                // Unlike userPasswordCheck, the typed value is compared whole, without the
                // last-four cut, and a match only finishes this activity without opening another
                // screen.
                SQLiteDatabase db = new DatabaseHelper( ScreenLock.this ).getReadableDatabase();
                Cursor cursor = db.rawQuery("SELECT ps_no FROM tbpersonel WHERE ps_satissifre = ?"
                        , new String[]{password});
                boolean found = cursor.moveToFirst();
                cursor.close();
                db.close();
                if (found) {
                    finish();
                } else {
                    Toast.makeText( ScreenLock.this, "Yanlış şifre girdiniz.", Toast.LENGTH_SHORT ).show();
                }
            }

            @Override
            public void onClose() {

            }


        });
        dialog.show( getSupportFragmentManager(), "Numpad" );
    }
}
