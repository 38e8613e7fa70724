/*
 * Draws a top-down map of one golf hole on an Android view, and lets the user drag either a layup
 * point or, outside layup mode, a simulated golfer position across it. Marker and trace locations
 * are projected to pixels at one fixed zoom, rotated about the view centre so the hole runs
 * vertically, then scaled so the span from a "ghost" position to the green end fills 80% of the
 * height. The same three steps run backwards to turn touches and the layup point into locations.
 * When a hole has no traces, onDraw builds simulated shapes from the tee, green and fairway
 * markers and converts them to locations, so they go through the same drawing path as real traces.
 * A course and hole must be given through setHoleInfo before anything past the background is
 * drawn, and fixes arrive through gotLocationInfo.
 */
package com.fenrolin.golfcardgps;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Display options such as overlay mode, distance units and distance circles are read from the
 * "GolfCard_Preferences" store on every draw, so a changed preference shows at the next invalidate
 * without any setter. Every state change here, whether from setters, touches or the animation
 * frames, ends in invalidate, and onDraw then rebuilds the whole picture from the fields.
 */
public class TraceView
    extends View
{
    /**
     * Values of the "range_finder_overlay_mode_key" preference, as read in onDraw. NONE skips the
     * marker icons, the tee-to-green guide line and the distances. MARKERS draws the icons and the
     * guide line only. UNDER and LEFT also print each marker's distance to the golfer, either
     * centred under the icon or left-aligned at the screen edge with a leader line.
     */
    static final int OVERLAY_MODE_NONE    = 0;
    static final int OVERLAY_MODE_MARKERS = 1;
    static final int OVERLAY_MODE_UNDER   = 2;
    static final int OVERLAY_MODE_LEFT    = 3;
    //******************************************************************
    // struct LocationBoundsStruct
    //******************************************************************
    private class LocationBoundsStruct
    {
        /**
         * Ends of the span the view must fit. The bottom starts at the furthest tee and may move
         * out to the tee-area trace point farthest from the green. The top is the green end after
         * getTopAndBottomLocations has pulled it toward the green centre by the distance ratio.
         */
        double bottom_lat;
        double bottom_lon;
        double top_lat;
        double top_lon;
    }
    //******************************************************************
    // struct DrawingParamsStruct
    //******************************************************************
    private class DrawingParamsStruct
    {
        /**
         * Result of getDrawingParams, unpacked by onDraw and getGolferLocation. icon_ratio sizes
         * the flag, tee, tree and bush icons. center_lat/center_lon is the projection centre.
         * rotate_angle and scale are applied, in that order, about the screen centre after
         * projection.
         */
        float  icon_ratio;
        double center_lat;
        double center_lon;
        float  rotate_angle;
        float  scale;
    }
    //******************************************************************
    // struct TranslateAttrsStruct
    //******************************************************************
    private class TranslateAttrsStruct
    {
        /**
         * Holds the inverse of a forward transform for translateScreenToLocation. Callers fill
         * scale with 1/scale and angle with -rotate_angle. The centre, zoom and view size must
         * match those the screen point was drawn with, or the returned location is off.
         */
        RangeFinderUtils.MyPointF center;
        float                     scale;
        float                     angle;
        double                    center_lon;
        double                    center_lat;
        int                       zoom_level;
        int                       w;
        int                       h;
    }



    /**
     * Gates the golfer icon, the accuracy circle, the marker distances and the layup lines. After
     * construction only setHoleInfo (in manual-location mode) and gotLocationInfo change it.
     */
    private boolean               has_golfer_position;
    private boolean               has_layup_point;
    /**
     * Held in view pixels, not as a location, so it stays at the same spot on screen while the
     * framing zooms or turns. onDraw converts it back to a location on every frame. It is
     * meaningful only while has_layup_point is true, and both setHoleInfo and a mode change clear
     * that flag.
     */
    private RangeFinderUtils.MyPointF   layup_point;
    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP. Move and up events are acted on only while it
     * is set, so a gesture that did not start with a down here is ignored.
     */
    private boolean               mouse_button_down;

    /**
     * Golfer location used for distances and drawing. During a layup slide each timer frame
     * overwrites it with a point between start and end.
     */
    private double                golfer_lat;
    private double                golfer_lon;
    /**
     * Accuracy of the last fix. onDraw draws a circle for it only when it is above zero, and
     * setHoleInfo's manual mode sets it to 0.
     */
    private double                accuracy;
    /**
     * Receives simulated fixes and the simulated-trace reminder. It must be set through setParent
     * before any touch outside layup mode, before updateManualLocation, and before an untraced
     * hole is drawn, since those paths call it directly.
     */
    private RangeFinderScreen     delegate;
    private Course                course;
    /**
     * Stays -1 until setHoleInfo. gotLocationInfo drops fixes while it lies outside 0 to
     * num_holes-1.
     */
    private int                   hole_index;
    /**
     * Starts true. In layup mode, touches place the layup point and the framing zooms toward the
     * green as the golfer nears it. When false, touches move the golfer and the framing stays on
     * the whole hole as seen from the tee.
     */
    private boolean               is_layup_mode;

    //******************************************************************
    // data needed for animating golfer position changes
    //******************************************************************
    private Handler         timer_handler            = new Handler();
    private boolean         timer_active;
    private long            frame_interval_in_millis = 33; // 30FPS;
    /**
     * Start and end of a layup slide. animation_range is the fraction covered so far, from 0
     * upward, and grows by 0.06 per frame.
     */
    private double          start_lat;
    private double          start_lon;
    private double          end_lat;
    private double          end_lon;
    private float           animation_range;

    /**
     * One zoom level passed to every projection and its inverse. Because forward and back always
     * use the same value, on-screen size comes only from scale.
     */
    private final int       MAX_ZOOM_LEVEL = 21;
    /**
     * In layup mode the ghost position is kept at least this far from the green centre, which
     * stops the span used for scaling from shrinking toward zero as the golfer reaches the green.
     */
    private final float     MIN_DISTANCE_TO_GREEN = 25; // in meters
    private Context         context;

    /**
     * Each run moves the slide one frame. The runnable then reposts itself with the frame delay
     * while timer_active is set. updateGolferLocation clears timer_active on the last frame, so
     * the chain ends by itself.
     */
    private Runnable one_shot_timer = new Runnable()
    {
        public void run()
        {
            updateGolferLocation();
            //------------------------------------------
            // if still active, perform the next timer
            //------------------------------------------
            if (timer_active)
            {
                timer_handler.postDelayed(this, frame_interval_in_millis);
            }
        }
    };
    //##################################################################
    //
    // INITILIZATION
    //
    //##################################################################

    //******************************************************************
    // constructor
    //******************************************************************
    public TraceView(Context context)
    {
        // Both constructors go through initTraceView, so code-built and XML-inflated views start
        // in the same state.
        super(context);
        initTraceView(context);
    }
    //******************************************************************
    // constructor
    //******************************************************************
    public TraceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initTraceView(context);
    }
    //******************************************************************
    // initTraceView()
    //******************************************************************
    private final void initTraceView(Context context)
    {
        // The context is kept for preferences, strings and bitmaps. With no course, onDraw draws
        // only the background and border. hole_index -1 makes gotLocationInfo ignore fixes until
        // setHoleInfo runs.
        this.context = context;

        has_layup_point     = false;
        has_golfer_position = false;
        mouse_button_down   = false;
        is_layup_mode       = true;
        course              = null;
        hole_index          = -1;
    }
    //******************************************************************
    // setParent()
    //******************************************************************
    public void setParent(RangeFinderScreen parent)
    {
        // The parent receives simulatorGotLocationInfo and displayMessage calls from touches,
        // updateManualLocation and onDraw.
        delegate = parent;
    }

    //##################################################################
    //##################################################################
    //
    // MANUAL GPS INFO
    //
    //##################################################################
    //##################################################################

    //******************************************************************
    // updateManualLocation()
    //******************************************************************
    public void updateManualLocation()
    {
        // Sends the stored golfer position to the parent as a simulated fix with accuracy 0. The
        // has_golfer_position flag is passed along, so the parent also learns when there is no
        // position.
        delegate.simulatorGotLocationInfo(
            has_golfer_position, 0,
            golfer_lat, golfer_lon);
    }

    //##################################################################
    //##################################################################
    //
    // ANIMATION TIMER (SMOOTH TRANSITION)
    //
    //##################################################################
    //##################################################################

    //******************************************************************
    // startAnimationTimer()
    //******************************************************************
    private void startAnimationTimer()
    {
        // removeCallbacks before post leaves at most one pending run in the queue, so starting
        // twice cannot double the frame rate. The first frame runs as soon as the queue reaches
        // it, with no delay.
        timer_active = true;
        timer_handler.removeCallbacks(one_shot_timer);
        timer_handler.post(one_shot_timer);
    }

    //******************************************************************
    // stopAnimationTimer()
    //******************************************************************
    private void stopAnimationTimer()
    {
        // Clearing the flag alone would still let one more queued frame run; removing the callback
        // stops the chain at once.
        timer_active = false;
        timer_handler.removeCallbacks(one_shot_timer);
    }

    //******************************************************************
    // setHoleInfo()
    //******************************************************************
    public void setHoleInfo(Course   course, int hole_index)
    {
        // A hole change cancels any running slide first, so the timer cannot keep moving the
        // golfer toward an end point from the previous hole.
        stopAnimationTimer();

        // When the manual-location preference is on, positions come from touches rather than from
        // fixes, so the golfer is moved to the new hole's tee below.
        SharedPreferences prefs                = context.getSharedPreferences("GolfCard_Preferences", Context.MODE_PRIVATE);
        boolean           set_location_manual  = prefs.getBoolean("set_location_manually_key", false);

        // The layup point is in screen pixels for the old hole's framing, so it is dropped.
        has_layup_point         = false;
        //-------------------------------------------------------
        // don't clear out the location when we get a GPS signal
        // so we don't lose the location when its lost
        //-------------------------------------------------------
        if (set_location_manual)
        {
            has_golfer_position = false;
        }
        this.course            = course;
        this.hole_index        = hole_index;

        if (set_location_manual)
        {
            // If this hole has no furthest-tee marker, has_golfer_position stays false; onDraw
            // will then show the missing-marker message anyway.
            Course.Marker tee_info = RangeFinderUtils.getMarker(course, hole_index, Constants.MARKER_FURTHEST_TEE, 0);
            // still set these, so when in simulate-mode they are in the correct location
            if (tee_info != null)
            {
                //----------------------------------------------
                // setting 'has_golfer_position' to true enables
                // the course overlay mode
                //----------------------------------------------
                has_golfer_position = true;
                accuracy            = 0;
                golfer_lat          = tee_info.latitude;
                golfer_lon          = tee_info.longitude;
            }
        }
        // Redraw with the new hole; the framing and every shape are rebuilt from course and
        // hole_index.
        invalidate();
    }

    //******************************************************************
    // updateGolferLocation()
    //******************************************************************
    private void updateGolferLocation()
    {
        // Each frame sets the golfer to start + (end − start) × animation_range and then adds
        // 0.06, so the first frame shows the start exactly. The fraction passes 1.0 after 17 steps
        // (1.02), so the 18th frame snaps to the end point and stops the timer. At 33 ms per frame
        // that is about 0.6 s.
        if (animation_range >= 1.0)
        {
            stopAnimationTimer();

            golfer_lat = end_lat;
            golfer_lon = end_lon;
        }
        else
        {
            golfer_lat  = start_lat  + (end_lat  - start_lat)  * animation_range;
            golfer_lon  = start_lon  + (end_lon  - start_lon)  * animation_range;

            animation_range += 0.06;
        }
        invalidate();
    }

    //******************************************************************
    // setLayupMode()
    //******************************************************************
    public void setLayupMode(boolean layup_mode)
    {
        // Calling with the current mode does nothing, so repeated calls never restart a slide. Any
        // real change drops the layup point, since its pixel position belongs to the old framing.
        if (is_layup_mode != layup_mode)
        {
            has_layup_point    = false;
            is_layup_mode = layup_mode;

            if (is_layup_mode)
            {
                // The slide starts at the furthest tee. With no tee marker it starts at the
                // golfer, so the slide has zero length but still runs its frames.
                Course.Marker tee_info = RangeFinderUtils.getMarker(course, hole_index, Constants.MARKER_FURTHEST_TEE, 0);
                if (tee_info != null)
                {
                    start_lat = tee_info.latitude;
                    start_lon = tee_info.longitude;
                }
                else
                {
                    start_lat = golfer_lat;
                    start_lon = golfer_lon;
                }
                animation_range = 0;

                // The current golfer becomes the target, and the golfer is moved back to the start
                // right away, so the very next draw already shows it at the tee.
                end_lat         = golfer_lat;
                end_lon         = golfer_lon;
                golfer_lat      = start_lat;
                golfer_lon      = start_lon;

                // If a slide is already running, its chain carries on with the new start, end and
                // a reset fraction instead of being started again.
                if (!timer_active) startAnimationTimer();
            }
            else
            {
                // Leaving layup mode needs only a redraw, because onDraw reads is_layup_mode and
                // falls back to the tee framing.
                invalidate();
            }
        }
    }

    //##################################################################
    //##################################################################
    //
    // DRAW FUNCTIONS
    //
    //##################################################################
    //##################################################################

    //******************************************************************
    // drawObjectTrace()
    //******************************************************************
    private void drawObjectTrace(Canvas canvas, int object_type,
                                 float x_list[], float y_list[],
                                 float icon_ratio)
    {
        // Draws one trace object whose points onDraw has already put into screen pixels; x_list
        // and y_list must be the same length. Trees and bushes get one icon per point, the cart
        // path type gets an open curved line, and every other type gets a closed, filled curved
        // shape. Open lines need at least 2 points and closed shapes at least 4; with fewer,
        // nothing is drawn.
        int num_points = x_list.length;
        
        // trees (6) and bushes (7) are drawn as icons at each point
        if (object_type == Constants.TRACE_OBJECT_TREES ||
                object_type == Constants.TRACE_OBJECT_BUSHES)
        {
            Drawable  tree_image;
            if (object_type == Constants.TRACE_OBJECT_TREES)
            {
                // A drawable is looked up on each call. Icons are scaled by icon_ratio, so they
                // grow as the ghost nears the green. For example, a 40×40 drawable at icon_ratio
                // 0.8 is drawn 32×32, centred on each point.
                tree_image = getResources().getDrawable(R.drawable.tree);
            }
            else
            {
                tree_image = getResources().getDrawable(R.drawable.bush);
            }
            float  tree_w  = tree_image.getIntrinsicWidth()  * icon_ratio;
            float  tree_h = tree_image.getIntrinsicHeight() * icon_ratio;
            
            for (int m=0; m<num_points; m++)
            {
                float x = x_list[m];
                float y = y_list[m];
                MyDrawingUtils.drawImage(tree_image,
                    new RectF(x - (tree_w/2), 
                            y - (tree_h/2), 
                            x + tree_w/2, 
                            y + tree_h/2),
                        canvas);
            }
            return;
        }
        // type 8 is drawn as an open line
        else if (object_type == Constants.TRACE_OBJECT_CART_PATH)
        {
            if (num_points >= 2)
            {
                // Path layout for n points: a straight line p0→p1, curves between the interior
                // points, and a straight line into the last point. With 5 points that is p0→p1
                // straight, p1→p2 and p2→p3 curved, then p3→p4 straight. Three points give two
                // straight lines, and two points give one.
                canvas.save();

                Path  path =  new Path();
                float x    = x_list[0];
                float y    = y_list[0];
                path.moveTo(x, y);

                if (num_points >= 3)
                {
                    x = x_list[1];
                    y = y_list[1];
                    path.lineTo(x, y);
                }

                RangeFinderUtils.MyPointF p1;
                RangeFinderUtils.MyPointF p2;
                RangeFinderUtils.MyPointF p3;
                RangeFinderUtils.MyPointF p4;
                RangeFinderUtils.MyPointF c1;
                RangeFinderUtils.MyPointF c2;
                RangeFinderUtils.ControlPoints  control_points;

                //-------------------------------------------------
                // use the points to connect using Bezier segments.
                //-------------------------------------------------
                if (num_points > 3)
                {
                    for (int m=0; m<num_points-3; m++)
                    {
                        p1 = RangeFinderUtils.MyPointFMake(x_list[m + 0], y_list[m + 0]);
                        p2 = RangeFinderUtils.MyPointFMake(x_list[m + 1], y_list[m + 1]);
                        p3 = RangeFinderUtils.MyPointFMake(x_list[m + 2], y_list[m + 2]);
                        p4 = RangeFinderUtils.MyPointFMake(x_list[m + 3], y_list[m + 3]);
                        // The control points come from four points in a row, and the curve is
                        // drawn only between the middle two. Each interior curve is therefore
                        // shaped by its neighbours on both sides.
                        control_points = RangeFinderUtils.getBezierControlPoints4Point(p1, p2, p3, p4);
                        c1 = control_points.c1;
                        c2 = control_points.c2;

                        if (m == 0)
                        {
                            // On the first pass the path already stands at p2, because it was
                            // moved there by the lineTo for the second point above. So this adds a
                            // zero-length step, and the first curve begins at p2.
                            path.lineTo(p2.x, p2.y);
                        }
                        path.cubicTo(c1.x, c1.y,
                                     c2.x, c2.y,
                                     p3.x, p3.y);
                    }
                }
                x = x_list[num_points - 1];
                y = y_list[num_points - 1];
                path.lineTo(x, y);

                // Two strokes along the same path: a 9-pixel translucent black one, then a 6-pixel
                // grey one on top. This leaves a 1.5-pixel dark edge on each side of the line.
                Paint  pen = new Paint();
                pen.setAntiAlias(true);
                pen.setStyle(Paint.Style.STROKE);
                pen.setColor(0x99000000);
                pen.setStrokeWidth(9);
                canvas.drawPath(path, pen);
                pen.setColor(0x99999999);
                pen.setStrokeWidth(6);
                canvas.drawPath(path, pen);

                canvas.restore();
                return;
            }
        }
        else
        {
            canvas.save();

            Path  path =  new Path();

            if (num_points >= 4)
            {
                RangeFinderUtils.MyPointF p1;
                RangeFinderUtils.MyPointF p2;
                RangeFinderUtils.MyPointF p3;
                RangeFinderUtils.MyPointF p4;
                RangeFinderUtils.MyPointF c1;
                RangeFinderUtils.MyPointF c2;
                RangeFinderUtils.ControlPoints  control_points;

                //-------------------------------------------------
                // use the points to connect using Bezier segments.
                //-------------------------------------------------
                for (int m=0; m<num_points; m++)
                {
                    p1 = RangeFinderUtils.MyPointFMake(x_list[(m + 0) % num_points], y_list[(m + 0) % num_points]);
                    p2 = RangeFinderUtils.MyPointFMake(x_list[(m + 1) % num_points], y_list[(m + 1) % num_points]);
                    p3 = RangeFinderUtils.MyPointFMake(x_list[(m + 2) % num_points], y_list[(m + 2) % num_points]);
                    p4 = RangeFinderUtils.MyPointFMake(x_list[(m + 3) % num_points], y_list[(m + 3) % num_points]);
                    control_points = RangeFinderUtils.getBezierControlPoints4Point(p1, p2, p3, p4);
                    c1 = control_points.c1;
                    c2 = control_points.c2;
                    
                    if (m==0)
                    {
                        path.moveTo(p2.x, p2.y);
                    }
                    path.cubicTo(c1.x, c1.y,
                                 c2.x, c2.y,
                                 p3.x, p3.y);
                }
                path.close();
                
                // Defaults are an opaque green fill with a 2-pixel black outline. These stay for
                // any type not matched below.
                boolean draw_outline = true;
                boolean draw_image   = false; // false = draw color, true = draw image
                Bitmap  image        = null;
                
                Paint  pen = new Paint();
                pen.setAntiAlias(true);
                pen.setStyle(Paint.Style.STROKE);
                pen.setStrokeWidth(2);
                pen.setColor(0xff000000);
                
                Paint  brush = new Paint();
                brush.setAntiAlias(true);
                brush.setColor(0xff00ff00);
                
                //------------------------------------------------------
                // get different styles and/or images depending on type
                //------------------------------------------------------
                if (object_type == Constants.TRACE_OBJECT_BOUNDARY)
                {
                    // Boundary and fairway get a repeating texture and no outline. Sand and water
                    // get a texture plus a coloured outline. Hazard, green and tee area use flat
                    // colours. The bitmaps are decoded again on every call.
                    draw_image = true;
                    draw_outline = false;
                    image = BitmapFactory.decodeResource(context.getResources(), 
                                                         R.drawable.rough);
                }
                else if (object_type == Constants.TRACE_OBJECT_FAIRWAY)
                {
                    draw_image = true;
                    draw_outline = false;
                    image = BitmapFactory.decodeResource(context.getResources(), 
                                                         R.drawable.fairway);
                }
                else if (object_type == Constants.TRACE_OBJECT_SAND_TRAP)
                {
                    draw_image = true;
                    pen.setStrokeWidth(4);
                    pen.setColor(0xffffffff);
                    image = BitmapFactory.decodeResource(context.getResources(), 
                                                         R.drawable.sand_trap);
                }
                else if (object_type == Constants.TRACE_OBJECT_WATER)
                {
                    draw_image = true;
                    pen.setStrokeWidth(6);
                    pen.setColor(0x600000ff);
                    image = BitmapFactory.decodeResource(context.getResources(), 
                                                         R.drawable.water);
                }
                else if (object_type == Constants.TRACE_OBJECT_HAZARD)
                {
                    pen.setColor(0xff606060);
                    brush.setColor(0xff000000);
                }
                else if (object_type == Constants.TRACE_OBJECT_GREEN)
                {
                    pen.setStrokeWidth(6);
                    pen.setColor(0xff009900);
                    brush.setColor(0xff00ff00);
                }
                else if (object_type == Constants.TRACE_OBJECT_TEE_AREA)
                {
                    pen.setStrokeWidth(4);
                    pen.setColor(0xff999900);
                    brush.setColor(0xffffff00);
                }
                if (draw_image)
                {
                    // The shader has no local matrix, so its tiles are laid out from the canvas
                    // origin. When the hole turns or zooms, the shape moves over a fixed pattern
                    // rather than carrying the pattern with it.
                    BitmapShader shader = new BitmapShader(image,
                                              Shader.TileMode.REPEAT,
                                              Shader.TileMode.REPEAT);
                    brush.setShader(shader);
                    canvas.drawPath(path, brush);
                }
                else
                {
                    canvas.drawPath(path, brush);
                }
                // The outline is drawn after the fill so it sits on top.
                if (draw_outline)
                {
                    canvas.drawPath(path, pen);
                } 
                
                canvas.restore();
                return;
            }
        }
    }

    //******************************************************************
    // getTopAndBottomLocations()
    //******************************************************************
    private LocationBoundsStruct getTopAndBottomLocations(Course   course,
                                        int      hole_index,
                                        double   tee_lat,    double  tee_lon,
                                        double   green_lat,  double  green_lon,
                                        float    distance_to_green_ratio)
    {
        // Starts with the furthest tee as bottom and the green centre as top, and widens each end
        // to the traced edge farthest from the other end. It then pulls the top back toward the
        // green centre by the ratio. With a null or empty trace list, the top stays at the green
        // centre whatever the ratio, since its offset is zero.
        LocationBoundsStruct  bounds = new LocationBoundsStruct();

        bounds.bottom_lat  = tee_lat;
        bounds.bottom_lon  = tee_lon;
        bounds.top_lat     = green_lat;
        bounds.top_lon     = green_lon;

        double top_lat           = green_lat;
        double top_lon           = green_lon;

        //-------------------------------------------------------------
        // extend the bounds to the green trace point farthest from
        // the tee and the tee trace point farthest from the green
        //-------------------------------------------------------------
        double lat;
        double lon;
        float  distance;
        // Both thresholds start at the tee-to-green distance. A green point only counts if it is
        // farther from the tee than the green centre, and a tee-area point only if it is farther
        // from the green than the tee marker.
        float  bottom_distance = RangeFinderUtils.getGpsDistanceBetweenPoints(tee_lat, tee_lon, green_lat, green_lon);
        float  top_distance    = bottom_distance;

        Course.ObjectTrace object;
        Course.TracePoint  trace_point;

        Course.TraceObjects  trace_objects = course.trace_objects[hole_index];
        ArrayList<Course.ObjectTrace>  object_list = null;
        if (trace_objects != null)
        {
            object_list = trace_objects.object_list;
        }
        if (object_list != null)
        {
            int num_trace_objects = object_list.size();
            for (int k = 0; k < num_trace_objects; k++)
            {
                object = object_list.get(k);
    
                if (object.object_type == Constants.TRACE_OBJECT_GREEN)
                {
                    int num_points = object.trace_point_list.size();
    
                    for (int m = 0; m < num_points; m++)
                    {
                        trace_point = object.trace_point_list.get(m);
                        lat         = trace_point.latitude;
                        lon         = trace_point.longitude;
    
                        distance = RangeFinderUtils.getGpsDistanceBetweenPoints(tee_lat, tee_lon, lat, lon);
                        if (distance > top_distance)
                        {
                            top_distance = distance;
                            top_lat      = lat;
                            top_lon      = lon;
                        }
                    }
                }
                else if (object.object_type == Constants.TRACE_OBJECT_TEE_AREA)
                {
                    int num_points = object.trace_point_list.size();
    
                    for (int m = 0; m < num_points; m++)
                    {
                        trace_point = object.trace_point_list.get(m);
                        lat         = trace_point.latitude;
                        lon         = trace_point.longitude;
    
                        distance = RangeFinderUtils.getGpsDistanceBetweenPoints(green_lat, green_lon, lat, lon);
                        if (distance > bottom_distance)
                        {
                            bottom_distance   = distance;
                            bounds.bottom_lat = lat;
                            bounds.bottom_lon = lon;
                        }
                    }
                }
            }
        }

        //-------------------------------------------------------------
        // move the top point toward the green by the given ratio
        //-------------------------------------------------------------
        bounds.top_lat=  green_lat + ((top_lat - green_lat) * distance_to_green_ratio);
        bounds.top_lon=  green_lon + ((top_lon - green_lon) * distance_to_green_ratio);

        return bounds;
    }

    //******************************************************************
    // getDrawingParams()
    //******************************************************************
    private DrawingParamsStruct getDrawingParams(Course   course,
                                                 int      hole_index,
                                                 int      w,       int h,
                                                 double   tee_lat,    double  tee_lon,
                                                 double   green_lat,  double  green_lon,
                                                 double   ghost_lat,  double  ghost_lon,
                                                 float    distance_to_green_ratio)
    {
        // Fits the span from the ghost position to the top bound into the view. The bound's own
        // bottom only sets the reference length for icon_ratio; the framing itself uses the ghost,
        // which is why the view zooms in as the ghost moves toward the green.
        RangeFinderUtils.MyPointF screen_center = RangeFinderUtils.MyPointFMake(w / 2.0f, h / 2.0f);
        
        LocationBoundsStruct bounds   = getTopAndBottomLocations(course,
                                               hole_index,
                                               tee_lat, tee_lon,
                                               green_lat, green_lon, distance_to_green_ratio);
        
        double bottom_lat = bounds.bottom_lat;
        double bottom_lon = bounds.bottom_lon;
        double top_lat    = bounds.top_lat;
        double top_lon    = bounds.top_lon;
        // Reference length for icon sizing, measured from the widened bottom, not from the ghost.
        float  range_distance_in_meters = RangeFinderUtils.getGpsDistanceBetweenPoints(bottom_lat, bottom_lon, top_lat, top_lon);
        float  icon_ratio      = 1.0f;

        //---------------------------------------------------
        // from here on the ghost position is the bottom point
        //---------------------------------------------------
        bottom_lat = ghost_lat;
        bottom_lon = ghost_lon;
        
        //-----------------------------------------
        // make icons larger when we are closer
        //-----------------------------------------
        float  golfer_distance_percent = 
                        RangeFinderUtils.getGpsDistanceBetweenPoints(
                                bottom_lat, bottom_lon, top_lat, top_lon) / range_distance_in_meters;
        // A ghost halfway along the reference span gives 0.5, so the ratio is 0.8. A ghost at the
        // top gives 1.0. A ghost at the tee gives about 0.6, a little more if the bottom was
        // widened past the tee. A ghost beyond the reference span gives less than 0.6.
        icon_ratio = 0.6f + (0.4f * (1.0f - golfer_distance_percent));
        
        //----------------------------------------------------------------
        // use the center between the bottom and top points for our starting
        // gps center point
        //----------------------------------------------------------------
        double center_lat = bottom_lat + (top_lat - bottom_lat) / 2;
        double center_lon = bottom_lon + (top_lon - bottom_lon) / 2;

        //---------------------------------------
        // determine the bottom and top points
        //---------------------------------------
        RangeFinderUtils.MyPointF temp1 = RangeFinderUtils.LocationToScreen(bottom_lon, bottom_lat, center_lon, center_lat, MAX_ZOOM_LEVEL, w, h);
        RangeFinderUtils.MyPointF temp2 = RangeFinderUtils.LocationToScreen(top_lon,    top_lat,    center_lon, center_lat, MAX_ZOOM_LEVEL, w, h);
        
        float bottom_x = temp1.x;
        float bottom_y = temp1.y;
        float top_x    = temp2.x;
        float top_y    = temp2.y;
        
        RangeFinderUtils.MyPointF temp_bottom = RangeFinderUtils.MyPointFMake(bottom_x, bottom_y);
        RangeFinderUtils.MyPointF temp_top    = RangeFinderUtils.MyPointFMake(top_x, top_y);

        //---------------------------------------
        // rotate so the range is up and down
        //---------------------------------------
        float rotate_angle = -RangeFinderUtils.getRotationAngle(temp_bottom, temp_top);
        
        RangeFinderUtils.MyPointF bottom_p = RangeFinderUtils.rotatePoint(screen_center, temp_bottom, rotate_angle);
        RangeFinderUtils.MyPointF top_p    = RangeFinderUtils.rotatePoint(screen_center, temp_top, rotate_angle);
        top_y = top_p.y;
        bottom_y = bottom_p.y;
        
        //---------------------------------------------------
        // determine a scale so the range is 80% of the height
        //---------------------------------------------------
        float range_distance = bottom_y - top_y;
        // bottom_y − top_y is taken as the span's pixel height after rotation. For example, with h
        // = 800 and ends 500 pixels apart, scale = 800 / 500 × 0.8 = 1.28, so the span becomes 640
        // pixels, 80% of the height.
        float scale          = ((float)h / range_distance) * 0.8f;
        
        DrawingParamsStruct drawing_params = new DrawingParamsStruct();
        
        drawing_params.icon_ratio   = icon_ratio;
        drawing_params.center_lat   = center_lat;
        drawing_params.center_lon   = center_lon;
        drawing_params.rotate_angle = rotate_angle;
        drawing_params.scale        = scale;

        return drawing_params;
    }

    //******************************************************************
    // translateScreenToLocation()
    //******************************************************************
    private RangeFinderUtils.GPSPoint translateScreenToLocation(TranslateAttrsStruct attrs,
                                          RangeFinderUtils.MyPointF point)
    {
        // Undoes the forward steps in reverse order: scale, then rotate, then inverse projection.
        // The point is cut to whole pixels before the inverse projection.
        RangeFinderUtils.MyPointF p2 = RangeFinderUtils.scalePoint(attrs.center, point, attrs.scale);
        RangeFinderUtils.MyPointF p3 = RangeFinderUtils.rotatePoint(attrs.center, p2, attrs.angle);
        
        RangeFinderUtils.GPSPoint gps_p = RangeFinderUtils.ScreenToLocation((int)p3.x, (int)p3.y,
                                                          attrs.center_lon, attrs.center_lat,
                                                          attrs.zoom_level, attrs.w, attrs.h);

        return gps_p;
    }

    //******************************************************************
    // createSimulatedPoint()
    //******************************************************************
    private void createSimulatedPoint(Course.ObjectTrace    object,
                                      TranslateAttrsStruct  attrs, 
                                      RangeFinderUtils.MyPointF point)
    {
        // Gives the point the location under the given screen position and appends it. List order
        // is outline order, so callers must add the points in order around the shape.
        RangeFinderUtils.GPSPoint gps_p = translateScreenToLocation(attrs, point);

        Course.TracePoint  trace_point = new Course.TracePoint();
        trace_point.latitude = gps_p.lat;
        trace_point.longitude = gps_p.lon;
        trace_point.curved    = true;

        object.trace_point_list.add(trace_point);
    }
    
    //******************************************************************
    // onDraw()
    //******************************************************************
    @Override
    protected void onDraw(Canvas canvas)
    {
        // Draws in layers: background, traces (real or simulated), guide line and markers,
        // distance circles, layup lines, flag, tee, golfer, and finally the border and any
        // simulated-image label. Later layers cover earlier ones.
        int              w             = getWidth();
        int              h             = getHeight();
        float            corner_radius = 50;
        RangeFinderUtils.MyPointF         screen_center = RangeFinderUtils.MyPointFMake(w / 2.0f, h / 2.0f);
        RangeFinderUtils.GPSPoint        gps_p;

        //----------------------------------
        // create our drawing tools
        //----------------------------------
        Paint  brush = new Paint();
        brush.setAntiAlias(true);

        Paint  pen = new Paint();
        pen.setAntiAlias(true);
        pen.setStyle(Paint.Style.STROKE);
        pen.setStrokeWidth(1);

        //------------------------------------------------------------
        // setup general sizes - based on physical size of the screen
        //------------------------------------------------------------
        float dim               = (h >= w) ? h : w;
        float marker_font_size   = dim * 0.06f;
        float message_font_size  = dim * 0.04f;
        float layup_font_size    = dim * 0.1f;

        //********************************************
        // draw the background texture
        //********************************************
        Bitmap  image = BitmapFactory.decodeResource(context.getResources(),
                                                     R.drawable.trace_bg);
        Rect dst_rect = new Rect(0, 0, w, h);
        MyDrawingUtils.drawTiledImage(canvas, image, dst_rect);
        MyDrawingUtils.drawRoundedBorder(0, 0, w-1, h-1, corner_radius, canvas, 0xff000000);

        // Without a course there is nothing more to draw.
        if (course == null) return;

        SharedPreferences      prefs        = context.getSharedPreferences("GolfCard_Preferences",
                                                                           Context.MODE_PRIVATE);
        // One editor is shared by the played-holes record and the reminder timestamp below.
        SharedPreferences.Editor  prefs_editor = prefs.edit();

        //-------------------------------------------------------
        // get the tee and green positions, which are required
        //-------------------------------------------------------
        Course.Marker green_info   = RangeFinderUtils.getMarker(course, hole_index, Constants.MARKER_CENTER_OF_GREEN, 0);
        boolean       green_is_valid = (green_info != null);
        double        green_lat      = (green_info != null) ? green_info.latitude  : 0;
        double        green_lon      = (green_info != null) ? green_info.longitude : 0;
        Course.Marker tee_info       = RangeFinderUtils.getMarker(course, hole_index, Constants.MARKER_FURTHEST_TEE, 0);
        boolean       tee_is_valid   = (tee_info != null);
        double        tee_lat        = (tee_info  != null) ? tee_info.latitude : 0;
        double        tee_lon        = (tee_info  != null) ? tee_info.longitude : 0;
        
        //-------------------------------------------------------
        // if we are missing any required markers, show a message
        // and return
        //-------------------------------------------------------
        if (!tee_is_valid || !green_is_valid)
        {
            //****************************************************
            // draw text about checking the markers
            //****************************************************
            String message1 = "Need tee and green markers.";
            String message2 = "Tap 'Settings' & 'Download' to download.";
        
            // text_h is 1.2 times the font size, and the box is two lines tall, centred on the
            // middle of the view. For example, with h = 800 and font 32, text_h is 38.4 and the
            // box runs from y 361.6 to 438.4.
            float text_h        = message_font_size * 1.2f;
            float message_y     = (h/2) - (text_h * 1.0f);
            float message_radius = 7;
        
            brush.setColor(0xaa000000);
            canvas.drawRoundRect(new RectF( 5,                   message_y,
                                     (w - 10),             message_y + (text_h * 2.0f)),
                           message_radius, message_radius, brush);
        
            brush.setColor(0xffffffff);
            MyDrawingUtils.drawText(message1, new RectF( 5,       message_y,
                                         (w - 10), message_y + (text_h * 1.0f)),
                        MyDrawingUtils.ALIGNMENT_CENTER, message_font_size, false, canvas, brush);
            MyDrawingUtils.drawText(message2, new RectF( 5,       message_y + (text_h * 1.0f),
                                         (w - 10), message_y + (text_h * 2.0f)),
                        MyDrawingUtils.ALIGNMENT_CENTER, message_font_size, false, canvas, brush);
            
            return;
        }
        
        //-------------------------------------------------------
        // if this hole has no traces, a simulated one is drawn
        //-------------------------------------------------------

        Course.TraceObjects   trace_objects = course.trace_objects[hole_index];
        ArrayList<Course.ObjectTrace>   object_list   = null;
        if (trace_objects != null) object_list = trace_objects.object_list;
        // When there are no traces, the simulated branch below replaces object_list with generated
        // shapes, so the drawing loop always gets a list.
        boolean simulate_trace = ((object_list == null) || (object_list.size() == 0));

        //-----------------------------------------------------------
        // if there are traces on this hole, mark the hole as played
        // for the current version
        //-----------------------------------------------------------
        if (!simulate_trace)
        {
            // Each hole is one bit. Playing hole index 3 sets the bit worth 8, and holes 0 and 3
            // together store 9. The key includes the version string, so each version keeps its own
            // record. commit() writes it on every draw of a traced hole.
            String version_string    = context.getString(R.string.Current_Version);
            String traced_holes_played_key = "traced_holes_played_for_version_" +
                                             version_string;
            int traced_holes_played  = prefs.getInt(traced_holes_played_key, 0);
            traced_holes_played              |= (1 << hole_index);
            prefs_editor.putInt(traced_holes_played_key, traced_holes_played);
            prefs_editor.commit();
        }

        //---------------------------------------------------
        // get the location we want represented in the trace
        //---------------------------------------------------
        double golfer_lat = tee_lat;
        double golfer_lon = tee_lon;
        if (has_golfer_position)
        {
            golfer_lat = this.golfer_lat;
            golfer_lon = this.golfer_lon;
        }
        double  ghost_lat = tee_lat;
        double  ghost_lon = tee_lon;
        // Ghost at the tee with ratio 1 frames the whole hole. This is used outside layup mode and
        // when the golfer is well behind the tee.
        float   distance_to_green_ratio = 1.0f;

        if (is_layup_mode)
        {
            //-----------------------------------------------------------
            // if we are further away than the tee, just use the tee as
            // our ghost position
            //-----------------------------------------------------------
            float distance_between_green_and_tee = RangeFinderUtils.gpsDistance(green_lat, green_lon,
                                                                           tee_lat,   tee_lon);
            float distance_between_green_and_golfer = RangeFinderUtils.gpsDistance(green_lat, green_lon,
                                                                               golfer_lat, golfer_lon);
            // The 10% margin keeps slightly-behind-the-tee positions in the golfer branch. With
            // the tee 400 m out, a golfer at 430 m falls to the last branch with ratio 1.075,
            // while one at 445 m gets the tee framing.
            if (distance_between_green_and_golfer > distance_between_green_and_tee * 1.1f)
            {
                ghost_lat = tee_lat;
                ghost_lon = tee_lon;
            }
            //------------------------------------------------------------------
            // if we are really close, keep the ghost position 25 meters from 
            // the green on the line between the players position and the green
            //------------------------------------------------------------------
            else if (distance_between_green_and_golfer < MIN_DISTANCE_TO_GREEN)
            {
                // Scales the golfer's offset from the green out to 25 m along the same line. For a
                // golfer 10 m out the factor is 2.5, so the ghost sits 25 m away.
                ghost_lat = green_lat + ((golfer_lat - green_lat) * (MIN_DISTANCE_TO_GREEN / distance_between_green_and_golfer));
                ghost_lon = green_lon + ((golfer_lon - green_lon) * (MIN_DISTANCE_TO_GREEN / distance_between_green_and_golfer));
                // For example, 10 m out with the tee 400 m away gives a ratio of 0.025. The top
                // then sits almost at the green centre while the ghost stays 25 m out.
                distance_to_green_ratio = distance_between_green_and_golfer / distance_between_green_and_tee;
            }
            //--------------------------------------------------------------
            // otherwise use the golfer's position as our ghost position
            //--------------------------------------------------------------
            else
            {
                ghost_lat = golfer_lat;
                ghost_lon = golfer_lon;
                // For example, 150 m out with the tee 400 m away gives 0.375. The top is pulled to
                // 37.5% of its offset from the green centre, so the framing tightens as the golfer
                // nears the green.
                distance_to_green_ratio = distance_between_green_and_golfer / distance_between_green_and_tee;
            }
        }
        DrawingParamsStruct drawing_params = getDrawingParams(course, hole_index,
                                                              w, h,
                                                              tee_lat, tee_lon,
                                                              green_lat, green_lon,
                                                              ghost_lat, ghost_lon, distance_to_green_ratio);
        float  icon_ratio   = drawing_params.icon_ratio;
        double center_lat   = drawing_params.center_lat;
        double center_lon   = drawing_params.center_lon;
        float  rotate_angle = drawing_params.rotate_angle;
        float  scale        = drawing_params.scale;
        
        //---------------------------------------------------
        // determine the location of the markers to display
        //---------------------------------------------------
        RangeFinderUtils.MyPointF temp1 = RangeFinderUtils.LocationToScreen(green_lon, green_lat, center_lon, center_lat, MAX_ZOOM_LEVEL, w, h);
        RangeFinderUtils.MyPointF temp2 = RangeFinderUtils.LocationToScreen(tee_lon, tee_lat, center_lon, center_lat, MAX_ZOOM_LEVEL, w, h);
        RangeFinderUtils.MyPointF temp3 = RangeFinderUtils.LocationToScreen(golfer_lon, golfer_lat, center_lon, center_lat, MAX_ZOOM_LEVEL, w, h);
        
        float green_x    = temp1.x;
        float green_y    = temp1.y;
        float tee_x      = temp2.x;
        float tee_y      = temp2.y;
        float golfer_x    = temp3.x;
        float golfer_y    = temp3.y;
        RangeFinderUtils.MyPointF temp_green    = RangeFinderUtils.MyPointFMake(green_x, green_y);
        RangeFinderUtils.MyPointF temp_tee      = RangeFinderUtils.MyPointFMake(tee_x,   tee_y);
        RangeFinderUtils.MyPointF temp_golfer    = RangeFinderUtils.MyPointFMake(golfer_x, golfer_y);

        //------------------------------------
        // rotate and scale the end positions
        //------------------------------------
        RangeFinderUtils.MyPointF green_p    = RangeFinderUtils.rotatePoint(screen_center, temp_green, rotate_angle);
        RangeFinderUtils.MyPointF tee_p      = RangeFinderUtils.rotatePoint(screen_center, temp_tee,   rotate_angle);
        RangeFinderUtils.MyPointF golfer_p    = RangeFinderUtils.rotatePoint(screen_center, temp_golfer, rotate_angle);

        green_p    = RangeFinderUtils.scalePoint(screen_center, green_p, scale);
        tee_p      = RangeFinderUtils.scalePoint(screen_center, tee_p, scale);
        golfer_p    = RangeFinderUtils.scalePoint(screen_center, golfer_p, scale);
        
        //**********************************************
        //**********************************************
        //
        // CALCULATE THE SIMULATED TRACE IF NEEDED
        //
        //**********************************************
        //**********************************************
        if (simulate_trace)
        {
            //--------------------------------------------------
            // the simulated trace is laid out as seen from the tee
            //--------------------------------------------------
            DrawingParamsStruct sim_params = getDrawingParams(course, hole_index,
                                              w, h,
                                              tee_lat, tee_lon,
                                              green_lat, green_lon,
                                              tee_lat, tee_lon, distance_to_green_ratio);
            double sim_center_lat   = sim_params.center_lat;
            double sim_center_lon   = sim_params.center_lon;
            float  sim_rotate_angle = sim_params.rotate_angle;
            float  sim_scale        = sim_params.scale;

            //--------------------------------------------------
            // determine if two fairway markers are available
            //--------------------------------------------------
            Course.Marker fairway1_info     = RangeFinderUtils.getMarker(course, hole_index, Constants.MARKER_FAIRWAY1, 0);
            boolean fairway1_is_valid = (fairway1_info != null);
            double  fw1_lat             = (fairway1_info != null) ? fairway1_info.latitude : 0;
            double  fw1_lon             = (fairway1_info!= null) ? fairway1_info.longitude : 0;
            Course.Marker fairway2_info     = RangeFinderUtils.getMarker(course, hole_index, Constants.MARKER_FAIRWAY2, 0);
            boolean fairway2_is_valid = (fairway2_info != null);
            double  fw2_lat             = (fairway2_info != null) ? fairway2_info.latitude : 0;
            double  fw2_lon             = (fairway2_info != null) ? fairway2_info.longitude : 0;

            //-------------------------------------------------
            // create a simulated trace for greens, tees, etc
            //-------------------------------------------------
            RangeFinderUtils.MyPointF fairway1_p = RangeFinderUtils.MyPointFMake(0, 0);
            RangeFinderUtils.MyPointF fairway2_p = RangeFinderUtils.MyPointFMake(0, 0);

            RangeFinderUtils.MyPointF temp = RangeFinderUtils.LocationToScreen(green_lon, green_lat, sim_center_lon, sim_center_lat, MAX_ZOOM_LEVEL, w, h);
            float sim_green_x = temp.x;
            float sim_green_y = temp.y;

            temp = RangeFinderUtils.LocationToScreen(tee_lon, tee_lat, sim_center_lon, sim_center_lat, MAX_ZOOM_LEVEL, w, h);
            float sim_tee_x = temp.x;
            float sim_tee_y = temp.y;

            RangeFinderUtils.MyPointF sim_green_p = RangeFinderUtils.rotatePoint(screen_center, RangeFinderUtils.MyPointFMake(sim_green_x, sim_green_y), sim_rotate_angle);
            RangeFinderUtils.MyPointF sim_tee_p   = RangeFinderUtils.rotatePoint(screen_center, RangeFinderUtils.MyPointFMake(sim_tee_x, sim_tee_y), sim_rotate_angle);

            sim_green_p = RangeFinderUtils.scalePoint(screen_center, sim_green_p, sim_scale);
            sim_tee_p   = RangeFinderUtils.scalePoint(screen_center, sim_tee_p, sim_scale);

            // Fairway markers are placed in the same tee-framing screen space as the simulated
            // green and tee.
            if (fairway1_is_valid)
            {
                temp = RangeFinderUtils.LocationToScreen(fw1_lon, fw1_lat, sim_center_lon, sim_center_lat, MAX_ZOOM_LEVEL, w, h);
                float fw1_x        = temp.x;
                float fw1_y        = temp.y;
                fairway1_p   = RangeFinderUtils.rotatePoint(screen_center, RangeFinderUtils.MyPointFMake(fw1_x, fw1_y), sim_rotate_angle);
                fairway1_p   = RangeFinderUtils.scalePoint(screen_center, fairway1_p, sim_scale);
            }
            if (fairway2_is_valid)
            {
                temp = RangeFinderUtils.LocationToScreen(fw2_lon, fw2_lat, sim_center_lon, sim_center_lat, MAX_ZOOM_LEVEL, w, h);
                float fw2_x        = temp.x;
                float fw2_y        = temp.y;
                fairway2_p   = RangeFinderUtils.rotatePoint(screen_center, RangeFinderUtils.MyPointFMake(fw2_x, fw2_y), sim_rotate_angle);
                fairway2_p   = RangeFinderUtils.scalePoint(screen_center, fairway2_p, sim_scale);
            }
            //-------------------------------------------------------
            // we must have a fairway 1 to use a fairway 2
            //-------------------------------------------------------
            if (!fairway1_is_valid && fairway2_is_valid)
            {
                fairway1_is_valid = true;
                fairway2_is_valid = false;
                fairway1_p = fairway2_p;
            }
            //------------------------------------------------------------
            // if they have two fairway markers, make sure they are
            // in the correct order based on their screen position. If
            // they are in the wrong order we get a very weird polygon.
            //------------------------------------------------------------
            if (fairway1_is_valid && fairway2_is_valid)
            {
                // The boundary and fairway outlines go down the right side, green to tee, and back
                // up the left. The fairway point with the smaller y, nearer the top, must come
                // first, or the outline crosses itself.
                if (fairway1_p.y > fairway2_p.y)
                {
                    RangeFinderUtils.MyPointF   temp_p;
                    temp_p = fairway1_p;
                    fairway1_p = fairway2_p;
                    fairway2_p = temp_p;
                }
            }
            
            //-----------------------------------------------
            // determine the sizes to be used for generating
            // marker positions
            //-----------------------------------------------
            RangeFinderUtils.MyPointF center_p    = RangeFinderUtils.MyPointFMake(sim_green_p.x + ((sim_tee_p.x - sim_green_p.x) / 2),
                                                    sim_green_p.y + ((sim_tee_p.y - sim_green_p.y) / 2));
            float  sim_h       = sim_tee_p.y - sim_green_p.y;
            float  sim_w       = w * sim_h / h;

            //----------------------------------------------------------
            // find the start positions for the trace objects
            // this is easier if we setup an object to translate from
            // screen pixels to local positions
            //----------------------------------------------------------
            TranslateAttrsStruct translate_attrs = new TranslateAttrsStruct();

            // Inverse of the simulated transform, so each generated pixel point becomes the
            // location drawn there in the tee framing.
            translate_attrs.center     = screen_center;
            translate_attrs.scale      = 1.0f / sim_scale;
            translate_attrs.angle      = -sim_rotate_angle;
            translate_attrs.center_lon = sim_center_lon;
            translate_attrs.center_lat = sim_center_lat;
            translate_attrs.zoom_level = MAX_ZOOM_LEVEL;
            translate_attrs.w          = w;
            translate_attrs.h          = h;

            //-------------------------------------------------------
            // create simulated traces for the green, fairway, etc.
            //-------------------------------------------------------
            RangeFinderUtils.MyPointF   point;
            Course.ObjectTrace  object;
            object_list = new ArrayList<Course.ObjectTrace>();

            // boundaries
            object = new Course.ObjectTrace();
            // With the example sizes, bw is 153.6 and bh is 768. The top and bottom points land 64
            // pixels beyond the green and the tee. Side points sit ±61.4 pixels from the green,
            // ±76.8 from the fairway markers and ±46.1 from the tee.
            float bw = sim_w *  0.4f;
            float bh = sim_h *  1.2f;
            object.object_type = Constants.TRACE_OBJECT_BOUNDARY;
            if (fairway1_is_valid && fairway2_is_valid)
            {
                point = RangeFinderUtils.MyPointFMake(center_p.x, center_p.y - bh/2);
                createSimulatedPoint(object, translate_attrs, point);
                point = RangeFinderUtils.MyPointFMake(sim_green_p.x + (0.4f * bw), sim_green_p.y);
                createSimulatedPoint(object, translate_attrs, point);
                point = RangeFinderUtils.MyPointFMake(fairway1_p.x + bw/2, fairway1_p.y);
                createSimulatedPoint(object, translate_attrs, point);
                point = RangeFinderUtils.MyPointFMake(fairway2_p.x + bw/2, fairway2_p.y);
                createSimulatedPoint(object, translate_attrs, point);
                point = RangeFinderUtils.MyPointFMake(sim_tee_p.x + (0.3f * bw), sim_tee_p.y);
                createSimulatedPoint(object, translate_attrs, point);
                point = RangeFinderUtils.MyPointFMake(center_p.x, center_p.y + bh/2);
                createSimulatedPoint(object, translate_attrs, point);
                point = RangeFinderUtils.MyPointFMake(sim_tee_p.x - (0.3f * bw), sim_tee_p.y);
                createSimulatedPoint(object, translate_attrs, point);
                point = RangeFinderUtils.MyPointFMake(fairway2_p.x - bw/2, fairway2_p.y);
                createSimulatedPoint(object, translate_attrs, point);
                point = RangeFinderUtils.MyPointFMake(fairway1_p.x - bw/2, fairway1_p.y);
                createSimulatedPoint(object, translate_attrs, point);
                point = RangeFinderUtils.MyPointFMake(sim_green_p.x - (0.4f * bw), sim_green_p.y);
                createSimulatedPoint(object, translate_attrs, point);
            }
            else if (fairway1_is_valid)
            {
                point = RangeFinderUtils.MyPointFMake(center_p.x, center_p.y - bh/2);
                createSimulatedPoint(object, translate_attrs, point);
                point = RangeFinderUtils.MyPointFMake(sim_green_p.x + (0.4f * bw), sim_green_p.y);
                createSimulatedPoint(object, translate_attrs, point);
                point = RangeFinderUtils.MyPointFMake(fairway1_p.x + bw/2, fairway1_p.y);
                createSimulatedPoint(object, translate_attrs, point);
                point = RangeFinderUtils.MyPointFMake(sim_tee_p.x + (0.3f * bw), sim_tee_p.y);
                createSimulatedPoint(object, translate_attrs, point);
                point = RangeFinderUtils.MyPointFMake(center_p.x, center_p.y + bh/2);
                createSimulatedPoint(object, translate_attrs, point);
                point = RangeFinderUtils.MyPointFMake(sim_tee_p.x - (0.3f * bw), sim_tee_p.y);
                createSimulatedPoint(object, translate_attrs, point);
                point = RangeFinderUtils.MyPointFMake(fairway1_p.x - bw/2, fairway1_p.y);
                createSimulatedPoint(object, translate_attrs, point);
                point = RangeFinderUtils.MyPointFMake(sim_green_p.x - (0.4f * bw), sim_green_p.y);
                createSimulatedPoint(object, translate_attrs, point);
            }
            else
            {
                // With no fairway markers the boundary is a four-point diamond. Its side points
                // are 20% of bh above centre, 153.6 pixels in the example, so the closed curve is
                // wider toward the green.
                point = RangeFinderUtils.MyPointFMake(center_p.x, center_p.y - bh/2);
                createSimulatedPoint(object, translate_attrs, point);
                point = RangeFinderUtils.MyPointFMake(center_p.x + bw/2, center_p.y -(0.2f * bh));
                createSimulatedPoint(object, translate_attrs, point);
                point = RangeFinderUtils.MyPointFMake(center_p.x, center_p.y + bh/2);
                createSimulatedPoint(object, translate_attrs, point);
                point = RangeFinderUtils.MyPointFMake(center_p.x - bw/2, center_p.y -(0.2f * bh));
                createSimulatedPoint(object, translate_attrs, point);
            }
            object_list.add(object);
            
            // fairway
            object = new Course.ObjectTrace();
            // With the example sizes, fw is 76.8 and fh is 448. In the two-marker case, the ends
            // sit halfway in x between centre and each marker, and 224 pixels above and below
            // centre.
            float fw = sim_w *  0.2f;
            float fh = sim_h *  0.7f;
            object.object_type = Constants.TRACE_OBJECT_FAIRWAY;
            if (fairway1_is_valid && fairway2_is_valid)
            {
                point = RangeFinderUtils.MyPointFMake(center_p.x + ((fairway1_p.x - center_p.x) / 2), center_p.y - fh/2);
                createSimulatedPoint(object, translate_attrs, point);
                point = RangeFinderUtils.MyPointFMake(fairway1_p.x + fw/2, fairway1_p.y);
                createSimulatedPoint(object, translate_attrs, point);
                point = RangeFinderUtils.MyPointFMake(fairway2_p.x + fw/2, fairway2_p.y);
                createSimulatedPoint(object, translate_attrs, point);
                point = RangeFinderUtils.MyPointFMake(center_p.x + ((fairway2_p.x - center_p.x) / 2), center_p.y + fh/2);
                createSimulatedPoint(object, translate_attrs, point);
                point = RangeFinderUtils.MyPointFMake(fairway2_p.x - fw/2, fairway2_p.y);
                createSimulatedPoint(object, translate_attrs, point);
                point = RangeFinderUtils.MyPointFMake(fairway1_p.x - fw/2, fairway1_p.y);
                createSimulatedPoint(object, translate_attrs, point);
            }
            else if (fairway1_is_valid)
            {
                // With one marker, the ends sit halfway between the green or tee and the marker in
                // x, so the shape bends through the marker.
                point = RangeFinderUtils.MyPointFMake(sim_green_p.x + ((fairway1_p.x - sim_green_p.x) / 2), center_p.y - fh/2);
                createSimulatedPoint(object, translate_attrs, point);
                point = RangeFinderUtils.MyPointFMake(fairway1_p.x + fw/2, fairway1_p.y);
                createSimulatedPoint(object, translate_attrs, point);
                point = RangeFinderUtils.MyPointFMake(sim_tee_p.x + ((fairway1_p.x - sim_tee_p.x) / 2), center_p.y + fh/2);
                createSimulatedPoint(object, translate_attrs, point);
                point = RangeFinderUtils.MyPointFMake(fairway1_p.x - fw/2, fairway1_p.y);
                createSimulatedPoint(object, translate_attrs, point);
            }
            else
            {
                point = RangeFinderUtils.MyPointFMake(center_p.x, center_p.y - fh/2);
                createSimulatedPoint(object, translate_attrs, point);
                point = RangeFinderUtils.MyPointFMake(center_p.x + fw/2, center_p.y);
                createSimulatedPoint(object, translate_attrs, point);
                point = RangeFinderUtils.MyPointFMake(center_p.x, center_p.y + fh/2);
                createSimulatedPoint(object, translate_attrs, point);
                point = RangeFinderUtils.MyPointFMake(center_p.x - fw/2, center_p.y);
                createSimulatedPoint(object, translate_attrs, point);
            }
            object_list.add(object);
            
            // green
            object = new Course.ObjectTrace();
            // The green is a diamond 76.8 wide and 96 tall in the example. Drawn as a closed
            // curve, it comes out as a rounded shape.
            float gw = sim_w *  0.2f;
            float gh = sim_h *  0.15f;
            object.object_type = Constants.TRACE_OBJECT_GREEN;
            point = RangeFinderUtils.MyPointFMake(sim_green_p.x, sim_green_p.y - gh/2);
            createSimulatedPoint(object, translate_attrs, point);
            point = RangeFinderUtils.MyPointFMake(sim_green_p.x + gw/2, sim_green_p.y);
            createSimulatedPoint(object, translate_attrs, point);
            point = RangeFinderUtils.MyPointFMake(sim_green_p.x, sim_green_p.y + gh/2);
            createSimulatedPoint(object, translate_attrs, point);
            point = RangeFinderUtils.MyPointFMake(sim_green_p.x - gw/2, sim_green_p.y);
            createSimulatedPoint(object, translate_attrs, point);
            object_list.add(object);
            
            // tee
            object = new Course.ObjectTrace();
            // The tee box is 38.4 by 44.8 pixels in the example, smoothed the same way.
            float tw = sim_w *  0.1f;
            float th = sim_h *  0.07f;
            object.object_type = Constants.TRACE_OBJECT_TEE_AREA;
            point = RangeFinderUtils.MyPointFMake(sim_tee_p.x, sim_tee_p.y - th/2);
            createSimulatedPoint(object, translate_attrs, point);
            point = RangeFinderUtils.MyPointFMake(sim_tee_p.x + tw/2, sim_tee_p.y);
            createSimulatedPoint(object, translate_attrs, point);
            point = RangeFinderUtils.MyPointFMake(sim_tee_p.x, sim_tee_p.y + th/2);
            createSimulatedPoint(object, translate_attrs, point);
            point = RangeFinderUtils.MyPointFMake(sim_tee_p.x - tw/2, sim_tee_p.y);
            createSimulatedPoint(object, translate_attrs, point);
            object_list.add(object);
            
            // tree
            object = new Course.ObjectTrace();
            // Two trees at the lower corners of the green's box, drawn as icons rather than as a
            // shape.
            object.object_type = Constants.TRACE_OBJECT_TREES;
            point = RangeFinderUtils.MyPointFMake(sim_green_p.x + gw/2, sim_green_p.y + gh/2);
            createSimulatedPoint(object, translate_attrs, point);
            point = RangeFinderUtils.MyPointFMake(sim_green_p.x - gw/2, sim_green_p.y + gh/2);
            createSimulatedPoint(object, translate_attrs, point);
            object_list.add(object);
        }
        
        //**********************************************
        // draw all the trace objects
        //**********************************************
        Course.ObjectTrace    object;
        Course.TracePoint     trace_point;
        double          lat;
        double          lon;
        // List order is paint order. In the simulated list the boundary comes first, so fairway,
        // green and tee cover it. Each point is projected, rotated and scaled with the current
        // framing.
        int             num_trace_objects = object_list.size();
        for (int k=0; k<num_trace_objects; k++)
        {
            object = object_list.get(k);
            
            int num_points = object.trace_point_list.size();
            float  x_list[] = new float[num_points];
            float  y_list[] = new float[num_points];
            for (int m=0; m<num_points; m++)
            {
                trace_point = object.trace_point_list.get(m);
                lat         = trace_point.latitude;
                lon         = trace_point.longitude;
                temp1 = RangeFinderUtils.LocationToScreen(lon, lat, center_lon, center_lat, MAX_ZOOM_LEVEL, w, h);
                float   x   = temp1.x;
                float y    = temp1.y;
                RangeFinderUtils.MyPointF  point  = RangeFinderUtils.rotatePoint(screen_center, RangeFinderUtils.MyPointFMake(x, y), rotate_angle);
                point  = RangeFinderUtils.scalePoint(screen_center, point, scale);
                x_list[m] = point.x;
                y_list[m] = point.y;
            }
            drawObjectTrace(canvas, object.object_type, x_list, y_list, icon_ratio);
        }

        //------------------------------------------------
        // determine the distance covered by half the
        // screen width
        //------------------------------------------------
        int distance_units = prefs.getInt("distance_units_key", Constants.UNITS_YARDS);
        // The left-middle screen point is taken back through the inverse transform, and its
        // distance from the projection centre is treated as the ground distance across half the
        // width. half_screen_w / ref_distance then serves as pixels per distance unit; for
        // example, 240 pixels over 60 m gives 4 pixels per metre.
        int   screen_x        = 0;
        int   screen_y        = h/2;
        float half_screen_w  = (float)w / 2;
        RangeFinderUtils.MyPointF  screen_p       = RangeFinderUtils.MyPointFMake(screen_x, screen_y);
        RangeFinderUtils.MyPointF  screen_ref_p   = RangeFinderUtils.scalePoint(screen_center, screen_p, 1.0f/scale);
        screen_ref_p   = RangeFinderUtils.rotatePoint(screen_center, screen_ref_p, -rotate_angle);
        gps_p  = RangeFinderUtils.ScreenToLocation((int)screen_ref_p.x, (int)screen_ref_p.y, 
                                   center_lon, center_lat, MAX_ZOOM_LEVEL, w, h);
        double  ref_latitude  = gps_p.lat;
        double  ref_longitude = gps_p.lon;
        float  ref_distance  = RangeFinderUtils.gpsDistance(center_lat, center_lon,
                                                     ref_latitude, ref_longitude);

        //**********************************************
        // draw the different elements of the trace
        //**********************************************
        String  text;

        int  overlay_mode = prefs.getInt("range_finder_overlay_mode_key", OVERLAY_MODE_NONE);
        if (overlay_mode != OVERLAY_MODE_NONE)
        {
            //------------------------------------------
            // if there are tee and green LOCATIONS
            // draw lines to each of the markers - tee
            // green, fw1, fw2 - for the hole
            //------------------------------------------
            if (tee_is_valid && green_is_valid)
            {
                Course.Marker fairway1_info     = RangeFinderUtils.getMarker(course, hole_index, Constants.MARKER_FAIRWAY1, 0);
                Course.Marker fairway2_info     = RangeFinderUtils.getMarker(course, hole_index, Constants.MARKER_FAIRWAY2, 0);
                boolean fairway1_is_valid = (fairway1_info != null);
                boolean fairway2_is_valid = (fairway2_info != null);
                double  fw1_lat             = (fairway1_is_valid) ? fairway1_info.latitude : 0;
                double  fw1_lon             = (fairway1_is_valid) ? fairway1_info.longitude : 0;
                double  fw2_lat             = (fairway2_is_valid) ? fairway2_info.latitude : 0;
                double  fw2_lon             = (fairway2_is_valid) ? fairway2_info.longitude : 0;
    
                float fw1_x      = 0;
                float fw1_y      = 0;
                float fw2_x      = 0;
                float fw2_y      = 0;
                if (fairway1_is_valid)
                {
                    temp1 = RangeFinderUtils.LocationToScreen(fw1_lon, fw1_lat, center_lon, center_lat, MAX_ZOOM_LEVEL, w, h);
                    float x        = temp1.x;
                    float y        = temp1.y;
                    RangeFinderUtils.MyPointF  p2   = RangeFinderUtils.rotatePoint(screen_center, RangeFinderUtils.MyPointFMake(x, y), rotate_angle);
                    p2  = RangeFinderUtils.scalePoint(screen_center, p2, scale);
                    fw1_x = p2.x;
                    fw1_y = p2.y;
                }
                if (fairway2_is_valid)
                {
                    temp1 = RangeFinderUtils.LocationToScreen(fw2_lon, fw2_lat, center_lon, center_lat, MAX_ZOOM_LEVEL, w, h);
                    float x    = temp1.x;
                    float y    = temp1.y;
                    RangeFinderUtils.MyPointF  p2 = RangeFinderUtils.rotatePoint(screen_center, RangeFinderUtils.MyPointFMake(x, y), rotate_angle);
                    p2         = RangeFinderUtils.scalePoint(screen_center, p2, scale);
                    fw2_x      = p2.x;
                    fw2_y      = p2.y;
                }
                
                // The guide line runs from the tee to fairway 2, then to fairway 1, then to the
                // green, skipping any missing marker. Unlike the simulated shapes, it uses the
                // markers in their stored order. Each leg is a 5-pixel dark stroke under a 3-pixel
                // bright one.
                float line_start_x = tee_p.x;
                float line_start_y = tee_p.y;

                if (fairway2_is_valid)
                {
                    pen.setColor(0xff007f00);
                    pen.setStrokeWidth(5);
                    canvas.drawLine(fw2_x,    fw2_y,
                                    line_start_x, line_start_y, pen);
                    pen.setColor(0xff00ff00);
                    pen.setStrokeWidth(3);
                    canvas.drawLine(fw2_x,    fw2_y,
                                    line_start_x, line_start_y, pen);
                    pen.setStrokeWidth(1);
                    line_start_x = fw2_x;
                    line_start_y = fw2_y;
                }
                if (fairway1_is_valid)
                {
                    pen.setColor(0xff007f00);
                    pen.setStrokeWidth(5);
                    canvas.drawLine(fw1_x, fw1_y,
                                    line_start_x, line_start_y, pen);
                    pen.setColor(0xff00ff00);
                    pen.setStrokeWidth(3);
                    canvas.drawLine(fw1_x, fw1_y,
                                    line_start_x, line_start_y, pen);
                    pen.setStrokeWidth(1);
                    line_start_x = fw1_x;
                    line_start_y = fw1_y;
                }
                pen.setColor(0xff007f00);
                pen.setStrokeWidth(5);
                canvas.drawLine(green_p.x, green_p.y, line_start_x, line_start_y, pen);
                pen.setColor(0xff00ff00);
                pen.setStrokeWidth(3);
                canvas.drawLine(green_p.x, green_p.y, line_start_x, line_start_y, pen);
                pen.setStrokeWidth(1);
            }

            //------------------------------------------------------------
            // determine the location of the markers to display on the map
            //------------------------------------------------------------
            Course.Markers  markers = course.markers[hole_index];
            // Markers with negative horizontal_accuracy are skipped. The green centre and furthest
            // tee are left to the flag and tee icons drawn later at icon_ratio size. Other markers
            // get fixed-size icons.
            ArrayList<Course.Marker> marker_list  = markers.marker_list;

            Course.Marker marker;
            int     num_markers   = marker_list.size();

            for (int i=0; i<num_markers; i++)
            {
                marker = marker_list.get(i);

                if (marker.horizontal_accuracy >= 0)
                {
                    lat = marker.latitude;
                    lon = marker.longitude;
        
                    temp1 = RangeFinderUtils.LocationToScreen(lon, lat, center_lon, center_lat, MAX_ZOOM_LEVEL, w, h);
                    float  x = temp1.x;
                    float y = temp1.y;
                    RangeFinderUtils.MyPointF  p2 = RangeFinderUtils.rotatePoint(screen_center, RangeFinderUtils.MyPointFMake(x, y), rotate_angle);
                    p2 = RangeFinderUtils.scalePoint(screen_center, p2, scale);
        
                    if (marker.type != Constants.MARKER_CENTER_OF_GREEN && 
                            marker.type != Constants.MARKER_FURTHEST_TEE)
                    {
                        //------------------------------------------
                        // Draw the icon for the marker
                        //------------------------------------------
                        Drawable    marker_image;
                        if (marker.type == Constants.MARKER_BACK_OF_GREEN ||
                                marker.type == Constants.MARKER_FRONT_OF_GREEN)
                        {
                            marker_image = getResources().getDrawable(R.drawable.green_marker);
                        }
                        else if (marker.type == Constants.MARKER_FAIRWAY1 ||
                                marker.type == Constants.MARKER_FAIRWAY2)
                        {
                            marker_image = getResources().getDrawable(R.drawable.fairway_marker);
                        }
                        else
                        {
                            marker_image = getResources().getDrawable(R.drawable.red_marker);
                        }
                        float    mw = marker_image.getIntrinsicWidth();
                        float    mh = marker_image.getIntrinsicHeight();
                        MyDrawingUtils.drawImage(marker_image, new RectF(p2.x - (mw/2),
                                                        p2.y - (mh/2),
                                                        p2.x + (mw/2),
                                                        p2.y + (mh/2)),
                                             canvas);
                    }
                    //--------------------------------------------------------
                    // draw the distance under or to the left of the marker
                    // if desired
                    //--------------------------------------------------------
                    if (has_golfer_position)
                    {
                        if (overlay_mode == OVERLAY_MODE_UNDER ||
                                overlay_mode == OVERLAY_MODE_LEFT)
                        {
                            //-----------------------------------------------------
                            // get the distance from the marker to the golfer
                            //-----------------------------------------------------
                            float distance = RangeFinderUtils.gpsDistance(lat, lon, golfer_lat, golfer_lon);
                            text = RangeFinderUtils.distanceToText(distance, distance_units);
                            float  ew = w;
                            float  eh = marker_font_size;
                            float  ex = 0;
                            float  ey = 0;
                            if (overlay_mode == OVERLAY_MODE_UNDER)
                            {
                                // The text box is the full view width, centred on the marker's x,
                                // with its top at the marker's centre, so the text sits just under
                                // it.
                                ex = p2.x - ew/2;
                                ey = p2.y;
                                MyDrawingUtils.drawOutlinedText(text, (int)ex, (int)ey,
                                                          (int)ew, (int)eh,
                                                          MyDrawingUtils.ALIGNMENT_CENTER,
                                                          marker_font_size, canvas, 0xffffffff);
                            }
                            else if (overlay_mode == OVERLAY_MODE_LEFT)
                            {
                                // A leader line runs from the marker to x = 5, and the text is
                                // left-aligned just above it.
                                ex = 5;
                                ey = p2.y - eh;
                                pen.setColor(0xff000000);
                                pen.setStrokeWidth(1);
                                canvas.drawLine(p2.x, p2.y, ex, p2.y, pen);
                                MyDrawingUtils.drawOutlinedText(text, (int)ex, (int)ey,
                                                    (int)ew, (int)eh,
                                                    MyDrawingUtils.ALIGNMENT_LEFT,
                                                    marker_font_size, canvas, 0xffffffff);
                            }
                        }
                    }
                }
            }
        }
        //************************************************************************
        //-------------------------------------------
        // draw the distance circles if desired
        //-------------------------------------------
        //************************************************************************
        boolean  show_circles  = prefs.getBoolean("show_circles_key", false);
        if (show_circles)
        {
            // Six rings around the green at 50, 100 and so on up to 300 in the chosen units, each
            // converted to metres. Ring 0 is green, 1 red, 2 white, 3 light blue, and 4 and 5
            // green again. Each ring is a 3-pixel translucent dark stroke under a 1-pixel coloured
            // one.
            float distance_in_meters   = 50;
            float  radius_in_meters;
            float radius_in_pixels;

            for (int i=0; i<6; i++)
            {
                radius_in_meters  = RangeFinderUtils.convertDistanceToMeters(distance_units, distance_in_meters);
                // For example, 50 yards is about 45.7 m, which at 4 pixels per metre gives a
                // radius of about 183 pixels.
                radius_in_pixels  = (float)((double)half_screen_w / ref_distance * radius_in_meters);

                pen.setStrokeWidth(3);
                pen.setColor(0x55000000);
                canvas.drawCircle(green_p.x, green_p.y, radius_in_pixels,   pen);

                pen.setColor(0xff00ff00);
                if (i == 1)
                {
                    pen.setColor(0xffff0000);
                }
                else if (i == 2)
                {
                    pen.setColor(0xffffffff);
                }
                else if (i == 3)
                {
                    pen.setColor(0xff7f7fff);
                }
                pen.setStrokeWidth(1);
                canvas.drawCircle(green_p.x, green_p.y, radius_in_pixels,   pen);

                distance_in_meters += 50;
            }
        }
        //************************************************************************
        //-------------------------------------------
        // draw the layup_markers if desired
        //-------------------------------------------
        //************************************************************************
        if (has_layup_point && has_golfer_position)
        {
            //---------------------------------------------------------
            // draw a line from the green marker to the finger point,
            // and from the finger point to the golfers position
            //---------------------------------------------------------
            pen.setColor(0x55000000);
            pen.setStrokeWidth(4);
            canvas.drawLine(green_p.x, green_p.y,  layup_point.x,  layup_point.y,  pen);
            canvas.drawLine(layup_point.x,  layup_point.y,   golfer_p.x, golfer_p.y, pen);

            pen.setColor(0xffffffff);
            pen.setStrokeWidth(2);
            canvas.drawLine(green_p.x, green_p.y,  layup_point.x,  layup_point.y,  pen);
            canvas.drawLine(layup_point.x,  layup_point.y,   golfer_p.x, golfer_p.y, pen);

            //-------------------------------------------------
            // determine the location of the point on the map
            //-------------------------------------------------
            TranslateAttrsStruct translate_attrs = new TranslateAttrsStruct();
            translate_attrs.center     = screen_center;
            translate_attrs.scale      = 1.0f / scale;
            translate_attrs.angle      = -rotate_angle;
            translate_attrs.center_lon = center_lon;
            translate_attrs.center_lat = center_lat;
            translate_attrs.zoom_level = MAX_ZOOM_LEVEL;
            translate_attrs.w          = w;
            translate_attrs.h          = h;
            // The layup point is in pixels and the framing moves with the golfer, so the ground
            // spot under it is worked out again on every draw.
            gps_p = translateScreenToLocation(translate_attrs, layup_point);
            double  layup_lat = gps_p.lat;
            double  layup_lon = gps_p.lon;

            //------------------------------------------------
            // determine the distance from the point to the
            // green, and to the golfer
            //------------------------------------------------
            float  hole_distance = RangeFinderUtils.gpsDistance(green_lat, green_lon,
                                                          layup_lat, layup_lon);
            float  remaining_distance = RangeFinderUtils.gpsDistance(layup_lat, layup_lon,
                                                               golfer_lat,    golfer_lon);
            // The distance to the green is printed two text heights above the point, and the
            // distance to the golfer one text height below it.
            text = RangeFinderUtils.distanceToText(hole_distance, distance_units);
            String  text2 = RangeFinderUtils.distanceToText(remaining_distance, distance_units);
            float  ew = w;
            float  ew2 = w;
            float  eh = layup_font_size;
            float  ey = layup_point.y - 2 * eh;
            float  ey2 = layup_point.y + 1 * eh;
            float  ex = 5;
            float  ex2 = 5;

            MyDrawingUtils.drawOutlinedText(text, (int)ex, (int)ey,
                                      (int)ew, (int)eh,
                                      MyDrawingUtils.ALIGNMENT_LEFT,
                                      layup_font_size, canvas, 0xffffffff);
            MyDrawingUtils.drawOutlinedText(text2, (int)ex2, (int)ey2,
                                      (int)ew2, (int)eh,
                                      MyDrawingUtils.ALIGNMENT_LEFT,
                                      layup_font_size, canvas, 0xffffffff);

            Drawable    layup_image = getResources().getDrawable(R.drawable.layup_normal);
            float    lw = layup_image.getIntrinsicWidth();
            float    lh = layup_image.getIntrinsicHeight();
            MyDrawingUtils.drawImage(layup_image, new RectF(layup_point.x - (lw/2),
                                                layup_point.y - (lh/2),
                                                layup_point.x + (lw/2),
                                                layup_point.y + (lh/2)),
                                 canvas);
        }

        //************************************************************************
        //-------------------------------------------
        // draw the flag
        //-------------------------------------------
        //************************************************************************
        Drawable      flag_image = getResources().getDrawable(R.drawable.flag);
        // Flag and tee scale with icon_ratio; the golfer icon below keeps its intrinsic size.
        float      fw         = flag_image.getIntrinsicWidth() * icon_ratio;
        float      fh         = flag_image.getIntrinsicHeight() * icon_ratio;

        MyDrawingUtils.drawImage(flag_image,
                            new RectF(green_p.x - (fw/2),
                                    green_p.y - (fh/2),
                                    green_p.x + (fw/2),
                                    green_p.y + (fh/2)),
                            canvas);

        //************************************************************************
        //-------------------------------------------
        // draw the tee
        //-------------------------------------------
        //************************************************************************
        Drawable    tee_image = getResources().getDrawable(R.drawable.tee);
        float    tw        = tee_image.getIntrinsicWidth() * icon_ratio;
        float    th        = tee_image.getIntrinsicHeight() * icon_ratio;
        MyDrawingUtils.drawImage(tee_image, new RectF(tee_p.x - (tw/2),
                                         tee_p.y - (th/2),
                                         tee_p.x + (tw/2),
                                         tee_p.y + (th/2)),
                             canvas);

        //************************************************************************
        //-------------------------------------------
        // draw the golfer if desired
        //-------------------------------------------
        //************************************************************************
        if (has_golfer_position)
        {
            // The circle is drawn with half the computed radius, so its diameter spans the
            // accuracy distance. For example, 20 m at 4 pixels per metre gives 80 pixels, drawn as
            // a 40-pixel radius.
            if (accuracy > 0)
            {
                float radius_in_pixels = (float)((double)half_screen_w / ref_distance * accuracy);
  
                brush.setColor(0x400000ff);
                canvas.drawCircle(golfer_p.x, golfer_p.y, radius_in_pixels/2, brush);

                pen.setStrokeWidth(2);
                pen.setColor(0x33ffffff);
                canvas.drawCircle(golfer_p.x, golfer_p.y, radius_in_pixels/2, pen);
                
                pen.setStrokeWidth(1);
            }

            Drawable    golfer_image = getResources().getDrawable(R.drawable.golfer);
            float    gw             = golfer_image.getIntrinsicWidth();
            float    gh             = golfer_image.getIntrinsicHeight();
            MyDrawingUtils.drawImage(golfer_image, new RectF(golfer_p.x - (gw/2),
                                                    golfer_p.y - (gh/2),
                                                    golfer_p.x + (gw/2),
                                                    golfer_p.y + (gh/2)),
                                 canvas);
        }

        //-------------------------------------------
        // draw the rounded boarder around the edge
        //-------------------------------------------
        MyDrawingUtils.drawRoundedBorder(0, 0, w-1, h-1, corner_radius, canvas, 0xff000000);

        //************************************************
        // draw a warning if a trace is simulated
        //************************************************
        if (simulate_trace)
        {
            // A stored value of 0 means the reminder was never shown. Otherwise it is shown only
            // after more than 12 hours; a last showing 10 hours ago, 36000 s against 43200 s,
            // shows nothing. The timestamp is saved before the message is handed to the parent.
            int now                   = MyDateUtils.unixTime();
            boolean need_to_check     = true;
            int prev_check_date_sec   = prefs.getInt("prev_date_checked_for_trace_data_key", 0);

            if (prev_check_date_sec != 0)
            {
                int      elapsed_time      = now - prev_check_date_sec;
                final int TWELVE_HOURS_IN_SECONDS = 12 * 60 * 60;

                //-------------------------------------------------
                // only show the message every 12 hours
                //-------------------------------------------------
                need_to_check = elapsed_time > TWELVE_HOURS_IN_SECONDS;
            }
            if (need_to_check)
            {
                prefs_editor.putInt("prev_date_checked_for_trace_data_key", now);
                prefs_editor.commit();

                String message       = "This image is simulated, but is still based on correct marker locations. To easily create an accuracte trace of the hole, use GolfCardGpsMGR (free PC/Mac application) from the comfort of your home.\nGo to www.golf-trace-tools.example/GolfCard/GolfCardMGR.html to get it.";
                delegate.displayMessage(message);
            }

            // The label is drawn on every simulated frame, even when the reminder is held back.
            text = "SIMULATED IMAGE";
            float   eh = message_font_size * 1.2f;
            float   ey = h - eh - 5;
            MyDrawingUtils.drawOutlinedText(text, 0, (int)ey, w, (int)eh,
                                      MyDrawingUtils.ALIGNMENT_CENTER,
                                      message_font_size, canvas, 0xffffffff);
        }
    }

    //******************************************************************
    // getGolferLocation()
    //******************************************************************
    private void getGolferLocation(RangeFinderUtils.MyPointF point)
    {
        // Turns a touch point into a golfer location by inverting the tee framing with ratio 1.
        // That is the framing onDraw uses outside layup mode, the only mode that calls this. It
        // returns silently without a course or without both required markers. It does not redraw;
        // the touch handler does.
        if (course == null) return;

        int                w             = getWidth();
        int                h             = getHeight();
        RangeFinderUtils.MyPointF    screen_center = RangeFinderUtils.MyPointFMake(w / 2.0f, h / 2.0f);

        //-------------------------------------------------------
        // get the tee and green positions, which are required
        //-------------------------------------------------------
        Course.Marker green_info   = RangeFinderUtils.getMarker(course, hole_index, Constants.MARKER_CENTER_OF_GREEN, 0);
        boolean       green_is_valid = (green_info != null);
        double        green_lat      = (green_info != null) ? green_info.latitude  : 0;
        double        green_lon      = (green_info != null) ? green_info.longitude : 0;
        Course.Marker tee_info       = RangeFinderUtils.getMarker(course, hole_index, Constants.MARKER_FURTHEST_TEE, 0);
        boolean       tee_is_valid   = (tee_info != null);
        double        tee_lat        = (tee_info  != null) ? tee_info.latitude : 0;
        double        tee_lon        = (tee_info  != null) ? tee_info.longitude : 0;
        
        //-------------------------------------------------------
        // if we are missing any required markers, jut return
        //-------------------------------------------------------
        if (!tee_is_valid || !green_is_valid)
        {
            return;
        }
        
        double  ghost_lat = tee_lat;
        double  ghost_lon = tee_lon;
        
        float   distance_to_green_ratio = 1.0f;

        DrawingParamsStruct drawing_params = getDrawingParams(course, hole_index,
                                                              w, h,
                                                              tee_lat, tee_lon,
                                                              green_lat, green_lon,
                                                              ghost_lat, ghost_lon, distance_to_green_ratio);
        double  center_lat   = drawing_params.center_lat;
        double  center_lon   = drawing_params.center_lon;
        float   rotate_angle = drawing_params.rotate_angle;
        float   scale        = drawing_params.scale;
        

        RangeFinderUtils.MyPointF    point2;
        // Scale first, then rotate: the reverse of the forward order, with the inverted scale and
        // angle.
        point2 = RangeFinderUtils.scalePoint(screen_center, point, 1.0f/scale);
        point2 = RangeFinderUtils.rotatePoint(screen_center, point2, -rotate_angle);

        RangeFinderUtils.GPSPoint    gps_p;
        gps_p  = RangeFinderUtils.ScreenToLocation((int)point2.x, (int)point2.y,
                                           center_lon, center_lat,
                                           MAX_ZOOM_LEVEL, w, h);

        golfer_lat = gps_p.lat;
        golfer_lon = gps_p.lon;

        // The new location goes to the parent as a simulated fix with accuracy 0; the field's
        // accuracy is left as it was.
        delegate.simulatorGotLocationInfo(true, 0, golfer_lat, golfer_lon);
    }

    //##################################################################
    //##################################################################
    //
    // TOUCH HANDLING
    //
    //##################################################################
    //##################################################################

    //******************************************************************
    // onTouchEvent()
    //******************************************************************
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Every point is placed 80 pixels above the touch. The same offset applies to the layup
        // point and the dragged golfer.
        final int finger_offset = 80;
        float finger_x        = event.getX();
        float finger_y        = event.getY() - finger_offset;

        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            mouse_button_down = true;
            if (is_layup_mode)
            {
                layup_point = RangeFinderUtils.MyPointFMake(finger_x, finger_y);
                has_layup_point = true;
            } else
            {
                getGolferLocation(RangeFinderUtils.MyPointFMake(finger_x, finger_y));
            }
            invalidate();
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE)
        {
            if (mouse_button_down)
            {
                if (is_layup_mode)
                {
                    layup_point = RangeFinderUtils.MyPointFMake(finger_x, finger_y);
                } else
                {
                    getGolferLocation(RangeFinderUtils.MyPointFMake(finger_x, finger_y));
                }
                invalidate();
            }
        }
        else if (event.getAction() == MotionEvent.ACTION_UP)
        {
            if (mouse_button_down)
            {
                mouse_button_down = false;
                if (is_layup_mode)
                {
                    layup_point = RangeFinderUtils.MyPointFMake(finger_x, finger_y);
                } else
                {
                    getGolferLocation(RangeFinderUtils.MyPointFMake(finger_x, finger_y));
                }
                invalidate();
            }
        }
        // Returning true for every event keeps the rest of the gesture coming to this view.
        return true;
    }

    //******************************************************************
    // gotLocationInfo()
    //******************************************************************
    public void gotLocationInfo(boolean is_valid, double accuracy,
                                double latitude,    double longitude)
    {
        // Fixes are dropped without a course, with hole_index out of range, or when either
        // required marker is missing. Dropped fixes leave the golfer where it was.
        if (course == null) return;
        if (hole_index < 0 || hole_index >= course.num_holes) return;

        Course.Marker green_info   = RangeFinderUtils.getMarker(course, hole_index, Constants.MARKER_CENTER_OF_GREEN, 0);
        boolean       green_is_valid = (green_info != null);
        Course.Marker tee_info       = RangeFinderUtils.getMarker(course, hole_index, Constants.MARKER_FURTHEST_TEE, 0);
        boolean       tee_is_valid   = (tee_info != null);
        
        if (!tee_is_valid || !green_is_valid) return;
        
        // A fix marked invalid hides the golfer but still stores its coordinates and accuracy.
        has_golfer_position = is_valid;
        golfer_lat          = latitude;
        golfer_lon          = longitude;
        // A layup slide still running heads for this fix instead of its old end point.
        end_lat             = latitude;
        end_lon             = longitude;
        this.accuracy       = accuracy;

        invalidate();
    }
}
