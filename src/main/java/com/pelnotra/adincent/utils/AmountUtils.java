package com.pelnotra.adincent.utils;

import java.math.BigDecimal;

/**
 * Cash amounts as the screens show them.
 */
public class AmountUtils {

    /**
     * Rounds an amount in yuan to two decimals (fen), half up.
     */
    public static double format(double amount) {
        // Goes through String.valueOf, so the decimal as printed is rounded and not its binary
        // value. For example, 1.005 becomes 1.01 and not 1.00, and 0.125 becomes 0.13.
        return new BigDecimal(String.valueOf(amount)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
