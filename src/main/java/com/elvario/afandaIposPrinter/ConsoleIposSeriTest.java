/*
 * Offers a screen with three buttons: one returns to ElvarioActivity, one prints a test page and
 * one sends cash-drawer commands. Both device buttons open a Printer on a new thread and write to
 * it in the onSuccess callback. Failures are passed as messages to a Handler created in onCreate,
 * which shows them on the UI thread. onCreate also stores this activity in Constant.M_CONTEXT.
 */
package com.elvario.afandaIposPrinter;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.elvario.R;
import com.elvario.ElvarioActivity;

public class ConsoleIposSeriTest extends AppCompatActivity {
    private Handler myHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.console_iposseritest);
        // Set before any button can start a Printer, so the static context is in place first.
        Constant.M_CONTEXT = this;
        Button btn = (Button) findViewById(R.id.btnIposSeriTest);
        Button btn2 = (Button) findViewById(R.id.btnIposParaKasasiAc);

        Button btnAnaSayfa = (Button)findViewById(R.id.btnAnasayfa);
        btnAnaSayfa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts ElvarioActivity without finishing this one, so this screen stays on the
                // back stack.
                Intent intent = new Intent(ConsoleIposSeriTest.this, ElvarioActivity.class);
                startActivity(intent);
            }
        });

        // Created on the main thread, so handleMessage runs there and may touch views even when
        // the message comes from a worker thread. A what of 1 becomes a toast; any other value
        // becomes an information dialog.
        myHandler = new Handler(){
            //  Creat caller to show message.
            public void handleMessage(Message msg) {
                if (msg.what != 1) {
                    new AlertDialog.Builder(ConsoleIposSeriTest.this).setTitle("INFO").setMessage("" + msg.obj).setNegativeButton("OK", null).show();
                } else {
                    Toast.makeText(ConsoleIposSeriTest.this, "" + msg.obj, Toast.LENGTH_LONG).show();
                }
            }
        };

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Printer is opened off the main thread, and its result reaches the UI only
                // through myHandler.
                new Thread(){
                    public void run() {
                        new Printer(2,"19200",new Printer.CallBack() {
                            @Override
                            public void onSuccess(Printer printer) {
                                printer.writeHex("1B40");   // Reset printer
                                printer.writeHex("1B6101");// Center
                                printer.writeHex("1C5701");// Kanji Mode
                                printer.writeHex("1B4501");// Bold
                                printer.write("Elvario Test Sayfası");
                                printer.writeHex("0A");
                                printer.writeHex("1D564100");// Cut paper
                            }
                            @Override
                            public void onFailure(String err) {
                                // A what of 1 makes the error appear as a long toast rather than a
                                // dialog.
                                myHandler.obtainMessage(1, err).sendToTarget();
                            }
                        });
                    }
                }.start();
            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Thread(){
                    public void run() {
                        new Printer(2,"19200",new Printer.CallBack() {
                            @Override
                            public void onSuccess(Printer printer) {
                                // The three command arrays are written back to back in this order.
                                printer.write(parakasaAc);
                                printer.write(parakasaAc2);
                                printer.write(parakasaAc3);
                            }
                            @Override
                            public void onFailure(String err) {
                                myHandler.obtainMessage(1, err).sendToTarget();
                            }
                        });
                    }
                }.start();
            }
        });
    }

    byte[] parakasaAc = { 0x1B, 'p', 0, 0x28};// Kasa açma komutu (1b 70 00 28).
    byte[] parakasaAc2 = { 0x1B, 'p', 0, 0x1C};// Kasa açma komutu (1b 70 00 1c).
    byte[] parakasaAc3 = { 0x1B, 'F', 0, 0x1C};// Kasa açma komutu (1b 46 00 1c).

}
