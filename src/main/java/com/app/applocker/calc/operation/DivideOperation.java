/*
 * Divides the base value by the second value in double arithmetic, so 7 / 2 gives 3.5, and a zero
 * divisor never throws.
 */
package com.app.applocker.calc.operation;

import com.app.applocker.calc.operation.base.Operation;

public class DivideOperation extends Operation {

    public DivideOperation(double baseValue, double secondValue) {
        super(baseValue, secondValue);
    }

    @Override
    public double getResult() {
        return baseValue / secondValue;
    }
}
