/*
 * Shows two tabs, mobilized and immobilized vehicles, in a non-swipeable pager that changes page
 * only through the tab labels or events. A label click or a SwitchFragmentEvent restyles both
 * labels, moves the pager to page 0 or 1, and asks that page's fragment to refresh its list. While
 * started, the activity listens on the default EventBus for return, failure-dialog, connectivity
 * and tab-switch events, and a NetworkReceiver watches connectivity broadcasts. Leaving through
 * system back, the back icon or event 100031 always finishes this screen and starts
 * BoltMainActivity.
 */
package in.talvivio.bolt.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import in.talvivio.bolt.R;
import in.talvivio.bolt.eventBus.InternetStatus;
import in.talvivio.bolt.eventBus.SwitchFragmentEvent;
import in.talvivio.bolt.eventBus.TaskToOwlActivity;
import in.talvivio.bolt.fragments.KeylessIgnitionOffFragment;
import in.talvivio.bolt.fragments.KeylessIgnitionOnFragment;
import in.talvivio.bolt.helper.NonSwipeableViewPager;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.receivers.NetworkReceiver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class KeylessIgnition extends AppCompatActivity {

    private static final int REQUEST_CODE_OPEN_GPS = 1;
    private static final int REQUEST_CODE_PERMISSION_LOCATION = 2;
    private SessionManager mSessionManager;
    /**
     * These fields are not final because MyAdapter.instantiateItem overwrites them with the
     * fragment actually backing each page.
     */
    private KeylessIgnitionOnFragment mMobilizedVehicleFragment;
    private KeylessIgnitionOffFragment mImmobilizedVehicleFragment;
    /**
     * A new receiver is created in every onStart and unregistered in the matching onStop.
     */
    private NetworkReceiver networkReceiver;

    @BindView(R.id.text_mobilizedVehicles)
    TextView mMobilizedVehicleText;
    @BindView(R.id.text_immobilizedVehicles)
    TextView mImmobilizedVehicleText;
    @BindView(R.id.viewpager_immobilize)
    NonSwipeableViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_keyless_ignition);
        // Must follow setContentView so the bound views exist; mViewPager is used just below.
        ButterKnife.bind(this);

        mSessionManager = SessionManager.getInstance(this);
        // These instances are what the adapter's getItem returns; instantiateItem replaces them with
        // any fragments the FragmentManager restores. The activity therefore calls
        // updateVehicleListAdapter on them directly, without looking them up through the
        // FragmentManager.
        mMobilizedVehicleFragment = new KeylessIgnitionOnFragment();
        mImmobilizedVehicleFragment = new KeylessIgnitionOffFragment();

        FragmentManager fm = getSupportFragmentManager();
        MyAdapter myAdapter = new MyAdapter(fm);
        // The adapter is attached only after both fragment fields are set, because getItem hands
        // out those fields.
        mViewPager.setAdapter(myAdapter);

        updateImmbilizeBadge();

    }

    @OnClick(R.id.img_goBackImmobilize)
    void onClickGoBack() {
        // The back icon takes the same route as the system back button.
        moveToMainActivity();
    }

    @OnClick(R.id.text_mobilizedVehicles)
    public void onClickMobilizedVehicles() {
        // The styling and page change happen first, then the list of the fragment now on screen is
        // refreshed.
        setUpViewForMobilizedVehicles();
        mMobilizedVehicleFragment.updateVehicleListAdapter();
    }

    @OnClick(R.id.text_immobilizedVehicles)
    public void onClickImmobilizedVehicles() {
        setUpViewForImmobilizedVehicles();
        mImmobilizedVehicleFragment.updateVehicleListAdapter();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // EventBus throws if the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        final IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkReceiver();
        // Registering here pairs with the unregister in onStop; unregistering a receiver that was
        // never registered throws.
        registerReceiver(networkReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        unregisterReceiver(networkReceiver);
    }

    @Override
    public void onBackPressed() {
        // Back does not just pop this activity; it always goes through moveToMainActivity.
        moveToMainActivity();
    }

    @Subscribe
    public void onEvent(Integer event) {
        if (event == 100031) {
            moveToMainActivity();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TaskToOwlActivity event) {
        // Code 100015 shows the immobilize-failure dialog and 100018 the mobilize-failure dialog,
        // each filled with event.getValue; other codes are ignored.
        switch (event.getEvent()) {
            case 100015:
                askToImmobilizeSeparately(event.getValue());
                break;
            case 100018:
                askToMobilizeSeparately(event.getValue());
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InternetStatus status) {
        // Copies the latest connectivity status into SessionManager.
        if (status.getStatus()) {
            mSessionManager.setInternetAvailable(true);
        } else {
            mSessionManager.setInternetAvailable(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SwitchFragmentEvent event) {
        updateImmbilizeBadge();
        // 100032 selects page 0 and 100033 selects page 1; any other code reaches only the badge
        // update above.
        if (event.getEvent() == 100032) {
            setUpViewForMobilizedVehicles();
            updateImmbilizeBadge();
            mMobilizedVehicleFragment.updateVehicleListAdapter();
        } else if (event.getEvent() == 100033) {
            setUpViewForImmobilizedVehicles();
            updateImmbilizeBadge();
            mImmobilizedVehicleFragment.updateVehicleListAdapter();
        }
    }

    private void setUpViewForMobilizedVehicles() {
        uiChangesForMobilizedVehicles();
        // Index 0 matches the position where MyAdapter.getItem returns the mobilized fragment;
        // index 1 is the immobilized one.
        mViewPager.setCurrentItem(0);
    }

    private void setUpViewForImmobilizedVehicles() {
        uiChangesForImmobilizedVehicles();
        mViewPager.setCurrentItem(1);
    }

    private void uiChangesForMobilizedVehicles() {
        mMobilizedVehicleText.setBackgroundResource(R.drawable.rounded_left_corner_green_bg);
        mMobilizedVehicleText.setTextColor(Color.parseColor("#FFFFFF"));
        mImmobilizedVehicleText.setBackgroundResource(R.drawable.rounded_right_corner_white_bg);

        // The selected label is always green with white text; the unselected label's text is white
        // when the app name string equals this value and light green otherwise.
        if (getString(R.string.app_name).equals("MAXXLINK")) {
            mImmobilizedVehicleText.setTextColor(getResources().getColor(R.color.white));
        } else {
            mImmobilizedVehicleText.setTextColor(getResources().getColor(R.color.lightGreen));
        }
    }

    private void uiChangesForImmobilizedVehicles() {
        mImmobilizedVehicleText.setBackgroundResource(R.drawable.rounded_right_corner_green_bg);
        mImmobilizedVehicleText.setTextColor(Color.parseColor("#FFFFFF"));
        mMobilizedVehicleText.setBackgroundResource(R.drawable.rounded_left_corner_white_bg);
        if (getString(R.string.app_name).equals("MAXXLINK")) {
            mMobilizedVehicleText.setTextColor(getResources().getColor(R.color.white));
        } else {
            mMobilizedVehicleText.setTextColor(getResources().getColor(R.color.lightGreen));
        }
    }

    private void askToMobilizeSeparately(String values) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The message is the failure text, a space, values, a comma and a space, then the advice;
        // for example, values "V1, V2" gives "<failure text> V1, V2, <advice>".
        builder
                .setCancelable(true)
                .setTitle(getString(R.string.alert_title_mobilize_failure))
                .setMessage(getString(R.string.alert_message_failed_to_mobilize) + " " + values + ", "
                        + getString(R.string.alert_msg_mobilize_separately))
                .setPositiveButton(getString(R.string.alert_btn_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void askToImmobilizeSeparately(String values) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Same layout as the mobilize dialog, using the immobilize strings.
        builder
                .setCancelable(true)
                .setTitle(getString(R.string.alert_title_immobilize_failure))
                .setMessage(getString(R.string.alert_message_failed_to_immobilize) + " " + values + ", "
                        + getString(R.string.alert_msg_immobilize_separately))
                .setPositiveButton(getString(R.string.alert_btn_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void moveToMainActivity() {
        // This screen is finished before the main activity starts, and the extras select the
        // "bolt_tools" fragment with showProgress false.
        finish();
        Intent intent = new Intent(KeylessIgnition.this, BoltMainActivity.class);
        intent.putExtra("fragmentFlag", "bolt_tools");
        intent.putExtra("showProgress", false);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void updateImmbilizeBadge() {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private class MyAdapter extends FragmentStatePagerAdapter {

        /**
         * Holds the fragment at each instantiated position until destroyItem removes it.
         */
        private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

        MyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Only positions 0 and 1 are requested because getCount returns 2; any other position
            // would yield null.
            Fragment fragment = null;
            if (position == 0) {
                fragment = mMobilizedVehicleFragment;
            }
            if (position == 1) {
                fragment = mImmobilizedVehicleFragment;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            // The casts depend on getItem's order: position 0 must be a KeylessIgnitionOnFragment
            // and position 1 a KeylessIgnitionOffFragment, or a ClassCastException is thrown.
            if (position == 0) {
                mMobilizedVehicleFragment = (KeylessIgnitionOnFragment) fragment;
            } else if (position == 1) {
                mImmobilizedVehicleFragment = (KeylessIgnitionOffFragment) fragment;
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The entry is removed before super so the map never keeps a fragment whose page has
            // been destroyed.
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
