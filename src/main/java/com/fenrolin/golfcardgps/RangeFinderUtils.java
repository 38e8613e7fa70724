/*
 * Projects latitude and longitude onto screen pixels and back, computes map angles, distances and
 * Bezier control points, and translates between marker type codes and their names, colours and
 * prefixes. It also reads and writes a course's markers and traced objects as a "version_3" text
 * format of ";;;"-separated groups. parseRangeFinderProtocol3 first resets the Course through
 * clearMarkers, then hands each named group to parseMarkers or parseTraceData. parseMarkers adds
 * markers through addMarkerValue and then orders each hole's list with sortMarkers.
 * createCourseMarkerData emits the same layout, using getMarkerName so that getMarkerType can read
 * the names back.
 */
package com.fenrolin.golfcardgps;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;

import java.util.ArrayList;

public class RangeFinderUtils
{
	/**
	 * Mutable float pair for screen or drawing coordinates; none of the geometry methods below
	 * change the points they are given, each returns a new instance.
	 */
	public static class MyPointF
	{
		float x;
		float y;
	}

	static final int OVERLAY_MODE_NONE = 0;
	static final int OVERLAY_MODE_MARKERS = 1;
	static final int OVERLAY_MODE_UNDER = 2;
	static final int OVERLAY_MODE_LEFT = 3;
	
	public static MyPointF MyPointFMake(float x, float y)
	{
		MyPointF p = new MyPointF();

		p.x = x;
		p.y = y;

		return p;
	}

	/**
	 * L_offset is 2^28 and L_radius is about 2^28 divided by pi, so LongitudeToX maps longitude
	 * -180..180 to roughly 0..2^29 world units, which still fits in an int.
	 */
	static final private double L_radius = 8.544565954468985E07;
	static final private double L_PI = 3.14159265;
	static final private double L_offset = 2.68435456E08;

	/**
	 * Linear in longitude; for example 0 degrees gives L_offset and 180 degrees gives about 2^29.
	 * The int cast truncates toward zero, so the world position is whole units only.
	 */
	private static int LongitudeToX(double lon)
	{
		return (int) (L_offset + L_radius * lon * L_PI / 180.0);
	}

	/**
	 * Mercator projection, since ln((1+sin)/(1-sin))/2 is the Mercator y. The subtraction makes y
	 * shrink toward the north, matching screen y that grows downward; latitude 0 gives L_offset.
	 */
	private static int LatitudeToY(double lat) 
	{
		return (int) (L_offset - L_radius * Math.log( (1 + Math.sin(lat * L_PI / 180.0)) / (1 - Math.sin(L_PI * lat / 180.0))) / 2.0);
	}

	/**
	 * Exact inverse of LongitudeToX apart from the truncation that LongitudeToX applies.
	 */
	private static double XToLongitude(int x)
	{
		return (x-L_offset)/L_radius*180.0/L_PI;
	}

	/**
	 * Inverse Mercator: 90 - 2*atan(exp(...)) in degrees, so y equal to L_offset gives latitude 0
	 * and smaller y gives a more northern latitude.
	 */
	private static double YToLatitude(int y)
	{
		return (L_PI * 0.5 - 2.0 * Math.atan( Math.exp((y-L_offset)/L_radius) ))*180.0/L_PI;
	}

	/**
	 * Latitude and longitude in degrees, as produced by correctCoordinates for ScreenToLocation.
	 */
	public static class GPSPoint
	{
		double lat;
		double lon;
	}

	/**
	 * Shifts each value by one period at most: longitude 190 becomes -170, and latitude 100
	 * becomes -80. A value more than one period out of range stays out of range.
	 */
	private static GPSPoint correctCoordinates(double lat, double lon)
	{
		if (lon > 180.0)
			lon = lon - 360.0;
		if (lon < -180.0)
			lon = lon + 360.0;

		if (lat > 90.0)
			lat = lat - 180.0;
		if (lat < -90.0)
			lat = lat + 180.0;

		GPSPoint point = new GPSPoint();

		point.lat = lat;
		point.lon = lon;

		return point;
	}

	/**
	 * Note the argument order: longitude comes before latitude. The result is the marker's pixel
	 * position on a w by h view whose centre shows (center_lon, center_lat).
	 */
	public static MyPointF LocationToScreen(double marker_lon, double marker_lat, double center_lon, double center_lat, int zoom_level, int w, int h)
	{
		int delx = LongitudeToX(marker_lon) - LongitudeToX(center_lon);
		int dely = LatitudeToY(marker_lat) - LatitudeToY(center_lat);

		// Each zoom step below 21 halves the offset, for example zoom 17 shifts by 4 and divides
		// by 16. The arithmetic shift rounds negative offsets toward minus infinity.
		int x = delx >> (21 - zoom_level);
		int y = dely >> (21 - zoom_level);

		MyPointF point = new MyPointF();

		// w/2 and h/2 are integer divisions, so for w = 101 the centre column is 50.
		point.x = (float) x + w/2;
		point.y = (float) y + h/2;

		return point;
	}

	/**
	 * Inverse of LocationToScreen: the pixel offset from the view centre is scaled back up to
	 * world units, added to the centre's world position and converted to degrees.
	 */
	public static GPSPoint ScreenToLocation(int screen_x, int screen_y, double center_lon, double center_lat, int zoom_level, int w, int h)
	{
		int offset_x = screen_x - w / 2;
		int offset_y = screen_y - h / 2;

		// Shifting left by (21 - zoom_level) undoes LocationToScreen's right shift, so the result
		// is exact only to 2^(21 - zoom_level) world units.
		double lon = XToLongitude(LongitudeToX(center_lon) + (offset_x << (21 - zoom_level)));
		double lat = YToLatitude(LatitudeToY(center_lat) + (offset_y<< (21 - zoom_level)));

		GPSPoint point = correctCoordinates(lat, lon);

		return point;
	}


