/*
 * Connects a CalcActivity to its calculator layout. The constructor looks up each required view by
 * id in the source tree, stores two TextViews and one ImageView in the activity's fields, and
 * attaches click and long-click listeners that forward to the activity's handler methods. Every
 * view that gets a listener is also kept in a field here, so that unbind can detach those
 * listeners later. Construction must run on the UI thread after the activity's layout exists, and
 * unbind works once only: a second call throws IllegalStateException.
 */
package com.app.applocker;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CalcActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound; unbind sets it to null, and that null marks the binding as cleared.
   */
  private CalcActivity target;

  /**
   * Each field below holds a view that received a listener. They are kept only so that unbind can
   * remove those listeners, and the activity never sees them.
   */
  private View resultView;
  private View formulaView;
  private View plusButton;
  private View minusButton;
  private View multiplyButton;
  private View divideButton;
  private View moduloButton;
  private View powerButton;
  private View rootButton;
  private View clearButton;
  private View equalsButton;
  private View decimalButton;
  private View button0;
  private View button1;
  private View button2;
  private View button3;
  private View button4;
  private View button5;
  private View button6;
  private View button7;
  private View button8;
  private View button9;

  @UiThread
  public CalcActivity_ViewBinding(CalcActivity target) {
    // Uses the window's decor view as the root, so the activity's content view must already be
    // set, or the first required lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CalcActivity_ViewBinding(final CalcActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the tree, and the description string names
    // the field and method that needed it, so a layout change fails at bind time and not on first
    // use.
    view = Utils.findRequiredView(source, R.id.result, "field 'mResult' and method 'resultLongPressed'");
    target.mResult = Utils.castView(view, R.id.result, "field 'mResult'", TextView.class);
    resultView = view;
    // The handler's boolean is returned as is, so resultLongPressed decides whether the long press
    // is consumed.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.resultLongPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.formula, "field 'mFormula' and method 'formulaLongPressed'");
    target.mFormula = Utils.castView(view, R.id.formula, "field 'mFormula'", TextView.class);
    formulaView = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.formulaLongPressed();
      }
    });
    // This view gets no listener, so no copy of it is kept here and unbind only clears the
    // activity's field.
    target.imgForgotPassword = Utils.findRequiredViewAsType(source, R.id.img_forgot_password, "field 'imgForgotPassword'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_plus, "method 'plusClicked'");
    plusButton = view;
    // Butterknife's debouncing listener drops a click that arrives before an earlier debounced
    // click has been reset on the main thread, so two buttons tapped in the same moment produce
    // only one handler call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.plusClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_minus, "method 'minusClicked'");
    minusButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.minusClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_multiply, "method 'multiplyClicked'");
    multiplyButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.multiplyClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_divide, "method 'divideClicked'");
    divideButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.divideClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_modulo, "method 'moduloClicked'");
    moduloButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.moduloClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_power, "method 'powerClicked'");
    powerButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.powerClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_root, "method 'rootClicked'");
    rootButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rootClicked();
      }
    });
    // The clear button is the only button with both a click and a long-click listener, and unbind
    // has to remove both.
    view = Utils.findRequiredView(source, R.id.btn_clear, "method 'clearClicked' and method 'clearLongClicked'");
    clearButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearClicked();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.clearLongClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_equals, "method 'equalsClicked'");
    equalsButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.equalsClicked();
      }
    });
    // The decimal key and all ten digit keys share numpadClick and pass along the clicked view, so
    // the handler has to tell the keys apart from that view.
    view = Utils.findRequiredView(source, R.id.btn_decimal, "method 'numpadClick'");
    decimalButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.numpadClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_0, "method 'numpadClick'");
    button0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.numpadClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_1, "method 'numpadClick'");
    button1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.numpadClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_2, "method 'numpadClick'");
    button2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.numpadClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_3, "method 'numpadClick'");
    button3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.numpadClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_4, "method 'numpadClick'");
    button4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.numpadClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_5, "method 'numpadClick'");
    button5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.numpadClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_6, "method 'numpadClick'");
    button6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.numpadClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_7, "method 'numpadClick'");
    button7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.numpadClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_8, "method 'numpadClick'");
    button8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.numpadClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_9, "method 'numpadClick'");
    button9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.numpadClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The field is copied to a local and nulled before any other work, so a second unbind reaches
    // the null check and throws instead of touching views that were already cleared.
    CalcActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the activity's own references first, so it keeps no bound views after unbinding.
    target.mResult = null;
    target.mFormula = null;
    target.imgForgotPassword = null;

    // Each anonymous listener captures target, so removing it from the view frees the activity,
    // and nulling the field then releases the view as well.
    resultView.setOnLongClickListener(null);
    resultView = null;
    formulaView.setOnLongClickListener(null);
    formulaView = null;
    plusButton.setOnClickListener(null);
    plusButton = null;
    minusButton.setOnClickListener(null);
    minusButton = null;
    multiplyButton.setOnClickListener(null);
    multiplyButton = null;
    divideButton.setOnClickListener(null);
    divideButton = null;
    moduloButton.setOnClickListener(null);
    moduloButton = null;
    powerButton.setOnClickListener(null);
    powerButton = null;
    rootButton.setOnClickListener(null);
    rootButton = null;
    // Both of the clear button's listeners are removed, matching the two that were set on it.
    clearButton.setOnClickListener(null);
    clearButton.setOnLongClickListener(null);
    clearButton = null;
    equalsButton.setOnClickListener(null);
    equalsButton = null;
    decimalButton.setOnClickListener(null);
    decimalButton = null;
    button0.setOnClickListener(null);
    button0 = null;
    button1.setOnClickListener(null);
    button1 = null;
    button2.setOnClickListener(null);
    button2 = null;
    button3.setOnClickListener(null);
    button3 = null;
    button4.setOnClickListener(null);
    button4 = null;
    button5.setOnClickListener(null);
    button5 = null;
    button6.setOnClickListener(null);
    button6 = null;
    button7.setOnClickListener(null);
    button7 = null;
    button8.setOnClickListener(null);
    button8 = null;
    button9.setOnClickListener(null);
    button9 = null;
  }
}
