package gmp3.droid.printer;

/**
 * Numeric fields default to 0. Adj and both note lines stay null unless assigned, meaning no
 * adjustment or notes.
 */
public class HuginItem {
    /**
     * Item ID
     */
    public int Id;

    public int DeptId;

    /**
     * Sales status
     */
    public int Status;

    /**
     * Item Name
     */
    public String Name;

    /**
     * Unit price
     */
    public double Price;

    /**
     * Quantity
     */
    public double Quantity;

    /**
     * Barcode
     */
    public String Barcode;

    /**
     * Price adjustment Object
     */
    public Adjustment Adj = null;

    /**
     * NoteLine1
     */
    public String NoteLine1 = null;

    /**
     * NoteLine2
     */
    public String NoteLine2 = null;
}
