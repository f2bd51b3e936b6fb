/*
 * Shows the variables of the current expression as rows with name, value, note and photo icon.
 * Entries are copied from a Set into a list, so row positions follow that set's iteration order.
 * setVariables replaces the copy and redraws all rows, while notifyItemChanged rebinds one visible
 * row in place. adjustItemView colours the name by whether the value is null and reads the note
 * and photo path for each name from the shared DataManager expression. Tapping a photo icon hands
 * the whole variable list and the row view to the owning fragment.
 */
package sk.aldadex.gox;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sk.aldadex.gox.support.DataManager;

public class AdapterVariables extends BaseAdapter {
	private ActivityFormula.FragmentFormula fragment;
	private List<Map.Entry<String,Double>> variables;
	/**
	 * Resolved once from resources in the constructor and reused by every bind.
	 */
	private int color_constant,color_variable;
	/**
	 * One shared listener instance serves the photo icons of all rows.
	 */
	private PictureOnClickListener pictureListener;
	
	private static class ViewHolder {
		TextView textViewVarName;
		TextView textViewVarValue;
		TextView textViewEquals;
		TextView textViewVarNote;
		ImageView imageViewPicture;
	}
	
	private class PictureOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// The icon's grandparent is taken as the row view, which depends on the icon sitting
			// two levels deep in list_item_variable.
			fragment.onPictureClick( variables, (View)view.getParent().getParent() );
		}
	}
	
	public AdapterVariables( ActivityFormula.FragmentFormula fragment,  Set<Map.Entry<String,Double>> varlist ) {
        // requireContext throws if the fragment is not attached, so the adapter must be built
        // after attachment.
        this.color_constant = ContextCompat.getColor(fragment.requireContext(), R.color.formula_constant);
        this.color_variable = ContextCompat.getColor(fragment.requireContext(), R.color.formula_variable);
		this.fragment=fragment;
		// Copying into an ArrayList gives index access for getItem and fixes the order at
		// construction time.
		variables=new ArrayList<Map.Entry<String,Double>>(varlist);
		pictureListener=new PictureOnClickListener();
	}
	
	@Override
	public int getCount() {
		return variables.size();
	}

	@Override
	public Map.Entry<String,Double> getItem(int index) {
		return variables.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}
	
	public void setVariables( Set<Map.Entry<String,Double>> varList  ) {
		variables=new ArrayList<Map.Entry<String,Double>>(varList);
		notifyDataSetChanged();
	}
	
	public void notifyItemChanged( int position, ListView listView ) {
		// Converts an adapter position into a child index among the visible rows, counting one
		// extra child before the first data row, as a header row would add: position 5 with first
		// visible position 3 maps to child 5-3+1 = 3.
		View viewItem=listView.getChildAt(position - listView.getFirstVisiblePosition() + 1);
		// A row scrolled off screen has no child view and is skipped; getView rebinds it when it
		// comes back.
		if (viewItem!=null) {
			adjustItemView( position, viewItem );
		}
	}
	
	private void adjustItemView( int position,View viewItem) {
		ViewHolder viewHolder=(ViewHolder) viewItem.getTag();
		String name=variables.get(position).getKey();
		viewHolder.textViewVarName.setText(name);
		Double value=variables.get(position).getValue();
		viewHolder.textViewVarValue.setText( DataManager.doubleToString(value));
		// A null value gets the variable colour and a set value gets the constant colour, on both
		// the name and the equals sign.
		if (value==null) {
			viewHolder.textViewVarName.setTextColor(color_variable);
			viewHolder.textViewEquals.setTextColor(color_variable);
		} else {
			viewHolder.textViewVarName.setTextColor(color_constant);
			viewHolder.textViewEquals.setTextColor(color_constant);
		}
		String varNote = DataManager.INSTANCE.getExpression().getVarNote(name);
		// Both null and empty notes hide the note view, so rows without a note take no space for
		// it.
		if ((varNote == null) || (varNote.isEmpty())) {
			viewHolder.textViewVarNote.setVisibility(TextView.GONE);
		} else {
			viewHolder.textViewVarNote.setVisibility(TextView.VISIBLE);
			viewHolder.textViewVarNote.setText(varNote);
		}
		String photoPath = DataManager.INSTANCE.getExpression().getVarPhotoPath(name);
		// Only whether a path exists is checked, not whether a file is there; this picks one of
		// the two icons.
		if (photoPath == null) {
			viewHolder.imageViewPicture.setImageResource(R.drawable.ic_add_a_photo_black_24dp);
		} else {
			viewHolder.imageViewPicture.setImageResource ( R.drawable.ic_image_black_24dp );
		}
	}
	
	@Override
	public View getView(int position, View viewItem, ViewGroup parent) {
		if (viewItem==null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			viewItem=inflater.inflate(R.layout.list_item_variable,parent,false);
			ViewHolder viewHolder=new ViewHolder();
			viewHolder.textViewVarName=viewItem.findViewById(R.id.textViewVarName);
			viewHolder.textViewVarValue=viewItem.findViewById(R.id.textViewVarValue);
			viewHolder.textViewEquals=viewItem.findViewById(R.id.textViewEquals);
			viewHolder.textViewVarNote = viewItem.findViewById(R.id.textViewVarNote);
			viewHolder.imageViewPicture=viewItem.findViewById(R.id.imageViewPhotoIcon);
			// The listener is attached once at inflation; because it finds the row from the
			// clicked view's parents, recycled rows need no new listener.
			viewHolder.imageViewPicture.setOnClickListener(pictureListener);
			viewItem.setTag(viewHolder);
		}
		adjustItemView(position, viewItem);
		return viewItem;
	}

}
