/*
 * Lays out a fixed list of search tip strings as a grid for an AdapterView, with NumInRow tips in
 * each list row. The constructor wraps each string in a SearchTipItem. getCount and getView split
 * that list into rows of cells. Each filled cell carries its item as a view tag, so the shared
 * click listener can open a SearchOtherFragment for that tip's name through FragmentControl.
 */
package com.zenbedor.ui.search;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbedor.base.bean.SearchTipItem;
import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.konking.R;
import com.zenbedor.ui.lib.FragmentControl;

import java.util.ArrayList;
import java.util.List;

public class FixedSearchTipAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
{
	public static String Tag="FixedSearchTipAdapter";
	final static double EMOJI_WH_RADIO=3.0;
	final static int EMOJI_INTER=10;
	protected int NumInRow=4;
	private List<SearchTipItem> mItems=new ArrayList<SearchTipItem>();

    /**
     * Cells with no tag are ignored; getView clears the tag on padding cells at the end of the
     * last row.
     */
    View.OnClickListener 	clickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			if(v.getTag()==null)return;
			SearchTipItem item=(SearchTipItem) v.getTag();
			if(item==null)return;
			SearchOtherFragment f=SearchOtherFragment.newInstance(item.name, 0);
			FragmentControl.getInstance().showMainFrag(f, "SearchOtherFragment");
		}
	};
	
	/**
	 * Each argument becomes one tip, in argument order. With no arguments the list is empty and
	 * getCount returns zero.
	 */
	public FixedSearchTipAdapter(String ...args) {
		for (int i = 0; i < args.length; i++) {
			String str = args[i];
			SearchTipItem item=new SearchTipItem();
			item.name=str;
			mItems.add(item);
		}
	}

    @Override
    public int getCount()
    {
       // Rounds up to whole rows: with 10 tips and 4 per row, 10/4 = 2, and the remainder of 2
       // adds a row, giving 3.
       int co=mItems.size()/NumInRow;
        return (mItems.size()%NumInRow)==0?co:++co;
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }
    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Cells are built only when a row is first inflated. Recycled rows keep their cells, which
        // the loop below finds by index 0 to NumInRow-1.
        if (convertView == null)
        {
            convertView =  View.inflate(parent.getContext(), R.layout.search_list_row, null);
            for (int i = 0; i < NumInRow; i++)
            {
                View item = View.inflate(parent.getContext(), R.layout.search_tip_item, null);
                // The column index doubles as the view id, so the fill loop can find each cell
                // with findViewById(i).
                item.setId(i);
                // Zero width with weight 1 splits the row width equally among the cells.
                LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                // Every cell except the last gets a right margin, so gaps appear only between
                // cells.
                if(i!=NumInRow-1){
                	p.rightMargin=(int)ScreenUtility.dip2px(EMOJI_INTER);
                }
				item.setLayoutParams(p);
                ((ViewGroup) convertView).addView(item);
                item.setOnClickListener(clickListener);
            }
        }
        for (int i = 0; i < NumInRow; i++)
        {
            View item = convertView.findViewById(i);
            SearchTipItem sm = null;
            // Clears the tag first so a recycled cell that ends up empty no longer points at the
            // tip it showed before.
            item.setTag(sm);
            // Flat index of this cell: row 2, column 1 with 4 per row is tip 9. In the last row,
            // indexes past the end of the list leave sm null.
            int ind=NumInRow * position+i;
            if(ind>=0 && ind<mItems.size())
            {
                sm = mItems.get(NumInRow * position+i);
            }

	        TextView tv = (TextView) item.findViewById(R.id.searchtip);
            if (sm == null)
            {
                // INVISIBLE rather than GONE keeps the cell's space, so the filled cells of a
                // short last row keep the same width as in full rows.
                item.setVisibility(View.INVISIBLE);
            }
            else
            {
                item.setVisibility(View.VISIBLE);
            	item.setTag(sm);
            	tv.setText(sm.name);
            }
        }
        return convertView;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		
	}

}
