package in.talvivio.bolt.branchView;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.google.gson.Gson;
import com.unnamed.b.atv.model.TreeNode;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import in.talvivio.bolt.R;
import in.talvivio.bolt.eventBus.UpdateDeviceListEvent;
import in.talvivio.bolt.managers.SessionManager;

/**
 * A branch (sub-user) without sub-branches in the branch picker: a check box with its name.
 * Checking it adds the branch to the selected branches the vehicle lists are filtered by.
 */
public class MyHolder extends TreeNode.BaseNodeViewHolder<MyHolder.IconTreeItem> {

    public MyHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(TreeNode node, IconTreeItem value) {
        View view = LayoutInflater.from(context).inflate(R.layout.my_holder, null, false);
        bindSelection(view.findViewById(R.id.cb_branchMyHolder), value);
        indent(view, node);
        return view;
    }

    /**
     * Shows the branch's name and selection, and saves every change to the selection. The new
     * selection is announced with the selected names (joined by ", "; "" when none is left).
     */
    protected void bindSelection(CheckBox checkBox, IconTreeItem value) {
        checkBox.setText(value.text);
        checkBox.setChecked(value.selected);
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            value.selected = isChecked;
            SessionManager sessionManager = SessionManager.getInstance(context);
            ArrayList<String> selectedBranchList = sessionManager.getSelectedBranchList();
            if (isChecked) {
                if (!selectedBranchList.contains(value.text)) {
                    selectedBranchList.add(value.text);
                }
            } else {
                selectedBranchList.remove(value.text);
            }
            sessionManager.saveSelectedBranchList(new Gson().toJson(selectedBranchList));
            EventBus.getDefault().post(new UpdateDeviceListEvent(sessionManager.getSelectedBranchesUserNameString()));
        });
    }

    /** Sub-branches sit further right than their parent. */
    protected void indent(View view, TreeNode node) {
        int step = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
        view.setPadding(Math.max(0, node.getLevel() - 1) * step, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
    }

    /**
     * One branch of the picker: the arrow icon of expandable rows, the branch (user) name, its
     * sub-user id and whether it is selected.
     */
    public static class IconTreeItem {

        public final int icon;
        public final String text;
        public final String id;
        public boolean selected;

        public IconTreeItem(int icon, String text, String id, boolean selected) {
            this.icon = icon;
            this.text = text;
            this.id = id;
            this.selected = selected;
        }
    }
}
