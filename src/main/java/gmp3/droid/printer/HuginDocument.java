package gmp3.droid.printer;

import java.util.List;

/**
 * Receipt data object
 */
public class HuginDocument {
    /**
     * Items Information
     */
    public List<HuginItem> FiscalItems;

    /**
     * Adjustment Information
     */
    public List<Adjustment> Adjustments;

    /**
     * Payment Information
     */
    public List<PaymentInfo> Payments;

    /**
     * Receipt footer info
     */
    public List<String> FooterNotes;

    /**
     * End of receipt info
     */
    public EndOfReceipt EndOfReceiptInfo;
}
