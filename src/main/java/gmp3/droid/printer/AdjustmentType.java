/*
 * Lists the four receipt adjustment kinds, fee or discount, each as a fixed amount or a
 * percentage, and getType maps them to codes 0 to 3 in declaration order.
 */
package gmp3.droid.printer;

public enum AdjustmentType {
    /**
     * Fee
     */
    FEE,
    /**
     * Percentage fee
     */
    PERCENT_FEE,
    /**
     * Discount
     */
    DISCOUNT,
    /**
     * Percentage discount
     */
    PERCENT_DISCOUNT;

    /**
     * Adjustment type code, -1 if unknown
     */
    public static int getType(AdjustmentType t) {
        // Stays -1 only for a constant with no case; a null argument throws NullPointerException
        // at the switch.
        int Type = -1;

        switch (t) {
            case FEE:
                Type = 0;
                break;
            case PERCENT_FEE:
                Type = 1;
                break;
            case DISCOUNT:
                Type = 2;
                break;
            case PERCENT_DISCOUNT:
                Type = 3;
                break;
        }
        return Type;
    }
}
