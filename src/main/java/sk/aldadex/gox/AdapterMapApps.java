/*
 * Lists the map applications returned by MapApp.getAvailableApps as icon-and-name rows. The list
 * is fetched once in the constructor, and the adapter has no method to reload it. getView reuses
 * recycled rows through a ViewHolder tag, and adjustItemView binds icon and name from resource
 * ids.
 */
package sk.aldadex.gox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class AdapterMapApps extends BaseAdapter {
	private List<MapApp> mapApps;
	
	private static class ViewHolder {
		ImageView imageViewMapAppIcon;
		TextView textViewMapAppName;
	}
	
	
	public AdapterMapApps( Context context ) {
		mapApps=MapApp.getAvailableApps(context);
	}
	
	@Override
	public int getCount() {
		return mapApps.size();
	}

	@Override
	public MapApp getItem(int position) {
		return mapApps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private void adjustItemView( int position,View viewItem) {
		ViewHolder viewHolder=(ViewHolder) viewItem.getTag();
		MapApp mapApp=mapApps.get(position);
		// Both values are resource ids, so the icon and the label are resolved from app resources,
		// and the label follows the device locale.
		viewHolder.imageViewMapAppIcon.setImageResource(mapApp.getIconResId());
		viewHolder.textViewMapAppName.setText(mapApp.getNameResId());
	}
	
	@Override
	public View getView(int position, View viewItem, ViewGroup parent) {
		// Only a fresh row is inflated and has its child views looked up; recycled rows keep their
		// holder.
		if (viewItem==null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			viewItem=inflater.inflate(R.layout.list_item_map_app,parent,false);
			ViewHolder viewHolder=new ViewHolder();
			viewHolder.imageViewMapAppIcon=viewItem.findViewById(R.id.imageViewMapAppIcon);
			viewHolder.textViewMapAppName=viewItem.findViewById(R.id.textViewMapAppName);
			viewItem.setTag(viewHolder);
		}
		adjustItemView( position, viewItem );
		return viewItem;
	}

}
