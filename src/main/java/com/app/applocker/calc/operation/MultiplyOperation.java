/*
 * Multiplies the two values in double precision, for example 2.5 * 4 gives 10.0. A product past
 * the double range gives Infinity.
 */
package com.app.applocker.calc.operation;

import com.app.applocker.calc.operation.base.Operation;

public class MultiplyOperation extends Operation {

    public MultiplyOperation(double baseValue, double secondValue) {
        super(baseValue, secondValue);
    }

    @Override
    public double getResult() {
        return baseValue * secondValue;
    }
}
