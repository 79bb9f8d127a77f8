/*
 * Raises the base to the second value with Math.pow, for example 2 ^ 10 gives 1024.0. A negative
 * base with a fractional exponent gives NaN.
 */
package com.app.applocker.calc.operation;

import com.app.applocker.calc.operation.base.Operation;

public class PowerOperation extends Operation {

    public PowerOperation(double baseValue, double secondValue) {
        super(baseValue, secondValue);
    }

    @Override
    public double getResult() {
        return Math.pow(baseValue, secondValue);
    }
}
