package com.elvario.modules;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stands for the network printers: listens on 127.0.0.1:9100 (the port the code fixes) and keeps each job's text. */
public class YaziciDinleyici implements AutoCloseable {
    public final List<String> isler = new CopyOnWriteArrayList<>();
    private final ServerSocket soket;

    public YaziciDinleyici() throws Exception {
        soket = new ServerSocket();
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
                try (Socket s = soket.accept(); InputStream in = s.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    in.transferTo(out);
                    isler.add(out.toString(StandardCharsets.ISO_8859_1));
                } catch (Exception e) {
                    // closed
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    @Override
    public void close() throws Exception {
        soket.close();
    }
}
