/*
 * Binds a list of watch contacts into rows, each with an editable name and phone number field.
 * Each edit is written back into the shared contact objects, and the delegate is notified with the
 * whole list. At bind time, non-empty stored values are recorded in two position-keyed maps. The
 * text watchers compare later input against those maps to tell the delegate whether the entry
 * differs from what was loaded. Each view holder keeps its current watchers so a rebind can detach
 * them before calling setText, which stops that call from firing the watcher of the row's previous
 * binding.
 */
package in.talvivio.bolt.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import in.talvivio.bolt.R;
import in.talvivio.bolt.boltPojos.BoltWatchContactsPojo;
import in.talvivio.bolt.interfaces.WatchContactEditedDelegate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

/**
 * This {@link BoltAddWatchContactAdapter} is used handle add watch contact screen
 * adapter
 */
public class BoltAddWatchContactAdapter extends RecyclerView.Adapter<BoltAddWatchContactAdapter.ViewHolder> {

    //    Class level variables
    private Context mContext;
    /**
     * Shared with the caller: the watchers change these contact objects in place and hand this
     * same list to the delegate on every report.
     */
    private ArrayList<BoltWatchContactsPojo> contactsList;
    private WatchContactEditedDelegate delegate;
    /**
     * Both maps are keyed by the position captured at bind time. They hold the name and number
     * shown when a row was bound with a non-empty value and serve as the baseline for deciding
     * whether typed text is a change. Entries are only added or overwritten, never removed.
     */
    private HashMap<Integer, String> numberHashMap, nameHashMap;


    /**
     * Constructor with parameters
     *
     * @param mContext
     * @param contactsList
     * @param delegate
     */
    public BoltAddWatchContactAdapter(Context mContext, ArrayList<BoltWatchContactsPojo> contactsList, WatchContactEditedDelegate delegate) {
        this.mContext = mContext;
        this.contactsList = contactsList;
        this.delegate = delegate;
        numberHashMap = new HashMap<>();
        nameHashMap = new HashMap<>();
    }

    //    Create view holder
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.new_item_row_watch_contact_details, parent, false);
        return new ViewHolder(view);
    }

    //    Initialize view holder
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final BoltWatchContactsPojo data = contactsList.get(holder.getAdapterPosition());
        // Labels and hints are 1-based: adapter position 0 shows "Name 1" and "Phone number 1".
        int pos = holder.getAdapterPosition() + 1;

        holder.numberLabel.setText("Phone number " + pos);
        holder.nameLabel.setText("Name " + pos);

        // The old watchers must be detached before the setText calls below. Otherwise setText
        // would fire the watcher left from this holder's previous binding and write the new text
        // into that earlier row's contact.
        if (holder.nameWatcher != null) {
            holder.nameEdittext.removeTextChangedListener(holder.nameWatcher);
        }
        if (holder.numberWatcher != null) {
            holder.numberEdittext.removeTextChangedListener(holder.numberWatcher);
        }

        //check for name field
        if (data.getName().isEmpty()) {
            // An empty name clears any text left from a recycled row and shows a numbered hint.
            // Nothing is recorded in nameHashMap, so any later non-blank input counts as a change.
            holder.nameEdittext.setText("");
            holder.nameEdittext.setHint("Name " + pos);
        } else {
            holder.nameEdittext.setText(data.getName());
            //store name into hashmap
            nameHashMap.put(position, data.getName());
        }

        //check for number field
        if (data.getMobileNumber().isEmpty()) {
            // Same handling as the name field: an empty number leaves numberHashMap without an
            // entry for this position.
            holder.numberEdittext.setText("");
            holder.numberEdittext.setHint("Phone number " + pos);
        } else {
            holder.numberEdittext.setText(data.getMobileNumber());
            //store number into hashmap
            numberHashMap.put(position, data.getMobileNumber());
        }

//        check for editing on name field
        holder.nameEdittext.addTextChangedListener(holder.nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Blank or whitespace-only input is ignored, so clearing a field neither updates
                // the contact nor notifies the delegate.
                if (!s.toString().trim().isEmpty()) {
                    boolean isChanged = true;
                    if (nameHashMap.containsKey(position)) {
                        // Typing back to the bind-time value stores it and reports
                        // isEdited(false). For example, if the row was bound with "abc" and the
                        // field now reads "abc ", the trimmed text matches and false is reported.
                        if (Objects.requireNonNull(nameHashMap.get(position)).equals(s.toString().trim())) {
                            isChanged = false;
                            data.setName(s.toString().trim());
                            delegate.isEdited(isChanged, contactsList);
                            return;
                        }
                    }
//                    validate characters limit for name
                    if (s.toString().trim().length() > 10) {
                        Toast.makeText(mContext, "Only 10 characters are allowed for name", Toast.LENGTH_SHORT).show();
                    } else {
                        if (isChanged) {
                            data.setName(s.toString().trim());
                            delegate.isEdited(isChanged, contactsList);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //    check for editing on number field
        holder.numberEdittext.addTextChangedListener(holder.numberWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().trim().isEmpty()) {

                    // Unlike the name watcher, the number is written to the contact before any
                    // comparison, and there is no length check.
                    data.setMobileNumber(s.toString().trim());
                    boolean isChanged = true;
                    if (numberHashMap.containsKey(position)) {
                        // A match with the bind-time number reports false. isChanged then stays
                        // false, so the block below does not report a second time.
                        if (Objects.requireNonNull(numberHashMap.get(position)).equals(s.toString().trim())) {
                            isChanged = false;
                            delegate.isEdited(isChanged, contactsList);
                        }
                    }

                    if (isChanged) {
                        delegate.isEdited(isChanged, contactsList);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public int getItemCount() {
        return contactsList.size();
    }

    /**
     * Holds the bound views plus the watchers currently attached to its two fields, so
     * onBindViewHolder can remove them when the holder is reused.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.text_watchContactPhoneNumberLabel)
        TextView numberLabel;
        @BindView(R.id.text_watchContactNameLabel)
        TextView nameLabel;
        @BindView(R.id.edt_watchContactPhoneNumber)
        EditText numberEdittext;
        @BindView(R.id.edt_watchContactName)
        EditText nameEdittext;
        TextWatcher nameWatcher, numberWatcher;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
