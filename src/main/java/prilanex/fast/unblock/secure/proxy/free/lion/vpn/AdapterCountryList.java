/*
 * Feeds a RecyclerView with one item_city row per Country, showing its flag, country name, city
 * and load percentage, and passes row taps to an optional listener. The list given to the
 * constructor is kept by reference and read again on every bind and every tap, so changes to it
 * appear only after the adapter is notified. Flag images and text colours are fetched through
 * StrongSwanApplication.
 */
package prilanex.fast.unblock.secure.proxy.free.lion.vpn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.strongswan.android.logic.StrongSwanApplication;

public class AdapterCountryList extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context ctx;

    public OnItemClickListener mOnItemClickListener;

    /**
     * Callback for row taps; it receives the tapped view, the Country at that position and the
     * position itself.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, Country obj, int position);
    }

    /**
     * Only one listener is held, so a later call replaces the earlier one; with null, taps do
     * nothing.
     */
    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public List<Country> items = new ArrayList<>();


    public AdapterCountryList(Context ctx, List<Country> items) {
        this.items = items;
        this.ctx = ctx;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public TextView load;

        public TextView name;
        public TextView description;
        public View lyt_parent;

        public OriginalViewHolder(View v) {
            super(v);

            image = v.findViewById(R.id.image);

            name = v.findViewById(R.id.name);
            description = v.findViewById(R.id.description);

            lyt_parent = v.findViewById(R.id.lyt_parent);

            load = v.findViewById(R.id.load);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View vh = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city, parent, false);
        return new OriginalViewHolder(vh);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // onCreateViewHolder only ever returns OriginalViewHolder, so this check passes for every
        // holder this adapter creates.
        if (holder instanceof OriginalViewHolder) {
            final OriginalViewHolder view = (OriginalViewHolder) holder;

            final Country n = items.get(position);

            // The flag URL is the flag_url string resource with the country code and ".png"
            // appended, so code "de" gives a URL ending in "de.png"; it is handed to
            // StrongSwanApplication.getIL() together with the row's image view.
            String flag_url = StrongSwanApplication.getContext().getResources().getString(R.string.flag_url) + n.country_code + ".png";
            StrongSwanApplication.getIL().from(flag_url).load(view.image);

            view.name.setText(n.country);
            view.description.setText(n.city);
            view.load.setText(String.valueOf(n.load)+"%");

            // Load picks the colour band: 0 to 50 gives success_text, 51 to 75 warning_text, and
            // 76 and up disconnect. For a load of 60, the first and third tests fail and the
            // middle one sets warning_text.
            if (n.load < 51) {
                view.load.setTextColor(StrongSwanApplication.getContext().getResources().getColor(R.color.success_text));
            }
            if (n.load > 50 && n.load < 76) {
                view.load.setTextColor(StrongSwanApplication.getContext().getResources().getColor(R.color.warning_text));
            }
            if (n.load > 75) {
                view.load.setTextColor(StrongSwanApplication.getContext().getResources().getColor(R.color.disconnect));
            }

            // The position is captured when the row is bound, but the item is read from the list
            // at tap time, so if the list changes without a rebind the tap reports whatever now
            // sits at that index.
            view.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, items.get(position), position);
                    }
                }
            });
        }
    }
}
