/*
 * Backs a ListView with a list of names, showing each name in a row and greying out and disabling
 * any row whose name also appears in a second list of used names. The constructor attaches the
 * adapter to the given list view. getView reuses or inflates a row, fills in the name and resets
 * the row to black and enabled before checking the used list, so a recycled row never keeps a
 * previous row's disabled look.
 */
package com.fenrolin.golfcardgps;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class NameListAdapter extends BaseAdapter {

   private ArrayList<String> name_list;
   private ArrayList<String> used_name_list;
   private Activity activity;

   public NameListAdapter(Activity context, ListView listview, ArrayList<String> name_list, ArrayList<String> used_name_list) {
      activity = context;
      this.name_list = name_list;
      this.used_name_list = used_name_list;
      // Both lists are held by reference, so the adapter reads the caller's lists as they are at
      // each call.
      listview.setAdapter(this);
   }

   public int getCount() {
      int count = name_list.size();
      return (count);
   }

   public Object getItem(int index) {
      String name = name_list.get(index);
      return (name);
   }

   public long getItemId(int position) {
      return position;
   }


   public View getView(int index, View item_view, ViewGroup parent) {
      if (item_view == null) {
         LayoutInflater inflater = LayoutInflater.from(activity);
         item_view = inflater.inflate(R.layout.name_list_row, null);
      }
      TextView name_text = (TextView)item_view.findViewById(R.id.name_text);
      String name = name_list.get(index);
      name_text.setText(name);
      // These resets are needed because item_view may be a recycled row that was greyed out for a
      // different name.
      name_text.setTextColor(Color.BLACK);
      item_view.setEnabled(true);

      // A null used list disables nothing. Matching is exact via equals, so "Ann" in both lists
      // greys the row but "ann" does not.
      if (used_name_list != null) {
         int num_used_names = used_name_list.size();
         for (int i=0; i<num_used_names; i++) {
            String used_name = used_name_list.get(i);
            if (name.equals(used_name)) {
               item_view.setEnabled(false);
               name_text.setTextColor(0xff7f7f7f);
            }
         }
      }

      return(item_view);
   }
}
