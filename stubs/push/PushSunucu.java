// Stand-in for the back office's push server (wss://websocket.service.example:1985, which can't be
// had): a plain ws:// server on loopback, made with Java-WebSocket's own WebSocketServer, that the
// app's ElvarioActivity.webSocketConnect joins when the setting wp_websocket points at it.
// It keeps what each client sent (`gelenler`: the first is {"token":...,"app":"webposs"}) and sends
// a run's message to every client (`gonder`, e.g. {"type":"transfer","data":"urunbirim"}).
// Run: java push.PushSunucu [port]   (0 or nothing = a free port); each line typed is sent to all.
package push;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

public class PushSunucu extends WebSocketServer {
    public final List<String> gelenler = new CopyOnWriteArrayList<>();
    private final CountDownLatch basladi = new CountDownLatch(1);

    public static void main(String[] args) throws Exception {
        PushSunucu s = baslat(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("push listening on ws://127.0.0.1:" + s.getPort());
        BufferedReader r = new BufferedReader(new InputStreamReader(System.in));
        for (String satir; (satir = r.readLine()) != null; )
            s.gonder(satir);
    }

    /** Binds 127.0.0.1 on the port (0 = a free one) and returns once it listens. */
    public static PushSunucu baslat(int port) throws InterruptedException {
        PushSunucu s = new PushSunucu(port);
        s.setReuseAddr(true);
        s.start();
        s.basladi.await();
        return s;
    }

    private PushSunucu(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
    }

    /** Sends the text to every connected client. */
    public void gonder(String mesaj) {
        broadcast(mesaj);
    }

    @Override
    public void onStart() {
        basladi.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        gelenler.add(message);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }
}
