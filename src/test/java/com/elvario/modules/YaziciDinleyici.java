package com.elvario.modules;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands for the network printers: listens on 127.0.0.1:9100 (the port the code fixes). Keeps all it
 * receives as it arrives (gelen: some print paths leave their connection open) and each job whose
 * connection was closed (isler).
 */
public class YaziciDinleyici implements AutoCloseable {
    public final List<String> isler = new CopyOnWriteArrayList<>();
    public final StringBuffer gelen = new StringBuffer();
    private final ServerSocket soket = new ServerSocket();

    public YaziciDinleyici() throws Exception {
        soket.setReuseAddress(true);
        // Another test run may hold the port for a while: wait for it.
        for (int deneme = 0; ; deneme++) {
            try {
                soket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 9100));
                break;
            } catch (BindException e) {
                if (deneme == 480) throw e;
                Thread.sleep(500);
            }
        }
        Thread t = new Thread(() -> {
            while (!soket.isClosed()) {
                try {
                    Socket s = soket.accept();
                    Thread okuyucu = new Thread(() -> oku(s));
                    okuyucu.setDaemon(true);
                    okuyucu.start();
                } catch (IOException e) {
                    // closed
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    private void oku(Socket s) {
        StringBuilder is = new StringBuilder();
        try (Socket baglanti = s; InputStream in = baglanti.getInputStream()) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                String parca = new String(b, 0, n, StandardCharsets.ISO_8859_1);
                is.append(parca);
                gelen.append(parca);
            }
            isler.add(is.toString());
        } catch (IOException e) {
            // closed
        }
    }

    @Override
    public void close() throws Exception {
        soket.close();
    }
}
