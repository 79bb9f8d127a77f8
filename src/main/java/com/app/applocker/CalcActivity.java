/*
 * Runs the calculator as a small state machine over three parts: input (the digits being typed),
 * baseValue (the left operand or the last result) and pendingOperation with pendingSymbol (the
 * chosen binary operator). Each key handler changes that state, then showState or showResult
 * redraws mFormula and mResult from it; the arithmetic itself is done by OperationFactory, looked
 * up by a string id. equalsClicked also serves as the unlock: a lone number equal to the stored
 * calculator password starts DashBoardActivity instead of being evaluated. The view fields are
 * filled by CalcActivity_ViewBinding in onCreate and released in onDestroy, so they can only be
 * used in between.
 */
package com.app.applocker;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.applocker.calc.operation.OperationFactory;
import com.app.applocker.calc.operation.base.Operation;
import com.app.applocker.utils.PreferenceUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import butterknife.Unbinder;

/**
 * The calculator the app shows at launch. Typing the calculator password and "=" opens the
 * dashboard; the forgot-password icon opens the security question.
 */
public class CalcActivity extends AppCompatActivity {

    /**
     * Assigned by CalcActivity_ViewBinding in onCreate; mResult shows the current number or result
     * and mFormula the expression so far.
     */
    TextView mResult;
    TextView mFormula;
    ImageView imgForgotPassword;

    private Unbinder unbinder;
    private PreferenceUtils preferenceUtils;

    /** Digits typed since the last operator, "=" or clear. */
    private final StringBuilder input = new StringBuilder();
    /** Left operand of the pending operation, or the last result. */
    private Double baseValue;
    /** OperationFactory id of the pending binary operation, or null. */
    private String pendingOperation;
    /**
     * Display symbol of pendingOperation; every method that sets or clears one of the two also
     * sets or clears the other.
     */
    private String pendingSymbol;

