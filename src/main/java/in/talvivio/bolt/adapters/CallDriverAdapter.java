/*
 * Lists contacts by name and number and places a phone call when a row is tapped. onBindViewHolder
 * fills each row from a MobileNumberPojo and attaches a click listener that checks the CALL_PHONE
 * permission. If the permission is missing, it shows a toast and requests it through
 * loadPermissions. Otherwise it starts an ACTION_CALL intent for that row's number. The tap that
 * triggers the request places no call, so the user must tap again after granting.
 */
package in.talvivio.bolt.adapters;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import in.talvivio.bolt.R;
import in.talvivio.bolt.boltPojos.MobileNumberPojo;

import java.util.ArrayList;
import java.util.List;

public class CallDriverAdapter extends RecyclerView.Adapter<CallDriverAdapter.CallDriverViewHolder> {
    private Context mContext;
    /**
     * One row per entry. getUniqueid supplies both the number shown and the number dialed.
     */
    private List<MobileNumberPojo> mobileNumberPojos;

    public CallDriverAdapter(Context mContext, List<MobileNumberPojo> mobileNumberPojos) {
        this.mContext = mContext;
        this.mobileNumberPojos = mobileNumberPojos;
    }

    @NonNull
    @Override
    public CallDriverViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_call_driver, parent, false);
        return new CallDriverViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CallDriverViewHolder holder, int position) {
        final MobileNumberPojo pojo = mobileNumberPojos.get(position);

        holder.drivername.setText(pojo.getName());
        holder.drivernumber.setText(pojo.getUniqueid());

        holder.layout_callDriverMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check runs on every tap, not at bind time, so a permission revoked after the
                // row was shown is still caught.
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(mContext, "Please allow call permission to use this feature.", Toast.LENGTH_SHORT).show();
                    loadPermissions();
                    return;
                }
                // ACTION_CALL dials directly, without the dialer screen, which is why CALL_PHONE
                // is required. The value is appended after "tel:" unchanged, so any spaces or
                // symbols in it go into the URI.
                Intent intent = new Intent(android.content.Intent.ACTION_CALL,
                        Uri.parse("tel:" + pojo.getUniqueid()));
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mobileNumberPojos.size();
    }

    class CallDriverViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.drivername)
        TextView drivername;
        @BindView(R.id.drivernumber)
        TextView drivernumber;
        @BindView(R.id.callDriver)
        LinearLayout callDriver;
        @BindView(R.id.layout_callDriverMain)
        LinearLayout layout_callDriverMain;
        @BindView(R.id.calldriver)
        AppCompatImageView calldriver;

        public CallDriverViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Collects the missing permissions and requests them. If CALL_PHONE is already granted,
     * nothing is requested. The cast below requires the adapter to be constructed with an Activity
     * context.
     */
    private void loadPermissions() {
        List<String> permissionNeeded = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            permissionNeeded.add(Manifest.permission.CALL_PHONE);
        }
        if (permissionNeeded.size() > 0) {
            String[] permission = new String[permissionNeeded.size()];
            permissionNeeded.toArray(permission);
            // The outcome is delivered to that Activity's onRequestPermissionsResult with request
            // code 0.
            ActivityCompat.requestPermissions((Activity) mContext, permission, 0);
        }
    }
}
