/*
 * Shows a list of ":::"-delimited strings in a ListView, each row drawn as a course or a tee
 * depending on a mode flag. The constructor attaches the adapter to the given ListView with no
 * items, so the list stays empty until setListInfo supplies the strings and the mode. setListInfo
 * then refreshes the view. getView splits the string for the requested row and fills five labels
 * from fixed field positions.
 */
package com.fenrolin.golfcardgps;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DecimalFormat;

public class GolfnetListAdapter extends BaseAdapter
{
   private Activity activity;
   private boolean  is_course_info;
   private String   list_items[];


   public GolfnetListAdapter(
      Activity context,
      ListView listview
      )
   {
      activity = context;
      is_course_info = true;
      list_items = null;

      listview.setAdapter(this);
   }


   @Override
   public int getCount()
   {
      return (list_items == null) ? 0 : list_items.length;
   }


   @Override
   public Object getItem(int index)
   {
      String item_info;

      item_info = list_items[index];

      return item_info;
   }


   @Override
   public long getItemId(int i)
   {
      return i;
   }


   /**
    * Keeps the caller's array itself and one mode for all rows. notifyDataSetChanged makes the
    * ListView call getCount and getView again.
    */
   public void setListInfo(boolean is_course_info_ref, String list_items_ref[])
   {
      is_course_info = is_course_info_ref;
      list_items = list_items_ref;

      notifyDataSetChanged();
   }


   @Override
   public View getView(int index, View item_view, ViewGroup parent)
   {
      String data;
      String course_info[], tee_info[];
      int rating, par;
      TextView row1_label, row2a_label, row2b_label, row3a_label, row3b_label;
      DecimalFormat number_format;
      String par_text;

      // Recycled rows are reused, and only a null view is inflated.
      if (item_view == null)
         item_view = LayoutInflater.from(activity).inflate(R.layout.golfnet_list_row, null);

      row1_label = (TextView) item_view.findViewById(R.id.row1_label);
      row2a_label = (TextView) item_view.findViewById(R.id.row2a_label);
      row2b_label = (TextView) item_view.findViewById(R.id.row2b_label);
      row3a_label = (TextView) item_view.findViewById(R.id.row3a_label);
      row3b_label = (TextView) item_view.findViewById(R.id.row3b_label);

      data = list_items[index];

      if (is_course_info)
      {
         // Course mode uses fields 1 to 6. For "0:::a:::b:::c:::d:::e:::18", the labels show "a",
         // "e", "18 holes", "b, c" and "d".
         course_info = data.split(":::");

         row1_label.setText(course_info[1]);
         row2a_label.setText(course_info[5]);
         row2b_label.setText(course_info[6] + " holes");
         row3a_label.setText(course_info[2] + ", " +  course_info[3]);
         row3b_label.setText(course_info[4]);
      }

      else
      {
         tee_info = data.split(":::");

         // The rating is stored in tenths, so "725" shows as "Rating: 72.5". A par of 0 shows as
         // "unset".
         rating = Integer.parseInt(tee_info[4]);
         par_text = tee_info[5];
         par = Integer.parseInt(par_text);

         if (par == 0)
            par_text = "unset";

         number_format = new DecimalFormat("0.0");

         row1_label.setText(tee_info[2]);
         row2a_label.setText("Slope: " + tee_info[3]);
         row2b_label.setText("Rating: " + number_format.format(rating / 10.0f));
         row3a_label.setText("Par: " + par_text);
         row3b_label.setText("");
      }

      return item_view;
   }


}
