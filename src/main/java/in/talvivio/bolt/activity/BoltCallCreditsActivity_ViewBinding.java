/*
 * Connects BoltCallCreditsActivity to its layout for ButterKnife. The constructor looks up each
 * required view by id, fills the activity's annotated fields and attaches listeners that forward
 * clicks, long clicks and touches to the activity's handler methods. unbind reverses this: it
 * clears the fields, detaches every listener and drops the stored views. It must be called at most
 * once.
 */
package in.talvivio.bolt.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import in.talvivio.bolt.R;

public class BoltCallCreditsActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null value marks the bindings as already cleared.
     */
    private BoltCallCreditsActivity target;

    /**
     * Views are kept only so unbind can detach their listeners later.
     */
    private View viewCreditCount;
    private View viewCompletePayment;
    private View viewKnowMore;
    private View viewGoBack;

    private View viewMinusCredits;

    private View viewPlusCredits;

    private View viewTransactionHistory;

    public BoltCallCreditsActivity_ViewBinding(BoltCallCreditsActivity target) {
        // Uses the window's decor view as the root for every id lookup.
        this(target, target.getWindow().getDecorView());
    }

    public BoltCallCreditsActivity_ViewBinding(final BoltCallCreditsActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType fails when the view is missing or has the wrong type; the quoted
        // text names the field in that error.
        target.mCreditsLeft = Utils.findRequiredViewAsType(source, R.id.text_availableCredits, "field 'mCreditsLeft'", TextView.class);
        view = Utils.findRequiredView(source, R.id.text_creditCount, "field 'mCreditCount' and method 'onClickCreditsCount'");
        target.mCreditCount = Utils.castView(view, R.id.text_creditCount, "field 'mCreditCount'", TextView.class);
        viewCreditCount = view;
        // DebouncingOnClickListener filters rapid repeated clicks before calling the handler.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickCreditsCount();
            }
        });
        target.mCreditPayment = Utils.findRequiredViewAsType(source, R.id.text_amountForCredits, "field 'mCreditPayment'", TextView.class);
        view = Utils.findRequiredView(source, R.id.text_completePayment, "field 'mCompletePayment' and method 'onClickCompletePayment'");
        target.mCompletePayment = Utils.castView(view, R.id.text_completePayment, "field 'mCompletePayment'", TextView.class);
        viewCompletePayment = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickCompletePayment();
            }
        });
        target.text_callCreditCharges = Utils.findRequiredViewAsType(source, R.id.text_callCreditCharges, "field 'text_callCreditCharges'", TextView.class);
        // The minus button gets three listeners, matching the field and the three handler methods
        // listed in the description string.
        view = Utils.findRequiredView(source, R.id.img_minusCredits, "field 'mMinusImage', method 'onClickMinus', method 'onLongClickMinus', and method 'onTouchMinus'");
        target.mMinusImage = Utils.castView(view, R.id.img_minusCredits, "field 'mMinusImage'", AppCompatImageView.class);
        viewMinusCredits = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickMinus();
            }
        });
        // Long-click and touch listeners are plain, not debounced. They return the activity's
        // result directly, so its false keeps the events unconsumed.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View p0) {
                return target.onLongClickMinus();
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View p0, MotionEvent p1) {
                return target.onTouchMinus(p0, p1);
            }
        });
        // The back button has no field, only a click handler.
        view = Utils.findRequiredView(source, R.id.img_goBackCallCredits, "method 'onClickGoBack'");
        viewGoBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickGoBack();
            }
        });
        // Plus is wired like minus, with click, long-click and touch listeners forwarding to
        // onClickPlus, onLongClickPlus and onTouchPlus.
        view = Utils.findRequiredView(source, R.id.img_plusCredits, "method 'onClickPlus', method 'onLongClickPlus', and method 'onTouchPlus'");
        viewPlusCredits = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickPlus();
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View p0) {
                return target.onLongClickPlus();
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View p0, MotionEvent p1) {
                return target.onTouchPlus(p0, p1);
            }
        });
        view = Utils.findRequiredView(source, R.id.img_callCreditsTransactionHistory, "method 'onClickTransactionHistory'");
        viewTransactionHistory = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickTransactionHistory();
            }
        });
        view = Utils.findRequiredView(source, R.id.text_knowMore, "method 'onClickKnowMore'");
        viewKnowMore = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickKnowMore();
            }
        });
    }

    @Override
    public void unbind() {
        BoltCallCreditsActivity target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clears the activity's view fields so they no longer hold the views.
        target.mCreditsLeft = null;
        target.mCreditCount = null;
        target.mCreditPayment = null;
        target.mCompletePayment = null;
        target.text_callCreditCharges = null;
        target.mMinusImage = null;

        // Removes each listener so the views stop referencing the activity through these anonymous
        // classes, then drops the stored view.
        viewCreditCount.setOnClickListener(null);
        viewCreditCount = null;
        viewCompletePayment.setOnClickListener(null);
        viewCompletePayment = null;
        viewMinusCredits.setOnClickListener(null);
        viewMinusCredits.setOnLongClickListener(null);
        viewMinusCredits.setOnTouchListener(null);
        viewMinusCredits = null;
        viewGoBack.setOnClickListener(null);
        viewGoBack = null;
        viewPlusCredits.setOnClickListener(null);
        viewPlusCredits.setOnLongClickListener(null);
        viewPlusCredits.setOnTouchListener(null);
        viewPlusCredits = null;
        viewTransactionHistory.setOnClickListener(null);
        viewTransactionHistory = null;
        viewKnowMore.setOnClickListener(null);
        viewKnowMore = null;
    }
}
