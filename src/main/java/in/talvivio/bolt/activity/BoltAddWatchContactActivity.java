/*
 * Collects the watch's two admin numbers, its SOS number and up to ten phone-book rows, and on
 * save turns only the fields flagged as edited into command strings. Text watchers set the admin
 * and SOS flags, and the contact adapter sets the contacts flag through isEdited. Save checks
 * every number it would send before anything is queued. sendNextCommand then sends the head of the
 * queue, waits for success, drops it and calls itself, so the commands reach the server one at a
 * time in CENTER, SLAVE, SOS1, PHB, PHB2 order.
 */
package in.talvivio.bolt.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import in.talvivio.bolt.R;
import in.talvivio.bolt.adapters.BoltAddWatchContactAdapter;
import in.talvivio.bolt.boltPojos.BoltWatchContactsPojo;
import in.talvivio.bolt.helper.BoltCommonMethods;
import in.talvivio.bolt.interfaces.SendCommandDelegate;
import in.talvivio.bolt.interfaces.WatchContactEditedDelegate;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.networks.SendWatchCommandTask;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Admin numbers, SOS number and phone book of a watch tracker (intent extra "deviceId"). Save
 * sends what was edited as watch commands, one after the other: CENTER / SLAVE for the two admin
 * numbers, SOS1 for the SOS number, PHB (contacts 1-5) and PHB2 (6-10) for the phone book.
 */
public class BoltAddWatchContactActivity extends AppCompatActivity implements WatchContactEditedDelegate {

    /**
     * Ten rows fill both phone-book commands: the first five go into PHB and the next five into
     * PHB2.
     */
    private static final int MAX_CONTACTS = 10;

    @BindView(R.id.list_watchContacts)
    RecyclerView watchContactsRecycler;

    @BindView(R.id.edt_watchAdminOne)
    EditText adminNumber1;

    @BindView(R.id.edt_watchAdminTwo)
    EditText adminNumber2;

    @BindView(R.id.edt_watchSOSNumber)
    EditText sosNumber;

