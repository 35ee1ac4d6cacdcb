// Stand-in for the Hugin GMP3 SDK's HuginPrinter (vendor jar, not served), written from its callers in
// com.elvario.cashregister.devices.hugin. Each command answers in the device's "error|status" form:
// error 0 is success (Utility.GetErrorMessage gives the text of the others), status is 1 while a
// receipt is open, else 0. It keeps what it is sent and answers as the device does to a good sale.
// TCPConnect opens a real TCP socket to ip:port (the register's IP setting, port 4444), so a run points
// it at a listener on this machine, or it fails as the device does when nothing listens. The link
// belongs to the object that connected it; the open receipt belongs to the device.
// A test reads what was sent in `commands` ("Name|arg|..." per call, in order).
package gmp3.droid.printer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.IntSupplier;

public class HuginPrinter {
    public static final List<String> commands = new CopyOnWriteArrayList<>();

    private static final int CONNECT_TIMEOUT = 5000;

    private static HuginPrinter sInstance;
    private Socket mSocket;
    private DeviceInfo mDeviceInfo;
    private static boolean sReceiptOpen;

    public static HuginPrinter getInstance() {
        return sInstance;
    }

    public static void setInstance(HuginPrinter printer) {
        sInstance = printer;
    }

    public boolean TCPConnect(String ip, int port) {
        synchronized (HuginPrinter.class) {
            commands.add("TCPConnect|" + ip + "|" + port);
            if (mSocket != null) {
                try {
                    mSocket.close();
                } catch (IOException ignored) {
                }
            }
            mSocket = null;
            mDeviceInfo = null;
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
                mSocket = socket;
                return true;
            } catch (IOException | IllegalArgumentException e) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
                return false;
            }
        }
    }

    /** The device takes the session once the TCP link is up and a terminal number is given. */
    public boolean Connect(DeviceInfo deviceInfo, String terminalNo, String info) {
        synchronized (HuginPrinter.class) {
            commands.add("Connect|" + terminalNo + "|" + info);
            if (mSocket == null || mSocket.isClosed() || terminalNo == null || terminalNo.isEmpty())
                return false;
            mDeviceInfo = deviceInfo;
            return true;
        }
    }

    public String CheckPrinterStatus() {
        return send("CheckPrinterStatus", null, () -> 0);
    }

    public String PrintDocumentHeader() {
        return send("PrintDocumentHeader", false, HuginPrinter::openReceipt);
    }

    public String PrintFoodDocumentHeader() {
        return send("PrintFoodDocumentHeader", false, HuginPrinter::openReceipt);
    }

    public String PrintJSONDocumentDeptOnly(String json) {
        return send("PrintJSONDocumentDeptOnly|" + json, true, () -> {
            try {
                new JSONObject(json);
                return 0;
            } catch (JSONException | NullPointerException e) {
                return Utility.INVALID_DOCUMENT;
            }
        });
    }

    public String GetEFTAuthorisation(double amount, int installments, String cardInfo) {
        return send("GetEFTAuthorisation|" + amount + "|" + installments + "|" + cardInfo, true, () -> 0);
    }

    public String PrintPayment(int type, int index, double amount) {
        return send("PrintPayment|" + type + "|" + index + "|" + amount, true, () -> 0);
    }

    public String CloseReceipt(boolean flag) {
        return send("CloseReceipt|" + flag, true, HuginPrinter::closeReceipt);
    }

    public String VoidReceipt() {
        return send("VoidReceipt", true, HuginPrinter::closeReceipt);
    }

    private static int openReceipt() {
        sReceiptOpen = true;
        return 0;
    }

    private static int closeReceipt() {
        sReceiptOpen = false;
        return 0;
    }

    /**
     * Records the command and answers it: an error when the device is not connected or the receipt is not in the state the command needs
     * (receiptOpen null: any), else the result of the command's own step.
     */
    private String send(String command, Boolean receiptOpen, IntSupplier step) {
        synchronized (HuginPrinter.class) {
            commands.add(command);
            int error;
            if (mSocket == null || mSocket.isClosed() || mDeviceInfo == null)
                error = Utility.NO_CONNECTION;
            else if (receiptOpen != null && receiptOpen && !sReceiptOpen)
                error = Utility.NO_RECEIPT;
            else if (receiptOpen != null && !receiptOpen && sReceiptOpen)
                error = Utility.RECEIPT_OPEN;
            else
                error = step.getAsInt();
            return error + "|" + (sReceiptOpen ? 1 : 0);
        }
    }
}
