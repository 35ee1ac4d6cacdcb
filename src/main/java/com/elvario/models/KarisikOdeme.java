package com.elvario.models;

/**
 * Karışık ödeme yapılan satışlarda öğelerin tutulduğu model
 */

public class KarisikOdeme {

    private Type mType;

    public Type getType() {
        return mType;
    }

    public void setType(Type _type) {
        this.mType = _type;
    }

    /**
     * Package-private, so only classes in com.elvario.models can name these constants.
     */
    enum Type {
        NAKIT,
        KREDIKARTI,
        YEMEKCEKI
    }
}
