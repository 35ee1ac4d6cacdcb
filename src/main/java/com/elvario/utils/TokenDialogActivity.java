/*
 * Shows a dialog that reports invalid user credentials and asks whether to open the login screen.
 * Hayır just closes the activity, while Evet clears the session's login flag and then starts
 * LoginActivity.
 */
package com.elvario.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.elvario.LoginActivity;
import com.elvario.R;

public class TokenDialogActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_token_dialog);

        AlertDialog.Builder builder = new AlertDialog.Builder(TokenDialogActivity.this);
        builder.setTitle("Token Hatası");
        builder.setMessage("Kullanıcı bilgileriniz hatalı. Tekrar giriş yapmanız gerekmektedir. Giriş ekranı açılsın mı ?");
        builder.setNegativeButton("Hayır", (dialog, which) -> {
            finish();
        });
        builder.setPositiveButton("Evet", (dialog, which) -> {
            // The login flag is set to false and committed before LoginActivity starts, so the
            // stored session no longer counts as logged in.
            Session session = new Session(getBaseContext());
            session.putBoolean("login", false);
            session.commit();

            final Intent intent = new Intent(getBaseContext(), LoginActivity.class);
            startActivity(intent);

            finish();
        });
        // With cancelling disabled, back and taps outside the dialog do nothing; only the two
        // buttons close it.
        builder.setCancelable(false);
        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
