/*
 * Hosts a two-page pager that switches between a single-vehicle and a multiple-vehicle share
 * screen, moved by two tab labels rather than by swiping. onCreate binds the views, creates both
 * fragments once and hands them to a FragmentStatePagerAdapter. Each tab click restyles both
 * labels and then moves the pager to page 0 or 1. The back image closes this screen and opens the
 * main activity.
 */
package in.talvivio.bolt.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import in.talvivio.bolt.R;
import in.talvivio.bolt.fragments.ShareMultipleVehicleFragment;
import in.talvivio.bolt.fragments.ShareSingleVehicleFragment;
import in.talvivio.bolt.helper.NonSwipeableViewPager;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.receivers.NetworkReceiver;

public class ShareVehicleActivity extends AppCompatActivity {

    @BindView(R.id.viewpager_shareVehicle)
    NonSwipeableViewPager mViewPager;

    @BindView(R.id.text_singleVehicle)
    TextView text_singleVehicle;

    @BindView(R.id.text_multipleVehicles)
    TextView text_multipleVehicles;

    /**
     * Both fragments are created once in onCreate and returned by the adapter's getItem, the
     * multiple-vehicle one for page 1 and the single-vehicle one for page 0.
     */
    ShareMultipleVehicleFragment shareMultipleVehicleFragment;
    ShareSingleVehicleFragment shareSingleVehicleFragment;

    private NetworkReceiver networkReceiver;
    private SessionManager mSessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_vehicle);
        // Binding must follow setContentView so the annotated views exist in the layout; the pager
        // is used right after.
        ButterKnife.bind(this);
        mSessionManager = SessionManager.getInstance(this);

        shareMultipleVehicleFragment = new ShareMultipleVehicleFragment();
        shareSingleVehicleFragment = new ShareSingleVehicleFragment();

        FragmentManager fragmentManager = getSupportFragmentManager();
        MyAdapter myAdapter = new MyAdapter(fragmentManager);
        // With no setCurrentItem call here the pager opens on page 0, the single-vehicle screen.
        mViewPager.setAdapter(myAdapter);
    }


    @OnClick(R.id.text_singleVehicle)
    public void onClickShareSingleVehicle(){
        setUpViewForSingleVehicle();
    }

    private void setUpViewForSingleVehicle(){
        // Restyling happens first, then the pager moves; page 0 is the single-vehicle fragment
        // returned by getItem.
        uiChangesForSingleVehicle();
        mViewPager.setCurrentItem(0);
    }

    private void uiChangesForSingleVehicle(){
        text_singleVehicle.setBackgroundResource(R.drawable.rounded_left_corner_green_bg);
        text_singleVehicle.setTextColor(Color.parseColor("#FFFFFF"));
        text_multipleVehicles.setBackgroundResource(R.drawable.rounded_right_corner_white_bg);
        // The text colour of the unselected label depends on the app name resource: white for one
        // build name, light green for every other.
        if (getString(R.string.app_name).equals("MAXXLINK")) {
            text_multipleVehicles.setTextColor(getResources().getColor(R.color.white));
        } else {
            text_multipleVehicles.setTextColor(getResources().getColor(R.color.lightGreen));
        }
    }


    @OnClick(R.id.text_multipleVehicles)
    public void onClickShareMultipleVehicle(){
        setUpViewForMultipleVehicles();
    }

    private void setUpViewForMultipleVehicles(){
        // Mirrors the single-vehicle path: the multiple label turns green on the right-rounded
        // background, the single label turns white, and the pager moves to page 1.
        uiChangesForMultipleVehicles();
        mViewPager.setCurrentItem(1);
    }

    private void uiChangesForMultipleVehicles(){
        text_multipleVehicles.setBackgroundResource(R.drawable.rounded_right_corner_green_bg);
        text_multipleVehicles.setTextColor(Color.parseColor("#FFFFFF"));
        text_singleVehicle.setBackgroundResource(R.drawable.rounded_left_corner_white_bg);
        if (getString(R.string.app_name).equals("MAXXLINK")) {
            text_singleVehicle.setTextColor(getResources().getColor(R.color.white));
        } else {
            text_singleVehicle.setTextColor(getResources().getColor(R.color.lightGreen));
        }
    }


    /**
     * Keeps the pages the pager has currently instantiated, keyed by position, so a live fragment
     * can be looked up; entries are added in instantiateItem and dropped in destroyItem before the
     * superclass releases the page.
     */
    private class MyAdapter extends FragmentStatePagerAdapter {

        private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

        MyAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            // A position outside 0 and 1 would return null, but getCount limits the pager to those
            // two.
            Fragment fragment = null;
            if (position == 0) {
                fragment = shareSingleVehicleFragment;
            }
            if (position == 1) {
                fragment = shareMultipleVehicleFragment;
            }

            return fragment;
        }


        @Override
        public int getCount() {
            return 2;
        }

    }


    /**
     * finish runs before the new activity starts, so this screen is not left on the back stack;
     * the value bolt_tools is passed under the key fragmentFlag for the main activity to read.
     */
    private void moveToMainActivity() {
        finish();
        Intent intent = new Intent(ShareVehicleActivity.this, BoltMainActivity.class);
        intent.putExtra("fragmentFlag", "bolt_tools");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @OnClick(R.id.img_goBackShareVehicleNew)
    void onClickGoBack() {
        moveToMainActivity();
    }


}
