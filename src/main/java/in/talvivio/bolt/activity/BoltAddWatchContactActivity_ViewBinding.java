/*
 * Binds the add-watch-contact screen's views to the activity. The constructor finds the contacts
 * list and three text fields and stores them in the activity's fields. It forwards each finished
 * edit in those fields, and clicks on three more views, to activity methods. Each view and
 * listener it attaches is also kept in a field here, so unbind can detach exactly those objects
 * and then drop every reference. Bind only after the activity's layout is set, and unbind only
 * once, because a second call throws.
 */
package in.talvivio.bolt.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import in.talvivio.bolt.R;

public class BoltAddWatchContactActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound. It is non-null from construction until unbind, and unbind uses the null
   * value to detect that it has already run.
   */
  private BoltAddWatchContactActivity target;

  private View view7f0a017f;

  /**
   * The watcher is kept because removeTextChangedListener needs the same instance that was added.
   * A new watcher object would not be found, and the old one would stay attached.
   */
  private TextWatcher view7f0a017fTextWatcher;

  private View view7f0a0180;

  private TextWatcher view7f0a0180TextWatcher;

  private View view7f0a0183;

  private TextWatcher view7f0a0183TextWatcher;

  private View view7f0a025b;

  private View view7f0a00ac;

  private View view7f0a00bd;

  /**
   * Looks views up from the window's decor view, so the content view must already be set.
   * Otherwise every required lookup below throws.
   */
  public BoltAddWatchContactActivity_ViewBinding(BoltAddWatchContactActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BoltAddWatchContactActivity_ViewBinding(final BoltAddWatchContactActivity target,
      View source) {
    this.target = target;

    View view;
    // The lookup throws if the id is absent or the view is not a RecyclerView. The quoted text
    // only names the field in that error message.
    target.watchContactsRecycler = Utils.findRequiredViewAsType(source, R.id.list_watchContacts, "field 'watchContactsRecycler'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.edt_watchAdminOne, "field 'adminNumber1' and method 'onAfterTextChangedAdminOne'");
    target.adminNumber1 = Utils.castView(view, R.id.edt_watchAdminOne, "field 'adminNumber1'", EditText.class);
    view7f0a017f = view;
    // Only afterTextChanged forwards to the activity, with the final Editable after each edit. The
    // other two callbacks are left empty, so typing one character produces exactly one call.
    view7f0a017fTextWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        target.onAfterTextChangedAdminOne(s);
      }
    };
    ((TextView) view).addTextChangedListener(view7f0a017fTextWatcher);
    view = Utils.findRequiredView(source, R.id.edt_watchAdminTwo, "field 'adminNumber2' and method 'onAfterTextChangedAdminTwo'");
    target.adminNumber2 = Utils.castView(view, R.id.edt_watchAdminTwo, "field 'adminNumber2'", EditText.class);
    view7f0a0180 = view;
    view7f0a0180TextWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        target.onAfterTextChangedAdminTwo(s);
      }
    };
    ((TextView) view).addTextChangedListener(view7f0a0180TextWatcher);
    view = Utils.findRequiredView(source, R.id.edt_watchSOSNumber, "field 'sosNumber' and method 'onAfterTextChangedSOS'");
    target.sosNumber = Utils.castView(view, R.id.edt_watchSOSNumber, "field 'sosNumber'", EditText.class);
    view7f0a0183 = view;
    view7f0a0183TextWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        target.onAfterTextChangedSOS(s);
      }
    };
    ((TextView) view).addTextChangedListener(view7f0a0183TextWatcher);
    // This binding is click-only: no activity field is set, and the view is kept only so unbind
    // can clear its listener.
    view = Utils.findRequiredView(source, R.id.img_goBackAddWatchContact, "method 'onClickGoBackAddWatchContact'");
    view7f0a025b = view;
    // ButterKnife's debouncing listener ignores a click that arrives before the previous one has
    // been handled, so a fast double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickGoBackAddWatchContact();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_addMoreWatchContactsDetails, "method 'onClickAddMoreContacts'");
    view7f0a00ac = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAddMoreContacts();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_saveAllWatchContactsDetails, "method 'onClickSaveContactsDetails'");
    view7f0a00bd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSaveContactsDetails();
      }
    });
  }

  @Override
  public void unbind() {
    BoltAddWatchContactActivity target = this.target;
    // A second unbind fails here, before anything is touched. target is cleared first, so the
    // check holds even if a later step throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the activity's fields stops it from holding views after they are released.
    target.watchContactsRecycler = null;
    target.adminNumber1 = null;
    target.adminNumber2 = null;
    target.sosNumber = null;

    ((TextView) view7f0a017f).removeTextChangedListener(view7f0a017fTextWatcher);
    // The watcher was detached from its EditText just above. Only then are both references
    // dropped, so the field cannot keep calling into the released activity.
    view7f0a017fTextWatcher = null;
    view7f0a017f = null;
    ((TextView) view7f0a0180).removeTextChangedListener(view7f0a0180TextWatcher);
    view7f0a0180TextWatcher = null;
    view7f0a0180 = null;
    ((TextView) view7f0a0183).removeTextChangedListener(view7f0a0183TextWatcher);
    view7f0a0183TextWatcher = null;
    view7f0a0183 = null;

    // Removing each click listener releases the anonymous listener objects, which capture the
    // activity.
    view7f0a025b.setOnClickListener(null);
    view7f0a025b = null;
    view7f0a00ac.setOnClickListener(null);
    view7f0a00ac = null;
    view7f0a00bd.setOnClickListener(null);
    view7f0a00bd = null;
  }
}
