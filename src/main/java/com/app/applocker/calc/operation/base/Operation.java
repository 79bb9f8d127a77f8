/*
 * Subclasses take both operands at construction. The operands are final, so the result is fixed
 * once the object exists and is computed again on each getResult call.
 */
package com.app.applocker.calc.operation.base;

/**
 * A calculator operation on a base value and, for binary operations, a second value.
 */
public abstract class Operation {
    protected final double baseValue;
    protected final double secondValue;

    public Operation(double baseValue, double secondValue) {
        this.baseValue = baseValue;
        this.secondValue = secondValue;
    }

    /** The value of the operation; NaN or infinite when it has none (for example 1 / 0). */
    public abstract double getResult();
}