	/**
	 * Moves point away from or toward center by the factor scale; for center (10,10), point
	 * (12,14) and scale 2 the result is (14,18).
	 */
	public static MyPointF scalePoint(MyPointF center, MyPointF point, float scale)
	{
		MyPointF adjusted_point = new MyPointF();

		adjusted_point.x = point.x - center.x;
		adjusted_point.y = point.y - center.y;

		float x = adjusted_point.x * scale;
		float y = adjusted_point.y * scale;

		MyPointF scaled_p = new MyPointF();

		scaled_p.x = center.x + x;
		scaled_p.y = center.y + y;

		return scaled_p;
	}

	/**
	 * Standard 2D rotation about center. Because screen y grows downward, a positive angle turns
	 * clockwise on screen: (1,0) relative to center rotated by 90 becomes (0,1).
	 */
	public static MyPointF rotatePoint(MyPointF center, MyPointF point, float degrees)
	{
		MyPointF adjusted_point = new MyPointF();

		adjusted_point.x = point.x - center.x;
		adjusted_point.y = point.y - center.y;

		float radians = (float) Math.PI * degrees/180.0F;

		float x = (float) Math.cos(radians) * adjusted_point.x - (float) Math.sin(radians) * adjusted_point.y;
		float y = (float) Math.sin(radians) * adjusted_point.x + (float) Math.cos(radians) * adjusted_point.y;

		MyPointF rotated_point = new MyPointF();

		rotated_point.x = center.x + x;
		rotated_point.y = center.y + y;

		return rotated_point;
	}

	/**
	 * Returns a compass-style angle in degrees, measured clockwise from straight up on screen.
	 * Traced values: right gives 90, up gives 0, down gives 180, left gives 270, and up-left at
	 * (-1,1) gives 270 + 45 = 315. When both points coincide, 0/0 makes the result NaN.
	 */
	public static float getRotationAngle(MyPointF center, MyPointF outside_point)
	{
		MyPointF point = new MyPointF();
		
		point.x = outside_point.x - center.x;
		// Screen y grows downward, so it is negated to make "up" positive before taking the angle.
		point.y = -(outside_point.y - center.y);
		
		// When point.x is zero the division yields plus or minus infinity, and atan returns plus
		// or minus pi/2, which the quadrant branches below turn into 0 or 180.
		float radians = (float) Math.atan(point.y / point.x);
		
		float degrees;
		
		if (point.x >= 0.0F  &&  point.y >= 0.0F)
		{
			degrees = (radians * 180.0F / (float) Math.PI);
			degrees = 90.0F - degrees;
		}
		else if (point.x >= 0.0F  &&  point.y <= 0.0F)
		{
			degrees = (radians * 180.0F / (float) Math.PI);
			degrees = 90.0F + -degrees;
		}
		else if (point.x <= 0.0F  &&  point.y >= 0.0F)
		{
			degrees = (radians * 180.0F / (float) Math.PI);
			degrees = 270.0F + -degrees;
		}
		else
		{
			degrees = (radians * 180.0F / (float) Math.PI);
			degrees = 270.0F - degrees;
		}
		
		return degrees;
	}
	
	/**
	 * Uses L_PI instead of Math.PI, the same constant the projection helpers use.
	 */
	private static double toRadians(double degrees)
	{
		double radians = degrees * L_PI/180.0;
		
		return radians;
	}

