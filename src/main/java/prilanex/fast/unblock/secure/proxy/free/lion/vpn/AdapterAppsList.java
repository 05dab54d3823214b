/*
 * Adapts a list of AppList entries to RecyclerView rows inflated from item_app, each showing the
 * app's icon and name. A row's background is tinted enable_app when getStatus() is true and
 * cleared otherwise. A click on a row goes to the single OnItemClickListener set through
 * setOnItemClickListener, together with the AppList at that position; with no listener set, clicks
 * do nothing. The adapter keeps the caller's list reference, so changes to that list show only
 * after the caller notifies the adapter.
 */
package prilanex.fast.unblock.secure.proxy.free.lion.vpn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Lists installed apps in a RecyclerView. Rows of apps whose flag is set are coloured enable_app.
 */
public class AdapterAppsList extends RecyclerView.Adapter<AdapterAppsList.OriginalViewHolder> {

    public Context ctx;
    public List<AppList> items;
    /**
     * Null until setOnItemClickListener is called. It is read when a click happens, so a listener
     * set after rows are bound still receives their clicks.
     */
    public OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, AppList obj, int position);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public AdapterAppsList(Context ctx, List<AppList> items) {
        this.ctx = ctx;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView name;
        public View lyt_parent;

        public OriginalViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.image);
            name = v.findViewById(R.id.name);
            lyt_parent = v.findViewById(R.id.lyt_parent);
        }
    }

    @Override
    public OriginalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
        // only so the layout's params resolve against it.
        return new OriginalViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(final OriginalViewHolder view, final int position) {
        final AppList app = items.get(position);
        view.image.setImageDrawable(app.getIcon());
        view.name.setText(app.getName());
        if (app.getStatus()) {
            view.lyt_parent.setBackgroundColor(ctx.getResources().getColor(R.color.enable_app));
        } else {
            // Resource 0 removes the background. The reset is needed because a recycled holder may
            // still carry the colour from an enabled row it showed before.
            view.lyt_parent.setBackgroundResource(0);
        }
        view.lyt_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // Passes the clicked row view, the item at the position captured when the row
                    // was bound, and that position.
                    mOnItemClickListener.onItemClick(v, items.get(position), position);
                }
            }
        });
    }
}
