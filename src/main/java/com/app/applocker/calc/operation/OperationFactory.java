/*
 * Maps an operation identifier string to a new Operation built from the given operands, and
 * returns null for any identifier it does not know, so callers must check the result before using
 * it.
 */
package com.app.applocker.calc.operation;

import android.support.annotation.Nullable;

import com.app.applocker.calc.operation.base.Operation;

public class OperationFactory {

    /**
     * Binary operations receive both values in order, while "root" is unary and ignores
     * secondValue, so forId("root", 9, 5) builds RootOperation(9). Matching is exact and
     * case-sensitive, so "Plus" falls to the default and yields null. A null id throws
     * NullPointerException from the string switch.
     */
    @Nullable
    public static Operation forId(String id, double baseValue, double secondValue) {
        Operation operation;
        switch (id) {
            case "plus":
                operation = new PlusOperation(baseValue, secondValue);
                break;
            case "minus":
                operation = new MinusOperation(baseValue, secondValue);
                break;
            case "divide":
                operation = new DivideOperation(baseValue, secondValue);
                break;
            case "multiply":
                operation = new MultiplyOperation(baseValue, secondValue);
                break;
            case "modulo":
                operation = new ModuloOperation(baseValue, secondValue);
                break;
            case "power":
                operation = new PowerOperation(baseValue, secondValue);
                break;
            case "root":
                operation = new RootOperation(baseValue);
                break;
            default:
                operation = null;
        }
        return operation;
    }
}
