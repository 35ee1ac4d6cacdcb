package gmp3.droid.printer;

/**
 * Fee discount line info
 */
public class Adjustment {
    /**
     * Note lines
     */
    private String NoteLine1;
    private String NoteLine2;

    /**
     * Adjustment type
     */
    private int Type;

    /**
     * Fee discount amount
     */
    private double Amount;

    /**
     * Adjustment percent
     */
    private int percentage;

    /**
     * The note lines are never set here and stay null. Type is a plain int; AdjustmentType.getType
     * yields codes 0 to 3.
     */
    public Adjustment(int Type, double Amount, int Percent) {
        this.Type = Type;
        this.Amount = Amount;
        this.percentage = Percent;
    }
}
