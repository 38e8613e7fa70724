/*
 * Turns SOAP XML replies from a golf handicap web service into XMLResponse objects whose
 * response_data is a delimited text string. Each public parse method stores its request arguments
 * and a parse_mode in static fields, then calls doParsing. doParsing resets all shared state with
 * cleanStart and runs a SAX reader with the single MyXMLHandler. The handler walks the element
 * tree as a state machine in L_mode, filling GolfNetDataStruct, CourseDesc and TeeDesc objects
 * from element text. After parsing, doParsing checks the recorded error flags and builds the
 * result string for the chosen mode. Because every field is static, only one parse may run at a
 * time.
 */
package com.fenrolin.golfcardgps;

import java.io.StringReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class GolfNetXMLParsing {
	
	/**
	 * Request kinds stored in parse_mode. Each one selects which element names the handler accepts
	 * in startElement, endElement and characters, and which result string doParsing builds.
	 */
	final private static int GET_MEMBER_INFO = 0;
	final private static int GET_COURSE_LIST = 1;
	final private static int GET_TEE_LIST = 2;
	final private static int GET_TEE_INFO = 3;
	final private static int CHECK_UPLOADED_SCORES = 4;
	
	/**
	 * States of L_mode, one per known element position in a reply. startElement moves from the
	 * parent state into the child state and endElement moves back, so after a well-formed reply
	 * the mode returns to MODE_NOTHING. One element name can map to different states by position,
	 * as a course Name (MODE_NAME) and a tee box Name (MODE_TEE_NAME) do.
	 */
	final private static int MODE_NOTHING = 0;
	final private static int MODE_SOAP_ENVELOP = 1;
	final private static int MODE_SOAP_BODY = 2;
	final private static int MODE_FETCH_MEMBERS_RESPONSE = 3;
	final private static int MODE_MEMBER_LIST = 4;
	final private static int MODE_MEMBER = 5;
	final private static int MODE_HANDICAP_INFO = 6;
	final private static int MODE_MEMBER_HANDICAP_INFO = 7;
	final private static int MODE_HANDICAP_TYPE = 8;
	final private static int MODE_HANDICAP_ASSOC = 9;
	final private static int MODE_VALUE = 10;
	final private static int MODE_EFFECTIVE_ON = 11;
	final private static int MODE_SUFFIX = 12;
	final private static int MODE_FRIENDLY_ID = 13;
	final private static int MODE_FETCH_COURSES_RESPONSE = 14;
	final private static int MODE_COURSE_LIST = 15;
	final private static int MODE_COURSE = 16;
	final private static int MODE_NAME = 17;
	final private static int MODE_FACILITY_NAME = 18;
	final private static int MODE_CITY = 19;
	final private static int MODE_REGION = 20;
	final private static int MODE_COUNTRY_CODE = 21;
	final private static int MODE_TYPE = 22;
	final private static int MODE_TEE_BOXES = 23;
	final private static int MODE_TEE_BOX = 24;
	final private static int MODE_TEE_NAME = 25;
	final private static int MODE_COLOR = 26;
	final private static int MODE_TEE_BOX_SCORECARDS = 27;
	final private static int MODE_TEE_BOX_SCORECARD = 28;
	final private static int MODE_SCORECARD_TYPE = 29;
	final private static int MODE_TEE_BOX_SCORECARD_ID = 30;
	final private static int MODE_FRONT9_SLOPE = 31;
	final private static int MODE_BACK9_SLOPE = 32;
	final private static int MODE_TOTAL_SLOPE = 33;
	final private static int MODE_FRONT9_RATING = 34;
	final private static int MODE_BACK9_RATING = 35;
	final private static int MODE_TOTAL_RATING = 36;
	final private static int MODE_FRONT9_PAR = 37;
	final private static int MODE_BACK9_PAR = 38;
	final private static int MODE_TOTAL_PAR = 39;
	final private static int MODE_HOLES = 40;
	final private static int MODE_HOLE = 41;
	final private static int MODE_NUMBER = 42;
	final private static int MODE_PAR = 43;
	final private static int MODE_UPDATE_SCORES_RESPONSE = 44;
	final private static int MODE_SCORE_RESPONSE_LIST = 45;
	final private static int MODE_SCORE_RESPONSE = 46;
	final private static int MODE_RESPONSE_TYPE = 47;
	final private static int MODE_RESPONSE_MESSAGE = 48;

	/**
	 * Set by the public parse methods just before doParsing and read by every handler callback;
	 * cleanStart does not reset it.
	 */
	private static int parse_mode;
	
	/**
	 * Current element state. characters stores text only when this names a leaf element such as
	 * MODE_VALUE or MODE_PAR.
	 */
	private static int L_mode = 0;
	/**
	 * Single result holder reused across parses. cleanStart clears its fields rather than making a
	 * new object, so a parse's data must be read before the next parse starts.
	 */
	private static GolfNetDataStruct L_golfnet_data = new GolfNetDataStruct();
	/**
	 * Depth inside elements the handler does not recognise. Each unknown start tag adds one and
	 * each unmatched end tag subtracts one, so a known element nested inside an unknown one fails
	 * VALIDATE_MODE.
	 */
	private static int L_xml_unknown_level = 0;
	/**
	 * Only the first structural error is kept; later failed checks see this flag and leave
	 * L_parser_error unchanged.
	 */
	private static boolean L_parser_has_error = false;
	private static String L_parser_error = null;
	
	/**
	 * Course and tee scorecard currently being filled. In the tee modes L_course stays set after
	 * its Course element closes, so doParsing reads the last course in the reply.
	 */
	private static CourseDesc L_course = null;
	private static TeeDesc L_tee = null;
	/**
	 * Hole number from the latest Number element, used by the following Par element as a 1-based
	 * index into TeeDesc.par.
	 */
	private static int L_current_hole = 0;

	/**
	 * Request arguments copied in by the public parse methods and read by doParsing to match and
	 * describe the reply. temp_num_holes is read only for tee lists and temp_tee_holes only for
	 * tee info.
	 */
	private static int temp_course_id;
	private static int temp_tee_id;
	private static int temp_num_holes;
	private static String temp_tee_holes;
	
	/**
	 * One handler instance serves every parse because all of its state lives in the static fields
	 * above.
	 */
	private static MyXMLHandler my_xml_handler = new MyXMLHandler();

	/**
	 * Result of one parse. When successful is true, response_data holds the answer; otherwise
	 * error_message does. A reply that never reached its validity point can leave both null when
	 * no error message was recorded.
	 */
	public static class XMLResponse {
		boolean successful;
		String error_message;
		String response_data;
	}
	
	/**
	 * SAX callback set that drives the element state machine. Only startElement, endElement and
	 * characters do work; the other methods are empty because the ContentHandler interface
	 * requires them.
	 */
	private static class MyXMLHandler implements ContentHandler {

		@Override
		public void setDocumentLocator(Locator locator) {
		}

		@Override
		public void startDocument() {
		}

		@Override
		public void endDocument() {
		}

		@Override
		public void startPrefixMapping(String prefix, String uri) {
		}

		@Override
		public void endPrefixMapping(String prefix) {
		}

		/**
		 * Checks that an element appears where expected. It fails if the current state differs
		 * from expected_mode, or if the element sits inside unrecognised elements
		 * (L_xml_unknown_level not zero). On failure it records only the first message and returns
		 * false. Callers still move L_mode to the new state, and the recorded flag makes doParsing
		 * report failure. Example: a Member start while L_mode is MODE_SOAP_BODY records "Current
		 * mode = 2 but expected 4".
		 */
		private boolean VALIDATE_MODE(String mode_text, int current_mode, int expected_mode) {
			if (current_mode != expected_mode) {
				/* illegal format check */
				if (false == L_parser_has_error) {
					L_parser_error = "ERROR: " + mode_text + " section does not exist at proper location. Current mode = "
							+ current_mode + " but expected " + expected_mode + ".";
					L_parser_has_error = true;
				}
				return false;
			}

			if (0 != L_xml_unknown_level) {
				/* illegal format check */
				if (false == L_parser_has_error) {
					L_parser_error = "ERROR: " + mode_text + " section contains unbalanced children sections.";
					L_parser_has_error = true;
				}
				return false;
			}

			return true;
		}

		/**
		 * Joins text pieces with a single space, because SAX may split one element's text across
		 * several characters calls and each piece is trimmed. Example: the pieces "Pine" and
		 * "Hills" become "Pine Hills". With no earlier text, the new piece is returned alone.
		 */
		private String buildText(String current_text, String new_text) {
			if (current_text != null) {
				return current_text + " " + new_text;
			}
			
			return new_text;
		}
		
		/**
		 * Moves L_mode one level deeper for each known element of the current reply type. Course
		 * and TeeBoxScorecard start tags also create the CourseDesc and TeeDesc objects that
		 * characters fills. Unknown element names only raise L_xml_unknown_level.
		 */
		@Override
		public void startElement(String uri, String localName, String qName, Attributes atts) {
			// localName has the namespace prefix removed, so "soap:Envelope" compares as
			// "Envelope". This relies on setNamespaceAware(true) in doParsing.
			String elementName = localName;

			if (parse_mode == GET_MEMBER_INFO) {
				if (elementName.equals("Envelope")) {
					VALIDATE_MODE(elementName, L_mode, MODE_NOTHING);
					L_mode = MODE_SOAP_ENVELOP;

				} else if (elementName.equals("Body")) {
					VALIDATE_MODE(elementName, L_mode, MODE_SOAP_ENVELOP);
					L_mode = MODE_SOAP_BODY;

				} else if (elementName.equals("FetchMembersResponse")) {
					VALIDATE_MODE(elementName, L_mode, MODE_SOAP_BODY);
					L_mode = MODE_FETCH_MEMBERS_RESPONSE;

				} else if (elementName.equals("MemberList")) {
					VALIDATE_MODE(elementName, L_mode, MODE_FETCH_MEMBERS_RESPONSE);
					L_mode = MODE_MEMBER_LIST;
					// Reaching MemberList is what makes a member reply count as valid, even when
					// the list holds no members.
					L_golfnet_data.is_valid = true;

				} else if (elementName.equals("Member")) {
					VALIDATE_MODE(elementName, L_mode, MODE_MEMBER_LIST);
					L_mode = MODE_MEMBER;

				} else if (elementName.equals("FriendlyId")) {
					VALIDATE_MODE(elementName, L_mode, MODE_MEMBER);
					L_mode = MODE_FRIENDLY_ID;
					
				} else if (elementName.equals("HandicapInfo")) {
					VALIDATE_MODE(elementName, L_mode, MODE_MEMBER);
					L_mode = MODE_HANDICAP_INFO;
				
				} else if (elementName.equals("MemberHandicapInfo")) {
					VALIDATE_MODE(elementName, L_mode, MODE_HANDICAP_INFO);
					L_mode = MODE_MEMBER_HANDICAP_INFO;
				
				} else if (elementName.equals("HandicapType")) {
					VALIDATE_MODE(elementName, L_mode, MODE_MEMBER_HANDICAP_INFO);
					L_mode = MODE_HANDICAP_TYPE;
				
				} else if (elementName.equals("HandicapAssoc")) {
					VALIDATE_MODE(elementName, L_mode, MODE_MEMBER_HANDICAP_INFO);
					L_mode = MODE_HANDICAP_ASSOC;
				
				} else if (elementName.equals("Value")) {
					VALIDATE_MODE(elementName, L_mode, MODE_MEMBER_HANDICAP_INFO);
					L_mode = MODE_VALUE;
				
				} else if (elementName.equals("EffectiveOn")) {
					VALIDATE_MODE(elementName, L_mode, MODE_MEMBER_HANDICAP_INFO);
					L_mode = MODE_EFFECTIVE_ON;
				
				} else if (elementName.equals("Suffix")) {
					VALIDATE_MODE(elementName, L_mode, MODE_MEMBER_HANDICAP_INFO);
					L_mode = MODE_SUFFIX;
				
				} else {
					// L_mode is left as it is, so the matching end tag falls through to the
					// decrement branch in endElement.
					L_xml_unknown_level++;
				}
			} else if (parse_mode == GET_COURSE_LIST) {
				if (elementName.equals("Envelope")) {
					VALIDATE_MODE(elementName, L_mode, MODE_NOTHING);
					L_mode = MODE_SOAP_ENVELOP;

				} else if (elementName.equals("Body")) {
					VALIDATE_MODE(elementName, L_mode, MODE_SOAP_ENVELOP);
					L_mode = MODE_SOAP_BODY;

				} else if (elementName.equals("FetchCoursesResponse")) {
					VALIDATE_MODE(elementName, L_mode, MODE_SOAP_BODY);
					L_mode = MODE_FETCH_COURSES_RESPONSE;

				} else if (elementName.equals("CourseList")) {
					VALIDATE_MODE(elementName, L_mode, MODE_FETCH_COURSES_RESPONSE);
					L_mode = MODE_COURSE_LIST;

				} else if (elementName.equals("Course")) {
					VALIDATE_MODE(elementName, L_mode, MODE_COURSE_LIST);
					L_mode = MODE_COURSE;
					
					// Each course gets its own empty tee list, so later code can iterate it
					// without a null check.
					L_course = new CourseDesc();
					L_course.tee_list = new ArrayList<TeeDesc>();
					
					// The course list is created only when the first Course appears, so it stays
					// null for a reply without Course elements; doParsing tests for that.
					if (L_golfnet_data.course_list == null) {
						L_golfnet_data.course_list = new ArrayList<CourseDesc>();
					}
					
					L_golfnet_data.course_list.add(L_course);
					
					// getValue returns null when the attribute is absent, and Integer.parseInt
					// throws NumberFormatException for null as well as for bad text. Both cases
					// give id 0, which doParsing leaves out of the course list.
					String course_id_text = atts.getValue("CourseId");
					try {
						L_course.golfnet_id = Integer.parseInt(course_id_text);
					} catch (NumberFormatException nfe) {
						L_course.golfnet_id = 0;
					}

				} else if (elementName.equals("Name")) {
					VALIDATE_MODE(elementName, L_mode, MODE_COURSE);
					L_mode = MODE_NAME;

				} else if (elementName.equals("FacilityName")) {
					VALIDATE_MODE(elementName, L_mode, MODE_COURSE);
					L_mode = MODE_FACILITY_NAME;

				} else if (elementName.equals("City")) {
					VALIDATE_MODE(elementName, L_mode, MODE_COURSE);
					L_mode = MODE_CITY;

				} else if (elementName.equals("Region")) {
					VALIDATE_MODE(elementName, L_mode, MODE_COURSE);
					L_mode = MODE_REGION;

				} else if (elementName.equals("CountryCode")) {
					VALIDATE_MODE(elementName, L_mode, MODE_COURSE);
					L_mode = MODE_COUNTRY_CODE;

				} else if (elementName.equals("Type")) {
					VALIDATE_MODE(elementName, L_mode, MODE_COURSE);
					L_mode = MODE_TYPE;

				} else {
					L_xml_unknown_level++;
				}
			} else if (parse_mode == GET_TEE_LIST) {
				if (elementName.equals("Envelope")) {
					VALIDATE_MODE(elementName, L_mode, MODE_NOTHING);
					L_mode = MODE_SOAP_ENVELOP;

				} else if (elementName.equals("Body")) {
					VALIDATE_MODE(elementName, L_mode, MODE_SOAP_ENVELOP);
					L_mode = MODE_SOAP_BODY;

				} else if (elementName.equals("FetchCoursesResponse")) {
					VALIDATE_MODE(elementName, L_mode, MODE_SOAP_BODY);
					L_mode = MODE_FETCH_COURSES_RESPONSE;

				} else if (elementName.equals("CourseList")) {
					VALIDATE_MODE(elementName, L_mode, MODE_FETCH_COURSES_RESPONSE);
					L_mode = MODE_COURSE_LIST;

				} else if (elementName.equals("Course")) {
					VALIDATE_MODE(elementName, L_mode, MODE_COURSE_LIST);
					L_mode = MODE_COURSE;

					// Tee replies do not add courses to course_list. Each Course replaces
					// L_course, so only the last course in the reply is examined by doParsing.
					L_course = new CourseDesc();
					L_course.tee_list = new ArrayList<TeeDesc>();
					
					String course_id_text = atts.getValue("CourseId");
					try {
						L_course.golfnet_id = Integer.parseInt(course_id_text);
					} catch (NumberFormatException nfe) {
						L_course.golfnet_id = 0;
					}
					
				} else if ((L_mode == MODE_COURSE) && (elementName.equals("Name"))) {
					// Name is used both for a course and for a tee box, so the current state picks
					// which one applies. A Name in any other state falls through to the
					// unknown-element branch.
					VALIDATE_MODE(elementName, L_mode, MODE_COURSE);
					L_mode = MODE_NAME;

				} else if (elementName.equals("FacilityName")) {
					VALIDATE_MODE(elementName, L_mode, MODE_COURSE);
					L_mode = MODE_FACILITY_NAME;

				} else if (elementName.equals("City")) {
					VALIDATE_MODE(elementName, L_mode, MODE_COURSE);
					L_mode = MODE_CITY;

				} else if (elementName.equals("Region")) {
					VALIDATE_MODE(elementName, L_mode, MODE_COURSE);
					L_mode = MODE_REGION;

				} else if (elementName.equals("CountryCode")) {
					VALIDATE_MODE(elementName, L_mode, MODE_COURSE);
					L_mode = MODE_COUNTRY_CODE;

				} else if (elementName.equals("Type")) {
					VALIDATE_MODE(elementName, L_mode, MODE_COURSE);
					L_mode = MODE_TYPE;

				} else if (elementName.equals("TeeBoxes")) {
					VALIDATE_MODE(elementName, L_mode, MODE_COURSE);
					L_mode = MODE_TEE_BOXES;
					
				} else if (elementName.equals("TeeBox")) {
					VALIDATE_MODE(elementName, L_mode, MODE_TEE_BOXES);
					L_mode = MODE_TEE_BOX;
					
				} else if ((L_mode == MODE_TEE_BOX) && (elementName.equals("Name"))) {
					VALIDATE_MODE(elementName, L_mode, MODE_TEE_BOX);
					L_mode = MODE_TEE_NAME;
					
				} else if (elementName.equals("Color")) {
					VALIDATE_MODE(elementName, L_mode, MODE_TEE_BOX);
					L_mode = MODE_COLOR;
					
				} else if (elementName.equals("TeeBoxScorecards")) {
					VALIDATE_MODE(elementName, L_mode, MODE_TEE_BOX);
					L_mode = MODE_TEE_BOX_SCORECARDS;
					
				} else if (elementName.equals("TeeBoxScorecard")) {
					VALIDATE_MODE(elementName, L_mode, MODE_TEE_BOX_SCORECARDS);
					L_mode = MODE_TEE_BOX_SCORECARD;
					
					// One TeeDesc is made per scorecard, so a tee box with several scorecards
					// yields several tees that share the tee box name and color.
					L_tee = new TeeDesc();
					L_course.tee_list.add(L_tee);
					
					// The tee box Name and Color are held in L_golfnet_data while MODE_TEE_NAME
					// and MODE_COLOR are read. They reach a scorecard only when they come before
					// TeeBoxScorecards in the reply; otherwise the tee is named "unknown" at its
					// end tag.
					if (L_golfnet_data.tee_name != null) {
						L_tee.name = L_golfnet_data.tee_name;
					}
					
					if (L_golfnet_data.tee_color != null) {
						L_tee.color = L_golfnet_data.tee_color;
					}
					
				} else if (elementName.equals("ScorecardType")) {
					VALIDATE_MODE(elementName, L_mode, MODE_TEE_BOX_SCORECARD);
					L_mode = MODE_SCORECARD_TYPE;
					
				} else if (elementName.equals("TeeboxScorecardId")) {
					VALIDATE_MODE(elementName, L_mode, MODE_TEE_BOX_SCORECARD);
					L_mode = MODE_TEE_BOX_SCORECARD_ID;
					
				} else if (elementName.equals("Front9Slope")) {
					VALIDATE_MODE(elementName, L_mode, MODE_TEE_BOX_SCORECARD);
					L_mode = MODE_FRONT9_SLOPE;
					
				} else if (elementName.equals("Back9Slope")) {
					VALIDATE_MODE(elementName, L_mode, MODE_TEE_BOX_SCORECARD);
					L_mode = MODE_BACK9_SLOPE;
					
				} else if (elementName.equals("TotalSlope")) {
					VALIDATE_MODE(elementName, L_mode, MODE_TEE_BOX_SCORECARD);
					L_mode = MODE_TOTAL_SLOPE;
					
				} else if (elementName.equals("Front9Rating")) {
					VALIDATE_MODE(elementName, L_mode, MODE_TEE_BOX_SCORECARD);
					L_mode = MODE_FRONT9_RATING;
					
				} else if (elementName.equals("Back9Rating")) {
					VALIDATE_MODE(elementName, L_mode, MODE_TEE_BOX_SCORECARD);
					L_mode = MODE_BACK9_RATING;
					
				} else if (elementName.equals("TotalRating")) {
					VALIDATE_MODE(elementName, L_mode, MODE_TEE_BOX_SCORECARD);
					L_mode = MODE_TOTAL_RATING;
					
				} else if (elementName.equals("Front9Par")) {
					VALIDATE_MODE(elementName, L_mode, MODE_TEE_BOX_SCORECARD);
					L_mode = MODE_FRONT9_PAR;
					
				} else if (elementName.equals("Back9Par")) {
					VALIDATE_MODE(elementName, L_mode, MODE_TEE_BOX_SCORECARD);
					L_mode = MODE_BACK9_PAR;
					
				} else if (elementName.equals("TotalPar")) {
					VALIDATE_MODE(elementName, L_mode, MODE_TEE_BOX_SCORECARD);
					L_mode = MODE_TOTAL_PAR;
					
				} else if (elementName.equals("Holes")) {
					VALIDATE_MODE(elementName, L_mode, MODE_TEE_BOX_SCORECARD);
					L_mode = MODE_HOLES;
					
				} else if (elementName.equals("Hole")) {
					// Hole number and par arrive in separate child elements, so Number is
					// remembered in L_current_hole and applied when Par is read.
					VALIDATE_MODE(elementName, L_mode, MODE_HOLES);
					L_mode = MODE_HOLE;
					
				} else if (elementName.equals("Number")) {
					VALIDATE_MODE(elementName, L_mode, MODE_HOLE);
					L_mode = MODE_NUMBER;
					
				} else if (elementName.equals("Par")) {
					VALIDATE_MODE(elementName, L_mode, MODE_HOLE);
					L_mode = MODE_PAR;
					
				} else {
					L_xml_unknown_level++;
				}
				
			} else if (parse_mode == GET_TEE_INFO) {
				// Tee info replies use the same element tree and handling as tee lists; only the
				// result step in doParsing differs.
				if (elementName.equals("Envelope")) {
					VALIDATE_MODE(elementName, L_mode, MODE_NOTHING);
					L_mode = MODE_SOAP_ENVELOP;

				} else if (elementName.equals("Body")) {
					VALIDATE_MODE(elementName, L_mode, MODE_SOAP_ENVELOP);
					L_mode = MODE_SOAP_BODY;

				} else if (elementName.equals("FetchCoursesResponse")) {
					VALIDATE_MODE(elementName, L_mode, MODE_SOAP_BODY);
					L_mode = MODE_FETCH_COURSES_RESPONSE;

				} else if (elementName.equals("CourseList")) {
					VALIDATE_MODE(elementName, L_mode, MODE_FETCH_COURSES_RESPONSE);
					L_mode = MODE_COURSE_LIST;

				} else if (elementName.equals("Course")) {
					VALIDATE_MODE(elementName, L_mode, MODE_COURSE_LIST);
					L_mode = MODE_COURSE;

					L_course = new CourseDesc();
					L_course.tee_list = new ArrayList<TeeDesc>();

					String course_id_text = atts.getValue("CourseId");
					try {
						L_course.golfnet_id = Integer.parseInt(course_id_text);
					} catch (NumberFormatException nfe) {
						L_course.golfnet_id = 0;
					}
					
				} else if ((L_mode == MODE_COURSE) && (elementName.equals("Name"))) {
					VALIDATE_MODE(elementName, L_mode, MODE_COURSE);
					L_mode = MODE_NAME;

				} else if (elementName.equals("FacilityName")) {
					VALIDATE_MODE(elementName, L_mode, MODE_COURSE);
					L_mode = MODE_FACILITY_NAME;

				} else if (elementName.equals("City")) {
					VALIDATE_MODE(elementName, L_mode, MODE_COURSE);
					L_mode = MODE_CITY;

				} else if (elementName.equals("Region")) {
					VALIDATE_MODE(elementName, L_mode, MODE_COURSE);
					L_mode = MODE_REGION;

				} else if (elementName.equals("CountryCode")) {
					VALIDATE_MODE(elementName, L_mode, MODE_COURSE);
					L_mode = MODE_COUNTRY_CODE;

				} else if (elementName.equals("Type")) {
					VALIDATE_MODE(elementName, L_mode, MODE_COURSE);
					L_mode = MODE_TYPE;

				} else if (elementName.equals("TeeBoxes")) {
					VALIDATE_MODE(elementName, L_mode, MODE_COURSE);
					L_mode = MODE_TEE_BOXES;
					
				} else if (elementName.equals("TeeBox")) {
					VALIDATE_MODE(elementName, L_mode, MODE_TEE_BOXES);
					L_mode = MODE_TEE_BOX;
					
				} else if ((L_mode == MODE_TEE_BOX) && (elementName.equals("Name"))) {
					VALIDATE_MODE(elementName, L_mode, MODE_TEE_BOX);
					L_mode = MODE_TEE_NAME;
					
				} else if (elementName.equals("Color")) {
					VALIDATE_MODE(elementName, L_mode, MODE_TEE_BOX);
					L_mode = MODE_COLOR;
					
				} else if (elementName.equals("TeeBoxScorecards")) {
					VALIDATE_MODE(elementName, L_mode, MODE_TEE_BOX);
					L_mode = MODE_TEE_BOX_SCORECARDS;
					
				} else if (elementName.equals("TeeBoxScorecard")) {
					VALIDATE_MODE(elementName, L_mode, MODE_TEE_BOX_SCORECARDS);
					L_mode = MODE_TEE_BOX_SCORECARD;
					
					L_tee = new TeeDesc();
					L_course.tee_list.add(L_tee);
					
					if (L_golfnet_data.tee_name != null) {
						L_tee.name = L_golfnet_data.tee_name;
					}
					
					if (L_golfnet_data.tee_color != null) {
						L_tee.color = L_golfnet_data.tee_color;
					}
					
				} else if (elementName.equals("ScorecardType")) {
					VALIDATE_MODE(elementName, L_mode, MODE_TEE_BOX_SCORECARD);
					L_mode = MODE_SCORECARD_TYPE;
					
				} else if (elementName.equals("TeeboxScorecardId")) {
					VALIDATE_MODE(elementName, L_mode, MODE_TEE_BOX_SCORECARD);
					L_mode = MODE_TEE_BOX_SCORECARD_ID;
					
				} else if (elementName.equals("Front9Slope")) {
					VALIDATE_MODE(elementName, L_mode, MODE_TEE_BOX_SCORECARD);
					L_mode = MODE_FRONT9_SLOPE;
					
				} else if (elementName.equals("Back9Slope")) {
					VALIDATE_MODE(elementName, L_mode, MODE_TEE_BOX_SCORECARD);
					L_mode = MODE_BACK9_SLOPE;
					
				} else if (elementName.equals("TotalSlope")) {
					VALIDATE_MODE(elementName, L_mode, MODE_TEE_BOX_SCORECARD);
					L_mode = MODE_TOTAL_SLOPE;
					
				} else if (elementName.equals("Front9Rating")) {
					VALIDATE_MODE(elementName, L_mode, MODE_TEE_BOX_SCORECARD);
					L_mode = MODE_FRONT9_RATING;
					
				} else if (elementName.equals("Back9Rating")) {
					VALIDATE_MODE(elementName, L_mode, MODE_TEE_BOX_SCORECARD);
					L_mode = MODE_BACK9_RATING;
					
				} else if (elementName.equals("TotalRating")) {
					VALIDATE_MODE(elementName, L_mode, MODE_TEE_BOX_SCORECARD);
					L_mode = MODE_TOTAL_RATING;
					
				} else if (elementName.equals("Front9Par")) {
					VALIDATE_MODE(elementName, L_mode, MODE_TEE_BOX_SCORECARD);
					L_mode = MODE_FRONT9_PAR;
					
				} else if (elementName.equals("Back9Par")) {
					VALIDATE_MODE(elementName, L_mode, MODE_TEE_BOX_SCORECARD);
					L_mode = MODE_BACK9_PAR;
					
				} else if (elementName.equals("TotalPar")) {
					VALIDATE_MODE(elementName, L_mode, MODE_TEE_BOX_SCORECARD);
					L_mode = MODE_TOTAL_PAR;
					
				} else if (elementName.equals("Holes")) {
					VALIDATE_MODE(elementName, L_mode, MODE_TEE_BOX_SCORECARD);
					L_mode = MODE_HOLES;
					
				} else if (elementName.equals("Hole")) {
					VALIDATE_MODE(elementName, L_mode, MODE_HOLES);
					L_mode = MODE_HOLE;
					
				} else if (elementName.equals("Number")) {
					VALIDATE_MODE(elementName, L_mode, MODE_HOLE);
					L_mode = MODE_NUMBER;
					
				} else if (elementName.equals("Par")) {
					VALIDATE_MODE(elementName, L_mode, MODE_HOLE);
					L_mode = MODE_PAR;
					
				} else {
					L_xml_unknown_level++;
				}
				
			} else if (parse_mode == CHECK_UPLOADED_SCORES) {
				// Score upload replies: the handler keeps only the type and message text of the
				// ScoreResponse entries.
				if (elementName.equals("Envelope")) {
					VALIDATE_MODE(elementName, L_mode, MODE_NOTHING);
					L_mode = MODE_SOAP_ENVELOP;

				} else if (elementName.equals("Body")) {
					VALIDATE_MODE(elementName, L_mode, MODE_SOAP_ENVELOP);
					L_mode = MODE_SOAP_BODY;

				} else if (elementName.equals("UpdateScoresResponse")) {
					VALIDATE_MODE(elementName, L_mode, MODE_SOAP_BODY);
					L_mode = MODE_UPDATE_SCORES_RESPONSE;

				} else if (elementName.equals("ScoreResponseList")) {
					VALIDATE_MODE(elementName, L_mode, MODE_UPDATE_SCORES_RESPONSE);
					L_mode = MODE_SCORE_RESPONSE_LIST;

				} else if (elementName.equals("ScoreResponse")) {
					VALIDATE_MODE(elementName, L_mode, MODE_SCORE_RESPONSE_LIST);
					L_mode = MODE_SCORE_RESPONSE;

				} else if (elementName.equals("ResponseType")) {
					VALIDATE_MODE(elementName, L_mode, MODE_SCORE_RESPONSE);
					L_mode = MODE_RESPONSE_TYPE;

				} else if (elementName.equals("ResponseMessage")) {
					VALIDATE_MODE(elementName, L_mode, MODE_SCORE_RESPONSE);
					L_mode = MODE_RESPONSE_MESSAGE;

				} else {
					L_xml_unknown_level++;
				}
			}
		}

		/**
		 * Mirrors startElement. Each known end tag checks that L_mode is that element's own state
		 * and returns to the parent state. Closing tags are also where per-object defaults are
		 * filled in and where the handicap and validity decisions are made.
		 */
		@Override
		public void endElement(String uri, String localName, String qName) {
			String elementName = localName;

			if (parse_mode == GET_MEMBER_INFO) {
				if (elementName.equals("Envelope")) {
					VALIDATE_MODE(elementName, L_mode, MODE_SOAP_ENVELOP);
					L_mode = MODE_NOTHING;

				} else if (elementName.equals("Body")) {
					VALIDATE_MODE(elementName, L_mode, MODE_SOAP_BODY);
					L_mode = MODE_SOAP_ENVELOP;

				} else if (elementName.equals("FetchMembersResponse")) {
					VALIDATE_MODE(elementName, L_mode, MODE_FETCH_MEMBERS_RESPONSE);
					L_mode = MODE_SOAP_BODY;

				} else if (elementName.equals("MemberList")) {
					VALIDATE_MODE(elementName, L_mode, MODE_MEMBER_LIST);
					L_mode = MODE_FETCH_MEMBERS_RESPONSE;

				} else if (elementName.equals("Member")) {
					VALIDATE_MODE(elementName, L_mode, MODE_MEMBER);
					L_mode = MODE_MEMBER_LIST;

				} else if (elementName.equals("FriendlyId")) {
					VALIDATE_MODE(elementName, L_mode, MODE_FRIENDLY_ID);
					L_mode = MODE_MEMBER;

				} else if (elementName.equals("HandicapInfo")) {
					VALIDATE_MODE(elementName, L_mode, MODE_HANDICAP_INFO);
					L_mode = MODE_MEMBER;

				} else if (elementName.equals("MemberHandicapInfo")) {
					VALIDATE_MODE(elementName, L_mode, MODE_MEMBER_HANDICAP_INFO);
					L_mode = MODE_HANDICAP_INFO;
					
					// Picks the first usable handicap block. Once an "Official" block with a
					// parsed value closes, handicap_index_is_valid latches and characters stops
					// overwriting the fields. Any other block is wiped back to 9999 and nulls so
					// its values cannot mix with the next block. Example: a block of another type
					// is discarded, then an "Official" block with Value 123 latches 123.
					if (!L_golfnet_data.handicap_index_is_valid) {
						if ("Official".equals(L_golfnet_data.handicap_type) &&
							L_golfnet_data.handicap_index != 9999) {
							L_golfnet_data.handicap_index_is_valid = true;
						} else {
							L_golfnet_data.handicap_index = 9999;
							L_golfnet_data.handicap_type = null;
							L_golfnet_data.handicap_assoc = null;
							L_golfnet_data.handicap_suffix = null;
						}
					}
					
				} else if (elementName.equals("HandicapType")) {
					VALIDATE_MODE(elementName, L_mode, MODE_HANDICAP_TYPE);
					L_mode = MODE_MEMBER_HANDICAP_INFO;
				
				} else if (elementName.equals("HandicapAssoc")) {
					VALIDATE_MODE(elementName, L_mode, MODE_HANDICAP_ASSOC);
					L_mode = MODE_MEMBER_HANDICAP_INFO;
				
				} else if (elementName.equals("Value")) {
					VALIDATE_MODE(elementName, L_mode, MODE_VALUE);
					L_mode = MODE_MEMBER_HANDICAP_INFO;
				
				} else if (elementName.equals("EffectiveOn")) {
					VALIDATE_MODE(elementName, L_mode, MODE_EFFECTIVE_ON);
					L_mode = MODE_MEMBER_HANDICAP_INFO;
				
				} else if (elementName.equals("Suffix")) {
					VALIDATE_MODE(elementName, L_mode, MODE_SUFFIX);
					L_mode = MODE_MEMBER_HANDICAP_INFO;
				
				} else {
					// Matches the increment for unknown start tags, so the depth returns to zero
					// when the unknown element closes.
					L_xml_unknown_level--;
				}
			} else if (parse_mode == GET_COURSE_LIST) {
				if (elementName.equals("Envelope")) {
					VALIDATE_MODE(elementName, L_mode, MODE_SOAP_ENVELOP);
					L_mode = MODE_NOTHING;

				} else if (elementName.equals("Body")) {
					VALIDATE_MODE(elementName, L_mode, MODE_SOAP_BODY);
					L_mode = MODE_SOAP_ENVELOP;

				} else if (elementName.equals("FetchCoursesResponse")) {
					VALIDATE_MODE(elementName, L_mode, MODE_FETCH_COURSES_RESPONSE);
					L_mode = MODE_SOAP_BODY;

				} else if (elementName.equals("CourseList")) {
					VALIDATE_MODE(elementName, L_mode, MODE_COURSE_LIST);
					L_mode = MODE_FETCH_COURSES_RESPONSE;
					// For course replies, validity is granted only when the CourseList end tag is
					// seen.
					L_golfnet_data.is_valid = true;

				} else if (elementName.equals("Course")) {
					VALIDATE_MODE(elementName, L_mode, MODE_COURSE);
					L_mode = MODE_COURSE_LIST;
					
					// A course whose Name or FacilityName text never arrived is marked "unknown",
					// and doParsing uses that mark to drop it from the list.
					if (L_course.name == null) {
						L_course.name = "unknown";
					}
					
					if (L_course.facility_name == null) {
						L_course.facility_name = "unknown";
					}
					
					// The finished course is already held in course_list, so the handler releases
					// its reference.
					L_course = null;

				} else if (elementName.equals("Name")) {
					VALIDATE_MODE(elementName, L_mode, MODE_NAME);
					L_mode = MODE_COURSE;

				} else if (elementName.equals("FacilityName")) {
					VALIDATE_MODE(elementName, L_mode, MODE_FACILITY_NAME);
					L_mode = MODE_COURSE;

				} else if (elementName.equals("City")) {
					VALIDATE_MODE(elementName, L_mode, MODE_CITY);
					L_mode = MODE_COURSE;

				} else if (elementName.equals("Region")) {
					VALIDATE_MODE(elementName, L_mode, MODE_REGION);
					L_mode = MODE_COURSE;

				} else if (elementName.equals("CountryCode")) {
					VALIDATE_MODE(elementName, L_mode, MODE_COUNTRY_CODE);
					L_mode = MODE_COURSE;

				} else if (elementName.equals("Type")) {
					VALIDATE_MODE(elementName, L_mode, MODE_TYPE);
					L_mode = MODE_COURSE;

				} else {
					L_xml_unknown_level--;
				}
				
			} else if ((parse_mode == GET_TEE_LIST) || (parse_mode == GET_TEE_INFO)) {
				if (elementName.equals("Envelope")) {
					VALIDATE_MODE(elementName, L_mode, MODE_SOAP_ENVELOP);
					L_mode = MODE_NOTHING;

				} else if (elementName.equals("Body")) {
					VALIDATE_MODE(elementName, L_mode, MODE_SOAP_BODY);
					L_mode = MODE_SOAP_ENVELOP;

				} else if (elementName.equals("FetchCoursesResponse")) {
					VALIDATE_MODE(elementName, L_mode, MODE_FETCH_COURSES_RESPONSE);
					L_mode = MODE_SOAP_BODY;

				} else if (elementName.equals("CourseList")) {
					VALIDATE_MODE(elementName, L_mode, MODE_COURSE_LIST);
					L_mode = MODE_FETCH_COURSES_RESPONSE;
					L_golfnet_data.is_valid = true;

				} else if (elementName.equals("Course")) {
					// Unlike the course-list branch, L_course is kept after the course closes
					// because doParsing reads it to build the tee result.
					VALIDATE_MODE(elementName, L_mode, MODE_COURSE);
					L_mode = MODE_COURSE_LIST;
					
					if (L_course.name == null) {
						L_course.name = "unknown";
					}
					
					if (L_course.facility_name == null) {
						L_course.facility_name = "unknown";
					}
					

				} else if ((L_mode == MODE_NAME) && (elementName.equals("Name"))) {
					// The state guard separates the end of a course Name from the end of a tee box
					// Name, matching the guards in startElement.
					VALIDATE_MODE(elementName, L_mode, MODE_NAME);
					L_mode = MODE_COURSE;

				} else if (elementName.equals("FacilityName")) {
					VALIDATE_MODE(elementName, L_mode, MODE_FACILITY_NAME);
					L_mode = MODE_COURSE;

				} else if (elementName.equals("City")) {
					VALIDATE_MODE(elementName, L_mode, MODE_CITY);
					L_mode = MODE_COURSE;

				} else if (elementName.equals("Region")) {
					VALIDATE_MODE(elementName, L_mode, MODE_REGION);
					L_mode = MODE_COURSE;

				} else if (elementName.equals("CountryCode")) {
					VALIDATE_MODE(elementName, L_mode, MODE_COUNTRY_CODE);
					L_mode = MODE_COURSE;

				} else if (elementName.equals("Type")) {
					VALIDATE_MODE(elementName, L_mode, MODE_TYPE);
					L_mode = MODE_COURSE;

				} else if (elementName.equals("TeeBoxes")) {
					VALIDATE_MODE(elementName, L_mode, MODE_TEE_BOXES);
					L_mode = MODE_COURSE;
					
				} else if (elementName.equals("TeeBox")) {
					// Tee box name and color are cleared when the tee box closes, so they do not
					// carry over to the scorecards of the next tee box.
					VALIDATE_MODE(elementName, L_mode, MODE_TEE_BOX);
					L_mode = MODE_TEE_BOXES;
					
					L_golfnet_data.tee_name = null;
					L_golfnet_data.tee_color = null;
					
				} else if ((L_mode == MODE_TEE_NAME) && (elementName.equals("Name"))) {
					VALIDATE_MODE(elementName, L_mode, MODE_TEE_NAME);
					L_mode = MODE_TEE_BOX;
					
				} else if (elementName.equals("Color")) {
					VALIDATE_MODE(elementName, L_mode, MODE_COLOR);
					L_mode = MODE_TEE_BOX;
					
				} else if (elementName.equals("TeeBoxScorecards")) {
					VALIDATE_MODE(elementName, L_mode, MODE_TEE_BOX_SCORECARDS);
					L_mode = MODE_TEE_BOX;
					
				} else if (elementName.equals("TeeBoxScorecard")) {
					VALIDATE_MODE(elementName, L_mode, MODE_TEE_BOX_SCORECARD);
					L_mode = MODE_TEE_BOX_SCORECARDS;
					
					// A scorecard that received no tee box name or color gets "unknown". doParsing
					// skips tees without a name and treats an "unknown" color as absent when it
					// builds display names.
					if (L_tee.name == null) {
						L_tee.name = "unknown";
					}

					if (L_tee.color == null) {
						L_tee.color = "unknown";
					}
					
					L_tee = null;
					
				} else if (elementName.equals("ScorecardType")) {
					VALIDATE_MODE(elementName, L_mode, MODE_SCORECARD_TYPE);
					L_mode = MODE_TEE_BOX_SCORECARD;
					
				} else if (elementName.equals("TeeboxScorecardId")) {
					VALIDATE_MODE(elementName, L_mode, MODE_TEE_BOX_SCORECARD_ID);
					L_mode = MODE_TEE_BOX_SCORECARD;
					
				} else if (elementName.equals("Front9Slope")) {
					VALIDATE_MODE(elementName, L_mode, MODE_FRONT9_SLOPE);
					L_mode = MODE_TEE_BOX_SCORECARD;
					
				} else if (elementName.equals("Back9Slope")) {
					VALIDATE_MODE(elementName, L_mode, MODE_BACK9_SLOPE);
					L_mode = MODE_TEE_BOX_SCORECARD;
					
				} else if (elementName.equals("TotalSlope")) {
					VALIDATE_MODE(elementName, L_mode, MODE_TOTAL_SLOPE);
					L_mode = MODE_TEE_BOX_SCORECARD;
					
				} else if (elementName.equals("Front9Rating")) {
					VALIDATE_MODE(elementName, L_mode, MODE_FRONT9_RATING);
					L_mode = MODE_TEE_BOX_SCORECARD;
					
				} else if (elementName.equals("Back9Rating")) {
					VALIDATE_MODE(elementName, L_mode, MODE_BACK9_RATING);
					L_mode = MODE_TEE_BOX_SCORECARD;
					
				} else if (elementName.equals("TotalRating")) {
					VALIDATE_MODE(elementName, L_mode, MODE_TOTAL_RATING);
					L_mode = MODE_TEE_BOX_SCORECARD;
					
				} else if (elementName.equals("Front9Par")) {
					VALIDATE_MODE(elementName, L_mode, MODE_FRONT9_PAR);
					L_mode = MODE_TEE_BOX_SCORECARD;
					
				} else if (elementName.equals("Back9Par")) {
					VALIDATE_MODE(elementName, L_mode, MODE_BACK9_PAR);
					L_mode = MODE_TEE_BOX_SCORECARD;
					
				} else if (elementName.equals("TotalPar")) {
					VALIDATE_MODE(elementName, L_mode, MODE_TOTAL_PAR);
					L_mode = MODE_TEE_BOX_SCORECARD;
					
				} else if (elementName.equals("Holes")) {
					VALIDATE_MODE(elementName, L_mode, MODE_HOLES);
					L_mode = MODE_TEE_BOX_SCORECARD;
					
				} else if (elementName.equals("Hole")) {
					VALIDATE_MODE(elementName, L_mode, MODE_HOLE);
					L_mode = MODE_HOLES;
					
				} else if (elementName.equals("Number")) {
					VALIDATE_MODE(elementName, L_mode, MODE_NUMBER);
					L_mode = MODE_HOLE;
					
				} else if (elementName.equals("Par")) {
					VALIDATE_MODE(elementName, L_mode, MODE_PAR);
					L_mode = MODE_HOLE;
					
				} else {
					L_xml_unknown_level--;
				}

			} else if (parse_mode == CHECK_UPLOADED_SCORES) {
				if (elementName.equals("Envelope")) {
					VALIDATE_MODE(elementName, L_mode, MODE_SOAP_ENVELOP);
					L_mode = MODE_NOTHING;

				} else if (elementName.equals("Body")) {
					VALIDATE_MODE(elementName, L_mode, MODE_SOAP_BODY);
					L_mode = MODE_SOAP_ENVELOP;

				} else if (elementName.equals("UpdateScoresResponse")) {
					VALIDATE_MODE(elementName, L_mode, MODE_UPDATE_SCORES_RESPONSE);
					L_mode = MODE_SOAP_BODY;

				} else if (elementName.equals("ScoreResponseList")) {
					VALIDATE_MODE(elementName, L_mode, MODE_SCORE_RESPONSE_LIST);
					L_mode = MODE_UPDATE_SCORES_RESPONSE;

				} else if (elementName.equals("ScoreResponse")) {
					VALIDATE_MODE(elementName, L_mode, MODE_SCORE_RESPONSE);
					L_mode = MODE_SCORE_RESPONSE_LIST;
					// Validity is granted when a ScoreResponse closes, so an upload reply with no
					// ScoreResponse is reported as invalid.
					L_golfnet_data.is_valid = true;

				} else if (elementName.equals("ResponseType")) {
					VALIDATE_MODE(elementName, L_mode, MODE_RESPONSE_TYPE);
					L_mode = MODE_SCORE_RESPONSE;

				} else if (elementName.equals("ResponseMessage")) {
					VALIDATE_MODE(elementName, L_mode, MODE_RESPONSE_MESSAGE);
					L_mode = MODE_SCORE_RESPONSE;

				} else {
					L_xml_unknown_level--;
				}
			}
		}

		/**
		 * Stores the trimmed text of the current leaf element in the shared result objects,
		 * choosing the target by parse_mode and L_mode. Text in non-leaf states, such as
		 * whitespace between tags, is ignored.
		 */
		@Override
		public void characters(char[] ch, int start, int length) {
			// copyValueOf copies only the given range out of the parser's buffer. trim drops the
			// indentation that often surrounds element text.
			String text = String.copyValueOf(ch, start, length);
			text = text.trim();

			if (parse_mode == GET_MEMBER_INFO) {
				if (L_mode == MODE_HANDICAP_TYPE) {
					// Once an official handicap has been latched, text from later handicap blocks
					// is ignored.
					if (!L_golfnet_data.handicap_index_is_valid) {
						L_golfnet_data.handicap_type = buildText(L_golfnet_data.handicap_type, text);
					}
					
				} else if (L_mode == MODE_HANDICAP_ASSOC) {
					if (!L_golfnet_data.handicap_index_is_valid) {
						L_golfnet_data.handicap_assoc = buildText(L_golfnet_data.handicap_assoc, text);
					}
					
				} else if (L_mode == MODE_VALUE) {
					if (!L_golfnet_data.handicap_index_is_valid) {
						try {
							// Value is read as a whole number, and doParsing later divides it by
							// ten. Text that is not an integer, such as "12.3" or an empty string,
							// becomes 9999, which the MemberHandicapInfo end tag treats as no
							// usable index.
							L_golfnet_data.handicap_index = Integer.parseInt(text);
						} catch (NumberFormatException nfe) {
							L_golfnet_data.handicap_index = 9999;
						}
					}
					
				} else if (L_mode == MODE_EFFECTIVE_ON) {
					/* the effective date is not used */

				} else if (L_mode == MODE_SUFFIX) {
					if (!L_golfnet_data.handicap_index_is_valid) {
						L_golfnet_data.handicap_suffix = buildText(L_golfnet_data.handicap_suffix, text);
					}
					
				} else if (L_mode == MODE_FRIENDLY_ID) {
					// An empty FriendlyId or the literal text "(null)" clears member_id, which
					// doParsing reports as an account that was not found.
					if ((text == null) || (text.length() <= 0) || text.equals("(null)")) {
						L_golfnet_data.member_id = null;
					} else {
						L_golfnet_data.member_id = buildText(L_golfnet_data.member_id, text);
					}
				}

			} else if (parse_mode == GET_COURSE_LIST) {
				if (L_mode == MODE_NAME) {
					if ((text == null) || (text.length() <= 0) || text.equals("(null)")) {
						// An empty or "(null)" name becomes the placeholder "unknown", and a
						// course that keeps that placeholder is left out of the result.
						L_course.name = buildText(L_course.name, "unknown");
					} else {
						L_course.name = buildText(L_course.name, text);
					}
					
				} else if (L_mode == MODE_FACILITY_NAME) {
					if ((text == null) || (text.length() <= 0) || text.equals("(null)")) {
						L_course.facility_name = buildText(L_course.facility_name, "unknown");
					} else {
						L_course.facility_name = buildText(L_course.facility_name, text);
					}

				} else if (L_mode == MODE_CITY) {
					// City, region and country are stored as given and stay null when their
					// elements are absent; string concatenation in doParsing then writes them as
					// "null".
					L_course.city = buildText(L_course.city, text);
					
				} else if (L_mode == MODE_REGION) {
					L_course.state = buildText(L_course.state, text);
					
				} else if (L_mode == MODE_COUNTRY_CODE) {
					L_course.country = buildText(L_course.country, text);
					
				} else if (L_mode == MODE_TYPE) {
					// Only the exact texts "18 Hole" and "9 Hole" set a hole count. Anything else
					// gives 0, and doParsing leaves such courses out of the list.
					if (text.equals("18 Hole")) {
						L_course.holes = 18;
					} else if (text.equals("9 Hole")) {
						L_course.holes = 9;
					} else {
						L_course.holes = 0;
					}
					
				}
				
			} else if ((parse_mode == GET_TEE_LIST) || (parse_mode == GET_TEE_INFO)) {
				// Tee replies fill the same course fields as course lists, except that city,
				// region and country text is ignored here.
				if (L_mode == MODE_NAME) {
					if ((text == null) || (text.length() <= 0) || text.equals("(null)")) {
						L_course.name = buildText(L_course.name, "unknown");
					} else {
						L_course.name = buildText(L_course.name, text);
					}
					
				} else if (L_mode == MODE_FACILITY_NAME) {
					if ((text == null) || (text.length() <= 0) || text.equals("(null)")) {
						L_course.facility_name = buildText(L_course.facility_name, "unknown");
					} else {
						L_course.facility_name = buildText(L_course.facility_name, text);
					}

				} else if (L_mode == MODE_TYPE) {
					if (text.equals("18 Hole")) {
						L_course.holes = 18;
					} else if (text.equals("9 Hole")) {
						L_course.holes = 9;
					} else {
						L_course.holes = 0;
					}

				} else if (L_mode == MODE_TEE_NAME) {
					// Tee box name and color go into L_golfnet_data rather than into a TeeDesc,
					// because one tee box can hold several scorecards and each new TeeDesc copies
					// them at its start tag.
					if ((text == null) || (text.length() <= 0) || text.equals("(null)")) {
						L_golfnet_data.tee_name = buildText(L_golfnet_data.tee_name, "unknown");
					} else {
						L_golfnet_data.tee_name = buildText(L_golfnet_data.tee_name, text);
					}
						
				} else if (L_mode == MODE_COLOR) {
					if ((text == null) || (text.length() <= 0) || text.equals("(null)")) {
						L_golfnet_data.tee_color = buildText(L_golfnet_data.tee_color, "unknown");
					} else {
						L_golfnet_data.tee_color = buildText(L_golfnet_data.tee_color, text);
					}

				} else if (L_mode == MODE_SCORECARD_TYPE) {
					// Only the exact text "Mens" marks a men's scorecard; any other value is
					// treated as women's when names are built.
					if (text.equals("Mens")) {
						L_tee.is_mens = true;
					} else {
						L_tee.is_mens = false;
					}
					
				} else if (L_mode == MODE_TEE_BOX_SCORECARD_ID) {
					// Each numeric field falls back to 0 when its text does not parse as an int. A
					// scorecard id of 0 makes doParsing skip the tee.
					try {
						L_tee.golfnet_id = Integer.parseInt(text);
					} catch (NumberFormatException nfe) {
						L_tee.golfnet_id = 0;
					}
					
				} else if (L_mode == MODE_FRONT9_SLOPE) {
					try {
						L_tee.front_slope = Integer.parseInt(text);
					} catch (NumberFormatException nfe) {
						L_tee.front_slope = 0;
					}

				} else if (L_mode == MODE_BACK9_SLOPE) {
					try {
						L_tee.back_slope = Integer.parseInt(text);
					} catch (NumberFormatException nfe) {
						L_tee.back_slope = 0;
					}

				} else if (L_mode == MODE_TOTAL_SLOPE) {
					try {
						L_tee.total_slope = Integer.parseInt(text);
					} catch (NumberFormatException nfe) {
						L_tee.total_slope = 0;
					}

				} else if (L_mode == MODE_FRONT9_RATING) {
					try {
						L_tee.front_rating = Integer.parseInt(text);
					} catch (NumberFormatException nfe) {
						L_tee.front_rating = 0;
					}

				} else if (L_mode == MODE_BACK9_RATING) {
					try {
						L_tee.back_rating = Integer.parseInt(text);
					} catch (NumberFormatException nfe) {
						L_tee.back_rating = 0;
					}

				} else if (L_mode == MODE_TOTAL_RATING) {
					try {
						L_tee.total_rating = Integer.parseInt(text);
					} catch (NumberFormatException nfe) {
						L_tee.total_rating = 0;
					}

				} else if (L_mode == MODE_FRONT9_PAR) {
					try {
						L_tee.front_par = Integer.parseInt(text);
					} catch (NumberFormatException nfe) {
						L_tee.front_par = 0;
					}

				} else if (L_mode == MODE_BACK9_PAR) {
					try {
						L_tee.back_par = Integer.parseInt(text);
					} catch (NumberFormatException nfe) {
						L_tee.back_par = 0;
					}

				} else if (L_mode == MODE_TOTAL_PAR) {
					try {
						L_tee.total_par = Integer.parseInt(text);
					} catch (NumberFormatException nfe) {
						L_tee.total_par = 0;
					}
					
				} else if (L_mode == MODE_NUMBER) {
					// A Number that is not an integer sets 0, so the following Par is not stored.
					try {
						L_current_hole = Integer.parseInt(text);
					} catch (NumberFormatException nfe) {
						L_current_hole = 0;
					}
					
				} else if ((L_mode == MODE_PAR) && (L_current_hole > 0) && (L_current_hole <= 18)) {
					try {
						L_tee.par[L_current_hole-1] = Integer.parseInt(text);
					} catch (NumberFormatException nfe) {
						L_tee.par[L_current_hole-1] = 0;
					}
				}
				
			} else if (parse_mode == CHECK_UPLOADED_SCORES) {
				// An empty or "(null)" type or message is stored as null, which doParsing treats
				// as missing.
				if (L_mode == MODE_RESPONSE_TYPE) {
					if ((text == null) || (text.length() <= 0) || text.equals("(null)")) {
						L_golfnet_data.upload_response_type = null;
					} else {
						L_golfnet_data.upload_response_type = buildText(L_golfnet_data.upload_response_type, text);
					}

				} else if (L_mode == MODE_RESPONSE_MESSAGE) {
					if ((text == null) || (text.length() <= 0) || text.equals("(null)")) {
						L_golfnet_data.upload_response_message = null;
					} else {
						L_golfnet_data.upload_response_message = buildText(L_golfnet_data.upload_response_message, text);
					}
				}
			}
		}

		@Override
		public void ignorableWhitespace(char[] ch, int start, int length) {
		}

		@Override
		public void processingInstruction(String target, String data) {
		}

		@Override
		public void skippedEntity(String name) {
		}
	}

	/**
	 * Data for one tee scorecard. par holds 18 per-hole values indexed by hole number minus one,
	 * with 0 for any hole that was never given a par.
	 */
	private static class TeeDesc {
		String color;
		String name;
		boolean is_mens;
		int golfnet_id;
		int front_slope;
		int back_slope;
		int total_slope;
		int front_rating;
		int back_rating;
		int total_rating;
		int front_par;
		int back_par;
		int total_par;
		int[] par = new int[18];
	}

	/**
	 * Data for one course from a course or tee reply. tee_list is created together with the course
	 * and holds one TeeDesc per scorecard.
	 */
	private static class CourseDesc {
		String name;
		String facility_name;
		String city;
		String state;
		String country;
		int holes;  /* 9 or 18, 0 if the type is not known */
		int golfnet_id;
		ArrayList<TeeDesc> tee_list;
	}
	
	/**
	 * Shared output of the handler for whichever reply type is being parsed; each parse uses only
	 * the fields of its own mode.
	 */
	private static class GolfNetDataStruct {
		boolean is_valid;
		String error_message;
		
		/* get current user handicap info */
		int handicap_index;
		/**
		 * Set once an official handicap block has been accepted. While it is false, handicap_index
		 * is 9999 or a value still waiting for its block to close.
		 */
		boolean handicap_index_is_valid;
		String handicap_type;
		String handicap_assoc;
		String handicap_suffix;
		String member_id;

		/* upload scores */
		String upload_response_type;
		String upload_response_message;

		/* get tee color and name */
		String tee_name;
		/**
		 * tee_name and tee_color hold the values of the open tee box only until its end tag.
		 */
		String tee_color;
		
		/**
		 * Filled only in course-list mode, and null when no Course element was seen.
		 */
		ArrayList<CourseDesc> course_list;
	}
	
	/**
	 * Resets every piece of shared parse state before a parse, so nothing from the previous reply
	 * leaks in. handicap_index starts at the 9999 marker for no usable index. parse_mode and the
	 * request arguments are left alone because the public methods set them just before.
	 */
	private static void cleanStart() {
		L_parser_error = null;
		L_course = null;
		L_tee = null;
		L_parser_has_error = false;
		L_xml_unknown_level = 0;

		L_golfnet_data.is_valid = false;

		L_mode = MODE_NOTHING;
		L_golfnet_data.course_list = null;
		L_golfnet_data.error_message = null;

		L_golfnet_data.handicap_index = 9999;
		L_golfnet_data.handicap_index_is_valid = false;
		L_golfnet_data.handicap_type = null;
		L_golfnet_data.handicap_assoc = null;
		L_golfnet_data.handicap_suffix = null;
		L_golfnet_data.member_id = null;
		L_golfnet_data.tee_name = null;
		L_golfnet_data.tee_color = null;
		
		L_golfnet_data.upload_response_type = null;
		L_golfnet_data.upload_response_message = null;
	}

    /**
     * Runs one parse in the current parse_mode and turns the collected data into a response.
     * Failures are checked in order: an exception from the parser, then a structural error from
     * VALIDATE_MODE, then a reply that never reached its validity point. Only after these pass is
     * the mode-specific result built.
     */
    private static XMLResponse doParsing(String xml_data) {
		XMLResponse response = new XMLResponse();
		// The response starts as a failure with both texts null, and each branch below fills one
		// of them.
		response.successful = false;
		response.error_message = null;
		response.response_data = null;
		
		cleanStart();
    	
	    try {
	        /* Handling XML */
	        SAXParserFactory factory = SAXParserFactory.newInstance();
	        // Namespace awareness fills localName without prefixes, which is what the handler
	        // compares against.
	        factory.setNamespaceAware(true);
	        SAXParser parser = factory.newSAXParser();
	        XMLReader reader = parser.getXMLReader();
	        reader.setContentHandler(my_xml_handler);
	        
	        /* do not resolve external entities */
	        try {
	        	reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        	reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        } catch (SAXException se) {
	        	/* the parser does not support these features */
	        }
	        
	        /* wrap the XML text for the parser */
	        StringReader sr = new StringReader(xml_data);
	        InputSource is = new InputSource(sr);

	        /* and parse! */
	        reader.parse(is);
	    } catch (Exception e) {
			// Parser exceptions, such as those raised by malformed XML, return at once; the partly
			// filled state stays until the next cleanStart.
			response.error_message = "Could not interpret response: " + e.toString();
	        return response;
	    }
	    
	    // A structural error takes precedence over any collected data, even when the reply also
	    // reached its validity point.
	    if (L_parser_has_error) {
	    	response.error_message = L_parser_error;
	    } else if (!L_golfnet_data.is_valid) {
	    	// The reply never reached its validity point. error_message is whatever the data
	    	// holder carries, which cleanStart sets to null.
	    	response.error_message = L_golfnet_data.error_message;
	    } else {
	    	// Success is assumed here, and each mode branch below may turn it back to false.
	    	response.successful = true;
	    	
	    	if (parse_mode == GET_MEMBER_INFO) {
	    		if (L_golfnet_data.member_id == null) {
	    			/* could not find account */
	    			response.successful = false;
	    			response.error_message = "Account not found. Make sure your account email is correct for your GolfNet based association or affiliate.";
	    			
	    		} else if (!L_golfnet_data.handicap_index_is_valid) {
	    			// The member was found but has no official handicap. The index is the 9999
	    			// marker and the association and suffix are empty, giving ":9999::" followed
	    			// by the member id.
	    			response.response_data = ":9999::" + L_golfnet_data.member_id;

	    		} else if (L_golfnet_data.handicap_index == 999) {
	    			// An index of exactly 999 is written out as "999", without the division by ten
	    			// used in the next branch.
	    			response.response_data =
	    				((L_golfnet_data.handicap_assoc == null) ? "" : L_golfnet_data.handicap_assoc)
	    				+ ":999:" +
	    				((L_golfnet_data.handicap_suffix == null) ? "" : L_golfnet_data.handicap_suffix)
	    				+ ":" +
	    				L_golfnet_data.member_id;

	    		} else {
	    			// The service value is in tenths and is formatted with one decimal and a US
	    			// symbol set, so the separator is always a dot. Example: 123 becomes "12.3",
	    			// giving "assoc:12.3:suffix:id"; a null association or suffix becomes empty
	    			// text.
	    			float handicap_index = L_golfnet_data.handicap_index / 10.0f;
	    			DecimalFormat number_format = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
	    			String number_text = number_format.format(handicap_index);
	    			
	    			response.response_data =
	    				((L_golfnet_data.handicap_assoc == null) ? "" : L_golfnet_data.handicap_assoc)
	    				+ ":" + number_text + ":" +
	    				((L_golfnet_data.handicap_suffix == null) ? "" : L_golfnet_data.handicap_suffix)
	    				+ ":" +
	    				L_golfnet_data.member_id;
	    		}
	    		
	    	} else if (parse_mode == GET_COURSE_LIST) {
	    		int count = 0;
	    		String text = "";
	    		
	    		// Courses are joined with ";;;" and their fields with ":::". Example: id 42,
	    		// facility "Oak Club", city "Ames", region "IA", country "US", name "North" and 18
	    		// holes give "42:::Oak Club:::Ames:::IA:::US:::North:::18".
	    		for (int index=0; (L_golfnet_data.course_list != null) && (index<L_golfnet_data.course_list.size()); index++) {
	    			CourseDesc course = L_golfnet_data.course_list.get(index);
	    			
	    			// A course is listed only with a positive id, a hole count of 9 or 18, and a
	    			// real name and facility name; the "unknown" placeholders come from the
	    			// handler.
	    			if ((course.golfnet_id > 0) &&
	    				((course.holes == 9) || (course.holes == 18)) &&
	    				!course.name.equals("unknown") &&
	    				!course.facility_name.equals("unknown")) {
	    				if (count > 0) text += ";;;";
	    				text += course.golfnet_id + ":::" + course.facility_name
	    					+ ":::" + course.city + ":::" + course.state + ":::" + course.country
	    					+ ":::" + course.name + ":::" + course.holes;
	    				count++;
	    			}
	    		}
	    		
	    		// Finding no listable course counts as a failure even though the reply itself
	    		// parsed.
	    		if (count == 0) {
	    			response.successful = false;
	    			response.error_message = "No courses found. Try changing the search keywords for the course name. Less keywords may be better.";
	    		} else {
	    			response.response_data = text;
	    		}
	    		
	    	} else if (parse_mode == GET_TEE_LIST) {
	    		// L_course is the last Course in the reply; null means the reply had none.
	    		if (L_course == null) {
	    			response.successful = false;
	    			response.error_message = "Could not find Course ID " + temp_course_id + ". Contact GolfNet at networksupport@golfnet.com to have them fix this.";
	    		} else {
	    			int count = 0;
	    			String text = "";
	    			
	    			// The reply must describe the requested course. A different id is reported as
	    			// a mismatch instead of listing that course's tees.
	    			if (L_course.golfnet_id == temp_course_id) {
		    			for (int index=0; index<L_course.tee_list.size(); index++) {
		    				TeeDesc tee = L_course.tee_list.get(index);
		    				
		    				// Tees with id 0 or without a name are skipped.
		    				if ((tee.golfnet_id > 0) && !tee.name.equals("unknown")) {
		    					boolean has_par = true;
		    					
		    					// Only holes 1 to L_course.holes are checked, so a 9-hole course
		    					// looks at par[0] to par[8]. With a hole count of 0 the loop is
		    					// empty and the totals are kept.
		    					for (int hole=0; hole<L_course.holes; hole++) {
		    						if (tee.par[hole] <= 0) {
		    							/* a hole has no par, so the par totals are not trusted */
		    							has_par = false;
		    							break;
		    						}
		    					}
		    					
		    					if (!has_par) {
		    						tee.total_par = 0;
		    						tee.front_par = 0;
		    						tee.back_par = 0;
		    					}
		    					
		    					String name;
		    					
		    					// The color is added to the display name only when it differs from
		    					// the name and is known. Example: name "Blue", color "Blue", men's
		    					// gives "Men's Blue"; name "Champ", color "Black", women's gives
		    					// "Champ (Women's Black)".
		    					if (tee.name.equals(tee.color) || tee.color.equals("unknown")) {
		    						name = (tee.is_mens ? "Men's " : "Women's ") + tee.name;
		    					} else {
		    						name = tee.name + " (" + (tee.is_mens ? "Men's " : "Women's ") + tee.color + ")";
		    					}
		    					
		    					// A tee can add two entries, so the ";;;" separator also sits
		    					// between the front and back entries of one tee.
		    					if (count > 0) text += ";;;";

		    					// temp_num_holes decides the shape of each entry. Any value other
		    					// than 18 takes the nine-hole branches, which split an 18-hole
		    					// course into front and back entries.
		    					if (temp_num_holes == 18) {
			    					/* for 18 holes return a single tee with the entire course */
			    					text += tee.golfnet_id + ":::18:::" + name + ":::" + tee.total_slope
			    						+ ":::" + tee.total_rating + ":::" + tee.total_par;
			    					
		    					} else if (L_course.holes == 18) {
			    					/* for 9 holes return a front 9 and back 9 as separate tees */
			    					text += tee.golfnet_id + ":::front:::" + name + " (front nine):::"
			    						+ tee.front_slope + ":::" + tee.front_rating + ":::" + tee.front_par;
			    					text += ";;;";
			    					text += tee.golfnet_id + ":::back:::" + name + " (back nine):::"
			    						+ tee.back_slope + ":::" + tee.back_rating + ":::" + tee.back_par;
			    					
		    					} else {
		    						/* for 9 hole courses return the single slope and rating info on the tee */
			    					text += tee.golfnet_id + ":::front:::" + name + " (front nine):::"
			    						+ tee.total_slope + ":::" + tee.total_rating + ":::" + tee.total_par;
		    					}
		    					
		    					count++;
		    				}
		    			}
		    			
		    			// A matching course with no usable tee is reported as a failure.
		    			if (count == 0) {
			    			response.successful = false;
			    			response.error_message = "No tees found for course ID " + L_course.golfnet_id + ". Contact GolfNet at networksupport@golfnet.com to have them add tees for this course.";
		    			} else {
		    				response.response_data = text;
		    			}
		    			
	    			} else {
	    				response.successful = false;
	    				response.error_message = "Course ID " + temp_course_id + " refers to Course ID " + L_course.golfnet_id + ". Contact GolfNet at networksupport@golfnet.com to have them fix this.";
	    			}
	    			
	    			// L_course is released after use because the tee modes keep it past the end of
	    			// the parse.
	    			L_course = null;
	    		}
	    		
	    	} else if (parse_mode == GET_TEE_INFO) {
	    		if (L_course == null) {
	    			response.successful = false;
	    			response.error_message = "Could not find course ID " + temp_course_id + ". Contact GolfNet at networksupport@golfnet.com to have them fix this.";
	    		} else {
	    			if (L_course.golfnet_id == temp_course_id) {
	    				boolean found = false;
	    				
	    				// Stops at the first scorecard whose id equals temp_tee_id. The breaks
	    				// below leave the loop after setting an error, and because found is
	    				// already true the not-found message is not added.
	    				for (int index=0; !found && (index<L_course.tee_list.size()); index++) {
		    				TeeDesc tee = L_course.tee_list.get(index);
		    				
		    				if (tee.golfnet_id == temp_tee_id) {
		    					found = true;

		    					// A matching tee that never received a name is rejected instead of
		    					// being returned as "unknown".
		    					if (tee.name.equals("unknown")) {
				    				response.successful = false;
				    				response.error_message = "Found tee ID " + temp_tee_id + ", but it has no name. Contact GolfNet at networksupport@golfnet.com to have them fix this.";
				    				break;
		    					}
		    					
		    					boolean has_par = true;
		    					String par_data = "";
		    					
	    						// Builds a comma list of pars while checking them, for example
	    						// "4,5,3" for the first three holes; the first non-positive par
	    						// aborts with an error. The list always covers every hole of the
	    						// course, whichever nine is requested.
	    						for (int hole=0; hole<L_course.holes; hole++) {
	    							if (tee.par[hole] <= 0) {
	    								has_par = false;
	    								break;
	    							}
	    							
	    							if (hole > 0) par_data += ",";
	    							par_data += tee.par[hole];
	    						}
	    						
	    						if (!has_par) {
	    							response.successful = false;
	    							response.error_message = "Found tee ID " + temp_tee_id + ", but it does not have hole by hole par values. Contact GolfNet at networksupport@golfnet.com to have them fix this.";
	    							break;
		    					}
	    						
		    					String name;
		    					
		    					if (tee.name.equals(tee.color) || tee.color.equals("unknown")) {
		    						name = (tee.is_mens ? "Men's " : "Women's ") + tee.name;
		    					} else {
		    						name = tee.name + " (" + (tee.is_mens ? "Men's " : "Women's ") + tee.color + ")";
		    					}
		    					
		    					// temp_tee_holes chooses the slice. "18" uses the totals; "front"
		    					// uses the front-nine values on an 18-hole course and the totals
		    					// on a 9-hole course; any other text uses the back-nine values.
		    					// The fields are facility, course name, two hole counts, tee name,
		    					// display name, slope, rating, par and the par list.
		    					if (temp_tee_holes.equals("18")) {
			    					/* for 18 holes return a single tee with the entire course */
		    						response.response_data =
		    							L_course.facility_name + ":::" + L_course.name + ":::18:::18:::" +
		    							tee.name + ":::" + name + ":::" +
		    							tee.total_slope + ":::" + tee.total_rating + ":::" +
		    							tee.total_par + ":::" + par_data;
		    						
		    					} else if (temp_tee_holes.equals("front")) {
			    					/* for 9 holes return a single 9 hole tee from the front nine */
		    						if (L_course.holes == 18) {
		    							response.response_data =
		    								L_course.facility_name + ":::" + L_course.name + ":::18:::9:::" +
		    								tee.name + ":::" + name + " (front nine):::" +
		    								tee.front_slope + ":::" + tee.front_rating + ":::" +
		    								tee.front_par + ":::" + par_data;
		    							
		    						} else {
		    							response.response_data =
		    								L_course.facility_name + ":::" + L_course.name + ":::9:::9:::" +
		    								tee.name + ":::" + name + " (front nine):::" +
		    								tee.total_slope + ":::" + tee.total_rating + ":::" +
		    								tee.total_par + ":::" + par_data;
		    						}
		    						
				    			} else {
			    					/* for 9 holes return a single 9 hole tee from the back nine */
			    					response.response_data =
			    						L_course.facility_name + ":::" + L_course.name + ":::18:::9:::" +
			    						tee.name + ":::" + name + " (back nine):::" +
			    						tee.back_slope + ":::" + tee.back_rating + ":::" +
			    						tee.back_par + ":::" + par_data;
				    			}
		    				}
		    			}
		    			
		    			// Reached only when no scorecard id matched.
		    			if (!found) {
		    				response.successful = false;
		    				response.error_message = "Could not find tee ID " + temp_tee_id + " at course ID " + temp_course_id + ". Contact GolfNet at networksupport@golfnet.com to have them fix this.";
		    			}
		    			
	    			} else {
	    				response.successful = false;
	    				response.error_message = "Course ID " + temp_course_id + " refers to course ID " + L_course.golfnet_id + ". Contact GolfNet at networksupport@golfnet.com to have them fix this.";
	    			}
	    			
	    			L_course = null;
	    		}
	    		
	    	} else if (parse_mode == CHECK_UPLOADED_SCORES) {
	    		// A reply without ResponseType text is reported as a failure using this message.
	    		if (L_golfnet_data.upload_response_type == null) {
	    			response.successful = false;
	    			response.error_message = "Could not find course ID " + temp_course_id + ". Contact GolfNet at networksupport@golfnet.com to have them fix this.";

	    		} else if (L_golfnet_data.upload_response_type.equals("Failure")) {
	    			response.successful = false;
	    			
	    			if (L_golfnet_data.upload_response_message == null) {
	        			response.error_message = "Failed to upload scores for course ID " + temp_course_id + " and tee ID " + temp_tee_id + ". There was no reported error. Contact GolfNet at networksupport@golfnet.com to have them investigate this.";
	        			
	    			} else if (L_golfnet_data.upload_response_message.startsWith("Score already exists")) {
	    				// A message starting with "Score already exists" becomes the short error
	    				// "Try Update", which callers can compare against directly.
	    				response.error_message = "Try Update";
	    				
	    			} else {
	         			response.error_message = "Failed to upload scores for course ID " + temp_course_id + " and tee ID " + temp_tee_id + ". The returned error is: '" + L_golfnet_data.upload_response_message + "'. Contact GolfNet at networksupport@golfnet.com to have them investigate this.";
	    			}

	    		} else if (L_golfnet_data.upload_response_type.equals("Success")) {
	    			// On success, the service message becomes response_data when one was given.
	    			response.successful = true;
	    			
	    			if (L_golfnet_data.upload_response_message == null) {
	        			response.response_data = "Scores successfully uploaded without a response message.";
	    			} else {
	        			response.response_data = L_golfnet_data.upload_response_message;
	    			}

	    		} else {
	    			// Any response type other than "Failure" or "Success" is a failure whose
	    			// message quotes the type.
	    			response.successful = false;
	    			response.error_message = "Failed to upload scores for course ID " + temp_course_id + " and tee ID " + temp_tee_id + ". The response type was '" + L_golfnet_data.upload_response_type + "'. Contact GolfNet at networksupport@golfnet.com to have them investigate this.";
	    		}
	    	}
	    }
	    
	    return response;
    }
	
	/**
	 * Parses a member lookup reply, whose result has the form "association:index:suffix:memberId".
	 */
	public static XMLResponse parseMemberInfo(String xml_data) {
		parse_mode = GET_MEMBER_INFO;
		return doParsing(xml_data);
	}

	/**
	 * Parses a course search reply into course entries separated by ";;;".
	 */
	public static XMLResponse parseCourseList(String xml_data) {
		parse_mode = GET_COURSE_LIST;
		return doParsing(xml_data);
	}

	/**
	 * Parses a course detail reply into the tee choices for course_id. A num_holes of 18 gives
	 * whole-course tees, and any other value gives nine-hole entries.
	 */
	public static XMLResponse parseTeeList(String xml_data, int course_id, int num_holes) {
		temp_course_id = course_id;
		temp_num_holes = num_holes;
		parse_mode = GET_TEE_LIST;
		return doParsing(xml_data);
	}

	/**
	 * Parses a course detail reply and returns the details of one tee. tee_holes is "18", "front",
	 * or any other text for the back nine.
	 */
	public static XMLResponse parseTeeInfo(String xml_data, int course_id, int tee_id, String tee_holes) {
		temp_course_id = course_id;
		temp_tee_id = tee_id;
		temp_tee_holes = tee_holes;
		parse_mode = GET_TEE_INFO;
		return doParsing(xml_data);
	}
	
	/**
	 * Parses a score upload reply; course_id and tee_id are used only in the error messages.
	 */
	public static XMLResponse parseUploadedScores(String xml_data, int course_id, int tee_id) {
		temp_course_id = course_id;
		temp_tee_id = tee_id;
		parse_mode = CHECK_UPLOADED_SCORES;
		return doParsing(xml_data);
	}
}
