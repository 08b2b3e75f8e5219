/*
 * Shows a help screen whose support contacts are picked by matching the app_name string resource
 * against a chain of build names; each contact is an email address or a phone number, listed in
 * the order added. Row taps come back from BoltHelpAdapter through onItemTouch: entries containing
 * '@' open a mail chooser prefilled from SessionManager, and other entries are stored in the
 * number field and dialed with ACTION_CALL. Dialing needs CALL_PHONE, which is requested when the
 * screen opens and again whenever a call is attempted without it. Two builds also show a WhatsApp
 * row that opens a chat link and, if WhatsApp cannot be opened, offers a call instead. Back
 * navigation finishes this screen and starts a destination chosen from the launching intent's
 * extras.
 */
package in.talvivio.bolt.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import in.talvivio.bolt.R;
import in.talvivio.bolt.adapters.BoltHelpAdapter;
import in.talvivio.bolt.interfaces.RecyclerViewItemTouchDelegate;
import in.talvivio.bolt.managers.SessionManager;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Implements RecyclerViewItemTouchDelegate so the adapter can report taps; the activity passes
 * itself as the delegate when it builds the adapter.
 */
public class BoltHelpActivity extends AppCompatActivity implements RecyclerViewItemTouchDelegate {

    /**
     * These views are null until ButterKnife.bind in onCreate assigns them through
     * BoltHelpActivity_ViewBinding.
     */
    @BindView(R.id.list_help) RecyclerView contactsRecycler;
    @BindView(R.id.layout_contactWhatsapp) LinearLayout layout_contactWhatsapp;
    @BindView(R.id.text_contactWhatsapp) TextView text_contactWhatsapp;

