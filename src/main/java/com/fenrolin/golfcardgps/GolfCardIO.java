/*
 * Persists golf courses and rounds as binary files in the app's private storage and reads them
 * back when data is loaded. Each course or round goes to its own file, named from a fixed prefix
 * plus the course id or round date. A separate list file records those names in order, and a
 * version number for each list is kept in shared preferences. Saving writes the item files, then
 * the list through writeNameListToFile, then the version; loading reads the version, then the list
 * through readNameListFromFile, then each named file through the matching Ver1 reader. Strings in
 * every file go through the length-prefixed UTF-16 helpers, and both load methods set the shared
 * loaded flag.
 */
package com.fenrolin.golfcardgps;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class GolfCardIO 
{
   /**
    * Value the loaders get back from preferences when no version was ever stored; they treat it as
    * "nothing saved yet" and succeed without reading any file.
    */
   static final int DEFAULT_SAVE_VERSION    = 0;
   /**
    * Stored in preferences after a list file is saved. The loaders read files only when the stored
    * value is 1, so these constants must stay in step with the version checks there.
    */
   static final int LATEST_COURSE_SAVE_VERSION = 1;
   static final int LATEST_ROUND_SAVE_VERSION = 1;

   // the saved files are looked up under these names
   static final String VER1_COURSE_LIST_KEY = "ver1_course_list";
   /**
    * A course file name is this prefix plus course_id, so course id 42 gives
    * "ver1_course_item_42".
    */
   static final String VER1_COURSE_KEY      = "ver1_course_item_";
   static final String VER1_ROUND_LIST_KEY  = "ver1_round_list";
   /**
    * A round file name is this prefix plus round_date, so two rounds with the same round_date map
    * to the same file name.
    */
   static final String VER1_ROUND_KEY       = "ver1_round_item_";

   /**
    * Shared by loadCourseData and loadRoundData: each clears it on entry and sets it to its own
    * result, so it reflects whichever load ran last.
    */
   private static boolean golfcard_data_loaded = false;


   /**
    * Reads a string stored by writeUnicodeText: a byte count, then count/2 UTF-16 chars. A stored
    * 6 reads three chars, an odd count drops the last half char, and a count of 0 yields an empty
    * string.
    */
   private static String readUnicodeText(DataInputStream in) throws IOException
   {
      int length_in_bytes;
      int j, length;
      String text;

      length_in_bytes = in.readInt();
      length = length_in_bytes / 2;
      text = "";

      for (j=0; j<length; j++)
         text += in.readChar();

      return text;
   }


   /**
    * Writes a 4-byte length in bytes (two per char), then each char as two big-endian bytes. "abc"
    * gives a length of 6 and three chars; with add_endian_char the length becomes 8 and a 0x0001
    * short comes before the text. Every call in this class passes false.
    */
   private static void writeUnicodeText(DataOutputStream out, String text, boolean add_endian_char) throws IOException
   {
      int j, length, length_in_bytes;

      length = text.length();
      length_in_bytes = length * 2;

      // optionally prefix the text with a byte order character, which is
      // counted in the stored length
      if (add_endian_char)
         length_in_bytes = (length+1) * 2;

      out.writeInt(length_in_bytes);

      if (add_endian_char)
         out.writeShort(0x0001);
      
      for (j=0; j<length; j++)
         out.writeChar(text.charAt(j));
   }


   // ------------------- Beginning of Course Save Functions -------------------------

   private static void saveCourseFile2(
      Context context,
      Course course,
      String filename
      ) throws IOException
   {
      int hole_index, num_holes;
      int num_tees;
      int j, k, num_markers, num_trace_objects;
      int num_points;
      FileOutputStream file;
      DataOutputStream out;
      Course.Markers markers;
      Course.TraceObjects trace_objects;
      ArrayList<Course.Marker> marker_list;
      ArrayList<Course.ObjectTrace> object_list;
      Course.Tee tee;
      Course.Marker marker;
      Course.ObjectTrace object;
      Course.TracePoint trace_point;

      // Layout: course_id, five strings, the hole count, then per hole a marker block and a trace
      // block, then a tee block. readCourseFromFileVer1 reads the same fields in the same order,
      // so any change here must be mirrored there. MODE_PRIVATE replaces any earlier file of this
      // name.
      file = context.openFileOutput(filename, context.MODE_PRIVATE);
      out = new DataOutputStream(new BufferedOutputStream(file, 8192));

      out.writeInt(course.course_id);
      writeUnicodeText(out, course.country, false);
      writeUnicodeText(out, course.state, false);
      writeUnicodeText(out, course.city, false);
      writeUnicodeText(out, course.facility, false);
      writeUnicodeText(out, course.course, false);

      out.writeInt(course.num_holes);
      num_holes = course.num_holes;

      for (hole_index=0; hole_index<num_holes; hole_index++)
      {
         markers = course.markers[hole_index];
         marker_list = null;

         if (markers != null)
            marker_list = markers.marker_list;

         // A missing Markers entry or a null list is stored as a count of 0, which the reader
         // skips without creating a Markers entry for the hole.
         if (marker_list == null)
            out.writeInt(0);

         else
         {
            num_markers = marker_list.size();
            out.writeInt(num_markers);

            for (k=0; k<num_markers; k++)
            {
               marker = marker_list.get(k);

               // Each marker takes 44 bytes: an int type followed by five doubles.
               out.writeInt(marker.type);
               out.writeDouble(marker.latitude);
               out.writeDouble(marker.longitude);
               out.writeDouble(marker.altitude);
               out.writeDouble(marker.horizontal_accuracy);
               out.writeDouble(marker.vertical_accuracy);
            }
         }

         trace_objects = course.trace_objects[hole_index];
         object_list = null;

         if (trace_objects != null)
            object_list = trace_objects.object_list;

         // Null handling matches the markers. Each object is stored as its type, a point count,
         // then per point two doubles and a curved flag of 1 or 0.
         if (object_list == null)
            out.writeInt(0);

         else
         {
            num_trace_objects = object_list.size();
            out.writeInt(num_trace_objects);

            for (k=0; k<num_trace_objects; k++)
            {
               object = object_list.get(k);

               out.writeInt(object.object_type);
               num_points = object.trace_point_list.size();
               out.writeInt(num_points);

               for (j=0; j<num_points; j++)
               {
                  trace_point = object.trace_point_list.get(j);

                  out.writeDouble(trace_point.latitude);
                  out.writeDouble(trace_point.longitude);
                  out.writeInt(trace_point.curved ? 1 : 0);
               }
            }
         }
      }

      // A null tee list is stored as a count of 0, and the reader then stops before any tee data.
      if (course.tees == null)
         out.writeInt(0);

      else
      {
         num_tees = course.tees.size();
         out.writeInt(num_tees);

         for (j=0; j<num_tees; j++)
         {
            tee = course.tees.get(j);
            writeUnicodeText(out, tee.name, false);
            out.writeInt(tee.color_index);

            // Each tee writes exactly num_holes entries from each of its three arrays, so those
            // arrays must hold at least num_holes values. The reader has no per-tee count and
            // relies on num_holes alone.
            for (k=0; k<course.num_holes; k++)
               out.writeFloat(tee.distances[k]);

            for (k=0; k<course.num_holes; k++)
               out.writeInt(tee.pars[k]);

            for (k=0; k<course.num_holes; k++)
               out.writeInt(tee.handicaps[k]);
         }
      }

      // Flushing pushes the 8192-byte buffer to the file before close. An IOException anywhere
      // above propagates to saveCourseFile.
      out.flush();
      out.close();

   }


   /**
    * Saves one course to its own file. An IOException is reported with a toast and a console line
    * and is not rethrown, so the caller gets no failure signal. The course list file is not
    * updated here.
    */
   public static void saveCourseFile(Context context, Course course)
   {
      String item_key, course_key;

      item_key = VER1_COURSE_KEY;
      course_key = item_key + course.course_id;

      try
      {
         saveCourseFile2(context, course, course_key);
      }

      catch (IOException e)
      {
         Toast.makeText(context, "Failed to save GolfCard course data:" + e.getMessage(), Toast.LENGTH_LONG).show();
         System.out.println("GolfCard GPS ERROR: Failed to save course file '" + course_key + "'");
      }
   }


   /**
    * Deletes the file under the same name saveCourseFile uses. deleteFile returns false when
    * nothing was removed, for example when the file never existed, and that shows an error toast.
    * The list file is left unchanged.
    */
   public static void deleteCourseFile(Context context, Course course)
   {
      boolean was_deleted;
      String item_key, course_key;

      item_key = VER1_COURSE_KEY;
      course_key = item_key + course.course_id;

      was_deleted = context.deleteFile(course_key);

      if (!was_deleted)
      {
         Toast.makeText(context, "Failed to delete GolfCard GPS course file", Toast.LENGTH_LONG).show();
         System.out.println("GolfCard GPS ERROR: Failed to delete course file.");
      }
   }


   public static void saveCourseListFile(Context context)
   {
      int num_courses;
      int j;
      int latest_save_version;
      Course course;
      String item_key, course_key;
      String course_save_list[];
      SharedPreferences prefs;
      SharedPreferences.Editor prefs_editor;
 
      // if anything fails in this function, an error message is shown
      // and the program carries on

      num_courses = Course.courseCount();
      // One name per course in Course index order. Zero courses gives an empty list, which the
      // loader reads back as no courses.
      course_save_list = new String[num_courses];
      latest_save_version = LATEST_COURSE_SAVE_VERSION;

      item_key = VER1_COURSE_KEY;

      for (j=0; j<num_courses; j++)
      {
         course = Course.getCourseByIndex(j);
         course_key = item_key + course.course_id;

         course_save_list[j] = course_key;
      }

      try
      {
         // The list file is written before the version is stored, so the version is set only after
         // a list write has succeeded. commit writes the preference synchronously.
         writeNameListToFile(context, course_save_list, VER1_COURSE_LIST_KEY);

         prefs = context.getSharedPreferences("GolfCard_Preferences", Context.MODE_PRIVATE);
         prefs_editor = prefs.edit();
         prefs_editor.putInt("Latest_Save_Version", latest_save_version);
         prefs_editor.commit();
      }

      catch (IOException e)
      {
         Toast.makeText(context, "Failed to save GolfCard GPS course list:" + e.getMessage(), Toast.LENGTH_LONG).show();
         System.out.println("GolfCard GPS ERROR: Failed to save course list.");
      }
   }

   // ------------------- Beginning of Round Save Functions -------------------------

   private static void saveRoundFile2(
      Context context,
      Round round,
      String filename
      ) throws IOException
   {
      // Round layout: date, backup and upload flags, a tournament flag with optional tournament
      // data, hole count, front flag, five location strings, chained side-game data, then the
      // players. readRoundFromFileVer1 reads the same order. Booleans are stored as int 1 or 0.
      int i, j;
      FileOutputStream file;
      DataOutputStream out;
      Round.Player player;

      file = context.openFileOutput(filename, context.MODE_PRIVATE);
      out = new DataOutputStream(new BufferedOutputStream(file, 8192));

      out.writeInt(round.round_date);
      out.writeInt(round.needs_to_be_backed_up ? 1 : 0);
      out.writeInt(round.needs_to_be_uploaded ? 1 : 0);

      out.writeInt(round.is_tournament ? 1 : 0);

      // The tournament id and names are present only when the flag is 1, so the reader must check
      // the same flag before reading them.
      if (round.is_tournament)
      {
         out.writeInt(round.tournament_id);
         writeUnicodeText(out, round.leader_name, false);
         writeUnicodeText(out, round.tournament_name, false);
      }

      out.writeInt(round.num_holes);
      out.writeInt(round.is_front ? 1 : 0);

      writeUnicodeText(out, round.country, false);
      writeUnicodeText(out, round.state, false);
      writeUnicodeText(out, round.city, false);
      writeUnicodeText(out, round.facility, false);
      writeUnicodeText(out, round.course, false);

      out.writeInt(round.sidegame1_active ? 1 : 0);

      // Side games are chained: game 2's flag is written only when game 1 is active, and game 3's
      // only when game 2 is. With game 1 off, the whole block is a single 0.
      if (round.sidegame1_active)
      {
         writeUnicodeText(out, round.sidegame1_name, false);
         out.writeInt(round.sidegame2_active ? 1 : 0);

         if (round.sidegame2_active)
         {
            writeUnicodeText(out, round.sidegame2_name, false);
            out.writeInt(round.sidegame3_active ? 1 : 0);

            if (round.sidegame3_active)
               writeUnicodeText(out, round.sidegame3_name, false);
         }
      }

      out.writeInt(round.players.size());

      for (i=0; i<round.players.size(); i++)
      {
         player = round.players.get(i);

         writeUnicodeText(out, player.name, false);
         out.writeInt(player.course_handicap);

         writeUnicodeText(out, player.tee_names[0], false);
         out.writeInt(player.tee_colors[0]);

         // A second tee name and color are stored only for 18-hole rounds; any other hole count
         // stores just one.
         if (round.num_holes == 18)
         {
            writeUnicodeText(out, player.tee_names[1], false);
            out.writeInt(player.tee_colors[1]);
         }

         // Each hole stores eight values per player, seven ints and one float, so 32 bytes per
         // hole and 576 bytes for an 18-hole player after the names.
         for (j=0; j<round.num_holes; j++)
         {
            out.writeInt(player.score_list[j]);
            out.writeInt(player.putts_list[j]);
            out.writeFloat(player.distance_list[j]);
            out.writeInt(player.par_list[j]);
            out.writeInt(player.handicap_list[j]);
            out.writeInt(player.sg1_list[j]);
            out.writeInt(player.sg2_list[j]);
            out.writeInt(player.sg3_list[j]);
         }
      }

      out.flush();
      out.close();

   }


   /**
    * Saves one round under the prefix plus round_date. An existing file with that name is
    * replaced, and a failure only shows a toast and logs a line.
    */
   public static void saveRoundFile(Context context, Round round)
   {
      String item_key, round_key;

      item_key = VER1_ROUND_KEY;

      round_key = item_key + round.round_date;

      try
      {
         saveRoundFile2(context, round, round_key);
      }

      catch (IOException e)
      {
         Toast.makeText(context, "Failed to save GolfCard round data:" + e.getMessage(), Toast.LENGTH_LONG).show();
         System.out.println("GolfCard GPS ERROR: Failed to save round file '" + round_key + "'");
      }
   }


   /**
    * Deletes the round file named from round_date. A false return from deleteFile, for example for
    * a file that does not exist, shows an error toast. The round list file is not changed.
    */
   public static void deleteRoundFile(Context context, Round round)
   {
      boolean was_deleted;
      String item_key, round_key;

      item_key = VER1_ROUND_KEY;

      round_key = item_key + round.round_date;

      was_deleted = context.deleteFile(round_key);

      if (!was_deleted)
      {
         Toast.makeText(context, "Failed to delete GolfCard GPS round file", Toast.LENGTH_LONG).show();
         System.out.println("GolfCard GPS ERROR: Failed to delete round file.");
      }
   }


   public static void saveRoundListFile(Context context)
   {
      int num_rounds;
      int j;
      int latest_save_version;
      Round round;
      String item_key, round_key;
      String round_save_list[];
      SharedPreferences prefs;
      SharedPreferences.Editor prefs_editor;
 
      // if anything fails in this function, an error message is shown
      // and the program carries on

      num_rounds = Round.roundCount();
      // The keys follow Round index order, which is the order loadRoundData reads them back.
      round_save_list = new String[num_rounds];
      latest_save_version = LATEST_ROUND_SAVE_VERSION;

      item_key = VER1_ROUND_KEY;

      for (j=0; j<num_rounds; j++)
      {
         round = Round.getRoundByIndex(j);
         round_key = item_key + round.round_date;

         round_save_list[j] = round_key;
      }

      try
      {
         writeNameListToFile(context, round_save_list, VER1_ROUND_LIST_KEY);

         prefs = context.getSharedPreferences("GolfCard_Preferences", Context.MODE_PRIVATE);
         prefs_editor = prefs.edit();
         // Rounds keep their version under "round_data_version", separate from the course key
         // "Latest_Save_Version". Round files are read only after the round list itself has been
         // saved.
         prefs_editor.putInt("round_data_version", latest_save_version);
         prefs_editor.commit();
      }

      catch (IOException e)
      {
         Toast.makeText(context, "Failed to save GolfCard GPS round list:" + e.getMessage(), Toast.LENGTH_LONG).show();
         System.out.println("GolfCard GPS ERROR: Failed to save round list.");
      }
   }

   // -------------------- Beginning of Common (Round/Course) Save Functions ----------------

   private static void writeNameListToFile(Context context, String name_list[], String filename) throws IOException
   {
      int j, num_items;
      FileOutputStream file;
      DataOutputStream out; 
      String text;

      // List file layout: an int item count, then each name as a length-prefixed string.
      // readNameListFromFile reads it back in the same order.
      file = context.openFileOutput(filename, context.MODE_PRIVATE);
      out = new DataOutputStream(new BufferedOutputStream(file, 8192));

      num_items = name_list.length;
      out.writeInt(num_items);

      for (j=0; j<num_items; j++)
      {
         text = name_list[j];

         writeUnicodeText(out, text, false);
      }

      out.flush();
      out.close();

   }

   // ---------------------- Beginning of Course Reader Functions -------------------------------

   public static void readCourseFromFileVer1(Context context, String filename) throws IOException
   {
      int hole_index, num_holes;
      int num_tees;
      int j, k, num_markers, num_trace_objects;
      int num_points;
      int course_id;
      String country, state, city, facility, course;
      FileInputStream file;
      DataInputStream in;
      ArrayList<Course.Marker> marker_list;
      ArrayList<Course.ObjectTrace> object_list;
      Course.Tee tee;
      Course.Markers markers;
      Course.Marker marker;
      Course.TraceObjects trace_objects;
      Course.ObjectTrace object;
      Course.TracePoint trace_point;
      Course course_info;

      // Reads the layout written by saveCourseFile2. The course object comes from
      // Course.createCourse before any hole data is read, and its arrays are then filled in place.
      file = context.openFileInput(filename);
      in = new DataInputStream(new BufferedInputStream(file, 8192));

      course_id = in.readInt();
      country   = readUnicodeText(in);
      state     = readUnicodeText(in);
      city      = readUnicodeText(in);
      facility  = readUnicodeText(in);
      course    = readUnicodeText(in);

      num_holes = in.readInt();

      course_info = Course.createCourse(context, course_id, country, state, city, facility, course, num_holes);

      // The loop bound is the num_holes of the created course, not the value read. The file holds
      // one marker block and one trace block per hole written, so the two values must agree.
      for (hole_index=0; hole_index<course_info.num_holes; hole_index++)
      {
         num_markers = in.readInt();

         // A count of 0 leaves markers[hole_index] as createCourse set it, and sortMarkers still
         // runs for that hole.
         if (num_markers > 0)
         {
            marker_list = new ArrayList<Course.Marker>();

            for (k=0; k<num_markers; k++)
            {
               marker = new Course.Marker();

               marker.type = in.readInt();
               marker.latitude = in.readDouble();
               marker.longitude = in.readDouble();
               marker.altitude = in.readDouble();
               marker.horizontal_accuracy = in.readDouble();
               marker.vertical_accuracy = in.readDouble();

               marker_list.add(marker);
            }

            markers = new Course.Markers();
            markers.marker_list = marker_list;

            course_info.markers[hole_index] = markers;
         }

         // sort this hole's markers
         RangeFinderUtils.sortMarkers(course_info, hole_index);

         num_trace_objects = in.readInt();

         if (num_trace_objects > 0)
         {
            object_list = new ArrayList<Course.ObjectTrace>();

            for (k=0; k<num_trace_objects; k++)
            {
               object = new Course.ObjectTrace();

               object.object_type = in.readInt();
               num_points = in.readInt();

               // Points are appended to the trace_point_list the new ObjectTrace starts with. Any
               // nonzero curved int reads as true, which matches the 1 or 0 the writer stores.
               for (j=0; j<num_points; j++)
               {
                  trace_point = new Course.TracePoint();

                  trace_point.latitude = in.readDouble();
                  trace_point.longitude = in.readDouble();
                  trace_point.curved = (in.readInt() != 0);

                  object.trace_point_list.add(trace_point);
               }

               object_list.add(object);
            }

            trace_objects = new Course.TraceObjects();
            trace_objects.object_list = object_list;

            course_info.trace_objects[hole_index] = trace_objects;
         }
      }

      // make sure the course's num_holes_traced variable is set to the correct number
      course_info.num_holes_traced = RangeFinderUtils.numTracedHoles(course_info);

      // a missing tee count leaves the course without tees
      try
      {
         // The tee count is read in its own try, so a file that ends right after the hole data
         // loads as a course with no tees instead of failing. A count of 0 or less closes the file
         // and returns without building a tee list.
         num_tees = in.readInt();

         if (num_tees <= 0)
         {
            in.close();
            return;
         }
      }

      catch (IOException e)
      {
         course_info.num_tees = 0;
         in.close();
         return;
      }

      // Each tee reads a name, a color index, and then num_holes distances, pars and handicaps
      // into arrays the Tee object provides.
      course_info.tees = new ArrayList<Course.Tee>();

      for (j=0; j<num_tees; j++)
      {
         tee = new Course.Tee();

         course_info.tees.add(course_info.tees.size(), tee);

         tee.name = readUnicodeText(in);

         tee.color_index = in.readInt();

         for (k=0; k<course_info.num_holes; k++)
            tee.distances[k] = in.readFloat();

         for (k=0; k<course_info.num_holes; k++)
            tee.pars[k] = in.readInt();

         for (k=0; k<course_info.num_holes; k++)
            tee.handicaps[k] = in.readInt();
      }

      // num_tees is taken from the list size only after all tees are read. An IOException inside
      // the loop propagates before this line runs.
      course_info.num_tees = course_info.tees.size();
      in.close();

   }

   // --------------------- Beginning of Common (Round/Course) Reader Functions ----------------

   private static String[] readNameListFromFile(Context context, String filename) throws IOException
   {
      int j, num_items;
      FileInputStream file;
      DataInputStream in; 
      String name_list[];

      file = context.openFileInput(filename);
      in = new DataInputStream(new BufferedInputStream(file, 8192));

      // The count comes first and sizes the array. Each name is then read with readUnicodeText in
      // the stored order.
      num_items = in.readInt();

      name_list = new String[num_items];

      for (j=0; j<num_items; j++)
      {
         name_list[j] = readUnicodeText(in);
      }

      in.close();
      return name_list;
   }

   // ------------------------- Beginning of Course Load Utility Functions ----------------------------

   public static boolean loadCourseData(GolfCard context)
   {
      // Returns true when nothing has been saved, or when the list and every course file were read
      // without an IOException. A course file that fails is logged and skipped, so the rest still
      // load. A stored version other than 0 or 1 reads no files and returns true.
      boolean result = true;
      boolean load_ok;
      int num_courses, i;
      int version;
      String course_key;
      String course_list[];
      SharedPreferences prefs;

      golfcard_data_loaded = false;

      // Existing courses are freed first, so the reload starts from an empty set.
      Course.freeCourses();
      load_ok = true;

      prefs = context.getSharedPreferences("GolfCard_Preferences", context.MODE_PRIVATE);
      version = prefs.getInt("Latest_Save_Version", DEFAULT_SAVE_VERSION);

      if (version == GolfCardIO.DEFAULT_SAVE_VERSION)
      {
         // there isn't any data to load -- but it does not result in an error condition,
         // as it would exist for a new user
         golfcard_data_loaded = true;
      }

      else
      {
         course_list = null;

         // note that loadRoundData has a second copy of the code below... please make sure
         // to keep both in sync
         if (version == 1)
         {
            try
            {
               course_list = readNameListFromFile(context, VER1_COURSE_LIST_KEY);
            }

            catch (IOException e)
            {
               // When the list can't be read, course_list stays null and no course files are
               // tried.
               load_ok = false;
               System.out.println("GolfCard ERROR: Failed to load course list. Either it's empty or it's corrupt");
            }
         }

         if (course_list != null)
         {
            num_courses = course_list.length;

            for (i=0; i<num_courses; i++)
            {
               course_key = course_list[i];

               if (version == 1)
               {
                  try
                  {
                     readCourseFromFileVer1(context, course_key);
                  }

                  catch (IOException e)
                  {
                     load_ok = false;
                     System.out.println("GolfCard ERROR: Failed to load course file '" + course_key + "'");
                  }
               }
            }
         }

         // The flag ends false if any read above failed.
         golfcard_data_loaded = load_ok;
         result = load_ok;
      }

      return result;

   }

   // --------------------- Beginning of Round Reader Functions ------------------------------

   public static void readRoundFromFileVer1(Context context, String filename) throws IOException
   {
      // Reads a file written by saveRoundFile2. Flags are true only when the stored int is exactly
      // 1. The round comes from Round.createRound before any field is read.
      int i, num_players, j;
      FileInputStream file;
      DataInputStream in;
      Round round;
      Round.Player player;

      file = context.openFileInput(filename);
      in = new DataInputStream(new BufferedInputStream(file, 8192));

      round = Round.createRound();

      round.round_date = in.readInt();
      round.needs_to_be_backed_up = (in.readInt() == 1);
      round.needs_to_be_uploaded = (in.readInt() == 1);

      round.is_tournament = (in.readInt() == 1);

      if (round.is_tournament)
      {
         round.tournament_id = in.readInt();
         round.leader_name = readUnicodeText(in);
         round.tournament_name = readUnicodeText(in);
      }

      // This value decides whether a second tee is read and how many per-hole entries each player
      // has, matching the writer.
      round.num_holes = in.readInt();
      round.is_front = (in.readInt() == 1);

      round.country = readUnicodeText(in);
      round.state = readUnicodeText(in);
      round.city = readUnicodeText(in);
      round.facility = readUnicodeText(in);
      round.course = readUnicodeText(in);

      round.sidegame1_active = (in.readInt() == 1);

      if (round.sidegame1_active)
      {
         round.sidegame1_name = readUnicodeText(in);

         round.sidegame2_active = (in.readInt() == 1);

         if (round.sidegame2_active)
         {
            round.sidegame2_name = readUnicodeText(in);

            round.sidegame3_active = (in.readInt() == 1);

            if (round.sidegame3_active)
               round.sidegame3_name = readUnicodeText(in);
         }
      }

      // Each player is added to the list before its fields are read.
      round.players = new ArrayList<Round.Player>();
      num_players = in.readInt();

      for (i=0; i<num_players; i++)
      {
         player = new Round.Player();

         round.players.add(round.players.size(), player);

         player.name = readUnicodeText(in);
         player.course_handicap = in.readInt();

         player.tee_names[0] = readUnicodeText(in);
         player.tee_colors[0] = in.readInt();

         if (round.num_holes == 18)
         {
            player.tee_names[1] = readUnicodeText(in);
            player.tee_colors[1] = in.readInt();
         }

         for (j=0; j<round.num_holes; j++)
         {
            player.score_list[j] = in.readInt();
            player.putts_list[j] = in.readInt();
            player.distance_list[j] = in.readFloat();
            player.par_list[j] = in.readInt();
            player.handicap_list[j] = in.readInt();
            player.sg1_list[j] = in.readInt();
            player.sg2_list[j] = in.readInt();
            player.sg3_list[j] = in.readInt();
         }
      }

      in.close();

      // The date fix-up and the sort order update run only after the whole file has been read and
      // closed; an IOException earlier skips both.
      Round.fixRoundDate(round);
      Round.updateRoundSortOrder(round);
   }


   public static boolean loadRoundData(GolfCard context)
   {
      // Round counterpart of loadCourseData, with its own version key and list file. It clears and
      // sets the same golfcard_data_loaded flag, so running both loads leaves the flag with the
      // second result.
      boolean result = true;
      boolean load_ok;
      int num_rounds, i;
      int version;
      String round_key;
      String round_list[];
      SharedPreferences prefs;

      golfcard_data_loaded = false;

      Round.freeRounds();
      load_ok = true;

      prefs = context.getSharedPreferences("GolfCard_Preferences", context.MODE_PRIVATE);
      version = prefs.getInt("round_data_version", DEFAULT_SAVE_VERSION);

      if (version == GolfCardIO.DEFAULT_SAVE_VERSION)
      {
         // there isn't any data to load -- but it does not result in an error condition,
         // as it would exist for a new user
         golfcard_data_loaded = true;
      }

      else
      {
         round_list = null;

         if (version == 1)
         {
            try
            {
               round_list = readNameListFromFile(context, VER1_ROUND_LIST_KEY);
            }

            catch (IOException e)
            {
               load_ok = false;
               System.out.println("GolfCard ERROR: Failed to load round list. Either it's empty or it's corrupt");
            }
         }

         if (round_list != null)
         {
            num_rounds = round_list.length;

            for (i=0; i<num_rounds; i++)
            {
               round_key = round_list[i];

               if (version == 1)
               {
                  try
                  {
                     readRoundFromFileVer1(context, round_key);
                  }

                  catch (IOException e)
                  {
                     load_ok = false;
                     System.out.println("GolfCard ERROR: Failed to load round file '" + round_key + "'");
                  }
               }
            }
         }

         golfcard_data_loaded = load_ok;
         result = load_ok;
      }

      return result;

   }

   // ----------------------- Beginning of General IO Utility Functions ---------------------------------

   public static boolean golfcardDataLoaded()
   {
      // Reports the flag set by the most recent loadCourseData or loadRoundData, or cleared by
      // setGolfcardDataUnLoaded.
      return golfcard_data_loaded;
   }


   // marks the GolfCard data as not loaded, so that it gets reloaded
   // from persistent store

   public static void setGolfcardDataUnLoaded()
   {
      golfcard_data_loaded = false;
   }

}
