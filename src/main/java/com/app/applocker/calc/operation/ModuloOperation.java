/*
 * Uses the Java floating-point remainder, whose sign follows the base, so -7 % 3 gives -1.0. A
 * zero divisor gives NaN.
 */
package com.app.applocker.calc.operation;

import com.app.applocker.calc.operation.base.Operation;

public class ModuloOperation extends Operation {

    public ModuloOperation(double baseValue, double secondValue) {
        super(baseValue, secondValue);
    }

    @Override
    public double getResult() {
        return baseValue % secondValue;
    }
}
