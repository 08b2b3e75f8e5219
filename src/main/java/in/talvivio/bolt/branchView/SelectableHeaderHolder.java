package in.talvivio.bolt.branchView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.unnamed.b.atv.model.TreeNode;

import java.util.ArrayList;

import in.talvivio.bolt.R;
import in.talvivio.bolt.boltPojos.SubUserPojo;
import in.talvivio.bolt.managers.SessionManager;

/**
 * A branch with sub-branches in the branch picker: an arrow, then a check box with its name.
 * Tapping the row opens or closes its sub-branches, which are added from the stored user
 * hierarchy when the row is first shown.
 */
public class SelectableHeaderHolder extends MyHolder {

    private ImageView arrowView;

    public SelectableHeaderHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(TreeNode node, MyHolder.IconTreeItem value) {
        View view = LayoutInflater.from(context).inflate(R.layout.selectable_header_holder, null, false);
        arrowView = view.findViewById(R.id.img_arrowSelectableHeader);
        arrowView.setImageResource(value.icon);
        arrowView.setRotation(node.isExpanded() ? 270 : 180);
        bindSelection(view.findViewById(R.id.cb_branchSelectableHeader), value);
        indent(view, node);
        if (node.getChildren().isEmpty()) {
            addSubBranches(node, value);
        }
        return view;
    }

    /** The arrow points right while closed and down while open. */
    @Override
    public void toggle(boolean active) {
        if (arrowView != null) {
            arrowView.setRotation(active ? 270 : 180);
        }
    }

    private void addSubBranches(TreeNode node, MyHolder.IconTreeItem value) {
        SessionManager sessionManager = SessionManager.getInstance(context);
        ArrayList<String> selectedBranchList = sessionManager.getSelectedBranchList();
        for (SubUserPojo subUser : sessionManager.getSubUserListFromId(value.id)) {
            MyHolder.IconTreeItem item = new MyHolder.IconTreeItem(value.icon, subUser.getUserName(),
                    subUser.getSubUserId(), selectedBranchList.contains(subUser.getUserName()));
            boolean hasSubBranches = !sessionManager.getSubUserListFromId(subUser.getSubUserId()).isEmpty();
            node.addChild(new TreeNode(item).setViewHolder(hasSubBranches
                    ? new SelectableHeaderHolder(context) : new MyHolder(context)));
        }
    }
}