	/**
	 * Haversine great-circle distance on a sphere of radius 6371 km, returned in meters.
	 */
	public static float gpsDistance(double lat1, double lon1, double lat2, double lon2)
	{
		double radius = 6371;  // earth radius 

		double dLat = toRadians((lat2 - lat1));
		double dLon = toRadians((lon2 - lon1));
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + 
		Math.cos(toRadians(lat1)) * Math.cos(toRadians(lat2)) * 
		Math.sin(dLon / 2) * Math.sin(dLon / 2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		double dist_in_km = radius * c;

		// Converting to float keeps about seven significant digits, which is ample for distances
		// on a course.
		float distance_in_meters = (float) (dist_in_km * 1000.0);

		return distance_in_meters;
	}

	private static float distanceBetweenPoints(MyPointF p1, MyPointF p2)
	{
		float dx = (p2.x - p1.x);
		float dy = (p2.y - p1.y);
		float distance = (float) Math.sqrt(dx * dx + dy * dy);

		return distance;
	}

	/**
	 * Returns a pseudo-angle of 0 up to but not including 360 that rises in the same order as the
	 * true counterclockwise angle from +x, using dy/(|dx|+|dy|) instead of trigonometry. It is
	 * exact only at multiples of 45: (1,0) gives 0, (0,1) gives 90, (-1,0) gives 180, (0,-1) gives
	 * 270, but (2,1) gives 30 where the true angle is about 26.6. Equal points give 0.
	 */
	private static float angleToHorizon(double p1x, double p1y, double p2x, double p2y) 
	{
		float dx = (float) (p2x - p1x);
		float dy = (float) (p2y - p1y);

		float ax = Math.abs(dx);
		float ay = Math.abs(dy);

		float t;

		if (ax + ay == 0.0F) 
		{
			t = 0.0F;
		} 
		else 
		{
			t = dy / (ax + ay);
		}

		// The raw ratio t lies in -1..1; these branches spread it over 0..4 so each quadrant
		// covers one unit before the result is scaled by 90.
		if (dx < 0.0F)          // left half
		{
			t = 2.0F - t;
		} 
		else 
		{
			if (dy < 0.0F)  // bottom right
			{
				t = 4.0F + t;
			}
		}

		float angle = t * 90.0F;

		return angle;
	}

	/**
	 * Returns how far, counterclockwise in pseudo-angle units, the golfer-to-marker direction lies
	 * from the golfer-to-green direction, always in the range 0 up to but not including 360.
	 */
	public static float markerAngleFromGolfer(double golfer_x, double golfer_y, double green_x, double green_y, double marker_x, double marker_y) 
	{
		float angle1 = angleToHorizon(golfer_x, golfer_y, green_x, green_y);
		float angle2 = angleToHorizon(golfer_x, golfer_y, marker_x, marker_y);

		// Wraps across 0: with the green at 350 and the marker at 10, angle2 becomes 370 and the
		// result is 20.
		if (angle1 > angle2) 
		{
			angle2 += 360.0F;
		}

		float angle = angle2 - angle1;

		return angle;
	}

	/**
	 * The two cubic Bezier control points for one curve segment.
	 */
	public static class ControlPoints
	{			
		MyPointF c1;
		MyPointF c2;				
	}

	/**
	 * Computes control points for a smooth cubic curve from p2 to p3, with p1 and p4 only shaping
	 * the tangents at the ends. The midpoints A1, A2 and A3 of the three segments are found first.
	 * B1 and B2 split A1-A2 and A2-A3 in proportion to the neighbouring segment lengths, and A2 is
	 * shifted by p2 - B1 and by p3 - B2. Example: collinear points (0,0), (2,0), (4,0), (6,0) give
	 * both control points at (3,0).
	 */
	public static ControlPoints getBezierControlPoints4Point(MyPointF p1, MyPointF p2, MyPointF p3, MyPointF p4) 
	{
		MyPointF A1 = MyPointFMake(p1.x + (p2.x - p1.x) / 2.0F, p1.y + (p2.y - p1.y) / 2.0F);
		MyPointF A2 = MyPointFMake(p2.x + (p3.x - p2.x) / 2.0F, p2.y + (p3.y - p2.y) / 2.0F);
		MyPointF A3 = MyPointFMake(p3.x + (p4.x - p3.x) / 2.0F, p3.y + (p4.y - p3.y) / 2.0F);

		float A1_to_p2 = distanceBetweenPoints(A1, p2);
		float p2_to_A2 = distanceBetweenPoints(p2, A2);
		float A2_to_p3 = distanceBetweenPoints(A2, p3);
		float p3_to_A3 = distanceBetweenPoints(p3, A3);

		// Each ratio is 0/0, giving NaN, when the three points around it coincide.
		float A1_to_p2_ratio =  A1_to_p2 / (A1_to_p2 + p2_to_A2);
		float A2_to_p3_ratio =  A2_to_p3 / (A2_to_p3 + p3_to_A3);

		MyPointF B1 = MyPointFMake(A1.x + (A2.x - A1.x) * A1_to_p2_ratio, A1.y + (A2.y - A1.y) * A1_to_p2_ratio);
		MyPointF B2 = MyPointFMake(A2.x + (A3.x - A2.x) * A2_to_p3_ratio, A2.y + (A3.y - A2.y) * A2_to_p3_ratio);

		// Moving A2 by the offset that carries B1 onto p2 places c1 on the tangent through p2, and
		// the second line does the same for c2 at p3.
		MyPointF A2a = MyPointFMake(A2.x + (p2.x - B1.x), A2.y + (p2.y - B1.y));
		MyPointF A2b = MyPointFMake(A2.x + (p3.x - B2.x), A2.y + (p3.y - B2.y));

		ControlPoints control_points = new RangeFinderUtils.ControlPoints();

		control_points.c1 = new RangeFinderUtils.MyPointF();
		control_points.c2 = new RangeFinderUtils.MyPointF();

		control_points.c1.x = A2a.x;
		control_points.c1.y = A2a.y;
		control_points.c2.x = A2b.x;
		control_points.c2.y = A2b.y;

		return control_points;
	}

	// units type: 0 = meters, 1 = yards, anything else = feet
	public static float convertDistance(int units_type, float meters)
	{
		// Factors are per meter: 100 m gives about 109.4 yards or 328.1 feet.
		if (units_type == Constants.UNITS_METERS)
		{
			return meters;
		}
		else if (units_type == Constants.UNITS_YARDS)
		{
			return meters * 1.0936133F;
		}
		else
		{
			return meters * 3.28084F;
		}
	}

	/**
	 * Divides by the same factors that convertDistance multiplies by, so a round trip changes a
	 * value only by float rounding.
	 */
	public static float convertDistanceToMeters(int units_type, float distance)
	{
		if (units_type == Constants.UNITS_METERS)
		{
			return distance;
		}
		else if (units_type == Constants.UNITS_YARDS)
		{
			return distance / 1.0936133F;
		}
		else
		{
			return distance / 3.28084F;
		}
	}

	/**
	 * The int cast truncates instead of rounding: 99.9 m shows as "99m", and 100 m shows as "109y"
	 * in yards.
	 */
	public static String distanceToText(float distance_in_meters, int units)
	{
		if (units == Constants.UNITS_METERS)
		{
			return ((int) (distance_in_meters)) + "m";
		}
		else if (units == Constants.UNITS_YARDS)
		{
			return ((int) (distance_in_meters * 1.0936133F)) + "y";
		}
		else
		{
			return (int)((distance_in_meters * 3.28084F)) + "f";
		}
	}

	/**
	 * Returns the instance-th marker of marker_type on the hole, counting from 0 in list order, or
	 * null when there is none. Because sortMarkers orders lists by distance from the tee, instance
	 * 0 is the one farthest from the tee. hole_index must be a valid index into course.markers.
	 */
	public static Course.Marker getMarker(Course course, int hole_index, int marker_type, int instance)
	{
		Course.Markers markers = course.markers[hole_index];
		
		if (markers == null)
			return null;

		ArrayList<Course.Marker> marker_list = markers.marker_list;

		if (marker_list == null)
			return null;

		int num_markers = marker_list.size();
				
		int this_instance = 0;

		for (int i = 0; i < num_markers; ++i)
		{
			Course.Marker marker = marker_list.get(i);
			
			if (marker.type == marker_type)
			{
				if (this_instance == instance)
				{
					return marker;
				}
				
				++this_instance;
			}
		}

		return null;
	}

	/**
	 * getMarkerType maps every unrecognised name to MARKER_SAND_TRAP, so such a marker is stored
	 * here as a sand trap. Altitude and vertical accuracy are not in the text format and are set
	 * to 0.
	 */
	private static void addMarkerValue(Course course, int hole_index, String marker_name, double latitude, double longitude, double accuracy)
	{
		int marker_type = getMarkerType(marker_name);

		// type 13 has no marker name and is not stored
		if (marker_type == Constants.MARKER_UNKNOWN)
			return;

		Course.Marker marker = new Course.Marker();

		marker.type = marker_type;
		marker.latitude = latitude;
		marker.longitude = longitude;
		marker.altitude = 0.0;
		marker.horizontal_accuracy = accuracy;
		marker.vertical_accuracy = 0.0;

		// Relies on the hole's Markers object and list already existing, as clearMarkers arranges
		// before parsing.
		Course.Markers markers = course.markers[hole_index];

		ArrayList<Course.Marker> marker_list = markers.marker_list;

		marker_list.add(marker);
	}

	/**
	 * Types not listed here fall back to black; the front and back of the green share one opaque
	 * ARGB value.
	 */
	public static int locationColor(int marker_type)
	{
		int color = Color.BLACK;

		if (marker_type == Constants.MARKER_CENTER_OF_GREEN)
		{
			color = Color.GREEN;
		}
		else if (marker_type == Constants.MARKER_FURTHEST_TEE)
		{
			color = Color.YELLOW;
		}
		else if (marker_type == Constants.MARKER_BACK_OF_GREEN)
		{
			color = 0xff7fff00;
		}
		else if (marker_type == Constants.MARKER_FRONT_OF_GREEN)
		{
			color = 0xff7fff00;
		}
		else if (marker_type == Constants.MARKER_FAIRWAY1)
		{
			color = Color.GREEN;
		}
		else if (marker_type == Constants.MARKER_FAIRWAY2)
		{
			color = Color.GREEN;
		}
		else if (marker_type == Constants.MARKER_SAND_TRAP)
		{
			color = Color.RED;
		}
		else if (marker_type == Constants.MARKER_WATER)
		{
			color = Color.RED;
		}
		else if (marker_type == Constants.MARKER_TREES)
		{
			color = Color.RED;
		}
		else if (marker_type == Constants.MARKER_BUSHES)
		{
			color = Color.RED;
		}
		else if (marker_type == Constants.MARKER_CART_PATH)
		{
			color = Color.RED;
		}
		else if (marker_type == Constants.MARKER_ROUGH)
		{
			color = Color.RED;
		}
		else if (marker_type == Constants.MARKER_ROCKS)
		{
			color = Color.RED;
		}

		return color;
	}

	/**
	 * Returns null for types not listed, so callers must handle null. Rough and rocks both map to
	 * "r".
	 */
	public static String shortLocationPrefix(int marker_type)
	{
		String prefix = null;

		if (marker_type == Constants.MARKER_CENTER_OF_GREEN)
		{
			prefix = "G";
		}
		else if (marker_type == Constants.MARKER_FURTHEST_TEE)
		{
			prefix = "T";
		}
		else if (marker_type == Constants.MARKER_BACK_OF_GREEN)
		{
			prefix = "B";
		}
		else if (marker_type == Constants.MARKER_FRONT_OF_GREEN)
		{
			prefix = "F";
		}
		else if (marker_type == Constants.MARKER_FAIRWAY1)
		{
			prefix = "f1";
		}
		else if (marker_type == Constants.MARKER_FAIRWAY2)
		{
			prefix = "f2";
		}
		else if (marker_type == Constants.MARKER_SAND_TRAP)
		{
			prefix = "s";
		}
		else if (marker_type == Constants.MARKER_WATER)
		{
			prefix = "w";
		}
		else if (marker_type == Constants.MARKER_TREES)
		{
			prefix = "t";
		}
		else if (marker_type == Constants.MARKER_BUSHES)
		{
			prefix = "b";
		}
		else if (marker_type == Constants.MARKER_CART_PATH)
		{
			prefix = "p";
		}
		else if (marker_type == Constants.MARKER_ROUGH)
		{
			prefix = "r";
		}
		else if (marker_type == Constants.MARKER_ROCKS)
		{
			prefix = "r";
		}

		return prefix;
	}

	/**
	 * Longer labels than shortLocationPrefix; it also returns null for types not listed.
	 */
	public static String locationPrefix(int marker_type)
	{
		String prefix = null;

		if (marker_type == Constants.MARKER_CENTER_OF_GREEN)
		{
			prefix = "G";
		}
		else if (marker_type == Constants.MARKER_FURTHEST_TEE)
		{
			prefix = "T";
		}
		else if (marker_type == Constants.MARKER_BACK_OF_GREEN)
		{
			prefix = "B";
		}
		else if (marker_type == Constants.MARKER_FRONT_OF_GREEN)
		{
			prefix = "F";
		}
		else if (marker_type == Constants.MARKER_FAIRWAY1)
		{
			prefix = "f1";
		}
		else if (marker_type == Constants.MARKER_FAIRWAY2)
		{
			prefix = "f2";
		}
		else if (marker_type == Constants.MARKER_SAND_TRAP)
		{
			prefix = "sand";
		}
		else if (marker_type == Constants.MARKER_WATER)
		{
			prefix = "water";
		}
		else if (marker_type == Constants.MARKER_TREES)
		{
			prefix = "trees";
		}
		else if (marker_type == Constants.MARKER_BUSHES)
		{
			prefix = "bushes";
		}
		else if (marker_type == Constants.MARKER_CART_PATH)
		{
			prefix = "path";
		}
		else if (marker_type == Constants.MARKER_ROUGH)
		{
			prefix = "rough";
		}
		else if (marker_type == Constants.MARKER_ROCKS)
		{
			prefix = "rocks";
		}

		return prefix;
	}

	/**
	 * These strings are the ones getMarkerType accepts, which is what lets createCourseMarkerData
	 * output be parsed back. Types not listed give "unknown", and that name reads back as a sand
	 * trap.
	 */
	public static String getMarkerName(int marker_type)
	{
		String name = "unknown";

		if (marker_type == Constants.MARKER_CENTER_OF_GREEN)
		{
			name = "center";
		}
		else if (marker_type == Constants.MARKER_FURTHEST_TEE)
		{
			name = "tee";
		}
		else if (marker_type == Constants.MARKER_BACK_OF_GREEN)
		{
			name = "back";
		}
		else if (marker_type == Constants.MARKER_FRONT_OF_GREEN)
		{
			name = "front";
		}
		else if (marker_type == Constants.MARKER_FAIRWAY1)
		{
			name = "fairway1";
		}
		else if (marker_type == Constants.MARKER_FAIRWAY2)
		{
			name = "fairway2";
		}
		else if (marker_type == Constants.MARKER_SAND_TRAP)
		{
			name = "sand";
		}
		else if (marker_type == Constants.MARKER_WATER)
		{
			name = "water";
		}
		else if (marker_type == Constants.MARKER_TREES)
		{
			name = "trees";
		}
		else if (marker_type == Constants.MARKER_BUSHES)
		{
			name = "bushes";
		}
		else if (marker_type == Constants.MARKER_CART_PATH)
		{
			name = "path";
		}
		else if (marker_type == Constants.MARKER_ROUGH)
		{
			name = "rough";
		}
		else if (marker_type == Constants.MARKER_ROCKS)
		{
			name = "rocks";
		}

		return name;
	}

	/**
	 * Display names for the same thirteen types; any other value gives "Unknown".
	 */
	public static String getFullMarkerName(int marker_type)
	{
		String name = "Unknown";

		if (marker_type == Constants.MARKER_CENTER_OF_GREEN)
		{
			name = "Center of Green";
		}
		else if (marker_type == Constants.MARKER_FURTHEST_TEE)
		{
			name = "Furthest Tee";
		}
		else if (marker_type == Constants.MARKER_BACK_OF_GREEN)
		{
			name = "Back of Green";
		}
		else if (marker_type == Constants.MARKER_FRONT_OF_GREEN)
		{
			name = "Front of Green";
		}
		else if (marker_type == Constants.MARKER_FAIRWAY1)
		{
			name = "Green Side Fairway";
		}
		else if (marker_type == Constants.MARKER_FAIRWAY2)
		{
			name = "Tee Side Fairway";
		}
		else if (marker_type == Constants.MARKER_SAND_TRAP)
		{
			name = "Sand Trap";
		}
		else if (marker_type == Constants.MARKER_WATER)
		{
			name = "Water Hazzard";
		}
		else if (marker_type == Constants.MARKER_TREES)
		{
			name = "Trees";
		}
		else if (marker_type == Constants.MARKER_BUSHES)
		{
			name = "Bushes";
		}
		else if (marker_type == Constants.MARKER_CART_PATH)
		{
			name = "Cart Path";
		}
		else if (marker_type == Constants.MARKER_ROUGH)
		{
			name = "Rough";
		}
		else if (marker_type == Constants.MARKER_ROCKS)
		{
			name = "Rocks";
		}

		return name;
	}

	/**
	 * Calls equals on marker_name, so a null name throws NullPointerException.
	 */
	public static int getMarkerType(String marker_name)
	{
		// unrecognised names are treated as sand
		int type = Constants.MARKER_SAND_TRAP;

		if (marker_name.equals("center"))
		{
			type = Constants.MARKER_CENTER_OF_GREEN;
		}
		else if (marker_name.equals("tee"))
		{
			type = Constants.MARKER_FURTHEST_TEE;
		}
		else if (marker_name.equals("back"))
		{
			type = Constants.MARKER_BACK_OF_GREEN;
		}
		else if (marker_name.equals("front"))
		{
			type = Constants.MARKER_FRONT_OF_GREEN;
		}
		else if (marker_name.equals("fairway1"))
		{
			type = Constants.MARKER_FAIRWAY1;
		}
		else if (marker_name.equals("fairway2"))
		{
			type = Constants.MARKER_FAIRWAY2;
		}
		else if (marker_name.equals("sand"))
		{
			type = Constants.MARKER_SAND_TRAP;
		}
		else if (marker_name.equals("water"))
		{
			type = Constants.MARKER_WATER;
		}
		else if (marker_name.equals("trees"))
		{
			type = Constants.MARKER_TREES;
		}
		else if (marker_name.equals("bushes"))
		{
			type = Constants.MARKER_BUSHES;
		}
		else if (marker_name.equals("path"))
		{
			type = Constants.MARKER_CART_PATH;
		}
		else if (marker_name.equals("rough"))
		{
			type = Constants.MARKER_ROUGH;
		}
		else if (marker_name.equals("rocks"))
		{
			type = Constants.MARKER_ROCKS;
		}

		return type;
	}

	/**
	 * Distance in meters from the platform's Location.distanceBetween, which fills results[0].
	 * This differs slightly from gpsDistance's sphere formula.
	 */
	public static float getGpsDistanceBetweenPoints(double lat1, double lon1, double lat2, double lon2)
	{
		float results[] = new float[1];

		Location.distanceBetween(lat1, lon1, lat2, lon2, results);

		return results[0];
	}

	/**
	 * A marker counts only if it exists and its horizontal accuracy is not negative.
	 */
	public static boolean isMarkerValid(Course course, int hole_index, int marker, int instance)
	{
		Course.Marker this_marker = RangeFinderUtils.getMarker(course, hole_index, marker, instance);
		return (this_marker != null  &&  this_marker.horizontal_accuracy >= 0.0);
	}

	// mode 0 is always valid, 1 needs the tee, 2 needs tee and center of green, 3 needs center of green
	public static boolean locationModeValid(Course course, int hole_index, int map_location_mode)
	{
		// Both lookups run even for mode 0, so hole_index must be valid for every mode; modes
		// other than 0 to 3 return false.
		boolean center_of_green_is_marked  = RangeFinderUtils.isMarkerValid(course, hole_index, Constants.MARKER_CENTER_OF_GREEN, 0);
		boolean tee_is_marked =               RangeFinderUtils.isMarkerValid(course, hole_index, Constants.MARKER_FURTHEST_TEE, 0);

		if (map_location_mode == 0)
		{
			return true;
		}
		else if (map_location_mode == 1  &&  tee_is_marked)
		{
			return true;
		}
		else if (map_location_mode == 2  &&  tee_is_marked  &&  center_of_green_is_marked)
		{
			return true;
		}
		else if (map_location_mode == 3  &&  center_of_green_is_marked)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Counts holes with at least one green trace object. The break stops a hole with several
	 * greens from being counted more than once.
	 */
	public static int numTracedHoles(Course course)
	{
		int num_traced_holes = 0;

		for (int hole_index = 0; hole_index < course.num_holes; ++hole_index)
		{
			Course.TraceObjects trace_objects = course.trace_objects[hole_index];

			if (trace_objects == null)
				continue;

			ArrayList<Course.ObjectTrace> object_list = trace_objects.object_list;

			if (object_list == null)
				continue;

			int num_trace_objects = object_list.size();

			for (int object_index = 0; object_index < num_trace_objects; ++object_index)
			{
				Course.ObjectTrace object = object_list.get(object_index);

				if (object.object_type == Constants.TRACE_OBJECT_GREEN)
				{
					++num_traced_holes;
					break;
				}
			}
		}

		return num_traced_holes;
	}

	/**
	 * Each ';' segment looks like "h3:tee,1.0,2.0,5.0,...", with groups of four fields: name,
	 * latitude, longitude, accuracy. Returns null on success or a localized error; an error
	 * part-way leaves holes already read in the course. An empty markers group arrives as "",
	 * which split turns into one empty segment that is skipped below.
	 */
	private static String parseMarkers(Context context, Course course, String marker_data)
	{
		String hole_data_list[] = marker_data.split(";");

		int num_items = hole_data_list.length;

		for (int hole_data_index = 0; hole_data_index < num_items; ++hole_data_index)
		{
			String hole_data = hole_data_list[hole_data_index];

			// Empty segments are skipped.
			if (hole_data.length() <= 0)
				continue;

			int colon_index = hole_data.indexOf(":");

			// substring(1, ...) skips the leading 'h'. A segment without ':' or with a non-numeric
			// hole number throws from substring or parseInt, and nothing here catches it.
			String hole_number_text = hole_data.substring(1, colon_index);

			int hole = Integer.parseInt(hole_number_text);

			String marker_list_data = hole_data.substring(colon_index + 1);

			String marker_list[] = marker_list_data.split(",");

			int num_marker_items = marker_list.length;

			// Every marker needs exactly four fields, so the count must be a multiple of 4.
			if (num_marker_items % 4 != 0)
			{				
				String text = context.getString(R.string.Invalid_number_of_markers);
				
				return text;
			}

			for (int i = 0; i < num_marker_items; i += 4)
			{
				String marker_name = marker_list[i];
				double latitude = Double.parseDouble(marker_list[i + 1]);
				double longitude = Double.parseDouble(marker_list[i + 2]);
				double accuracy = Double.parseDouble(marker_list[i + 3]);

				// Maps hole number n to index n - 1; numbers outside 1..num_holes match no index
				// and their markers are dropped.
				for (int hole_id = 0; hole_id < course.num_holes; ++hole_id)
				{
					if (hole == hole_id + 1)
					{
						addMarkerValue(course, hole_id, marker_name, latitude, longitude, accuracy);
					}
				}
			}
		}

		// Sorting runs after every hole is read, so each list ends up ordered by distance from its
		// tee regardless of input order.
		for (int hole_index = 0; hole_index < course.num_holes; ++hole_index)
		{
			RangeFinderUtils.sortMarkers(course, hole_index);
		}

		return null;
	}

	/**
	 * Each ';' segment looks like "h2:1,5,2,1.0,2.0,0,3.0,4.0,1": object count, then for each
	 * object its type, its point count, and a latitude, longitude and curved flag for each point.
	 * Tracing that example gives a list of length 9; after type 5 and count 2 the index is 3, and
	 * 3 + 2*3 = 9 fits.
	 */
	private static String parseTraceData(Context context, Course course, String trace_data)
	{
		String hole_data_list[] = trace_data.split(";");

		int num_items = hole_data_list.length;

		for (int hole_data_index = 0; hole_data_index < num_items; ++hole_data_index)
		{
			String hole_data = hole_data_list[hole_data_index];

			int colon_index = hole_data.indexOf(":");

			String hole_number_text = hole_data.substring(1, colon_index);

			int hole = Integer.parseInt(hole_number_text);
			
			hole_data = hole_data.substring(colon_index + 1);

			String trace_list[] = hole_data.split(",");

			if (trace_list.length == 0)
			{
				String text = context.getString(R.string.Invalid_number_of_trace_objects);
				
				return text;
			}

			int num_objects = Integer.parseInt(trace_list[0]);

			int index = 1;

			ArrayList<Course.ObjectTrace> object_list = new ArrayList<Course.ObjectTrace>();
			
			int list_size = trace_list.length;

			while (num_objects > 0)
			{
				// Requires both the type and the point count to be present before reading them.
				if (index >= list_size - 1)
				{
					String text = context.getString(R.string.Invalid_trace_object_definitions);
					
					return text;
				}

				int object_type = Integer.parseInt(trace_list[index]);
				++index;

				int num_points = Integer.parseInt(trace_list[index]);
				++index;

				// Each point takes three fields, so the remaining fields must cover num_points *
				// 3.
				if (index + num_points * 3 > list_size)
				{
					String text = context.getString(R.string.Insufficient_trace_points);

					return text;
				}
				
				Course.ObjectTrace object = new Course.ObjectTrace();

				object.object_type = object_type;
				
				for (int i = 0; i < num_points; ++i)
				{
					Course.TracePoint point = new Course.TracePoint();

					point.latitude = Double.parseDouble(trace_list[index]);
					++index;

					point.longitude = Double.parseDouble(trace_list[index]);
					++index;

					point.curved = (Integer.parseInt(trace_list[index]) != 0  ?  true  :  false);
					++index;
					
					object.trace_point_list.add(point); 
				}

				object_list.add(object);
				
				--num_objects;
			}
			
			// A hole's traces are replaced only when at least one object was read. The hole number
			// is used without a range check, so a number outside 1..num_holes throws
			// ArrayIndexOutOfBoundsException.
			if (object_list.size() > 0)
			{
				Course.TraceObjects trace_objects = new Course.TraceObjects();
				
				trace_objects.object_list = object_list;
				
				course.trace_objects[hole - 1] = trace_objects;
			}
		}

		return null;
	}

	/**
	 * Every hole's Markers and TraceObjects must already exist. Each hole gets a fresh empty
	 * marker list, which addMarkerValue appends to, and a null trace list, which numTracedHoles
	 * and createCourseMarkerData treat as no traces.
	 */
	public static void clearMarkers(Course course)
	{
		for (int i = 0; i < course.num_holes; ++i)
		{
			course.markers[i].marker_list = new ArrayList<Course.Marker>();
			course.trace_objects[i].object_list = null;
		}
	}

	/**
	 * Returns null on full success, otherwise a message; the only message that does not stop
	 * parsing is the one listing unknown sections. The header's section names give the order of
	 * the groups, so name i is paired with group i + 1.
	 */
	public static String parseRangeFinderProtocol3(Context context, Course course, String data)
	{
		// Clearing comes before any check, so the course's markers and traces are reset even when
		// the data is rejected.
		RangeFinderUtils.clearMarkers(course);

		String header = "version_3_golfcard_range_finder_data;;;";

		if ( !data.startsWith(header))
		{
			String text = "Invalid range finder data";

			return text;
		}

		data = data.substring(header.length());

		// split drops trailing empty strings, so the ";;;" that ends the data adds no group, while
		// an empty markers group in the middle stays as "".
		String data_groups[] = data.split(";;;");

		String section_data = data_groups[0];

		String sections_header = "sections:";

		if ( !section_data.startsWith(sections_header))
		{
			String text = context.getString(R.string.Invalid_range_finder_data_No_sections_section);
			
			return text;
		}

		section_data = section_data.substring(sections_header.length());

		String section_names[] = section_data.split(",");

		// With "sections:markers,trace" there must be exactly three groups: the section list plus
		// one per name.
		if (data_groups.length - 1 != section_names.length)
		{
			String text = context.getString(R.string.Invalid_range_finder_data_Number_of_sections_does_not_agree_with_actual_number);

			return text;
		}

		String unknown_section_names = "";

		boolean found_unknown_section = false;

		for (int section_index = 0; section_index < section_names.length; ++section_index)
		{
			String section_name = section_names[section_index];

			if (section_name.equals("markers"))
			{
				String marker_data = data_groups[section_index + 1];

				String error_message = parseMarkers(context, course, marker_data);

				if (error_message != null)
					return error_message;
			}
			else if (section_name.equals("trace"))
			{
				String trace_data = data_groups[section_index + 1];

				// "empty" is what createCourseMarkerData writes when no hole has traces.
				if ( !trace_data.equals("empty"))
				{
					String error_message = parseTraceData(context, course, trace_data);

					if (error_message != null)
						return error_message;
				}
			}
			else
			{
				if (found_unknown_section)
					unknown_section_names += ",";

				unknown_section_names += section_name;

				found_unknown_section = true;
			}
		}

		// Known sections have already been applied, so this message reports success while naming
		// the sections that were skipped.
		if (found_unknown_section)
		{
			String text = "Got range finder data, but ignoring unknown data sections '" + unknown_section_names + "'. Make sure you are using the latest version of GolfCard.";

			return text;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Writes the format parseRangeFinderProtocol3 reads. One tee marker on hole 1 and no traces
	 * gives
	 * "version_3_golfcard_range_finder_data;;;sections:markers,trace;;;h1:tee,1.0,2.0,5.0;;;empty;;;".
	 */
	public static String createCourseMarkerData(Course course)
	{
		String marker_data = "";

		marker_data += "version_3_golfcard_range_finder_data;;;";

		marker_data += "sections:markers,trace;;;";

		int num_markers;
		int num_trace_objects;
		boolean has_markers = false;
		
		for (int hole_index = 0; hole_index < course.num_holes; ++hole_index)
		{
			boolean created_hole_header = false;

			Course.Markers markers = course.markers[hole_index];

			if (markers != null)
			{
				ArrayList<Course.Marker> marker_list = markers.marker_list;

				if (marker_list != null)
				{
					num_markers = marker_list.size();

					for (int marker_index = 0; marker_index < num_markers; ++marker_index)
					{
						Course.Marker marker = marker_list.get(marker_index);

						if ( !created_hole_header)
						{
							// Hole numbers are written from 1, matching the n - 1 mapping in
							// parseMarkers; the header is written only once a hole's first marker
							// is found.
							marker_data += "h" + (hole_index + 1) + ":";

							created_hole_header = true;

							has_markers = true;
						}
						else
						{
							marker_data += ",";
						}

						// Types without a name are written as "unknown", which reads back as a
						// sand trap.
						String marker_name = getMarkerName(marker.type);

						marker_data += marker_name + ",";

						marker_data += marker.latitude + ",";

						marker_data += marker.longitude + ",";

						marker_data += marker.horizontal_accuracy;
					}
				}
			}

			// Only a hole with markers gets its ending ';', since the ';'s of unmarked holes would
			// run together into the ";;;" that ends the group.
			if (created_hole_header)
				marker_data += ";";
		}

		// With the ';' that ends the last marked hole, this closes the markers group with ";;;".
		if (has_markers)
			marker_data += ";;";
		else
			marker_data += ";;;";

		boolean has_trace_objects = false;
		
		for (int hole_index = 0; hole_index < course.num_holes; ++hole_index)
		{
			Course.TraceObjects trace_objects = course.trace_objects[hole_index];
	
			// Unlike the markers loop, this reads trace_objects[hole_index] without a null check,
			// so every hole must have a TraceObjects object.
			ArrayList<Course.ObjectTrace> object_list = trace_objects.object_list;
			
			if (object_list != null)
				num_trace_objects = object_list.size();
			else
				num_trace_objects = 0;
			
			if (num_trace_objects > 0)
			{
				has_trace_objects = true;
				
				marker_data += "h" + (hole_index + 1) + ":" + num_trace_objects;
				
				for (int object_index = 0; object_index < num_trace_objects; ++object_index)
				{
					marker_data += ",";
					
					Course.ObjectTrace object = object_list.get(object_index);
					
					marker_data += object.object_type + ",";
					
					int num_points = object.trace_point_list.size();
	
					marker_data += num_points;
					
					for (int point_index = 0; point_index < num_points; ++point_index)
					{
						Course.TracePoint point = object.trace_point_list.get(point_index);
						
						marker_data += ",";
						
						marker_data += point.latitude + ",";
						
						marker_data += point.longitude + ",";
						
						// written as 1/0 so parseTraceData can read it back
						marker_data += (point.curved ? 1 : 0);
					}
				}
				
				marker_data += ";";
			}
		}
		
		// Each traced hole already ends with ';', so ";;" completes the ";;;" group end; with no
		// traces the group becomes "empty", which the parser skips.
		if (has_trace_objects)
			marker_data += ";;";
		else
			marker_data += "empty;;;";
		
		return marker_data;
	}

	/**
	 * Insertion sort by decreasing distance from the first tee marker found, so the farthest
	 * marker comes first and the tee, at distance 0, comes near the end. For distances 100, 300, 0
	 * and 200 the order becomes 300, 200, 100, 0. A hole with no tee marker keeps its order.
	 */
	public static void sortMarkers(Course course, int hole_index)
	{
		Course.Markers markers = course.markers[hole_index];

		if (markers == null)
			return;

		ArrayList<Course.Marker> marker_list = markers.marker_list;

		if (marker_list == null)
			return;

		int num_markers = marker_list.size();

		Course.Marker tee_marker = null;

		// Only the first tee marker in the list serves as the reference point.
		for (int i = 0; i < num_markers; ++i)
		{
			Course.Marker marker = marker_list.get(i);

			if (marker.type == Constants.MARKER_FURTHEST_TEE)
			{
				tee_marker = marker;
				break;
			}
		}

		if (tee_marker == null)
		{
			return;
		}

		ArrayList<Course.Marker> sorted_marker_list = new ArrayList<Course.Marker>();

		for (int i = 0; i < num_markers; ++i)
		{
			Course.Marker marker = marker_list.get(i);

			float distance_to_tee = gpsDistance(tee_marker.latitude, tee_marker.longitude, marker.latitude, marker.longitude);

			int insert_index = sorted_marker_list.size();

			int num_sorted_markers = sorted_marker_list.size();

			for (int m = 0; m < num_sorted_markers; ++m)
			{
				Course.Marker sorted_marker = sorted_marker_list.get(m);

				float sorted_distance = gpsDistance(tee_marker.latitude, tee_marker.longitude, sorted_marker.latitude, sorted_marker.longitude);

				// The strict comparison places a new marker after any already-sorted marker at the
				// same distance, so ties keep their input order.
				if (distance_to_tee > sorted_distance)
				{
					insert_index = m;
					break;
				}
			}

			sorted_marker_list.add(insert_index, marker);
		}

		course.markers[hole_index].marker_list = sorted_marker_list;
	}
}
