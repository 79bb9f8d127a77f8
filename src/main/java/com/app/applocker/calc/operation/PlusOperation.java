/*
 * Adds the two values in double precision, so 0.1 + 0.2 gives 0.30000000000000004 rather than
 * exactly 0.3.
 */
package com.app.applocker.calc.operation;

import com.app.applocker.calc.operation.base.Operation;

public class PlusOperation extends Operation {

    public PlusOperation(double baseValue, double secondValue) {
        super(baseValue, secondValue);
    }

    @Override
    public double getResult() {
        return baseValue + secondValue;
    }
}
