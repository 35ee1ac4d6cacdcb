/*
 * Activity that sends this device's IP address to a configured server and waits for a text reply
 * on its own listening port. It listens on 5050 and sends to 6060, the reverse of Server's ports.
 * A reply hides the progress dialog and is shown as a toast.
 */
package com.elvario.test;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.elvario.R;
import com.elvario.socket.SocketClient;
import com.elvario.socket.SocketServer;
import com.elvario.utils.Tools;

import java.net.Socket;

public class Client extends AppCompatActivity {

    private Socket socket;

    private static final int MYPORT = 5050, OURPORT = 6060;
    private static final String SERVER_IP = "192.168.0.153";
    SocketClient mSocketClient;
    SocketServer mSocketServer;
    public ProgressDialog mProgress;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client);

        mProgress = new ProgressDialog(this);
        mProgress.setMessage("Yanıt bekleniyor.");

        mSocketServer = new SocketServer(MYPORT, new SocketServer.SocketListener() {
            @Override
            public void onReceive(String data) {
                mProgress.hide();
                Toast.makeText(Client.this, data, Toast.LENGTH_SHORT).show();
            }
        });

        mSocketServer.open();
        mSocketServer.read();

        // The target host comes from shared preferences, falling back to the constant. The empty
        // listener drops any send errors.
        mSocketClient = new SocketClient(PreferenceManager.getDefaultSharedPreferences(this).getString("wp_test_sunucu_ip", SERVER_IP), OURPORT,
                new SocketClient.SocketListener() {
                    @Override
                    public void onError(String error) {
                    }
                });
        mSocketClient.open();

    }


    /**
     * Click handler bound from the layout. write runs asynchronously, so the progress dialog stays
     * visible until a reply arrives through the server listener.
     */
    public void onClick(View view) {


        mProgress.show();

        mSocketClient.write(Tools.getIpAddress());
    }

    @Override
    protected void onDestroy() {
        // Both sockets are opened in onCreate, so they are released here.
        mSocketServer.close();
        mSocketClient.close();
        super.onDestroy();
    }


}
