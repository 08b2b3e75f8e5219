/*
 * Binds BoltHelpActivity's annotated view fields and click handlers to views found by ID, then
 * clears them again in unbind. The WhatsApp row is bound both as a field and as a click source,
 * while the back image is bound only as a click source.
 */
package in.talvivio.bolt.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import in.talvivio.bolt.R;

/**
 * The target and the two clickable views are kept so that unbind can later detach the listeners
 * and clear the fields.
 */
public class BoltHelpActivity_ViewBinding implements Unbinder {
    private BoltHelpActivity target;

    private View goBackHelpView;

    private View layoutContactWhatsappView;

    /**
     * Uses the window's decor view as the search root, so the ID lookups cover the whole activity
     * layout.
     */
    public BoltHelpActivity_ViewBinding(BoltHelpActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public BoltHelpActivity_ViewBinding(final BoltHelpActivity target, View source) {
        this.target = target;

        View view;
        // Throws when the ID is absent or the view has another type; the description string names
        // the field in the error message.
        target.contactsRecycler = Utils.findRequiredViewAsType(source, R.id.list_help, "field 'contactsRecycler'", RecyclerView.class);
        target.text_contactWhatsapp = Utils.findRequiredViewAsType(source, R.id.text_contactWhatsapp, "field 'text_contactWhatsapp'", TextView.class);
        view = Utils.findRequiredView(source, R.id.layout_contactWhatsapp, "field 'layout_contactWhatsapp' and method 'onClickOpenWhatsapp'");
        target.layout_contactWhatsapp = Utils.castView(view, R.id.layout_contactWhatsapp, "field 'layout_contactWhatsapp'", LinearLayout.class);
        layoutContactWhatsappView = view;
        // The debouncing listener ignores rapid repeat taps, so the handler does not run several
        // times for one burst.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickOpenWhatsapp();
            }
        });
        // The back image is not stored in a field; it only forwards clicks to clickBack.
        view = Utils.findRequiredView(source, R.id.img_goBackHelp, "method 'clickBack'");
        goBackHelpView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickBack();
            }
        });
    }

    /**
     * Clears target first, so a second unbind call throws IllegalStateException. Detaching the
     * listeners afterwards means the views stop referencing the activity.
     */
    @Override
    public void unbind() {
        BoltHelpActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.contactsRecycler = null;
        target.text_contactWhatsapp = null;
        target.layout_contactWhatsapp = null;

        layoutContactWhatsappView.setOnClickListener(null);
        layoutContactWhatsappView = null;
        goBackHelpView.setOnClickListener(null);
        goBackHelpView = null;
    }
}
