/*
 * Stand-in for GolfNet's SOAP services (http://services.ngn.com: /memberservice.asmx, /courseservice.asmx,
 * /scoreservice.asmx, called by HttpRequests.sendSoapMsg and read by GolfNetXMLParsing), which cannot be had here.
 * It answers FetchMemberByUsername, FetchCoursesBySearch, FetchCourseById and UpdateScores from the seed members and
 * courses below and the scores it is sent. Plain JDK, bound to 127.0.0.1 only; any credentials are accepted.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class GolfNetServer extends LocalServer
{
	private static final String NS = "http://services.ngn.com/2007/03/20/";

	/** username (e-mail), FriendlyId, handicap entries "type/association/value in tenths/suffix" split by ';' */
	private static final String[][] MEMBERS = {
		{ "alice.fairway@example.com", "GN10001", "Low/WSGA/98/;Official/WSGA/123/" },
		{ "bob.bunker@example.com", "GN10002", "Provisional/OGA/250/" },
		{ "carol.chipper@example.com", "GN10003", "Official/WSGA/-15/M" },
		{ "dan.divot@example.com", "GN10004", "/WSGA/98/;Official/WSGA/87/" },
	};

	/** CourseId, Name, FacilityName, City, Region, CountryCode, holes */
	private static final String[][] COURSES = {
		{ "5001", "North Course", "Cedar Ridge Golf Club", "Cedar Falls", "WA", "US", "18" },
		{ "5002", "Pinecrest Nine", "Pinecrest Links", "Bend Hollow", "OR", "US", "9" },
		{ "5003", "Parcours Érable", "Club de Golf Érable", "Québec", "QC", "CA", "18" },
	};

	/**
	 * CourseId, tee box Name, Color, TeeboxScorecardId, ScorecardType, front/back/total slope, front/back/total rating
	 * in tenths, par per hole. Scorecards with the same course, name and color share one TeeBox.
	 */
	private static final String[][] SCORECARDS = {
		{ "5001", "Blue", "Blue", "70011", "Mens", "129,131,130", "362,365,727", "4,4,3,5,4,4,3,4,5,4,3,5,4,4,3,4,5,4" },
		{ "5001", "Blue", "Blue", "70012", "Womens", "135,137,136", "385,388,773", "4,4,3,5,4,4,3,4,5,4,3,5,4,4,3,4,5,4" },
		{ "5001", "White", "White", "70013", "Mens", "124,126,125", "351,354,705", "4,4,3,5,4,4,3,4,5,4,3,5,4,4,3,4,5,4" },
		{ "5001", "Forward", "Red", "70014", "Womens", "119,121,120", "356,359,715", "4,4,3,5,4,4,3,4,5,4,3,5,4,4,3,4,5,4" },
		{ "5002", "White", "White", "70021", "Mens", "118,0,118", "345,0,345", "4,3,5,4,4,3,4,5,4" },
		{ "5002", "Yellow", "Yellow", "70022", "Womens", "114,0,114", "352,0,352", "4,3,5,4,4,3,4,5,4" },
	};

	/** Stored scores by SourceScoreId. */
	private final Map<String, String> scores = new LinkedHashMap<String, String>();

	public GolfNetServer(int port) throws IOException
	{
		super(port, "/memberservice.asmx", "/courseservice.asmx", "/scoreservice.asmx");
	}

	/** The stored scores: SourceScoreId to "NetworkId|PlayDate|CourseId|TeeId|HolesPlayed|gross per hole|PlayType". */
	public synchronized Map<String, String> getScores()
	{
		return new LinkedHashMap<String, String>(scores);
	}

	public static void main(String[] args) throws IOException
	{
		int port = (args.length > 0) ? Integer.parseInt(args[0]) : 8081;
		GolfNetServer golfnet_server = new GolfNetServer(port);
		golfnet_server.start();
		System.out.println("GolfNetServer on " + golfnet_server.getBaseUrl());
	}

	@Override
	void handle(HttpExchange exchange) throws IOException
	{
		int status = 200;
		String answer;
		try
		{
			String action = exchange.getRequestHeaders().getFirst("SOAPAction");
			action = (action == null) ? "" : action.replace("\"", "");
			String service = action.substring(0, Math.max(0, action.lastIndexOf('/')));
			String operation = action.substring(action.lastIndexOf('/') + 1);
			if (!exchange.getRequestMethod().equals("POST") || !service.startsWith(NS)
				|| !exchange.getRequestURI().getPath().equalsIgnoreCase("/" + service.substring(NS.length()) + ".asmx"))
				throw new IllegalArgumentException("Unknown SOAPAction '" + action + "' for " + exchange.getRequestURI().getPath());

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()));
			Element body = child(document.getDocumentElement(), "Body");
			Element request = (body == null) ? null : child(body, operation + "Request");
			if (request == null || !service.equals(request.getNamespaceURI()))
				throw new IllegalArgumentException("The body holds no " + operation + "Request in " + service);

			String response;
			synchronized (this)
			{
				if (operation.equals("FetchMemberByUsername"))
					response = "<FetchMembersResponse xmlns=\"" + service + "\">" + fetchMember(childText(request, "Username")) + "</FetchMembersResponse>";
				else if (operation.equals("FetchCoursesBySearch"))
					response = "<FetchCoursesResponse xmlns=\"" + service + "\">" + searchCourses(childText(request, "Name")) + "</FetchCoursesResponse>";
				else if (operation.equals("FetchCourseById"))
					response = "<FetchCoursesResponse xmlns=\"" + service + "\">" + courseById(childText(request, "CourseId")) + "</FetchCoursesResponse>";
				else if (operation.equals("UpdateScores"))
					response = "<UpdateScoresResponse xmlns=\"" + service + "\">" + updateScores(request) + "</UpdateScoresResponse>";
				else
					throw new IllegalArgumentException("Unknown operation " + operation);
			}
			answer = envelope(response);
		}
		catch (Exception e)
		{
			status = 500;
			answer = envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(e.getMessage()) + "</faultstring></soap:Fault>");
		}
		reply(exchange, status, "text/xml; charset=utf-8", answer);
	}

	// ------------------------------------------------------
	// --- Operations -----------------------------------------
	// ------------------------------------------------------
	private static String fetchMember(String username)
	{
		StringBuilder xml = new StringBuilder("<MemberList>");
		for (String[] member : MEMBERS)
		{
			if (!member[0].equalsIgnoreCase(username.trim()))
				continue;
			xml.append("<Member><FriendlyId>").append(member[1]).append("</FriendlyId><HandicapInfo>");
			for (String entry : member[2].split(";"))
			{
				String[] fields = entry.split("/", -1);
				xml.append("<MemberHandicapInfo>").append(element("HandicapType", fields[0])).append(element("HandicapAssoc", fields[1]))
					.append(element("Value", fields[2])).append(element("Suffix", fields[3])).append("</MemberHandicapInfo>");
			}
			xml.append("</HandicapInfo></Member>");
		}
		return xml.append("</MemberList>").toString();
	}

	private static String searchCourses(String keywords)
	{
		StringBuilder xml = new StringBuilder("<CourseList>");
		for (String[] course : COURSES)
		{
			String searched = (course[1] + " " + course[2] + " " + course[3]).toLowerCase();
			boolean matches = true;
			for (String keyword : keywords.toLowerCase().trim().split("\\s+"))
			{
				if (!searched.contains(keyword))
					matches = false;
			}
			if (matches)
				xml.append(courseStart(course)).append("</Course>");
		}
		return xml.append("</CourseList>").toString();
	}

	private static String courseById(String course_id)
	{
		StringBuilder xml = new StringBuilder("<CourseList>");
		for (String[] course : COURSES)
		{
			if (!course[0].equals(course_id.trim()))
				continue;
			xml.append(courseStart(course)).append("<TeeBoxes>");
			String open_box = null;
			for (String[] card : SCORECARDS)
			{
				if (!card[0].equals(course[0]))
					continue;
				String box = card[1] + "/" + card[2];
				if (!box.equals(open_box))
				{
					if (open_box != null)
						xml.append("</TeeBoxScorecards></TeeBox>");
					xml.append("<TeeBox>").append(element("Name", card[1])).append(element("Color", card[2])).append("<TeeBoxScorecards>");
					open_box = box;
				}
				String[] slopes = card[5].split(",");
				String[] ratings = card[6].split(",");
				String[] pars = card[7].split(",");
				int front_par = 0;
				int back_par = 0;
				StringBuilder holes = new StringBuilder("<Holes>");
				for (int hole = 0; hole < pars.length; hole++)
				{
					if (hole < 9)
						front_par += Integer.parseInt(pars[hole]);
					else
						back_par += Integer.parseInt(pars[hole]);
					holes.append("<Hole>").append(element("Number", String.valueOf(hole + 1))).append(element("Par", pars[hole])).append("</Hole>");
				}
				holes.append("</Holes>");
				xml.append("<TeeBoxScorecard>").append(element("ScorecardType", card[4])).append(element("TeeboxScorecardId", card[3]))
					.append(element("Front9Slope", slopes[0])).append(element("Back9Slope", slopes[1])).append(element("TotalSlope", slopes[2]))
					.append(element("Front9Rating", ratings[0])).append(element("Back9Rating", ratings[1])).append(element("TotalRating", ratings[2]))
					.append(element("Front9Par", String.valueOf(front_par))).append(element("Back9Par", String.valueOf(back_par)))
					.append(element("TotalPar", String.valueOf(front_par + back_par))).append(holes).append("</TeeBoxScorecard>");
			}
			if (open_box != null)
				xml.append("</TeeBoxScorecards></TeeBox>");
			xml.append("</TeeBoxes></Course>");
		}
		return xml.append("</CourseList>").toString();
	}

	private String updateScores(Element request)
	{
		StringBuilder xml = new StringBuilder("<ScoreResponseList>");
		Element score_list = child(request, "ScoreList");
		for (Node node = (score_list == null) ? null : score_list.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (!(node instanceof Element) || !node.getLocalName().equals("Score"))
				continue;
			Element score = (Element) node;
			String id = score.getAttribute("SourceScoreId");
			String action = childText(score, "Action");
			String member = childText(score, "NetworkId");
			String course_id = childText(score, "CourseId");
			String tee_id = childText(score, "TeeId");
			String failure = null;
			if (id.isEmpty())
				failure = "No SourceScoreId given.";
			else if (!isMember(member))
				failure = "Member " + member + " does not exist.";
			else if (!isScorecard(course_id, tee_id))
				failure = "Tee " + tee_id + " does not exist at course " + course_id + ".";
			else if (action.equals("Add") && scores.containsKey(id))
				failure = "Score already exists for SourceScoreId " + id + ".";
			else if (!action.equals("Add") && !action.equals("Update"))
				failure = "Unknown Action '" + action + "'.";

			String message;
			if (failure == null)
			{
				List<String> gross = new ArrayList<String>();
				Element hole_scores = child(score, "HoleScores");
				for (Node hole = (hole_scores == null) ? null : hole_scores.getFirstChild(); hole != null; hole = hole.getNextSibling())
				{
					if (hole instanceof Element)
						gross.add(childText((Element) hole, "Gross"));
				}
				scores.put(id, member + "|" + childText(score, "PlayDate") + "|" + course_id + "|" + tee_id + "|"
					+ childText(score, "HolesPlayed") + "|" + String.join(",", gross) + "|" + childText(score, "PlayType"));
				message = action.equals("Add") ? "Score added." : "Score updated.";
			}
			else
				message = failure;
			xml.append("<ScoreResponse>").append(element("ResponseType", (failure == null) ? "Success" : "Failure"))
				.append(element("ResponseMessage", message)).append("</ScoreResponse>");
		}
		return xml.append("</ScoreResponseList>").toString();
	}

	private static boolean isMember(String friendly_id)
	{
		for (String[] member : MEMBERS)
		{
			if (member[1].equals(friendly_id))
				return true;
		}
		return false;
	}

	private static boolean isScorecard(String course_id, String scorecard_id)
	{
		for (String[] card : SCORECARDS)
		{
			if (card[0].equals(course_id) && card[3].equals(scorecard_id))
				return true;
		}
		return false;
	}

	// ------------------------------------------------------
	// --- XML helpers ----------------------------------------
	// ------------------------------------------------------
	private static String courseStart(String[] course)
	{
		return "<Course CourseId=\"" + course[0] + "\">" + element("Name", course[1]) + element("FacilityName", course[2])
			+ element("City", course[3]) + element("Region", course[4]) + element("CountryCode", course[5])
			+ element("Type", course[6] + " Hole");
	}

	/** An element with text; left out when the text is empty. */
	private static String element(String name, String text)
	{
		return text.isEmpty() ? "" : "<" + name + ">" + escape(text) + "</" + name + ">";
	}

	private static String escape(String text)
	{
		if (text == null)
			return "";
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String envelope(String body)
	{
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
			+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
			+ body + "</soap:Body></soap:Envelope>";
	}

	/** The first child element with this local name. */
	private static Element child(Element parent, String local_name)
	{
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (node instanceof Element && local_name.equals(node.getLocalName()))
				return (Element) node;
		}
		return null;
	}

	private static String childText(Element parent, String local_name)
	{
		Element element = child(parent, local_name);
		return (element == null) ? "" : element.getTextContent().trim();
	}
}
