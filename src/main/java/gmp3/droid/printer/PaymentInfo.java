package gmp3.droid.printer;

/**
 * Payment info
 */
public class PaymentInfo {
    /**
     * Payment type
     */
    public int Type;

    /**
     * Payment amount
     */
    public double PaidTotal;

    /**
     * Whether it is paid directly through EFT
     */
    public boolean viaByEFT = false;

    /**
     * index
     */
    public int Index;

    /**
     * Sequence number
     */
    public int SequenceNo = 0;
}
