/*
 * Binds a list of history items to list rows, showing caption, datetime, HTML-rendered formula and
 * a found marker. getView inflates a row only when none is recycled and caches its child views in
 * a ViewHolder tag, then adjustItemView fills them. notifyItemChanged reuses adjustItemView to
 * refresh one on-screen row in place.
 */
package sk.aldadex.gox;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import sk.aldadex.gox.support.HistoryItem;

public class AdapterHistory extends BaseAdapter {

    private List<HistoryItem> history;

    public AdapterHistory(List<HistoryItem> history) {
        this.history = history;
    }

    @Override
    public int getCount() {
        return history.size();
    }

    @Override
    public HistoryItem getItem(int position) {
        return history.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes if items before it are inserted or
        // removed.
        return position;
    }

    public void notifyItemChanged(int position, ListView listView) {
        // Turns the adapter position into a child index relative to the first visible row, plus
        // one. A row that is off screen gives null and is skipped.
        View view = listView.getChildAt(position - listView.getFirstVisiblePosition() + 1);
        if (view != null) {
            adjustItemView(position, view);
        }
    }

    private void adjustItemView(int position, View view) {
        // Works only on a view built by getView, whose tag holds the ViewHolder.
        ViewHolder holder = (ViewHolder)view.getTag();
        HistoryItem item = history.get(position);

        holder.textViewCaption.setText(item.getCaption());
        holder.textViewDatetime.setText(item.getDatetime());
        holder.textViewFormula.setText(ApplicationGox.fromHtml(item.getFormula()));
        holder.imageViewFound.setVisibility(item.isFound() ? View.VISIBLE : View.GONE);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.list_item_history, parent, false);

            ViewHolder holder = new ViewHolder();

            holder.textViewCaption = view.findViewById(R.id.textViewCaption);
            holder.textViewDatetime = view.findViewById(R.id.textViewDatetime);
            holder.textViewFormula = view.findViewById(R.id.textViewFormula);
            holder.imageViewFound = view.findViewById(R.id.imageViewFound);

            view.setTag(holder);
        }
        adjustItemView(position, view);
        return view;
    }

    private static class ViewHolder {
        TextView textViewCaption;
        TextView textViewDatetime;
        TextView textViewFormula;
        ImageView imageViewFound;
    }
}