    /**
     * Read only by showOptionToMail, for the username in the subject and the name in the
     * signature.
     */
    private SessionManager mSessionManager;
    private BoltHelpAdapter boltHelpAdapter;
    /**
     * Backing list for the visible rows; onItemTouch uses the tapped position as an index into it,
     * so the order of add calls is the row order.
     */
    private ArrayList<String> contactsList;
    /**
     * Phone number that showOptionToCall dials; every path that calls showOptionToCall reads
     * whatever value is stored here.
     */
    private String number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bolt_help);
        // Must run after setContentView, because binding looks the views up in the layout that was
        // just inflated.
        ButterKnife.bind(this);

        contactsRecycler.setLayoutManager(new LinearLayoutManager(this));
        contactsList = new ArrayList<>();
        boltHelpAdapter = new BoltHelpAdapter(BoltHelpActivity.this, contactsList, this);
        mSessionManager = SessionManager.getInstance(BoltHelpActivity.this);

        // ORs the underline flag into the existing paint flags, so flags already set on the text
        // are kept.
        text_contactWhatsapp.setPaintFlags(text_contactWhatsapp.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // INVISIBLE keeps the row's layout space while hiding it; only two build branches below
        // make it VISIBLE.
        layout_contactWhatsapp.setVisibility(View.INVISIBLE);

        // Support contacts depend on the white-label build's app name
        if (getString(R.string.app_name).equals("Advance Trackerz+")){
            contactsList.add("support01@vendor01.example");
            // Whether an entry is treated as mail or phone is decided later only by the '@' test
            // in onItemTouch, so an entry here needs no type marker.
            contactsList.add("9000000001");
        }else if (getString(R.string.app_name).equals("Allfine GPS")){
            contactsList.add("support02@vendor02.example");
            contactsList.add("9000000002");
        }else if (getString(R.string.app_name).equals("Axis-TechnTrace")){
            contactsList.add("support03@vendor03.example");
            contactsList.add("9000000003");
        }else if (getString(R.string.app_name).equals("Bilota GPS")){
            contactsList.add("support04@vendor04.example");
            contactsList.add("1800000000004");
        }else if (getString(R.string.app_name).equals("Garuda Track")){
            contactsList.add("support05@vendor05.example");
            contactsList.add("9000000005");
        }else if (getString(R.string.app_name).equals("GEOVIQ")){
            contactsList.add("support06@vendor06.example");
            contactsList.add("9000000006");
            // A third entry becomes a third row; there is no fixed count of contacts per build.
            contactsList.add("9000000007");
        }else if (getString(R.string.app_name).equals("GPSBOX")){
            contactsList.add("support07@vendor07.example");
            contactsList.add("9000000008");
        }else if (getString(R.string.app_name).equals("Gwtrackers")){
            contactsList.add("support08@vendor08.example");
            contactsList.add("9000000009");
        }else if (getString(R.string.app_name).equals("HawkEyeGps")){
            contactsList.add("support09@vendor09.example");
            contactsList.add("9000000010");
        }else if (getString(R.string.app_name).equals("Hi-Track")){
            contactsList.add("support10@vendor10.example");
            contactsList.add("support11@vendor10.example");
            contactsList.add("9000000011");
        }else if (getString(R.string.app_name).equals("IGS GPS")){
            contactsList.add("support12@vendor12.example");
            contactsList.add("9000000012");
            contactsList.add("9000000013");
        }else if (getString(R.string.app_name).equals("LiBi GPS 2.0")){
            contactsList.add("support13@vendor13.example");
        }else if (getString(R.string.app_name).equals("HIDDCOP")){
            contactsList.add("support14@vendor14.example");
            contactsList.add("18000000014");
            contactsList.add("9000000015");
            contactsList.add("9000000016");
        }else if (getString(R.string.app_name).equals("On Way GPS")){
            contactsList.add("support15@vendor15.example");
            contactsList.add("9000000017");
        }else if (getString(R.string.app_name).equals("Roadzen")){
            contactsList.add("support05@vendor05.example");
            contactsList.add("9000000005");
        }else if (getString(R.string.app_name).equals("Scout Vision")){
            contactsList.add("support16@vendor16.example");
            contactsList.add("9000000018");
        }else if (getString(R.string.app_name).equals("TrackAlways+")){
            contactsList.add("support17@vendor17.example");
            contactsList.add("9000000019");
        }else if (getString(R.string.app_name).equals("TrackInIndia")){
            contactsList.add("support18@vendor18.example");
            contactsList.add("9000000020");
            // Hyphens stay in the string and are passed unchanged into the tel: URI when this row
            // is dialed.
            contactsList.add("011-00000021");
        }else if (getString(R.string.app_name).equals("TrackNView")){
            contactsList.add("support19@vendor19.example");
            contactsList.add("9000000022");
            contactsList.add("01200000023");
        }else if (getString(R.string.app_name).equals("Trak Infinity")){
            contactsList.add("support02@vendor02.example");
            contactsList.add("9000000002");
        }else if (getString(R.string.app_name).equals("vt4India Fleet")){
            contactsList.add("support20@vendor20.example");
            contactsList.add("9000000024");
            contactsList.add("9000000025");
        }else if (getString(R.string.app_name).equals("XinguGPS")){
            contactsList.add("support21@vendor21.example");
            contactsList.add("9000000026");
            contactsList.add("9000000027");
        }else if (getString(R.string.app_name).equals("Trackcare Solutions GPS")){
            contactsList.add("support22@vendor22.example");
            contactsList.add("18000000028");
        }else if (getString(R.string.app_name).equals("Icleartrack")){
            contactsList.add("support23@vendor23.example");
        }else if (getString(R.string.app_name).equals("e track go")){
            contactsList.add("support24@vendor24.example");
        }else if (getString(R.string.app_name).equals("Gwtrackers")){
            contactsList.add("support08@vendor08.example");
            contactsList.add("9000000009");
        }else if (getString(R.string.app_name).equals("Terra Track")){
            contactsList.add("01200000029");
        }else if (getString(R.string.app_name).equals("On Star")){
            contactsList.add("18000000030");
            contactsList.add("support25@vendor25.example");
        }else if (getString(R.string.app_name).equals("Road Vision")){
            contactsList.add("support26@vendor26.example");
            contactsList.add("9000000031");
        }else if (getString(R.string.app_name).equals("SARV TRACK")){
            contactsList.add("support27@vendor27.example");
            contactsList.add("9000000032");
            contactsList.add("9000000033");
        }else if (getString(R.string.app_name).equals("DL GPS")){
            contactsList.add("support28@vendor28.example");
            contactsList.add("9000000034");
        }else if (getString(R.string.app_name).equals("LG GPS")){
            contactsList.add("support29@vendor29.example");
            contactsList.add("9000000035");
        }else if (getString(R.string.app_name).equals("AMBITPRO PLUS")){
            contactsList.add("support30@vendor30.example");
            contactsList.add("9000000036");
            contactsList.add("9000000037");
        }else if (getString(R.string.app_name).equals("Mtrack")){
            contactsList.add("support31@vendor31.example");
            contactsList.add("9000000038");
            contactsList.add("9000000039");
        }else if (getString(R.string.app_name).equals("VSR GPS")){
            contactsList.add("SUPPORT32@VENDOR32.EXAMPLE");
            contactsList.add("9000000040");
        }else if (getString(R.string.app_name).equals("Bharat Tracking VTS")){
            contactsList.add("support33@vendor33.example");
            contactsList.add("9000000041");
        }else if (getString(R.string.app_name).equals("FaveoTrack 2.0")){
            contactsList.add("support34@vendor34.example");
            contactsList.add("9000000042");
        }else if (getString(R.string.app_name).equals("Trackwheels GPS")){
            contactsList.add("919000000043");
        }else if (getString(R.string.app_name).equals("Upaay")){
            contactsList.add("support35@vendor35.example");
        }else if (getString(R.string.app_name).equals("Leo Track")){
            contactsList.add("support36@vendor36.example");
            contactsList.add("9000000044");
        }else if (getString(R.string.app_name).equals("Trackgears")){
            contactsList.add("9000000045");
            // The list shows one phone number, while the WhatsApp row uses its own number from
            // onClickOpenWhatsapp, not an entry of this list.
            layout_contactWhatsapp.setVisibility(View.VISIBLE);
        }else if (getString(R.string.app_name).equals("Tracker4U")){
            contactsList.add("support37@vendor37.example");
            contactsList.add("9000000046");
        }else if (getString(R.string.app_name).equals("Gotrack")){
            contactsList.add("9000000047");
            contactsList.add("9000000048");
        }else if (getString(R.string.app_name).equals("DCTRACK")){
            contactsList.add("9000000049");
            contactsList.add("support38@vendor38.example");
        }else if (getString(R.string.app_name).equals("Roadmap India")){
            contactsList.add("9000000050");
            contactsList.add("support39@vendor39.example");
        }else if (getString(R.string.app_name).equals("GPS TRACKO")){
            contactsList.add("9000000051");
            contactsList.add("support40@vendor40.example");
        }else if (getString(R.string.app_name).equals("Smttrack")){
            contactsList.add("9000000052");
            contactsList.add("support41@vendor41.example");
        }else if (getString(R.string.app_name).equals("Clean Track")){
            contactsList.add("9000000053");
            contactsList.add("support42@vendor42.example");
        }else if (getString(R.string.app_name).equals("CubeTrack")){
            contactsList.add("0120-0000054");
            contactsList.add(" support43@vendor43.example");
        }else if (getString(R.string.app_name).equals("GTR TRACKING")){
            contactsList.add("9000000055");
            contactsList.add("support44@vendor44.example");
        }else if (getString(R.string.app_name).equals("Locatto")){
            contactsList.add("9000000056");
        }else if (getString(R.string.app_name).equals("SafeGo")){
            contactsList.add("9000000057");
            contactsList.add(" support45@vendor45.example");
        }else if (getString(R.string.app_name).equals("Hypersonic Track")){
            contactsList.add("01100000058");
            contactsList.add("support46@vendor46.example");
        }else if (getString(R.string.app_name).equals("Fleet optimizer")){
            contactsList.add("2200000059");
            contactsList.add("support47@vendor47.example");
        }else if (getString(R.string.app_name).equals("myTVS Disha")){
            contactsList.add("9000000060");
            contactsList.add("support48@vendor48.example");
            // Second of the two builds that reveal the WhatsApp row; like the other, its WhatsApp
            // number is kept separately in onClickOpenWhatsapp.
            layout_contactWhatsapp.setVisibility(View.VISIBLE);
        }else if (getString(R.string.app_name).equals("Talvivio Bolt")){
            // Entries are not checked for length or format, so a short number like this is dialed
            // exactly as stored.
            contactsList.add("55500");
            contactsList.add("support49@vendor49.example");
        }else if (getString(R.string.app_name).equals("Havelles Track")){
            contactsList.add("9000000061");
            contactsList.add("9000000062");
            contactsList.add("support50@vendor50.example");
        }else if (getString(R.string.app_name).equals("OBDint")){
            contactsList.add("1100000063");
        }else if (getString(R.string.app_name).equals("Road star")){
            contactsList.add("9000000064");
        }else if (getString(R.string.app_name).equals("Varend Fleet")){
            contactsList.add("support51@vendor51.example");
        } else if (getString(R.string.app_name).equals("HC Fleet")){
            contactsList.add("22 00000065");
            contactsList.add("support52@vendor52.example");
        }else if (getString(R.string.app_name).equals("DESI GPS")){
            contactsList.add("9000000066");
            contactsList.add(" support53@vendor53.example");
        }
        // The list is filled completely before the adapter is attached, so no change notification
        // is needed. When no branch matches, the list stays empty and no rows appear.
        contactsRecycler.setAdapter(new BoltHelpAdapter(BoltHelpActivity.this, contactsList, this));
        // Asks for CALL_PHONE as soon as the screen opens, so that a later tap can dial without
        // another prompt.
        loadPermissions();
    }

    /**
     * Only two builds have a WhatsApp number; for any other app name the click does nothing.
     */
    @OnClick(R.id.layout_contactWhatsapp)
    void onClickOpenWhatsapp(){
        if (getString(R.string.app_name).equals("myTVS Disha")){
            sendWhatsappMessage("9000000067");
        }else if (getString(R.string.app_name).equals("Trackgears")){
            sendWhatsappMessage("9000000068");
        }
    }

    /**
     * Collects only the permissions not yet granted; with CALL_PHONE as the one candidate, the
     * list holds zero or one entry. The request uses code 0, and the answer arrives in
     * onRequestPermissionsResult.
     */
    private void loadPermissions() {
        ArrayList<String> permissionsList = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(BoltHelpActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
            permissionsList.add(Manifest.permission.CALL_PHONE);

        // Skips the request when nothing is missing, so the system dialog is not shown again once
        // the permission is granted.
        if (permissionsList.size() > 0) {
            String[] permissions = new String[permissionsList.size()];
            permissionsList.toArray(permissions);
            ActivityCompat.requestPermissions(this, permissions,0);
        }
    }

    /**
     * Finishes this screen and starts a new one instead of returning to the existing back stack.
     * call_credit is tested before login_help, so if both extras are true the settings screen
     * wins; with neither extra, the main screen opens with fragmentFlag set to bolt_tools.
     */
    @OnClick(R.id.img_goBackHelp)
    public void clickBack() {
        finish();
        Intent intent;
        if (getIntent().getBooleanExtra("call_credit", false)){
            intent = new Intent(BoltHelpActivity.this, BoltAppSettingsActivity.class);
        }else if (getIntent().getBooleanExtra("login_help", false)){
            intent = new Intent(BoltHelpActivity.this, BoltLoginActivity.class);
        }else {
            intent = new Intent(BoltHelpActivity.this, BoltMainActivity.class);
            intent.putExtra("fragmentFlag", "bolt_tools");
        }
        // NEW_TASK lets the destination start as a task entry of its own, rather than relying on
        // this finishing activity's stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * An empty grantResults array means the request was interrupted, so nothing is done. Only the
     * first result is read, which matches the single-permission request. After a grant, dialing
     * resumes only when requestCode is 201; for any other code the grant simply returns.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length == 0)
            return;
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED){
            if (requestCode == 201)
                showOptionToCall();
        }else if (grantResults[0] == PackageManager.PERMISSION_DENIED){
            // Denial only shows a toast, and the next call attempt asks again through
            // loadPermissions.
            Toast.makeText(this, getString(R.string.toast_allow_permission), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * System back takes the same path as the back image. super is not called, so finishing the
     * screen is left to clickBack.
     */
    @Override
    public void onBackPressed() {
        clickBack();
    }

    /**
     * The position indexes contactsList directly. For example, tapping a row whose text contains
     * '@' opens the mail chooser, while a row of digits is dialed.
     */
    @Override
    public void onItemTouch(int position) {
        String contactNumber = contactsList.get(position);
        if (contactNumber.contains("@")){
            showOptionToMail(contactNumber);
        }else {
            // For one build and one exact number, the user chooses between a call and WhatsApp
            // instead of dialing at once.
            if (getString(R.string.app_name).equals("Trackcare Solutions GPS") && contactNumber.equals("0000000000")){
                showDialogToCallOrWhatsapp(contactNumber);
            }else {
                // The number is saved first because showOptionToCall takes no argument and reads
                // the field.
                number = contactNumber;
                showOptionToCall();
            }
        }
    }

    /**
     * The dialog can be cancelled. Call dials through showOptionToCall, which uses the stored
     * number field; WhatsApp sends to the contactNumber passed in.
     */
    private void showDialogToCallOrWhatsapp(String contactNumber){
        new AlertDialog.Builder(BoltHelpActivity.this).setCancelable(true)
                .setTitle(getString(R.string.xml_help))
                .setMessage("Please choose a way to contact customer care")
                .setPositiveButton("Call", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showOptionToCall();
                    }
                })
                .setNegativeButton("Whatsapp", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        sendWhatsappMessage(contactNumber);
                    }
                })
                .create().show();
    }

    /**
     * Builds a WhatsApp chat link with a fixed greeting. For example, number 9000000005 becomes
     * phone=919000000005, and the text is URL-encoded in UTF-8, so "Hi, i need some assistance"
     * becomes Hi%2C+i+need+some+assistance.
     */
    private void sendWhatsappMessage(String number){
        try {
            // Stored numbers lack the country code
            String contact = "91"+number;
            PackageManager packageManager = getPackageManager();
            Intent whatIntent = new Intent(Intent.ACTION_VIEW);
            String url = "https://api.whatsapp.com/send?phone="+ contact +"&text=" + URLEncoder.encode("Hi, i need some assistance", "UTF-8");
            // setPackage limits the intent to the WhatsApp app. resolveActivity returns null when
            // that app cannot handle the link, and then the failure dialog is shown instead of
            // calling startActivity.
            whatIntent.setPackage("com.whatsapp");
            whatIntent.setData(Uri.parse(url));
            if (whatIntent.resolveActivity(packageManager) != null) {
                startActivity(whatIntent);
            }else {
                showWhatsppFailureDialog(number);
            }
        }catch (Exception e){
            showWhatsppFailureDialog(number);
        }
    }

    /**
     * OK stores contactNumber in the number field and tries a call, which may first ask for
     * CALL_PHONE; Cancel only closes the dialog.
     */
    private void showWhatsppFailureDialog(String contactNumber) {
        new AlertDialog.Builder(BoltHelpActivity.this).setCancelable(true)
                .setTitle(getString(R.string.xml_help))
                .setMessage("Failed to send whatsapp message,\nPlease try to call customer care")
                .setPositiveButton(getString(R.string.alert_btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        number = contactNumber;
                        showOptionToCall();
                    }
                })
                .setNegativeButton(getString(R.string.alert_btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * Checks the permission on every call attempt, since the user can revoke it at any time. When
     * it is missing, the method shows a toast, re-requests the permission and returns without
     * dialing.
     */
    private void showOptionToCall(){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "Please allow call permission to use this feature.", Toast.LENGTH_SHORT).show();
            loadPermissions();
            return;
        }
        // ACTION_CALL starts the call directly, without the dialer's confirmation step; for
        // example, a stored number of 55500 is dialed as tel:55500.
        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+number)));
    }

    /**
     * Uri.fromParts with the mailto scheme places the address in the URI, so only mail apps match
     * ACTION_SENDTO. The subject joins the app name and the session username, the body ends with
     * the session name, and createChooser shows the app picker on every tap.
     */
    private void showOptionToMail(String email){
        String emailSubject = "App:-"+getString(R.string.app_name)+", User:-"+mSessionManager.getUsername()+", Freshchat support";
        String emailBody = "Hi,\n\n\n\nThanks & Regards\n"+mSessionManager.getName();
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        intent.putExtra(Intent.EXTRA_TEXT, emailBody);
        startActivity(Intent.createChooser(intent, "Choose email client"));
    }
}
