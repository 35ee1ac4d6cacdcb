/*
 * Lists four payment kinds, and getType maps them to codes 0 to 3 in declaration order, for
 * example CHECK gives 2.
 */
package gmp3.droid.printer;

public enum PaymentType {
    /**
     * cash
     */
    CASH,
    /**
     * Credit card
     */
    CREDIT,
    /**
     * Check
     */
    CHECK,
    /**
     * Foreign currency
     */
    F_CURRENCY;

    /**
     * Payment type code, -1 if unknown
     */
    public static int getType(PaymentType t) {
        // Stays -1 only for a constant with no case; a null argument makes the switch throw
        // NullPointerException.
        int Type = -1;
        switch (t) {
            case CASH:
                Type = 0;
                break;
            case CREDIT:
                Type = 1;
                break;
            case CHECK:
                Type = 2;
                break;
            case F_CURRENCY:
                Type = 3;
                break;
        }
        return Type;
    }
}
