/*
 * Unary operation: the constructor passes 0 as the unused second value, and the result depends
 * only on the base, for example 9 gives 3.0.
 */
package com.app.applocker.calc.operation;

import com.app.applocker.calc.operation.base.Operation;

/**
 * Square root of the base value (NaN for a negative one).
 */
public class RootOperation extends Operation {

    public RootOperation(double baseValue) {
        super(baseValue, 0);
    }

    @Override
    public double getResult() {
        return Math.sqrt(baseValue);
    }
}
