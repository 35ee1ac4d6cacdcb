package gmp3.droid.printer;

/**
 * The flags default to false and Barcode to null, so a new instance asks for neither a barcode nor
 * a receipt close.
 */
public class EndOfReceipt {
    /**
     * Barcode type
     */
    public  boolean BarcodeFlag;

    /**
     * Barcode
     */
    public String Barcode = null;

    /**
     * Close receipt
     */
    public  boolean CloseReceiptFlag;

}
