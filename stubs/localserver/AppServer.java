/*
 * Stand-in for the app's own server, https://api.golfcard.example/ssl/api/<name>.php (called by HttpRequests), which
 * cannot be had here. It answers every request HttpRequests makes with "SUCCESS:<data>" or "ERROR:<message>", computed
 * from state kept in memory: courses read from courses.txt beside this file, buddies, tournaments, backup accounts,
 * payment records and the startup message. Every mail it sends (send_email, registration codes, passwords) is appended
 * to an outbox file and kept in memory. Plain JDK, bound to 127.0.0.1 only.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Year;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class AppServer extends LocalServer
{
	/** One mail the server sent. */
	public static class Mail
	{
		public final String recipient;
		public final String subject;
		public final String body;
		public final boolean is_html;

		Mail(String recipient, String subject, String body, boolean is_html)
		{
			this.recipient = recipient;
			this.subject = subject;
			this.body = body;
			this.is_html = is_html;
		}
	}

	/** A refused request: its text is answered as "ERROR:<text>". */
	private static class Refusal extends Exception
	{
		Refusal(String message)
		{
			super(message);
		}
	}

	private static class Tee
	{
		String name;
		int color;
		double[] distances;
		int[] pars;
		int[] handicaps;
	}

	private static class Marker
	{
		String name;
		double latitude;
		double longitude;
		double accuracy;
	}

	private static class TraceObject
	{
		int type;
		List<double[]> points = new ArrayList<double[]>(); // latitude, longitude, curved (0/1)
	}

	private static class Course
	{
		int id;
		String country;
		String state;
		String city;
		String facility;
		String name;
		int num_holes;
		List<Tee> tees = new ArrayList<Tee>();
		List<List<Marker>> markers = new ArrayList<List<Marker>>();
		List<List<TraceObject>> traces = new ArrayList<List<TraceObject>>();
	}

	private static class Buddy
	{
		boolean has_location;
		double latitude;
		double longitude;
		int course_id;
		int hole;
		String message = "";
	}

	private static class Player
	{
		String name, facility, course, country, state, city;
		String front_tee_name, front_tee_color, is_front, back_tee_name, back_tee_color, course_handicap;
		String par_list, handicap_list, score_list, putts_list;
	}

	private static class Tournament
	{
		int id;
		String leader;
		String name;
		String date;
		int num_holes;
		Map<String, Player> players = new LinkedHashMap<String, Player>();
	}

	private static class Account
	{
		String password;
		String registration_code;
		boolean verified;
		Set<Integer> paid_years = new TreeSet<Integer>();
		TreeMap<Integer, String> rounds = new TreeMap<Integer, String>();
	}

	private final File outbox_file;
	private final SecureRandom random = new SecureRandom();

	private final Map<Integer, Course> courses = new LinkedHashMap<Integer, Course>();
	private final Map<String, Buddy> buddies = new HashMap<String, Buddy>();
	private final Map<Integer, Tournament> tournaments = new TreeMap<Integer, Tournament>();
	private int next_tournament_id = 1;
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final List<Mail> outbox = new ArrayList<Mail>();
	private final List<String> payments = new ArrayList<String>();
	private String startup_message = "";

	public AppServer(int port, File outbox) throws IOException
	{
		super(port, "/ssl/api/");
		this.outbox_file = (outbox != null) ? outbox : new File("target/outbox.txt");
		loadCourses();
	}

	/** The next get_startup_message answers "<version>:<text>"; an empty text makes it answer nothing. */
	public synchronized void setStartupMessage(int version, String text)
	{
		startup_message = (text == null || text.isEmpty()) ? "" : version + ":" + text;
	}

	public synchronized List<Mail> getOutbox()
	{
		return new ArrayList<Mail>(outbox);
	}

	/** Recorded ad-removal and advanced-feature payments, one "kind|device|product|version|time" each. */
	public synchronized List<String> getPayments()
	{
		return new ArrayList<String>(payments);
	}

	public static void main(String[] args) throws IOException
	{
		int port = (args.length > 0) ? Integer.parseInt(args[0]) : 8080;
		File outbox = new File((args.length > 1) ? args[1] : "target/outbox.txt");
		AppServer app_server = new AppServer(port, outbox);
		app_server.start();
		System.out.println("AppServer on " + app_server.getBaseUrl() + "/ssl/api/, mail goes to " + outbox.getAbsolutePath());
	}

	// ------------------------------------------------------
	// --- Seed courses ---------------------------------------
	// ------------------------------------------------------
	private void loadCourses() throws IOException
	{
		InputStream in = AppServer.class.getResourceAsStream("courses.txt");
		if (in == null)
			in = new FileInputStream("stubs/localserver/courses.txt");
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)))
		{
			Course course = null;
			String line;
			while ((line = reader.readLine()) != null)
			{
				if (line.trim().isEmpty() || line.startsWith("#"))
					continue;
				int space = line.indexOf(' ');
				String kind = line.substring(0, space);
				String[] fields = line.substring(space + 1).split("\\|", -1);
				if (kind.equals("course"))
				{
					course = new Course();
					course.id = Integer.parseInt(fields[0]);
					course.country = fields[1];
					course.state = fields[2];
					course.city = fields[3];
					course.facility = fields[4];
					course.name = fields[5];
					course.num_holes = Integer.parseInt(fields[6]);
					for (int i = 0; i < course.num_holes; i++)
					{
						course.markers.add(new ArrayList<Marker>());
						course.traces.add(new ArrayList<TraceObject>());
					}
					courses.put(course.id, course);
				}
				else if (kind.equals("tee"))
				{
					Tee tee = new Tee();
					tee.name = fields[0];
					tee.color = Integer.parseInt(fields[1]);
					String[] distances = fields[2].split(",");
					tee.distances = new double[distances.length];
					for (int i = 0; i < distances.length; i++)
						tee.distances[i] = Double.parseDouble(distances[i]);
					tee.pars = toInts(fields[3]);
					tee.handicaps = toInts(fields[4]);
					if (tee.distances.length != course.num_holes || tee.pars.length != course.num_holes || tee.handicaps.length != course.num_holes)
						throw new IOException("courses.txt: tee " + tee.name + " of course " + course.id + " does not have " + course.num_holes + " holes");
					course.tees.add(tee);
				}
				else if (kind.equals("hole"))
				{
					List<Marker> markers = course.markers.get(Integer.parseInt(fields[0]) - 1);
					String[] items = fields[1].split(",");
					if (items.length % 4 != 0)
						throw new IOException("courses.txt: bad markers: " + line);
					for (int i = 0; i < items.length; i += 4)
					{
						Marker marker = new Marker();
						marker.name = items[i];
						marker.latitude = Double.parseDouble(items[i + 1]);
						marker.longitude = Double.parseDouble(items[i + 2]);
						marker.accuracy = Double.parseDouble(items[i + 3]);
						markers.add(marker);
					}
				}
				else if (kind.equals("trace"))
				{
					List<TraceObject> objects = course.traces.get(Integer.parseInt(fields[0]) - 1);
					for (int f = 1; f < fields.length; f++)
					{
						String[] items = fields[f].split(",");
						if (items.length % 3 != 1)
							throw new IOException("courses.txt: bad trace object: " + fields[f]);
						TraceObject object = new TraceObject();
						object.type = Integer.parseInt(items[0]);
						for (int i = 1; i < items.length; i += 3)
							object.points.add(new double[] { Double.parseDouble(items[i]), Double.parseDouble(items[i + 1]), Integer.parseInt(items[i + 2]) });
						objects.add(object);
					}
				}
				else
					throw new IOException("courses.txt: unknown line: " + line);
			}
		}
	}

	private static int[] toInts(String list)
	{
		String[] items = list.split(",");
		int[] values = new int[items.length];
		for (int i = 0; i < items.length; i++)
			values[i] = Integer.parseInt(items[i].trim());
		return values;
	}

	private static int numTracedHoles(Course course)
	{
		int count = 0;
		for (List<TraceObject> objects : course.traces)
		{
			for (TraceObject object : objects)
			{
				if (object.type == 3)
				{
					count++;
					break;
				}
			}
		}
		return count;
	}

	// ------------------------------------------------------
	// --- HTTP -----------------------------------------------
	// ------------------------------------------------------
	@Override
	void handle(HttpExchange exchange) throws IOException
	{
		String answer;
		int status = 200;
		try
		{
			String path = exchange.getRequestURI().getPath();
			String name = path.substring("/ssl/api/".length());
			if (name.endsWith(".php"))
				name = name.substring(0, name.length() - 4);
			Map<String, String> params = parseParams(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
			if (exchange.getRequestMethod().equals("POST"))
			{
				// The client's form entity is ISO-8859-1 unless the content type names a charset.
				String content_type = exchange.getRequestHeaders().getFirst("Content-Type");
				Charset charset = StandardCharsets.ISO_8859_1;
				if (content_type != null && content_type.toLowerCase().contains("charset="))
					charset = Charset.forName(content_type.substring(content_type.toLowerCase().indexOf("charset=") + 8).trim());
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
				params.putAll(parseParams(body, charset));
			}
			synchronized (this)
			{
				answer = "SUCCESS:" + answer(name, params);
			}
		}
		catch (Refusal refusal)
		{
			answer = "ERROR:" + refusal.getMessage();
		}
		catch (UnknownRequest e)
		{
			status = 404;
			answer = "ERROR:Unknown request " + exchange.getRequestURI().getPath();
		}
		catch (Exception e)
		{
			answer = "ERROR:The server could not handle the request (" + e + ").";
		}
		reply(exchange, status, "text/plain; charset=utf-8", answer);
	}

	private static class UnknownRequest extends Exception
	{
	}

	private static Map<String, String> parseParams(String text, Charset charset)
	{
		Map<String, String> params = new HashMap<String, String>();
		if (text == null)
			return params;
		for (String pair : text.split("&"))
		{
			if (pair.isEmpty())
				continue;
			int equals = pair.indexOf('=');
			String key = (equals < 0) ? pair : pair.substring(0, equals);
			String value = (equals < 0) ? "" : pair.substring(equals + 1);
			params.put(URLDecoder.decode(key, charset), URLDecoder.decode(value, charset));
		}
		return params;
	}

	private static String text(Map<String, String> params, String key)
	{
		String value = params.get(key);
		return (value == null) ? "" : value;
	}

	private static int number(Map<String, String> params, String key) throws Refusal
	{
		try
		{
			return Integer.parseInt(text(params, key).trim());
		}
		catch (NumberFormatException e)
		{
			throw new Refusal("Invalid " + key + " '" + text(params, key) + "'.");
		}
	}

	private static double decimal(Map<String, String> params, String key) throws Refusal
	{
		try
		{
			return Double.parseDouble(text(params, key).trim());
		}
		catch (NumberFormatException e)
		{
			throw new Refusal("Invalid " + key + " '" + text(params, key) + "'.");
		}
	}

	/** Returns the data after "SUCCESS:" or throws a Refusal whose text follows "ERROR:". */
	private String answer(String name, Map<String, String> params) throws Refusal, UnknownRequest, IOException
	{
		switch (name)
		{
			case "get_startup_message":
				return startup_message;
			case "paid_to_remove_ad":
			case "paid_for_advanced_features":
				payments.add(name + "|" + text(params, "Device") + "|" + text(params, "Product") + "|" + text(params, "Version") + "|" + LocalDateTime.now());
				return "Payment recorded.";
			case "android_get_country_list":
				return countryList();
			case "android_get_state_list":
				return stateList(text(params, "Country"));
			case "get_course_list2":
				return courseList(text(params, "Country"), text(params, "State"));
			case "get_course_data":
				return courseData(course(params));
			case "get_score_card_data":
				return scoreCardData(course(params));
			case "android_get_course_info":
			{
				Course course = course(params);
				return course.country + "," + course.state + "," + course.city + "," + course.facility + "," + course.name + "," + course.num_holes;
			}
			case "buddy_name_exists":
				return buddies.containsKey(text(params, "Name")) ? "YES" : "NO";
			case "android_get_buddy_details":
				return buddyDetails(text(params, "Name"));
			case "upload_buddy_message":
				buddy(params).message = text(params, "Message");
				return "Message stored.";
			case "upload_buddy_location":
			{
				double latitude = decimal(params, "Latitude");
				double longitude = decimal(params, "Longitude");
				int course_id = number(params, "CourseID");
				int hole = number(params, "Hole");
				Buddy buddy = buddy(params);
				buddy.has_location = true;
				buddy.latitude = latitude;
				buddy.longitude = longitude;
				buddy.course_id = course_id;
				buddy.hole = hole;
				return "Location stored.";
			}
			case "create_tournament":
				return createTournament(params);
			case "get_tournament_list":
				return tournamentList(text(params, "LeaderName"));
			case "verify_not_registered":
				return verifyNotRegistered(tournament(params), text(params, "PlayerNames"));
			case "register_player":
				return registerPlayer(tournament(params), params);
			case "tournament_upload_scores":
				return uploadScores(tournament(params), params);
			case "tournament_get_leaderboard":
				return leaderboard(tournament(params));
			case "backup_verify_account":
				checkPaid(account(params));
				return "";
			case "backup_create_account":
				return createAccount(params);
			case "backup_email_registration_code":
			{
				Account account = account(params);
				sendMail(text(params, "Email"), "GolfCard GPS registration code",
					"Your GolfCard GPS registration code is " + account.registration_code + ".", false);
				return "Registration code sent.";
			}
			case "backup_verify_registration":
			{
				Account account = account(params);
				if (!account.registration_code.equals(text(params, "RegistrationCode").trim()))
					throw new Refusal("The registration code is not correct. Check the code in your email and try again.");
				account.verified = true;
				return "Account verified.";
			}
			case "backup_send_password":
			{
				Account account = accounts.get(text(params, "Email").toLowerCase());
				if (account == null)
					throw new Refusal("No Account");
				sendMail(text(params, "Email"), "GolfCard GPS password", "Your GolfCard GPS backup password is " + account.password + ".", false);
				return "Password sent.";
			}
			case "backup_change_password":
			{
				Account account = account(params);
				String new_password = text(params, "NewPassword");
				if (new_password.isEmpty())
					throw new Refusal("The new password is empty.");
				account.password = new_password;
				return "Password changed.";
			}
			case "backup_completed_purchase":
			{
				Account account = account(params);
				int year = number(params, "Year");
				account.paid_years.add(year);
				return "Purchase recorded for " + year + ".";
			}
			case "backup_sync_rounds":
				return syncRounds(params);
			case "backup_delete_round":
			{
				Account account = account(params);
				int round_date = number(params, "RoundDate");
				if (account.rounds.remove(round_date) == null)
					return "The round was not in your online backup.";
				return "The round was deleted from your online backup.";
			}
			case "send_email":
			{
				String recipient = text(params, "Recipient").trim();
				if (!recipient.matches("[^@\\s]+@[^@\\s]+"))
					throw new Refusal("Invalid email address '" + recipient + "'.");
				sendMail(recipient, text(params, "Subject"), text(params, "EmailBody"), text(params, "IsHtml").equals("1"));
				return "Email sent to " + recipient + ".";
			}
			default:
				throw new UnknownRequest();
		}
	}

	// ------------------------------------------------------
	// --- Courses --------------------------------------------
	// ------------------------------------------------------
	private String countryList() throws Refusal
	{
		Set<String> countries = new TreeSet<String>();
		for (Course course : courses.values())
			countries.add(course.country);
		if (countries.isEmpty())
			throw new Refusal("No countries found.");
		return String.join(",", countries);
	}

	private String stateList(String country) throws Refusal
	{
		Set<String> states = new TreeSet<String>();
		boolean found = false;
		for (Course course : courses.values())
		{
			if (course.country.equals(country))
			{
				found = true;
				if (!course.state.isEmpty())
					states.add(course.state);
			}
		}
		if (!found)
			throw new Refusal("No courses found for " + country + ".");
		return String.join(",", states);
	}

	private String courseList(String country, String state) throws Refusal
	{
		List<String> records = new ArrayList<String>();
		for (Course course : courses.values())
		{
			if (!course.country.equals(country) || !course.state.equals(state))
				continue;
			double latitude = 0;
			double longitude = 0;
			int count = 0;
			for (List<Marker> markers : course.markers)
			{
				for (Marker marker : markers)
				{
					latitude += marker.latitude;
					longitude += marker.longitude;
					count++;
				}
			}
			if (count > 0)
			{
				latitude = Math.round(latitude / count * 1e6) / 1e6;
				longitude = Math.round(longitude / count * 1e6) / 1e6;
			}
			records.add(course.id + "," + course.city + "," + course.facility + "," + course.name + "," + course.num_holes + ","
				+ numTracedHoles(course) + "," + latitude + "," + longitude + "," + course.tees.size());
		}
		if (records.isEmpty())
			throw new Refusal("No courses found for " + country + (state.isEmpty() ? "" : ", " + state) + ".");
		return String.join(";", records);
	}

	private Course course(Map<String, String> params) throws Refusal
	{
		Course course;
		try
		{
			course = courses.get(Integer.parseInt(text(params, "ID").trim()));
		}
		catch (NumberFormatException e)
		{
			course = null;
		}
		if (course == null)
			throw new Refusal("Could not find the specified course.");
		return course;
	}

	private static String courseData(Course course)
	{
		List<String> marker_holes = new ArrayList<String>();
		List<String> trace_holes = new ArrayList<String>();
		for (int hole = 0; hole < course.num_holes; hole++)
		{
			List<Marker> markers = course.markers.get(hole);
			if (!markers.isEmpty())
			{
				List<String> items = new ArrayList<String>();
				for (Marker marker : markers)
					items.add(marker.name + "," + marker.latitude + "," + marker.longitude + "," + marker.accuracy);
				marker_holes.add("h" + (hole + 1) + ":" + String.join(",", items));
			}
			List<TraceObject> objects = course.traces.get(hole);
			if (!objects.isEmpty())
			{
				StringBuilder text = new StringBuilder("h" + (hole + 1) + ":" + objects.size());
				for (TraceObject object : objects)
				{
					text.append(",").append(object.type).append(",").append(object.points.size());
					for (double[] point : object.points)
						text.append(",").append(point[0]).append(",").append(point[1]).append(",").append((int) point[2]);
				}
				trace_holes.add(text.toString());
			}
		}
		return "version_3_golfcard_range_finder_data;;;sections:markers,trace;;;" + String.join(";", marker_holes) + ";;;"
			+ (trace_holes.isEmpty() ? "empty" : String.join(";", trace_holes));
	}

	private static String scoreCardData(Course course)
	{
		StringBuilder text = new StringBuilder("version_1_golfcard_score_card_data;" + course.tees.size() + "," + course.num_holes);
		for (Tee tee : course.tees)
		{
			text.append(";").append(tee.name).append(",").append(tee.color);
			for (double distance : tee.distances)
				text.append(",").append(distance);
			for (int par : tee.pars)
				text.append(",").append(par);
			for (int handicap : tee.handicaps)
				text.append(",").append(handicap);
		}
		return text.toString();
	}

	// ------------------------------------------------------
	// --- Buddies --------------------------------------------
	// ------------------------------------------------------
	private Buddy buddy(Map<String, String> params) throws Refusal
	{
		String name = text(params, "Name");
		if (name.trim().isEmpty())
			throw new Refusal("No buddy name given.");
		Buddy buddy = buddies.get(name);
		if (buddy == null)
		{
			buddy = new Buddy();
			buddies.put(name, buddy);
		}
		return buddy;
	}

	private String buddyDetails(String name) throws Refusal
	{
		Buddy buddy = buddies.get(name);
		if (buddy == null)
			throw new Refusal("Buddy " + name + " was not found.");
		if (!buddy.has_location)
			return "0,0,,,0," + buddy.message;
		Course course = courses.get(buddy.course_id);
		return buddy.latitude + "," + buddy.longitude + "," + ((course == null) ? "" : course.facility) + ","
			+ ((course == null) ? "" : course.name) + "," + buddy.hole + "," + buddy.message;
	}

	// ------------------------------------------------------
	// --- Tournaments ----------------------------------------
	// ------------------------------------------------------
	private String createTournament(Map<String, String> params) throws Refusal
	{
		String leader = text(params, "LeaderName").trim();
		String name = text(params, "TournamentName").trim();
		int num_holes = number(params, "NumHoles");
		String date = text(params, "RegistryDate");
		if (leader.isEmpty() || name.isEmpty())
			throw new Refusal("A tournament needs a leader name and a tournament name.");
		if (num_holes != 9 && num_holes != 18)
			throw new Refusal("A tournament is 9 or 18 holes.");
		try
		{
			LocalDate.parse(date);
		}
		catch (Exception e)
		{
			throw new Refusal("Invalid RegistryDate '" + date + "'.");
		}
		for (Tournament tournament : tournaments.values())
		{
			if (tournament.leader.equals(leader) && tournament.name.equals(name) && tournament.date.equals(date))
				throw new Refusal("Tournament " + name + " already exists for " + leader + " on " + date + ".");
		}
		Tournament tournament = new Tournament();
		tournament.id = next_tournament_id++;
		tournament.leader = leader;
		tournament.name = name;
		tournament.date = date;
		tournament.num_holes = num_holes;
		tournaments.put(tournament.id, tournament);
		return "Tournament created.";
	}

	private String tournamentList(String leader) throws Refusal
	{
		List<String> records = new ArrayList<String>();
		for (Tournament tournament : tournaments.values())
		{
			if (tournament.leader.equals(leader.trim()))
				records.add(tournament.id + "," + tournament.name + "," + tournament.date + "," + tournament.num_holes + "," + tournament.players.size());
		}
		if (records.isEmpty())
			throw new Refusal("No tournaments found for leader " + leader + ".");
		return String.join(";", records);
	}

	private Tournament tournament(Map<String, String> params) throws Refusal
	{
		String key = params.containsKey("TournamentID") ? "TournamentID" : "TournamentId";
		Tournament tournament = tournaments.get(number(params, key));
		if (tournament == null)
			throw new Refusal("Tournament " + text(params, key) + " does not exist.");
		return tournament;
	}

	private static String verifyNotRegistered(Tournament tournament, String names)
		throws Refusal
	{
		for (String name : names.split(","))
		{
			if (tournament.players.containsKey(name))
				throw new Refusal(name + " is already registered in tournament " + tournament.name + ".");
		}
		return "";
	}

	private static String zeros(int count)
	{
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < count; i++)
			items.add("0");
		return String.join(",", items);
	}

	/** Checks that a comma list holds one integer a hole. */
	private static String holeList(Tournament tournament, Map<String, String> params, String key) throws Refusal
	{
		String list = text(params, key);
		String[] items = list.split(",", -1);
		try
		{
			for (String item : items)
				Integer.parseInt(item);
		}
		catch (NumberFormatException e)
		{
			throw new Refusal(key + " must hold " + tournament.num_holes + " numbers.");
		}
		if (items.length != tournament.num_holes)
			throw new Refusal(key + " must hold " + tournament.num_holes + " numbers.");
		return list;
	}

	private static String registerPlayer(Tournament tournament, Map<String, String> params) throws Refusal
	{
		String name = text(params, "PlayerName");
		if (name.trim().isEmpty())
			throw new Refusal("No player name given.");
		if (tournament.players.containsKey(name))
			throw new Refusal(name + " is already registered in tournament " + tournament.name + ".");
		Player player = new Player();
		player.name = name;
		player.facility = text(params, "FacilityName");
		player.course = text(params, "CourseName");
		player.country = text(params, "CourseCountry");
		player.state = text(params, "CourseState");
		player.city = text(params, "CourseCity");
		player.par_list = holeList(tournament, params, "ParList");
		player.handicap_list = holeList(tournament, params, "HandicapList");
		player.front_tee_name = text(params, "FrontTeeName");
		player.front_tee_color = String.valueOf(number(params, "FrontTeeColor"));
		player.is_front = String.valueOf(number(params, "IsFront"));
		player.back_tee_name = text(params, "BackTeeName");
		player.back_tee_color = String.valueOf(number(params, "BackTeeColor"));
		player.course_handicap = String.valueOf(number(params, "CourseHandicap"));
		player.score_list = zeros(tournament.num_holes);
		player.putts_list = zeros(tournament.num_holes);
		tournament.players.put(name, player);
		return "Player registered.";
	}

	private static String uploadScores(Tournament tournament, Map<String, String> params) throws Refusal
	{
		Player player = tournament.players.get(text(params, "PlayerName"));
		if (player == null)
			throw new Refusal(text(params, "PlayerName") + " is not registered in tournament " + tournament.name + ".");
		String scores = holeList(tournament, params, "ScoreList");
		String putts = holeList(tournament, params, "PuttsList");
		player.score_list = scores;
		player.putts_list = putts;
		return "Scores uploaded.";
	}

	private static String leaderboard(Tournament tournament) throws Refusal
	{
		if (tournament.players.isEmpty())
			throw new Refusal("No players registered in tournament.");
		List<String> records = new ArrayList<String>();
		for (Player p : tournament.players.values())
		{
			records.add(String.join(":", p.name, p.facility, p.course, p.country, p.state, p.city, p.front_tee_name, p.front_tee_color,
				p.is_front, p.back_tee_name, p.back_tee_color, p.course_handicap, p.par_list, p.handicap_list, p.score_list, p.putts_list));
		}
		return String.join(";", records);
	}

	// ------------------------------------------------------
	// --- Backup accounts ------------------------------------
	// ------------------------------------------------------
	/** The account named by Email, when Password matches. */
	private Account account(Map<String, String> params) throws Refusal
	{
		Account account = accounts.get(text(params, "Email").toLowerCase());
		if (account == null)
			throw new Refusal("No Account");
		if (!account.password.equals(text(params, "Password")))
			throw new Refusal("The password is not correct for " + text(params, "Email") + ".");
		return account;
	}

	private static void checkPaid(Account account) throws Refusal
	{
		if (!account.verified)
			throw new Refusal("Not Registered");
		if (!account.paid_years.contains(Year.now().getValue()))
			throw new Refusal("Subscription Expired");
	}

	private String createAccount(Map<String, String> params) throws Refusal, IOException
	{
		String email = text(params, "Email").trim();
		String password = text(params, "Password");
		if (!email.matches("[^@\\s]+@[^@\\s]+"))
			throw new Refusal("Invalid email address '" + email + "'.");
		if (password.isEmpty())
			throw new Refusal("The password is empty.");
		if (accounts.containsKey(email.toLowerCase()))
			throw new Refusal("An account already exists for " + email + ".");
		Account account = new Account();
		account.password = password;
		// The app sends the code it drew; a request without one gets a random code here.
		String code = text(params, "RegistrationCode").trim();
		account.registration_code = code.matches("\\d+") ? code : String.valueOf(random.nextInt(Integer.MAX_VALUE));
		accounts.put(email.toLowerCase(), account);
		sendMail(email, "GolfCard GPS registration code",
			"Your GolfCard GPS registration code is " + account.registration_code + ".", false);
		return "Account created.";
	}

	private String syncRounds(Map<String, String> params) throws Refusal
	{
		Account account = account(params);
		checkPaid(account);
		String data = text(params, "RoundData");
		int separator = data.indexOf(";;;");
		if (separator < 0)
			throw new Refusal("Invalid round data.");
		Set<Integer> device_dates = new HashSet<Integer>();
		try
		{
			for (String date : data.substring(0, separator).split(","))
			{
				if (!date.isEmpty())
					device_dates.add(Integer.parseInt(date));
			}
			Map<Integer, String> uploaded = new TreeMap<Integer, String>();
			for (String round : data.substring(separator + 3).split(";"))
			{
				if (round.isEmpty())
					continue;
				int colon = round.indexOf(':');
				uploaded.put(Integer.parseInt(round.substring(0, colon)), round.substring(colon + 1));
			}
			account.rounds.putAll(uploaded);
		}
		catch (RuntimeException e)
		{
			throw new Refusal("Invalid round data.");
		}
		List<String> missing = new ArrayList<String>();
		for (Map.Entry<Integer, String> round : account.rounds.entrySet())
		{
			if (!device_dates.contains(round.getKey()))
				missing.add(round.getKey() + ":" + round.getValue());
		}
		return String.join(";", missing);
	}

	// ------------------------------------------------------
	// --- Mail -----------------------------------------------
	// ------------------------------------------------------
	private void sendMail(String recipient, String subject, String body, boolean is_html) throws IOException
	{
		outbox.add(new Mail(recipient, subject, body, is_html));
		File parent = outbox_file.getAbsoluteFile().getParentFile();
		if (parent != null)
			parent.mkdirs();
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(outbox_file, true), StandardCharsets.UTF_8))
		{
			writer.write("----- " + LocalDateTime.now() + "\nTo: " + recipient + "\nSubject: " + subject + "\nFormat: "
				+ (is_html ? "html" : "text") + "\n\n" + body + "\n\n");
		}
	}
}
