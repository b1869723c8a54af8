package com.ixrafen.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

/**
 * Amounts are kept and shown with two decimals.
 */
public final class Money {

    private Money() {
    }

    /**
     * Rounds half up on the decimal value, so 1.005 gives 1.01. NaN and infinities throw.
     */
    public static double round2(double amount) {
        return BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Two decimals with thousands separators, e.g. 1,250.00, whatever the server's locale.
     */
    public static String format(double amount) {
        return String.format(Locale.US, "%,.2f", amount);
    }
}
