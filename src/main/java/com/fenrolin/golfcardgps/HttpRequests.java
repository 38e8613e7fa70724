/*
 * Builds and sends every network request the app makes and turns each reply into a
 * CommunicationResponse. Most public methods build a query string on SERVER_URL that always ends
 * with the ApiKey parameter and pass it to runHttpGetRequest; the two that carry long text pass
 * one form field to runHttpPutRequest, which sends it in a POST body. Both helpers accept a reply
 * only when its body starts with SUCCESS:, and report the text after ERROR: otherwise. The golfnet
 * methods instead wrap hand-built XML in SOAP_PREFIX and SOAP_POSTFIX and post it with sendSoapMsg
 * to GOLFNET_URL, returning the raw XML. All members are static, every call blocks until the
 * exchange ends, and the only shared mutable state is course_list.
 */
package com.fenrolin.golfcardgps;

import android.net.Uri;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HttpRequests
{
   /**
    * Shared, static and mutable: getCourseList replaces it with a new empty list before each
    * request, dropping any earlier list, and no method in this class adds entries to it.
    */
   public static ArrayList<Course> course_list = null;
   
   // ------------------------------------------------------
   // --- GolfNet Networking Login ---------------------
   // ------------------------------------------------------
      private static String GOLFNET_URL = System.getProperty("golfnet.server", "http://services.ngn.com");
      /**
       * Like GOLFNET_URL above it, read once from a system property when the class loads, with the
       * second argument used when the property is unset; each method appends a path starting with
       * /ssl/api/ to it, so a value ending in a slash would produce a double slash.
       */
      private static String SERVER_URL = System.getProperty("golfcard.server", "https://api.golfcard.example");
      /**
       * Inserted verbatim into the Password element of every SOAP credentials block, with no XML
       * escaping, so it must contain no markup characters such as < or &.
       */
      private static String GOLFNET_PASSWORD = "YOUR_GOLFNET_PASSWORD";
   
      /**
       * Opening of every SOAP envelope, up to and including the open Body tag; each golfnet method
       * appends its request element after this and then SOAP_POSTFIX, so the two are always used
       * as a pair.
       */
      private static String SOAP_PREFIX = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
            + "<soap:Envelope\n"
            + " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"\n"
            + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
            + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n"
            + "  <soap:Body>\n";   
   
      /**
       * Closes the Body and Envelope that SOAP_PREFIX opens.
       */
      private static String SOAP_POSTFIX = "  </soap:Body>\n"
            + "</soap:Envelope>\n";         

   
   // --- Returns the API key sent with every server request
   private static String getApiKey()
   {
      // The returned text is appended after ApiKey= in every SERVER_URL request without
      // Uri.encode, so it must consist only of characters that are legal in a query string.
      String api_key = "";
      
      api_key += "YOUR_API_KEY";
      
      return api_key;
   }
   
   // ------------------------------------------------------
   // --- Startup Requests -----------------------------------
   // ------------------------------------------------------
   public static CommunicationResponse uploadStartupInfo(boolean new_install, boolean upgraded,
                                                         String version)
   {
      // Booleans go out as 1 or 0, so a fresh install that is not an upgrade sends
      // NewInstall=1&Upgraded=0; the fixed Product value and the version are percent-encoded,
      // turning a space into %20.
      String http_request = SERVER_URL + "/ssl/api/get_startup_message.php?"
            + "Device=Android"
            + "&Product=" + Uri.encode("GolfCard GPS")
            + "&NewInstall=" + (new_install ? 1 : 0)
            + "&Upgraded=" + (upgraded ? 1 : 0)
            + "&Version=" + Uri.encode(version)
            + "&ApiKey=" + getApiKey();

      // Blocks until the server answers or the request fails; on success the text after SUCCESS:
      // is in response_data.
      CommunicationResponse response = runHttpGetRequest(http_request);
      return response;
   }
   
   public static CommunicationResponse uploadPaidToRemoveAd(String version)
   {
      // Same query layout as uploadStartupInfo without the install flags; only the script name
      // differs from uploadPaidAdvancedFeatures.
      String http_request = SERVER_URL + "/ssl/api/paid_to_remove_ad.php?"
            + "Device=Android"
            + "&Product=" + Uri.encode("GolfCard GPS")
            + "&Version=" + Uri.encode(version)
            + "&ApiKey=" + getApiKey();

      CommunicationResponse response = runHttpGetRequest(http_request);
      return response;
   }
   
   public static CommunicationResponse uploadPaidAdvancedFeatures(String version)
   {
      String http_request = SERVER_URL + "/ssl/api/paid_for_advanced_features.php?"
            + "Device=Android"
            + "&Product=" + Uri.encode("GolfCard GPS")
            + "&Version=" + Uri.encode(version)
            + "&ApiKey=" + getApiKey();

      CommunicationResponse response = runHttpGetRequest(http_request);
      return response;
   }      
   
   // ------------------------------------------------------
   // --- Course List Requests -----------------------------
   // ------------------------------------------------------
   public static CommunicationResponse getCountryList()
   {
      // Takes no filter, so the ApiKey is the only value the server receives.
      String http_request = SERVER_URL + "/ssl/api/android_get_country_list.php?"
                          + "&ApiKey=" + getApiKey();

      
      CommunicationResponse response = runHttpGetRequest(http_request);
      
      return response;
   }
   
   public static CommunicationResponse getStateList(String country)
   {
      // Country is the only filter; Uri.encode keeps a name containing spaces or an ampersand
      // inside one query value.
      String http_request = SERVER_URL + "/ssl/api/android_get_state_list.php?"
            + "Country=" + Uri.encode(country)
            + "&ApiKey=" + getApiKey();

      
      CommunicationResponse response = runHttpGetRequest(http_request);
      
      return response;
   }   
   
   public static CommunicationResponse getCourseList(String country, String state)
   {
      // Runs before the request and whether or not it succeeds, so a failed request still leaves
      // course_list empty rather than holding the courses of an earlier country or state.
      course_list = new ArrayList<Course>();

      // NeedToEncode=1 is a fixed flag, also sent by the tournament list, tournament score and
      // leaderboard requests.
      String http_request = SERVER_URL + "/ssl/api/get_course_list2.php?"
                          + "Country=" + Uri.encode(country)
                          + "&State=" + Uri.encode(state)
                          + "&NeedToEncode=1"
                          + "&ApiKey=" + getApiKey();

      
      CommunicationResponse response = runHttpGetRequest(http_request);
      
      return response;
   }   

   // ------------------------------------------------------
   // --- Single Course Requests -----------------------------
   // ------------------------------------------------------
   public static CommunicationResponse getRangeFinderData(Course course)
   {
      // course_id is appended with no encoding; a null course throws NullPointerException here,
      // before any network work starts.
      String http_request = SERVER_URL + "/ssl/api/get_course_data.php?"
                          + "ID=" + course.course_id
                          + "&ApiKey=" + getApiKey();

      
      CommunicationResponse response = runHttpGetRequest(http_request);
      
      return response;
   }   
   
   public static CommunicationResponse getScoreCardData(Course course)
   {
      // Same ID-only query as getRangeFinderData against a different script, with the same null
      // rule for course.
      String http_request = SERVER_URL + "/ssl/api/get_score_card_data.php?"
                          + "ID=" + course.course_id
                          + "&ApiKey=" + getApiKey();

      
      CommunicationResponse response = runHttpGetRequest(http_request);
      
      return response;
   }   

   public static CommunicationResponse getCourseInfo(Course course)
   {
      // Same ID-only query again; only the script name differs.
      String http_request = SERVER_URL + "/ssl/api/android_get_course_info.php?"
                          + "ID=" + course.course_id
                          + "&ApiKey=" + getApiKey();

      
      CommunicationResponse response = runHttpGetRequest(http_request);
      
      return response;
   }   
   
   // ------------------------------------------------------
   // --- Upload Buddy Requests -----------------------------
   // ------------------------------------------------------
   public static CommunicationResponse buddyNameExists(String buddy_name)
   {
      // The name is encoded, so a name containing & or = cannot split into extra parameters.
      String http_request = SERVER_URL + "/ssl/api/buddy_name_exists.php?"
                          + "Name=" + Uri.encode(buddy_name)
                          + "&ApiKey=" + getApiKey();

      CommunicationResponse response = runHttpGetRequest(http_request);
      
      return response;
   }   
   
   public static CommunicationResponse getBuddyDetails(String buddy_name)
   {
      String http_request = SERVER_URL + "/ssl/api/android_get_buddy_details.php?"
          + "Name=" + Uri.encode(buddy_name)
          + "&ApiKey=" + getApiKey();
      CommunicationResponse response = runHttpGetRequest(http_request);
      
      return response;
   }
   
   public static CommunicationResponse uploadBuddyMessage(String buddy_name, String message)
   {
      // Both the name and the message are encoded; an empty message still sends Message= with no
      // value.
      String http_request = SERVER_URL + "/ssl/api/upload_buddy_message.php?"
                          + "Name=" + Uri.encode(buddy_name)
                          + "&Message=" + Uri.encode(message)
                          + "&ApiKey=" + getApiKey();

      CommunicationResponse response = runHttpGetRequest(http_request);
      
      return response;
   }      
      
   public static CommunicationResponse uploadBuddyLocation(String buddy_name, double latitude, double longitude,
                                                           int course_id, int hole)
   {
      // Coordinates use Java's default double formatting, so 47.5 is sent as 47.5 but 0.0001 is
      // sent as 1.0E-4; course_id and hole go as plain integers.
      String http_request = SERVER_URL + "/ssl/api/upload_buddy_location.php?"
                          + "Name=" + Uri.encode(buddy_name)
                          + "&Latitude=" + latitude
                          + "&Longitude=" + longitude
                          + "&CourseID=" + course_id
                          + "&Hole=" + hole
                          + "&ApiKey=" + getApiKey();

      
      CommunicationResponse response = runHttpGetRequest(http_request);
      
      return response;
   }   

   
   // ------------------------------------------------------
   // --- Tournaments Requests -----------------------------
   // ------------------------------------------------------
      public static CommunicationResponse createTournament(String leader_name, String tournament_name,
                                                           int num_holes, String date_text)
      {
         // date_text is sent exactly as the caller formatted it, only percent-encoded; num_holes
         // goes as a plain integer.
         String http_request = SERVER_URL + "/ssl/api/create_tournament.php?"
                             + "LeaderName=" + Uri.encode(leader_name)
                             + "&TournamentName=" + Uri.encode(tournament_name)
                             + "&NumHoles=" + num_holes
                             + "&RegistryDate=" + Uri.encode(date_text)
                             + "&ApiKey=" + getApiKey();
   
         
         CommunicationResponse response = runHttpGetRequest(http_request);
         
         return response;
      }  
      
      public static CommunicationResponse getTournamentList(String leader_name)
      {
         String http_request = SERVER_URL + "/ssl/api/get_tournament_list.php?"
                             + "LeaderName=" + Uri.encode(leader_name)
                             + "&NeedToEncode=1"
                             + "&ApiKey=" + getApiKey();
   
         
         CommunicationResponse response = runHttpGetRequest(http_request);
         
         return response;
      }   
     
      /**
       * players is one preformatted string sent as a single PlayerNames value, and any separator
       * inside it is encoded along with the names.
       */
      public static CommunicationResponse verifyNotRegistered(int tournament_id, String players)
      {
         String http_request = SERVER_URL + "/ssl/api/verify_not_registered.php?"
                             + "TournamentID=" + tournament_id
                             + "&PlayerNames=" + Uri.encode(players)
                             + "&ApiKey=" + getApiKey();
   
         
         CommunicationResponse response = runHttpGetRequest(http_request);
         
         return response;
      }  
            
      public static CommunicationResponse registerPlayer(Round round, Round.Player player)
      {
         // Builds comma-separated lists with no trailing comma: a comma goes before every entry
         // except the first, so pars 4, 3 and 5 give "4,3,5".
         String par_list = "";
         String handicap_list = "";
         // Reads num_holes entries, so player.par_list and player.handicap_list must each hold at
         // least that many or an ArrayIndexOutOfBoundsException is thrown.
         for (int hole = 0; hole < round.num_holes; ++hole)
         {
            if (hole > 0)
            {
               par_list += ",";
               handicap_list += ",";
            }
            
            par_list += player.par_list[hole];
            handicap_list += player.handicap_list[hole];
         }
         
         // Index 0 is always read and index 1 only when num_holes is 18, so a 9-hole round needs
         // just one tee name and one tee color.
         String front_tee_name = player.tee_names[0];
         String back_tee_name;
         // Any hole count other than 18 sends the fixed name unused for the back tee, so the
         // server still receives every parameter.
         if (round.num_holes == 18)
            back_tee_name = player.tee_names[1];
         else
            back_tee_name = "unused";
         
         int front_tee_color = player.tee_colors[0];
         int back_tee_color;
         // Same 18-hole rule as the tee names: for any other count Constants.TEE_NO_COLOR is sent
         // in place of a color.
         if (round.num_holes == 18)
            back_tee_color = player.tee_colors[1];
         else
            back_tee_color = Constants.TEE_NO_COLOR;
         
         // Text fields and the joined lists are encoded, so each comma travels as %2C and standard
         // query decoding restores it; the numbers and the IsFront 1 or 0 flag go in raw.
         String http_request = SERVER_URL + "/ssl/api/register_player.php?"
                             + "TournamentID=" + round.tournament_id
                             + "&PlayerName=" + Uri.encode(player.name)
                             + "&FacilityName=" + Uri.encode(round.facility)
                             + "&CourseName=" + Uri.encode(round.course)
                             + "&CourseCountry=" + Uri.encode(round.country)
                             + "&CourseState=" + Uri.encode(round.state)
                             + "&CourseCity=" + Uri.encode(round.city)
                             + "&ParList=" + Uri.encode(par_list)
                             + "&HandicapList=" + Uri.encode(handicap_list)
                             + "&FrontTeeName=" + Uri.encode(front_tee_name)
                             + "&FrontTeeColor=" + front_tee_color
                             + "&IsFront=" + (round.is_front ? 1 : 0)
                             + "&BackTeeName=" + Uri.encode(back_tee_name)
                             + "&BackTeeColor=" + back_tee_color
                             + "&CourseHandicap=" + player.course_handicap
                             + "&ApiKey=" + getApiKey();
   
         CommunicationResponse response = runHttpGetRequest(http_request);
         return response;
      }   
      
      public static CommunicationResponse uploadTournamentScores(Round round, Round.Player player)
      {
         // Same comma joining as registerPlayer, so scores 5, 4 and 6 give "5,4,6"; score_list and
         // putts_list must each hold at least num_holes entries.
         String score_list = "";
         String putts_list = "";
         for (int i = 0; i < round.num_holes; ++i)
         {
            if (i > 0)
            {
               score_list += ",";
               putts_list += ",";
            }
            
            score_list += player.score_list[i];
            putts_list += player.putts_list[i];
         }
         
         // The two lists are appended without Uri.encode; they hold only integers, minus signs and
         // commas, so no other character reaches the query.
         String http_request = SERVER_URL + "/ssl/api/tournament_upload_scores.php?"
                                   + "TournamentId=" + round.tournament_id
                                   + "&PlayerName=" + Uri.encode(player.name)
                                   + "&ScoreList=" + score_list
                                   + "&PuttsList=" + putts_list
                                   + "&NeedToEncode=1"
                                   + "&ApiKey=" + getApiKey();

         
         CommunicationResponse response = runHttpGetRequest(http_request);
         
         return response;
         
      }
      
      public static CommunicationResponse getLeaderboard(int tournament_id)
      {
         // Only the tournament id and the fixed flags are sent; the leaderboard comes back as the
         // text after SUCCESS: in response_data.
         String http_request = SERVER_URL + "/ssl/api/tournament_get_leaderboard.php?"
                             + "TournamentId=" + tournament_id
                             + "&NeedToEncode=1"
                             + "&ApiKey=" + getApiKey();
   
         
         CommunicationResponse response = runHttpGetRequest(http_request);
         
         return response;
         
      }
      
   // ------------------------------------------------------
   // --- Backup Requests --------------------------------------
   // ------------------------------------------------------
   public static CommunicationResponse backupVerifyAccount(String email, String password)
   {
      // Email and password are both encoded before they go into the query, as in every backup
      // request that takes them.
      String http_request = SERVER_URL + "/ssl/api/backup_verify_account.php?"
                          + "Email=" + Uri.encode(email)
                          + "&Password=" + Uri.encode(password)
                          + "&ApiKey=" + getApiKey();

      CommunicationResponse response = runHttpGetRequest(http_request);
      
      return response;
   }       
   
   public static CommunicationResponse backupCreateAccount(String email, String password, int registration_code)
   {
      // registration_code is an int here and goes in raw.
      String http_request = SERVER_URL + "/ssl/api/backup_create_account.php?"
                          + "Email=" + Uri.encode(email)
                          + "&Password=" + Uri.encode(password)
                          + "&RegistrationCode=" + registration_code
                          + "&ApiKey=" + getApiKey();

      CommunicationResponse response = runHttpGetRequest(http_request);
      
      return response;
   }    
   
   public static CommunicationResponse backupSendPassword(String email)
   {
      // Needs only the email, unlike the other backup calls, which also send the password.
      String http_request = SERVER_URL + "/ssl/api/backup_send_password.php?"
                          + "Email=" + Uri.encode(email)
                          + "&ApiKey=" + getApiKey();

      CommunicationResponse response = runHttpGetRequest(http_request);
      
      return response;
   }    
   
   public static CommunicationResponse backupChangePassword(String email, String password, String new_password)
   {
      // Both the current and the new password are sent; an ERROR: reply puts the server's text in
      // error_message.
      String http_request = SERVER_URL + "/ssl/api/backup_change_password.php?"
                          + "Email=" + Uri.encode(email)
                          + "&Password=" + Uri.encode(password)
                          + "&NewPassword=" + Uri.encode(new_password)
                          + "&ApiKey=" + getApiKey();

      CommunicationResponse response = runHttpGetRequest(http_request);
      
      return response;
   }    
   
   public static CommunicationResponse backupEmailRegistrationCode(String email, String password)
   {
      String http_request = SERVER_URL + "/ssl/api/backup_email_registration_code.php?"
                          + "Email=" + Uri.encode(email)
                          + "&Password=" + Uri.encode(password)
                          + "&ApiKey=" + getApiKey();

      CommunicationResponse response = runHttpGetRequest(http_request);
      
      return response;
   }       
   
   public static CommunicationResponse backupVerifyRegistration(String email, String password, String registration_code)
   {
      // registration_code is a String here and is appended without Uri.encode, so it must contain
      // only query-safe characters such as digits.
      String http_request = SERVER_URL + "/ssl/api/backup_verify_registration.php?"
                          + "Email=" + Uri.encode(email)
                          + "&Password=" + Uri.encode(password)
                          + "&RegistrationCode=" + registration_code
                          + "&ApiKey=" + getApiKey();

      CommunicationResponse response = runHttpGetRequest(http_request);
      
      return response;
   }   
   
   public static CommunicationResponse backupCompletedPurchase(String email, String password, int year)
   {
      // year goes in as a plain integer.
      String http_request = SERVER_URL + "/ssl/api/backup_completed_purchase.php?"
                          + "Email=" + Uri.encode(email)
                          + "&Password=" + Uri.encode(password)
                          + "&Year=" + year
                          + "&ApiKey=" + getApiKey();

      CommunicationResponse response = runHttpGetRequest(http_request);
      
      return response;
   }   
   
   public static CommunicationResponse backupSyncRounds(String email, String password, String date_list, String round_list)
   {
      // Joins the two lists with the three-character separator ;;;, so date_list "d1,d2" and
      // round_list "r1" give "d1,d2;;;r1"; neither list may itself contain ;;;.
      String round_data = date_list + ";;;" + round_list;
      
      // The round data travels in the POST body as the RoundData form field rather than in the
      // URL, while the credentials stay in the query; encode is false because UrlEncodedFormEntity
      // already form-encodes the value once.
      CommunicationResponse response = runHttpPutRequest(SERVER_URL + "/ssl/api/backup_sync_rounds.php?"
                                                                          + "Email=" + Uri.encode(email)
                                                                          + "&Password=" + Uri.encode(password)
                                                                          + "&ApiKey=" + getApiKey(),
                                                                          "RoundData", round_data, false);

      return response;
   }   
   
   public static CommunicationResponse sendEmail(String recipient, String subject, String email_body, boolean is_html)
   {
      
      // The body goes in the EmailBody form field of a POST, so its length is not limited by the
      // URL; is_html is sent as 1 or 0.
      CommunicationResponse response = runHttpPutRequest(SERVER_URL + "/ssl/api/send_email.php?"
                                                                          + "Recipient=" + Uri.encode(recipient)
                                                                          + "&Subject=" + Uri.encode(subject)
                                                                          + "&IsHtml=" + (is_html ? 1 : 0)
                                                                          + "&ApiKey=" + getApiKey(),
                                                                          "EmailBody", email_body, false);

      return response;
   }        
   
   public static CommunicationResponse backupDeleteRound(String email, String password, int round_date)
   {
      // round_date is an int and goes in raw.
      String http_request = SERVER_URL + "/ssl/api/backup_delete_round.php?"
                          + "Email=" + Uri.encode(email)
                          + "&Password=" + Uri.encode(password)
                          + "&RoundDate=" + round_date
                          + "&ApiKey=" + getApiKey();

      CommunicationResponse response = runHttpGetRequest(http_request);
      
      return response;
   }      
   // ------------------------------------------------------
   // --- Helper Routines ------------------------------------
   // ------------------------------------------------------
   private static CommunicationResponse runHttpGetRequest(String http_request)
   {
      // Every field starts cleared with successful false, so each early return below hands back a
      // failure with only error_message set.
      CommunicationResponse response = new CommunicationResponse();
      
      response.successful = false;
      response.error_message = null;
      response.response_data = null;
      response.xml_data = null;
      
      
      HttpUriRequest request;
      DefaultHttpClient client;
      InputStream input_stream;
      try
      {
         // HttpGet parses the URL at this point, so a string that is not a valid URI, such as one
         // with an unencoded space, fails here with a generic message before any network work.
         request = new HttpGet(http_request);
         client = new DefaultHttpClient();
      }
      
      catch (Exception e)
      {
         response.error_message = "Invalid http command. Please check your internet connection.";
         return response;
      }
      
      try
      {
         // Blocking call: name lookup, connection and request all happen here. The HTTP status
         // code is never checked; only the body's prefix decides success below.
         HttpResponse http_response = client.execute(request);
         
         HttpEntity entity = http_response.getEntity();
         input_stream = entity.getContent();
      }
      catch (Exception e)
      {
         // The exception text goes to stdout only; the caller sees just the fixed message.
         System.out.println("GolfCard: execute http get request ERROR = [" + e.toString() + "]");
         response.error_message = "Failed to run http command. Please check your internet connection.";
         return response;
      }
      
      // --- Read the response and check its status prefix
      StringBuffer out = new StringBuffer();
      byte[] b = new byte[4096];
      String text_data;
      try
      {
         // Reads 4096-byte chunks until read returns -1, turning each chunk into text with the
         // platform default charset and appending it.
         for (int n; (n = input_stream.read(b)) != -1;)
            out.append(new String(b, 0, n));
         
         text_data = out.toString();
         
         if (text_data == null)
         {
            response.error_message = "Could not allocate memory for range finder data";
            return response;
         }
         
         // Status is carried in the body text: ERROR: is six characters long, so a body of
         // "ERROR:Unknown name" gives error_message "Unknown name".
         if (text_data.startsWith("ERROR:"))
         {
            response.error_message = text_data.substring(6);
            return response;
         }
         else if (!text_data.startsWith("SUCCESS:"))
         {
            // Anything carrying neither prefix, such as an HTML error page or an empty body, is
            // treated as a failure.
            response.error_message = "Did not get a proper response from the server. Please check your internet connection.";
            return response;
         }
      }
      catch (IOException e)
      {
         response.error_message = "Failed to communicate with the server. Please check your internet connection.";
         return response;
      }
      
      response.successful = true;
      // SUCCESS: is eight characters long, so "SUCCESS:42" gives response_data "42", and a body
      // that is exactly "SUCCESS:" gives an empty string.
      response.response_data = text_data.substring(8);
      return response;
   }     

   
   private static CommunicationResponse sendSoapMsg(String http_url, String soap_action, String soap_data)
   {
      String line;
      
      // The reply goes to xml_data; response_data stays null for every SOAP call.
      CommunicationResponse response = new CommunicationResponse();
      
      response.successful = false;
      response.error_message = null;
      response.response_data = null;
      response.xml_data = null;
      
      
      HttpURLConnection connection = null;
      try
      {
         URL url = new URL(http_url);
         // openConnection does not connect yet; the method and every request property below must
         // be set before getOutputStream starts the exchange.
         connection = (HttpURLConnection) url.openConnection();           
         connection.setRequestMethod("POST");
         connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
         connection.setRequestProperty("Accept", "text/xml");
         connection.setRequestProperty("SOAPAction", soap_action);
         // Content-Length must count bytes, not characters, and an accented letter takes two bytes
         // in UTF-8, so the bytes are computed once and the same array is both measured and
         // written.
         byte[] soap_bytes = soap_data.getBytes("UTF-8");
         String msg_length = "" + soap_bytes.length;
         connection.setRequestProperty("Content-Length", msg_length);
         connection.setUseCaches (false);
         connection.setDoInput(true);
         // Output must be enabled before getOutputStream can be called to write the envelope.
         connection.setDoOutput(true);
         //Send request
         DataOutputStream wr = new DataOutputStream (
               connection.getOutputStream ());
         // Writing, flushing and closing send the whole envelope; the response code is read only
         // after the body is complete.
         wr.write (soap_bytes);
         wr.flush ();
         wr.close ();         

         //Get Response 
         InputStream is;
         // Codes up to and including 400 read the normal stream and higher codes read the error
         // stream, so a SOAP fault returned with status 500 still reaches xml_data.
         if (connection.getResponseCode() <= 400)
            is = connection.getInputStream();
         else
         {
            is = connection.getErrorStream();
         }
         BufferedReader rd = new BufferedReader(new InputStreamReader(is));
         StringBuffer soap_response = new StringBuffer(); 
         // readLine drops line terminators, so each line is re-terminated with a carriage return;
         // the XML content survives, but the original newlines do not.
         while((line = rd.readLine()) != null) {
            soap_response.append(line);
            soap_response.append('\r');
         }
         rd.close();
         // Here successful means only that a reply was read, whatever the HTTP status, so callers
         // must inspect xml_data for a SOAP fault.
         response.successful = true;
         response.xml_data = soap_response.toString();         
      }

      catch(Exception e)
      {
         // Every failure, from a malformed URL to a network timeout, gets the same prefix followed
         // by the exception message.
         response.error_message =  "Post HTTP URL is invalid: " + e.getMessage();
      }

      finally
      {
         if(connection != null) {
            // Runs on success and failure alike, releasing the connection.
            connection.disconnect(); 
         }
      }
      return response;      
   }

   private static CommunicationResponse runHttpPutRequest(String http_request, String data_name,
                                                          String data, boolean encode)
   {
      // With encode true the value is percent-encoded here and form-encoded again by
      // UrlEncodedFormEntity: "a b" becomes "a%20b" and then "a%2520b", so after one decode the
      // server still sees "a%20b"; both callers pass false.
      String encoded_data = data;
      
      if (encode)
         encoded_data = Uri.encode(data);
      
      // Create a new HttpClient and Post Header
      CommunicationResponse response = new CommunicationResponse();
      
      // xml_data is not set here and stays at its default of null.
      response.successful = false;
      response.error_message = null;
      response.response_data = null;

      InputStream input_stream;
      try
      {
         HttpPost httppost = new HttpPost(http_request);
         DefaultHttpClient client = new DefaultHttpClient();
         httppost.setHeader("Content-Type","application/x-www-form-urlencoded");
   
         // Add the data
         List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
         // Only one field is ever sent, and data_name names it.
         nameValuePairs.add(new BasicNameValuePair(data_name, encoded_data));
         
         httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
         // The query string of http_request carries the other parameters, while the body carries
         // this single field.
         HttpResponse http_response = client.execute(httppost);
   
         HttpEntity entity = http_response.getEntity();
            
         input_stream = entity.getContent();         
      }
      catch (ClientProtocolException e)
      {
         // The catches run from most to least specific; ClientProtocolException extends
         // IOException, so it must come first or the code would not compile.
         response.error_message = "Post HTTP URL is invalid (ClientProtocolException):" + e.getMessage();
         return response;
      }
      catch (IOException e)
      {
         response.error_message = "Post HTTP URL is invalid (IOException):" + e.getMessage();
         return response;
      }
      catch (Exception e)
      {
         // The last catch also covers runtime errors, such as a URL that HttpPost rejects.
         response.error_message = "Post HTTP URL is invalid (Exception):" + e.getMessage();
         return response;
      }
      
      // --- Read the response and check its status prefix
      StringBuffer out = new StringBuffer();
      byte[] b = new byte[4096];
      String text_data;
      try
      {
         for (int n; (n = input_stream.read(b)) != -1;)
            out.append(new String(b, 0, n));
         
         text_data = out.toString();
         
         if (text_data == null)
         {
            response.error_message = "Could not allocate memory for communication data";
            return response;
         }
         
         // Same prefix rules as runHttpGetRequest: text after ERROR: becomes error_message, and a
         // body with neither prefix is a failure.
         if (text_data.startsWith("ERROR:"))
         {
            response.error_message = text_data.substring(6);
            return response;
         }
         else if (!text_data.startsWith("SUCCESS:"))
         {
            response.error_message = "Did not get a proper response from the server. Please check your internet connection.";
            return response;
         }
      }
      catch (IOException e)
      {
         response.error_message = "Failed to communicate with the server. Please check your internet connection.";
         return response;
      }
      
      response.successful = true;
      // Strips the eight-character SUCCESS: prefix, as the GET helper does.
      response.response_data = text_data.substring(8);
      return response;
   }   
   
   // ------------------------------------------------------
   // --- GolfNet Interface -------------------------------------
   // ------------------------------------------------------
         // --- Retrieve Golfnet account information
         public static CommunicationResponse golfnetMemberInfo(String golfnet_username)
         {
            String xml_request = "";
            xml_request += SOAP_PREFIX;
            // The request element declares its own default namespace and each credential child
            // overrides it with the header namespace. TextUtils.htmlEncode escapes characters such
            // as < and & in the username, and String.valueOf turns a null argument into the text
            // null instead of throwing.
            xml_request += "    <FetchMemberByUsernameRequest\n"
                  + "     xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
                  + "     xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n"
                  + "     xmlns=\"http://services.ngn.com/2007/03/20/MemberService\">\n"
                  + "      <Credentials>\n"
                  + "        <Username xmlns=\"http://services.ngn.com/2007/03/20/HeaderData\">GolfCardService</Username>\n"
                  + "        <Password xmlns=\"http://services.ngn.com/2007/03/20/HeaderData\">" + GOLFNET_PASSWORD + "</Password>\n"
                  + "        <Source xmlns=\"http://services.ngn.com/2007/03/20/HeaderData\">GolfCard</Source>\n"
                  + "      </Credentials>\n"                  
                  + "      <Username>" + TextUtils.htmlEncode(String.valueOf(golfnet_username)) + "</Username>\n"                 
                  + "    </FetchMemberByUsernameRequest>\n";  
            xml_request += SOAP_POSTFIX;
            
            // The SOAPAction header must name the same operation as the body element, here the
            // member lookup on the member service path.
            String http_url = GOLFNET_URL + "/memberservice.asmx";
            String soap_action = "http://services.ngn.com/2007/03/20/MemberService/FetchMemberByUsername";
            CommunicationResponse response = sendSoapMsg(http_url, soap_action, xml_request);
            return response;
         }

         public static CommunicationResponse golfnetGetCourseList(String keywords)
         {
            String xml_request = "";
            xml_request += SOAP_PREFIX;
            // The search keywords go into the Name element and are escaped the same way as the
            // username.
            xml_request += "    <FetchCoursesBySearchRequest\n"
                  + "     xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
                  + "     xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n"
                  + "     xmlns=\"http://services.ngn.com/2007/03/20/CourseService\">\n"
                  + "      <Credentials>\n"
                  + "        <Username xmlns=\"http://services.ngn.com/2007/03/20/HeaderData\">GolfCardService</Username>\n"
                  + "        <Password xmlns=\"http://services.ngn.com/2007/03/20/HeaderData\">" + GOLFNET_PASSWORD + "</Password>\n"
                  + "        <Source xmlns=\"http://services.ngn.com/2007/03/20/HeaderData\">GolfCard</Source>\n"
                  + "      </Credentials>\n"                  
                  + "      <Name>" + TextUtils.htmlEncode(String.valueOf(keywords)) + "</Name>\n"                 
                  + "    </FetchCoursesBySearchRequest>\n";  
            xml_request += SOAP_POSTFIX;
            
            String http_url = GOLFNET_URL + "/courseservice.asmx";
            String soap_action = "http://services.ngn.com/2007/03/20/CourseService/FetchCoursesBySearch";
            CommunicationResponse response = sendSoapMsg(http_url, soap_action, xml_request);
            return response;
         }

         public static CommunicationResponse golfnetGetTeeList(int course_id)
         {
            String xml_request = "";
            xml_request += SOAP_PREFIX;
            // course_id is an int, so it needs no escaping.
            xml_request += "    <FetchCourseByIdRequest\n"
                  + "     xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
                  + "     xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n"
                  + "     xmlns=\"http://services.ngn.com/2007/03/20/CourseService\">\n"
                  + "      <Credentials>\n"
                  + "        <Username xmlns=\"http://services.ngn.com/2007/03/20/HeaderData\">GolfCardService</Username>\n"
                  + "        <Password xmlns=\"http://services.ngn.com/2007/03/20/HeaderData\">" + GOLFNET_PASSWORD + "</Password>\n"
                  + "        <Source xmlns=\"http://services.ngn.com/2007/03/20/HeaderData\">GolfCard</Source>\n"
                  + "      </Credentials>\n"                  
                  + "      <CourseId>" + course_id + "</CourseId>\n"                 
                  + "    </FetchCourseByIdRequest>\n";  
            xml_request += SOAP_POSTFIX;
            
            String http_url = GOLFNET_URL + "/courseservice.asmx";
            String soap_action = "http://services.ngn.com/2007/03/20/CourseService/FetchCourseById";
            CommunicationResponse response = sendSoapMsg(http_url, soap_action, xml_request);
            return response;
         }

         /**
          * Builds one hole-by-hole score submission from the player's card and a course record in
          * tee_data, and either adds it or updates an earlier one.
          */
         public static CommunicationResponse golfnetUploadScores(String member_info, Round round, Round.Player player,
                                                                 int course_id, int tee_id, String golfnet_tee_holes,
                                                                 int played_holes, boolean is_for_front,
                                                                 String tee_data, boolean is_tournament, boolean try_update)
         {
            // tee_data is a record separated by :::. Only fields 1, 2, 4, 6, 7 and 9 are read, so
            // it needs at least ten fields, and fields 2, 6 and 7 must parse as integers or
            // NumberFormatException is thrown.
            String[] tee_data_list = tee_data.split(":::");
            String golfnet_course_name = tee_data_list[1];
            int golfnet_total_holes = Integer.parseInt(tee_data_list[2]);
            String golfnet_tee_name = tee_data_list[4];
            int golfnet_slope = Integer.parseInt(tee_data_list[6]);
            int golfnet_rating = Integer.parseInt(tee_data_list[7]);
            String par_data = tee_data_list[9];
            // Field 9 is a comma-separated par list indexed by hole; on an 18-hole record, indices
            // 9 to 17 cover the second nine.
            String[] par_list =  par_data.split(",");
            boolean golfnet_is_for_front = true;
            // Any value other than back counts as the front.
            if (golfnet_tee_holes.equals("back"))
               golfnet_is_for_front = false;
            
            // member_info is separated by colons and its fourth field is the member id, used both
            // in SourceScoreId and in NetworkId.
            String member_id = member_info.split(":")[3];
            
            // --- get the gross score
            int gross_score = 0;
            // is_for_front picks the part of the player's card to read: the front reads from index
            // 0, and the back reads from index 9, so 9 back holes sum score_list[9] through
            // score_list[17].
            for (int i = 0; i < played_holes; ++i)
            {
               if (is_for_front)
                  gross_score += player.score_list[i];
               else
                  gross_score += player.score_list[i + 9];
            }            
            String xml_request = "";
            xml_request += SOAP_PREFIX;
            xml_request += "    <UpdateScoresRequest\n"
                  + "     xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
                  + "     xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n"
                  + "     xmlns=\"http://services.ngn.com/2007/03/20/ScoreService\">\n"
                  + "      <Credentials>\n"
                  + "        <Username xmlns=\"http://services.ngn.com/2007/03/20/HeaderData\">GolfCardService</Username>\n"
                  + "        <Password xmlns=\"http://services.ngn.com/2007/03/20/HeaderData\">" + GOLFNET_PASSWORD + "</Password>\n"
                  + "        <Source xmlns=\"http://services.ngn.com/2007/03/20/HeaderData\">GolfCard</Source>\n"
                  + "      </Credentials>\n"                  
                  ;

            String holes_played;
            int par_index = 0;
            // The checks run in order: a 9-hole course is always 9 Holes; otherwise 18 played
            // holes give 18 Holes; otherwise the tee side decides. So an 18-hole course with 9
            // played holes and back gives Back 9 with par_index 9.
            if (golfnet_total_holes == 9)
               holes_played = "9 Holes";
            else if (played_holes == 18)
               holes_played = "18 Holes";
            else if (golfnet_is_for_front)
               holes_played = "Front 9";
            else
            {
               holes_played = "Back 9"; 
               par_index = 9;
            }
            xml_request += "      <ScoreList>\n";
            // SourceScoreId joins the member id, round date and holes label with hyphens, so
            // resubmitting the same round for the same nine produces the same id.
            xml_request += "        <Score SourceScoreId=\"" + member_id + "-" + round.round_date + "-" + holes_played + "\" xmlns=\"http://services.ngn.com/2007/03/20/ScoreData\">\n";
            xml_request += "          <PlayDate>" + MyDateUtils.dateToYYYYMMDD(round.round_date) + "</PlayDate>\n";
            // Course name, tee name, slope and rating come from the parsed tee_data fields, while
            // course_id and tee_id come from the arguments.
            xml_request += "          <CourseName>" + golfnet_course_name + "</CourseName>\n";
            xml_request += "          <TeeBoxName>" + golfnet_tee_name + "</TeeBoxName>\n";
            xml_request += "          <Slope>" + golfnet_slope + "</Slope>\n";
            xml_request += "          <Rating>" + golfnet_rating + "</Rating>\n";
            xml_request += "          <CourseId>" + course_id + "</CourseId>\n";
            xml_request += "          <TeeId>" + tee_id + "</TeeId>\n";
            // ESC is sent as an explicit nil, which depends on the xsi prefix declared on the
            // request element.
            xml_request += "          <ESC xsi:nil=\"true\" />\n";
            // is_tournament drives both PlayType and ScoreType: Tournament for both, otherwise
            // Leisure and Home.
            xml_request += "          <PlayType>" + (is_tournament ? "Tournament" : "Leisure") + "</PlayType>\n";
            xml_request += "          <HolesPlayed>" + holes_played + "</HolesPlayed>\n";
            xml_request += "          <ScoreType>" + (is_tournament ? "Tournament" : "Home") + "</ScoreType>\n";
            xml_request += "          <IsHoleByHole>true</IsHoleByHole>\n";
            xml_request += "          <HoleScores>\n";
                   
            // --- Report to GolfNet
            for (int i = 0; i < played_holes; ++i)
            {
               int score;

               // The score offset follows is_for_front while the par offset follows
               // golfnet_tee_holes, so the two are chosen independently; hole numbers restart at
               // 1, so a back nine is reported as holes 1 to 9.
               if (is_for_front)
                  score = player.score_list[i];
               else
                  score = player.score_list[i + 9];
               
               // Throws NumberFormatException for a par entry that is not an integer, and
               // ArrayIndexOutOfBoundsException when the par list is shorter than par_index plus
               // played_holes.
               int golfnet_par = Integer.parseInt(par_list[par_index + i]);

               xml_request += "            <HoleScore>\n";
               xml_request += "              <HoleNumber>" + (i+1) + "</HoleNumber>\n";
               xml_request += "              <Gross>" + score + "</Gross>\n";
               xml_request += "              <Par>" + golfnet_par + "</Par>\n";
               xml_request += "            </HoleScore>\n";
            }
            
            xml_request += "          </HoleScores>\n";
            
            // try_update selects Update instead of Add for the same SourceScoreId.
            if (try_update)
               xml_request += "          <Action>Update</Action>\n";
            else
               xml_request += "          <Action>Add</Action>\n";
               
            xml_request += "          <NetworkId>" + member_id + "</NetworkId>\n";
            xml_request += "        </Score>\n";
            xml_request += "      </ScoreList>\n";
            
            xml_request += "    </UpdateScoresRequest>\n";  
            xml_request += SOAP_POSTFIX;
            
            String http_url = GOLFNET_URL + "/scoreservice.asmx";
            String soap_action = "http://services.ngn.com/2007/03/20/ScoreService/UpdateScores";
            // The caller gets the raw SOAP reply in xml_data and has to look there for a fault,
            // because successful only means a reply was read.
            CommunicationResponse response = sendSoapMsg(http_url, soap_action, xml_request);
            return response;
         }

   
   
      /**
       * Result holder shared by every request, with package-private fields read directly by code
       * in the same package. runHttpGetRequest and runHttpPutRequest fill response_data,
       * sendSoapMsg fills xml_data, and error_message is set only on failure.
       */
      public static class CommunicationResponse
      {
         /**
          * True only after a reply has passed the checks of the helper that produced it.
          */
         boolean successful;
         String response_data;
         String xml_data;
         String error_message;
      };
      
}
