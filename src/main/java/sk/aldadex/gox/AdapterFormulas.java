/*
 * Feeds a list of Formula records into a list view, one history row per item. getView inflates
 * list_item_history only when no recycled row is given, caches its four child views in a
 * ViewHolder stored as the row's tag, and then adjustItemView fills that holder from the formula
 * at the row's position. The field holds the caller's list itself, so later changes to it are seen
 * by subsequent getCount and getView calls.
 */
package sk.aldadex.gox;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sk.aldadex.gox.support.Formula;

public class AdapterFormulas extends BaseAdapter {
	private List<Formula> formulas;
	
	private static class ViewHolder {
		TextView textViewCaption;
		TextView textViewDatetime;
		TextView textViewFormula;
		ImageView imageViewFound;
	}
	
	public AdapterFormulas( List<Formula> source) {
		// A null source becomes an empty list, so getCount returns 0 instead of failing.
		formulas=(source==null ? new ArrayList<Formula>(0) : source);
	}
	
	@Override
	public int getCount() {
		return formulas.size();
	}

	@Override
	public Formula getItem(int index) {
		return formulas.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The position doubles as the id, so an id stays tied to an item only while the list order
		// does not change.
		return index;
	}
	
	private void adjustItemView( int position,View viewItem) {
		// Relies on getView having set the ViewHolder as the tag; a row from another layout would
		// fail this cast.
		ViewHolder viewHolder=(ViewHolder) viewItem.getTag();
		Formula formula=formulas.get(position);
		viewHolder.textViewCaption.setText(formula.caption);
		viewHolder.textViewDatetime.setText(formula.datetime);
		// The formula text is parsed as HTML, so markup in it is rendered rather than shown
		// literally.
		viewHolder.textViewFormula.setText(ApplicationGox.fromHtml(formula.formula));
		// GONE rather than INVISIBLE lets the row reclaim the icon's space when the formula is not
		// found.
		viewHolder.imageViewFound.setVisibility( formula.found ? ImageView.VISIBLE : ImageView.GONE  );
	}
	
	@Override
	public View getView(int position, View viewItem, ViewGroup parent) {
		// A non-null viewItem is a recycled row that already carries its ViewHolder tag, so only
		// the data binding below is repeated for it.
		if (viewItem==null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			// attachToRoot is false because the ListView adds the returned row itself.
			viewItem=inflater.inflate(R.layout.list_item_history,parent,false);
			ViewHolder viewHolder=new ViewHolder();
			viewHolder.textViewCaption=viewItem.findViewById(R.id.textViewCaption);
			viewHolder.textViewDatetime=viewItem.findViewById(R.id.textViewDatetime);
			viewHolder.textViewFormula=viewItem.findViewById(R.id.textViewFormula);
			viewHolder.imageViewFound=viewItem.findViewById(R.id.imageViewFound);
			viewItem.setTag(viewHolder);
		}
		adjustItemView( position, viewItem );
		return viewItem;
	}

}