    private SessionManager mSessionManager;
    private int deviceId;
    private ArrayList<BoltWatchContactsPojo> contactsList;
    private BoltAddWatchContactAdapter mAdapter;
    /**
     * These flags are cleared only after the whole queue has been sent. After a failed send they
     * stay set, so the next save builds every edited command again, including any that had already
     * gone out.
     */
    private boolean adminOneEdited, adminTwoEdited, sosEdited, contactsEdited;
    /**
     * Commands still to send; the head goes out next.
     */
    private ArrayList<String> pendingCommands = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_watch_contact);
        ButterKnife.bind(this);
        mSessionManager = SessionManager.getInstance(this);
        // Defaults to 0 when the extra is missing; the value is sent as the command's deviceId.
        deviceId = getIntent().getIntExtra("deviceId", 0);

        contactsList = new ArrayList<>();
        // The list starts with one blank row for the user to fill.
        contactsList.add(newContact());
        mAdapter = new BoltAddWatchContactAdapter(this, contactsList, this);
        watchContactsRecycler.setLayoutManager(new LinearLayoutManager(this));
        watchContactsRecycler.setAdapter(mAdapter);
    }

    /**
     * Name and number start as non-null empty strings, so the isEmpty checks in add and save also
     * work on a row nobody has typed in.
     */
    private BoltWatchContactsPojo newContact() {
        BoltWatchContactsPojo contact = new BoltWatchContactsPojo();
        contact.setName("");
        contact.setMobileNumber("");
        return contact;
    }

    @OnTextChanged(value = R.id.edt_watchAdminOne, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void onAfterTextChangedAdminOne(Editable s) {
        // Any text change sets the flag, even one back to the old text. An emptied field is still
        // never sent, because save skips empty values.
        adminOneEdited = true;
    }

    @OnTextChanged(value = R.id.edt_watchAdminTwo, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void onAfterTextChangedAdminTwo(Editable s) {
        adminTwoEdited = true;
    }

    @OnTextChanged(value = R.id.edt_watchSOSNumber, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void onAfterTextChangedSOS(Editable s) {
        sosEdited = true;
    }

    @Override
    public void isEdited(boolean edited, ArrayList<BoltWatchContactsPojo> contacts) {
        // A call with edited false leaves the flag as it is; only a complete send clears it.
        if (edited) {
            contactsEdited = true;
        }
    }

    @OnClick(R.id.img_goBackAddWatchContact)
    void onClickGoBackAddWatchContact() {
        finish();
    }

    @OnClick(R.id.btn_addMoreWatchContactsDetails)
    void onClickAddMoreContacts() {
        if (contactsList.size() >= MAX_CONTACTS) {
            Toast.makeText(this, getString(R.string.toast_watch_contacts_limit), Toast.LENGTH_SHORT).show();
            return;
        }
        // A new row is added only below a filled one. The limit is checked first, so at ten rows
        // the user gets the limit toast even when the last row is empty.
        if (contactsList.get(contactsList.size() - 1).getMobileNumber().isEmpty()) {
            Toast.makeText(this, getString(R.string.toast_watch_fill_contact_first), Toast.LENGTH_SHORT).show();
            return;
        }
        contactsList.add(newContact());
        mAdapter.notifyItemInserted(contactsList.size() - 1);
        watchContactsRecycler.scrollToPosition(contactsList.size() - 1);
    }

    @OnClick(R.id.btn_saveAllWatchContactsDetails)
    void onClickSaveContactsDetails() {
        String admin1 = adminNumber1.getText().toString().trim();
        String admin2 = adminNumber2.getText().toString().trim();
        String sos = sosNumber.getText().toString().trim();

        ArrayList<String> commands = new ArrayList<>();
        // One invalid number anywhere returns with its toast and queues nothing, not even the
        // commands already built from valid fields.
        if (adminOneEdited && !admin1.isEmpty()) {
            if (!isValidNumber(admin1)) return;
            commands.add("CENTER," + admin1);
        }
        if (adminTwoEdited && !admin2.isEmpty()) {
            if (!isValidNumber(admin2)) return;
            commands.add("SLAVE," + admin2);
        }
        if (sosEdited && !sos.isEmpty()) {
            if (!isValidNumber(sos)) return;
            commands.add("SOS1," + sos);
        }
        if (contactsEdited) {
            StringBuilder phb = new StringBuilder("PHB");
            StringBuilder phb2 = new StringBuilder("PHB2");
            int count = 0;
            for (BoltWatchContactsPojo contact : contactsList) {
                // Rows without a number are skipped and take no slot. Example: seven filled rows
                // give "PHB,n1,name1,…,n5,name5" and "PHB2,n6,name6,n7,name7"; with three, only
                // PHB is sent.
                if (contact.getMobileNumber().isEmpty()) continue;
                if (!isValidNumber(contact.getMobileNumber())) return;
                StringBuilder target = count < 5 ? phb : phb2;
                target.append(',').append(contact.getMobileNumber()).append(',').append(contact.getName());
                count++;
            }
            if (count > 0) commands.add(phb.toString());
            if (count > 5) commands.add(phb2.toString());
        }

        // Reached when nothing was edited, or when every edited field is empty.
        if (commands.isEmpty()) {
            Toast.makeText(this, getString(R.string.toast_watch_nothing_to_save), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!mSessionManager.isInternetAvailable()) {
            Toast.makeText(this, getString(R.string.toast_no_internet_connection), Toast.LENGTH_SHORT).show();
            return;
        }
        pendingCommands = commands;
        sendNextCommand();
    }

    private boolean isValidNumber(String number) {
        // An optional leading plus, then 5 to 15 digits and nothing else. For example
        // "+919876543210" passes, while "98765-43210" and "1234" fail.
        if (number.matches("\\+?[0-9]{5,15}")) {
            return true;
        }
        Toast.makeText(this, getString(R.string.toast_watch_invalid_number) + " " + number, Toast.LENGTH_SHORT).show();
        return false;
    }

    private void sendNextCommand() {
        if (pendingCommands.isEmpty()) {
            // Flags are cleared only once the queue is empty, which means every command was
            // accepted.
            adminOneEdited = adminTwoEdited = sosEdited = contactsEdited = false;
            Toast.makeText(this, getString(R.string.toast_watch_contacts_saved), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        HashMap<String, String> attributes = new HashMap<>();
        // The head stays in the queue while its request runs, so get(0) is always the command in
        // flight.
        attributes.put("data", pendingCommands.get(0));

        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("deviceId", deviceId);
        parameters.put("type", "custom");
        parameters.put("textChannel", false);
        parameters.put("id", "0");
        parameters.put("attributes", attributes);
        parameters.put("description", "New…");

        new SendWatchCommandTask(this, parameters, new SendCommandDelegate() {
            @Override
            public void requestSuccess() {
                // The sent command is dropped only after success, so a failure never skips ahead
                // to the next one.
                pendingCommands.remove(0);
                sendNextCommand();
            }

            @Override
            public void requestFailure(int statusCode) {
                // Clearing the queue drops the unsent commands. The edited flags stay set for a
                // retry.
                pendingCommands.clear();
                if (statusCode == 401) {
                    BoltCommonMethods.logoutUnauthorizedUser(BoltAddWatchContactActivity.this);
                } else {
                    Toast.makeText(BoltAddWatchContactActivity.this, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                }
            }
        }, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
