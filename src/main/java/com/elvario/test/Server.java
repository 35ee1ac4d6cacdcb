/*
 * Activity that listens on port 6060 for JSON product messages and shows each product's name and
 * its price with currency. Its SocketServer is opened and read in onCreate, closed in onStop, and
 * reopened in onRestart. Messages are therefore accepted only while the activity is started.
 */
package com.elvario.test;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elvario.R;
import com.elvario.socket.SocketClient;
import com.elvario.socket.SocketServer;

import java.io.BufferedReader;
import java.net.ServerSocket;
import java.net.Socket;

import org.json.JSONException;
import org.json.JSONObject;

public class Server extends AppCompatActivity {

    private TextView txtUrunAdi;
    private TextView txtFiyat;

    private static final int MYPORT = 6060, OURPORT = 5050;
    private static String TAG = Server.class.getSimpleName();
    private ServerSocket serverSocket;
    Handler updateConversationHandler;
    Thread serverThread = null;
    BufferedReader input;
    SocketClient mSocketClient;
    SocketServer mSocketServer;
    Socket socket = null;
    boolean mStop = false;
    boolean mRuningMainLoop = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server);


        txtUrunAdi = (TextView) findViewById(R.id.txtUrunAdi);
        txtFiyat = (TextView) findViewById(R.id.txtFiyat);


        // SocketServer posts this to the main thread, so the TextViews can be updated directly.
        mSocketServer = new SocketServer(MYPORT, new SocketServer.SocketListener() {
            @Override
            public void onReceive(String data) {
                String urunAdi = "";
                String urunFiyat = "";
                String urunDoviz = "";

                try {
                    // All three keys, ur_adi, ur_fiyat and ur_doviz, are required. A malformed
                    // message or any missing key returns early and leaves the labels unchanged.
                    JSONObject json = new JSONObject(data);

                    urunAdi = json.getString("ur_adi");
                    urunFiyat = json.getString("ur_fiyat");
                    urunDoviz = json.getString("ur_doviz");

                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                txtUrunAdi.setText(urunAdi);
                // For ur_fiyat "12.50" and ur_doviz "TL", the label reads "12.50 TL".
                txtFiyat.setText(urunFiyat + " " + urunDoviz);

            }
        });
        mSocketServer.open();
        mSocketServer.read();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop closed both sockets, so a new ServerSocket must be bound before reading again.
        mSocketServer.open();
        mSocketServer.read();
    }

    @Override
    protected void onStop() {
        mSocketServer.close();
        super.onStop();

    }
}
