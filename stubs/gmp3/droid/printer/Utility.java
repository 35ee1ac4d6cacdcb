// Stand-in for the Hugin GMP3 SDK's Utility (vendor jar, not served): the text of each error code the
// HuginPrinter stand-in answers with, and of those HuginPrintSaleTask names itself (6: an answer with
// no error field, 8: the device is busy and is asked again).
package gmp3.droid.printer;

public class Utility {
    static final int NO_CONNECTION = 1;
    static final int RECEIPT_OPEN = 2;
    static final int NO_RECEIPT = 3;
    static final int INVALID_DOCUMENT = 4;

    public static String GetErrorMessage(int errorCode) {
        switch (errorCode) {
            case 0: return "Hata yok.";
            case NO_CONNECTION: return "Yazarkasa bağlı değil.";
            case RECEIPT_OPEN: return "Açık fiş var.";
            case NO_RECEIPT: return "Açık fiş yok.";
            case INVALID_DOCUMENT: return "Belge okunamadı.";
            case 6: return "Cihaz cevabında hata kodu yok.";
            case 8: return "Cihaz meşgul.";
            default: return "Bilinmeyen hata (" + errorCode + ").";
        }
    }
}