    /**
     * Up to ten decimals with no trailing zeros, and Locale.US so the decimal point is always ".",
     * which Double.valueOf can parse back when a formatted root is put into input; for example,
     * 2.50 prints as 2.5 and 1/3 prints as 0.3333333333.
     */
    private final DecimalFormat format = new DecimalFormat("0.##########", new DecimalFormatSymbols(Locale.US));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calc);
        unbinder = new CalcActivity_ViewBinding(this);
        preferenceUtils = new PreferenceUtils(this);

        imgForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CalcActivity.this, RecoverPasswordActivity.class);
                startActivity(intent);
            }
        });
        showState();
    }

    @Override
    protected void onDestroy() {
        unbinder.unbind();
        super.onDestroy();
    }

    public void numpadClick(View view) {
        String key;
        // Only the digit keys and the decimal key map to a character; any other view id is
        // ignored.
        switch (view.getId()) {
            case R.id.btn_0: key = "0"; break;
            case R.id.btn_1: key = "1"; break;
            case R.id.btn_2: key = "2"; break;
            case R.id.btn_3: key = "3"; break;
            case R.id.btn_4: key = "4"; break;
            case R.id.btn_5: key = "5"; break;
            case R.id.btn_6: key = "6"; break;
            case R.id.btn_7: key = "7"; break;
            case R.id.btn_8: key = "8"; break;
            case R.id.btn_9: key = "9"; break;
            case R.id.btn_decimal: key = "."; break;
            default: return;
        }
        if (pendingOperation == null && input.length() == 0) {
            // A new number after "=" starts a new calculation.
            baseValue = null;
            mFormula.setText("");
        }
        // A second decimal point is dropped, and a leading one is written as "0.", so input always
        // parses; for example, pressing . and then 5 gives "0.5".
        if (key.equals(".")) {
            if (input.indexOf(".") >= 0) {
                return;
            }
            if (input.length() == 0) {
                input.append("0");
            }
        }
        input.append(key);
        showState();
    }

    public void plusClicked() {
        operatorClicked("plus", "+");
    }

    public void minusClicked() {
        operatorClicked("minus", "-");
    }

    public void multiplyClicked() {
        operatorClicked("multiply", "×");
    }

    public void divideClicked() {
        operatorClicked("divide", "÷");
    }

    public void moduloClicked() {
        operatorClicked("modulo", "mod");
    }

    public void powerClicked() {
        operatorClicked("power", "^");
    }

    /** Square root of the typed number, or of the last result when nothing is typed. */
    public void rootClicked() {
        Double value = input.length() > 0 ? parseInput() : baseValue;
        // Nothing happens when there is no value at all, or when an operator is pending but its
        // right operand hasn't been typed; otherwise the root would be taken of the left operand.
        if (value == null || pendingOperation != null && input.length() == 0) {
            return;
        }
        Operation operation = OperationFactory.forId("root", value, 0);
        // The formula is built before the result so it shows the operand; for example, 9 typed
        // after 2 + reads 2+√9.
        String formula = (pendingOperation != null ? format.format(baseValue) + pendingSymbol : "")
                + "√" + format.format(value);
        double root = operation.getResult();
        if (pendingOperation != null) {
            // The root becomes the right operand of the pending operation.
            input.setLength(0);
            // The root is stored back as formatted text, so a later operator or = parses it like
            // typed digits; for example, 2+√9 leaves input "3", and = then works on 3.
            input.append(format.format(root));
            mFormula.setText(formula);
            mResult.setText(input);
            return;
        }
        input.setLength(0);
        // showResult makes the root the new baseValue, so it can be chained or rooted again.
        showResult(formula + "=", root);
    }

    public void equalsClicked() {
        // The stored calculator password typed on its own opens the vault.
        String password = preferenceUtils.getString(R.string.pref_calc_password);
        // This check runs before any evaluation and only for a lone typed number, so the same
        // digits typed after an operator are calculated normally. clearAll runs first so that
        // coming back to this screen shows 0 rather than the password.
        if (pendingOperation == null && input.length() > 0 && password != null
                && input.toString().equals(password)) {
            clearAll();
            Intent intent = new Intent(this, DashBoardActivity.class);
            startActivity(intent);
            return;
        }
        if (pendingOperation == null && input.length() > 0) {
            // A lone number is the result; the next digit starts a new one.
            baseValue = parseInput();
            input.setLength(0);
            showState();
            return;
        }
        // = is ignored when no operator is pending and nothing is typed, and when an operator is
        // pending but no right operand is typed; for example, 5 + = does nothing.
        if (pendingOperation == null || input.length() == 0) {
            return;
        }
        Double second = parseInput();
        if (second == null) {
            return;
        }
        // The formula is built before calculate and showResult because showResult clears
        // pendingSymbol; for example, 7 ÷ 2 shows 7÷2= above the result.
        String formula = format.format(baseValue) + pendingSymbol + format.format(second) + "=";
        double result = calculate(second);
        showResult(formula, result);
    }

    public void clearClicked() {
        // Each press steps back once: first the last typed character, then the pending operator,
        // then the stored result. For example, 12+3 becomes 12+ with 0 shown, then 12, then 0.
        if (input.length() > 0) {
            input.setLength(input.length() - 1);
        } else if (pendingOperation != null) {
            pendingOperation = null;
            pendingSymbol = null;
        } else {
            baseValue = null;
        }
        // The formula is blanked here because showState writes the formula only while an operator
        // is pending.
        mFormula.setText("");
        showState();
    }

    public boolean clearLongClicked() {
        // Returning true marks the long press as handled.
        clearAll();
        return true;
    }

    /** Copies the result to the clipboard. */
    public boolean resultLongPressed() {
        return copy(mResult.getText());
    }

    /** Copies the formula to the clipboard. */
    public boolean formulaLongPressed() {
        return copy(mFormula.getText());
    }

    private boolean copy(CharSequence text) {
        // Nothing is copied from an empty view, and returning false leaves the long press
        // unhandled.
        if (text == null || text.length() == 0) {
            return false;
        }
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The app name is used as the clip's label.
        clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.app_name), text));
        Toast.makeText(this, "Copied to clipboard", Toast.LENGTH_SHORT).show();
        return true;
    }

    private void operatorClicked(String id, String symbol) {
        // A typed number becomes the left operand, or is first combined with the operator already
        // pending. With nothing typed, the new operator simply replaces the pending one (5 + -
        // gives 5-), but only when a previous operand or result exists.
        if (input.length() > 0) {
            Double value = parseInput();
            if (value == null) {
                return;
            }
            if (pendingOperation != null) {
                // Chained operations: 2 + 3 × works on the 5 shown so far.
                double result = calculate(value);
                // An error ends the chain: showResult puts the error text under the formula shown
                // so far and clears baseValue, so the next digit starts over.
                if (Double.isNaN(result) || Double.isInfinite(result)) {
                    showResult(mFormula.getText().toString(), result);
                    return;
                }
                baseValue = result;
            } else {
                baseValue = value;
            }
            input.setLength(0);
        } else if (baseValue == null) {
            return;
        }
        pendingOperation = id;
        pendingSymbol = symbol;
        showState();
    }

    /**
     * Applies the pending operation to baseValue and the given right operand. Callers must make
     * sure pendingOperation and baseValue are set, because a null baseValue fails when it is
     * unboxed.
     */
    private double calculate(double second) {
        Operation operation = OperationFactory.forId(pendingOperation, baseValue, second);
        return operation.getResult();
    }

    /**
     * Returns null for text that Double.valueOf rejects; callers treat null as "ignore this key".
     */
    private Double parseInput() {
        try {
            return Double.valueOf(input.toString());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Ends a calculation: the operator and the typed text are cleared and the result becomes
     * baseValue, so a following operator continues from it and a following digit starts anew. NaN
     * or infinity shows calc_error and leaves no baseValue.
     */
    private void showResult(String formula, double result) {
        pendingOperation = null;
        pendingSymbol = null;
        input.setLength(0);
        mFormula.setText(formula);
        if (Double.isNaN(result) || Double.isInfinite(result)) {
            baseValue = null;
            mResult.setText(R.string.calc_error);
        } else {
            baseValue = result;
            mResult.setText(format.format(result));
        }
    }

    /**
     * Resets all four state fields and both displays, as the long press on clear and the password
     * unlock require.
     */
    private void clearAll() {
        input.setLength(0);
        baseValue = null;
        pendingOperation = null;
        pendingSymbol = null;
        mFormula.setText("");
        showState();
    }

    /**
     * Redraws from the state. The formula is written only while an operator is pending; otherwise
     * it keeps what was last set. The result line shows the typed digits, or else the stored
     * result when no operator is waiting, or else 0; for example, 12 + with nothing typed shows 0
     * under 12+.
     */
    private void showState() {
        if (pendingOperation != null) {
            mFormula.setText(format.format(baseValue) + pendingSymbol);
        }
        if (input.length() > 0) {
            mResult.setText(input);
        } else if (pendingOperation == null && baseValue != null) {
            mResult.setText(format.format(baseValue));
        } else {
            mResult.setText("0");
        }
    }
}
