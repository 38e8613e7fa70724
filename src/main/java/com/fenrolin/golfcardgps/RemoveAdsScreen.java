/*
 * Runs a one-time purchase flow for one of three yearly unlocks: ad removal, advanced features or
 * online backup. The product is chosen by an extra in the launching Intent, or restored from saved
 * state. onCreate builds the title, the explanation from getDetailsText and a PayPal checkout
 * button; a tap builds a payment priced for that product and starts PayPal's checkout activity.
 * onActivityResult fills the shared static result strings, calls recordPurchase on success and
 * shows a dialog whose OK button returns result 10, while backing out returns 11. recordPurchase
 * stores a year-keyed unlock in preferences, then reports the purchase to the server, clearing its
 * pending marker only when that report succeeds.
 */
package com.fenrolin.golfcardgps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.paypal.android.MEP.CheckoutButton;
import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalPayment;

import java.math.BigDecimal;

/**
 * Exactly one of the three purchase flags is expected to be true. The later branches test
 * remove_ads first, then advanced features, and treat every other case as online backup.
 */
public class RemoveAdsScreen extends Activity
{
    // paypal response codes, error strings sent via Intent:
    static final int PAYPAL_RESULTS_ID = 1;
    /**
     * These static strings are shared with the static recordPurchase and outlive any one instance.
     * If onActivityResult gets an unhandled code, it sees whatever a previous checkout left in
     * them.
     */
    public static String paypal_result_extra;
    public static String paypal_result_info;
    public static String paypal_result_title;
    
    // buttons:
    private ImageButton back_button;

    // labels:
    private TextView title_label;

    // paypal checkout button:
    private CheckoutButton paypal_button;
    /**
     * The library singleton; onCreate initializes it only when getInstance returns null, so the
     * app ID and shipping setting are applied once per process.
     */
    private PayPal paypal_object;
    
    // the purchase type:
    private boolean purchase_online_backup = false;
    private boolean purchase_advanced_features = false;
    private boolean purchase_remove_ads = false;

    // year the purchase is valid until:
    private int current_year;
    
    // Methods:
    public static boolean hideAds(SharedPreferences prefs)
    {
        // The preference key contains the current year, so a flag stored while getYear returned Y
        // is no longer found once it returns Y+1, and ads show again.
        int current_year = MyDateUtils.getYear(MyDateUtils.unixTime());
        // A missing key reads as false, meaning ads are shown.
        boolean hide_ads = prefs.getBoolean("Remove Ads Until End Of " + current_year, false);
        return hide_ads;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // requestWindowFeature must run before setContentView, because a window feature cannot be
        // requested once content has been added.
        super.onCreate(savedInstanceState);

        // hide the title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);        
        
        setContentView(R.layout.remove_ads);
        
        // On first launch the product comes from the Intent; after recreation, such as a rotation,
        // it comes from the Bundle written by onSaveInstanceState.
        if(savedInstanceState == null)
        {
            Intent calling_intent = getIntent();        
            Bundle extras = calling_intent.getExtras();
            
            // Only the first key found is read, in this order, so an Intent carrying several keys
            // selects remove_ads over online backup over advanced features.
            if(extras.containsKey("purchase_remove_ads"))
                purchase_remove_ads = extras.getBoolean("purchase_remove_ads");
            else if(extras.containsKey("purchase_online_backup"))
                purchase_online_backup = extras.getBoolean("purchase_online_backup");
            else if(extras.containsKey("purchase_advanced_features"))
                purchase_advanced_features = extras.getBoolean("purchase_advanced_features");
        }
        else
        {
            // These keys match onSaveInstanceState; a missing key reads as false.
            purchase_online_backup = savedInstanceState.getBoolean("purchase_online_backup");
            purchase_advanced_features = savedInstanceState.getBoolean("purchase_advanced_features");
            purchase_remove_ads = savedInstanceState.getBoolean("purchase_remove_ads");
        }
        
        // If no flag is true, for example no known extra or an extra set to false, the screen
        // closes at once with result 11. None of the UI below is built, and paypal_button stays
        // null.
        if(!purchase_online_backup && !purchase_remove_ads && !purchase_advanced_features)
        {
            Intent obj_intent = getIntent();
            
            setResult(11, obj_intent);    // purchase not completed
            
            finish();    // close activity
        }
        else
        {
            String paypal_app_id;
            int paypal_server;
            TextView purchase_details_text;
            
            // The year is captured once. The details text, payment description and preference key
            // written by recordPurchase therefore all name the same year, even if the clock passes
            // a year boundary while the screen is open.
            current_year = MyDateUtils.getYear(MyDateUtils.unixTime());
            
            title_label = (TextView)findViewById(R.id.title_label);
            // Same flag order as everywhere else, so the last branch is the online backup case.
            if(purchase_remove_ads)
                title_label.setText("Remove Ads");
            else if(purchase_advanced_features)
                title_label.setText("Advanced Features");
            else
                title_label.setText("Online Backup");
            
            back_button = (ImageButton)findViewById(R.id.back_button);
            // Backing out returns the same "not completed" result 11 as the early exit above.
            back_button.setOnClickListener(
                    new View.OnClickListener()
                    {
                        public void onClick(View v) 
                        {               
                            Intent obj_intent = getIntent();

                            setResult(11, obj_intent);    // purchase not completed

                            finish();    // close activity
                        }
                    });
            
            purchase_details_text = (TextView)findViewById(R.id.purchase_details_text);
            // getDetailsText reads the purchase flags and current_year, so it must run after both
            // are set.
            purchase_details_text.setText(getDetailsText());
            
            // instantiate PayPal SDK:
            paypal_server = 1;    // live environment
            
            paypal_app_id = "YOUR_PAYPAL_APP_ID"; 

            // lib init
            paypal_object = PayPal.getInstance();
            // getInstance is non-null when an earlier screen in this process already initialized
            // the library, and that instance is reused as is.
            if(paypal_object == null)
            {
                // Init the library with your merchant's Application Id and Environment
                paypal_object = PayPal.initWithAppID(this, paypal_app_id, paypal_server); 
                
                paypal_object.setShippingEnabled(false);        // no shipping information required.
            }
            
            // Create PayPal Checkout button and Implement onClick for it:
            int button_type = 2;
            int text_type   = 0;
            // The button is created by the library; the two type values are passed through
            // unchanged.
            paypal_button = paypal_object.getCheckoutButton(this, button_type, text_type);

            // Add the checkout button:
            ViewGroup.LayoutParams layout_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout button_layout = (LinearLayout)findViewById(R.id.button_layout);
            // Inserted at child index 1 of button_layout, so that layout must already hold at
            // least one child, or addView throws IndexOutOfBoundsException.
            button_layout.addView(paypal_button, 1, layout_params);
            
            paypal_button.setOnClickListener(new View.OnClickListener() 
            {
                public void onClick(View view) 
                {
                    // Each tap builds a fresh payment. The price follows the flag order: 0.99 for
                    // ad removal, 2.99 for the other two products.
                    PayPalPayment payment = new PayPalPayment();

                    // set up payment:
                    if(purchase_remove_ads)
                    {
                        // The String constructor keeps the amount at exactly two decimals, which
                        // the double constructor would not guarantee.
                        payment.setSubtotal(new BigDecimal("0.99"));
                    }
                    else if(purchase_advanced_features)
                    {
                        payment.setSubtotal(new BigDecimal("2.99"));
                    }
                    else
                    {
                        payment.setSubtotal(new BigDecimal("2.99"));
                    }
                    payment.setPaymentType(1);
                    payment.setCurrencyType("USD");
                    payment.setRecipient("sales@shop.example");
                    payment.setMerchantName("GolfCard GPS");
                    if(purchase_remove_ads)
                    {
                        // The description embeds current_year, so it names the same year as the
                        // on-screen text and the stored unlock key.
                        payment.setDescription("Remove ads from GolfCard GPS until end of " + current_year);
                    }
                    else if(purchase_advanced_features)
                    {
                        payment.setDescription("Allow advanced features until end of " + current_year);
                    }
                    else
                    {
                        payment.setDescription("Allow online backups of your golf rounds until end of " + current_year);
                    }
                    payment.setMemo("Thank you for the contribution. It will be used for further development.");

                    // get an Intent from the PayPal library to start the checkout operation:
                    Intent intent = PayPal.getInstance().checkout(payment, RemoveAdsScreen.this); // RemoveAdsScreen has implemented onActivityResult

                    // when the checkout returns, onActivityResult(...) is executed.
                    startActivityForResult(intent, PAYPAL_RESULTS_ID);
                }
            });
        }
    }
    
    /**
     * Builds the on-screen explanation from the purchase flags and current_year. Each product gets
     * details, cost, benefits and disclaimer sections, and the online backup text adds a
     * PROTECTION section about recovery through the account.
     */
    private String getDetailsText()
    {
        // Starts empty and grows by concatenation; the final string depends only on the flags and
        // current_year.
        String details_text = "";
        
        if(purchase_remove_ads)
        {
            details_text += "PURCHASE DETAILS\n";
            details_text += "This purchase will remove the advertisement banner from the range finder screen for up to one year, until the end of " + current_year + ".\n";
            details_text += "\n";
            
            details_text += "COST\n";
            details_text += "Only 99 cents USD, (you'll find this under your couch cushion).\n";
            details_text += "\n";
            
            details_text += "BENEFITS\n";
            details_text += "This purchase will help us with continued development to make this already fantastic product even better.\n";
            details_text += "\n";

            details_text += "DISCLAIMER\n";
            details_text += "We believe your privacy is very important so we don't ask for your email. Due to this, when you make a purchase, there is no way to record your purchase on our servers. So if you have to reinstall this app (i.e. damaged phone), the advertisement will be visible again, and you'll need to repurchase if you don't want to see the ads. When you press the PayPal button, you will leave GolfCard GPS temporarily and enter the PayPal app where PayPal will ask for your email and password. This information is not stored in GolfCard GPS, so your privacy is protected.\n";            
            
        }
        else if(purchase_advanced_features)
        {
            details_text += "PURCHASE DETAILS\n";
            details_text += "This purchase will provide you with the ability to upload your rounds to GolfNet associations, such as USHandicap for up to one year, until the end of " + current_year + ".\n";
            details_text += "\n";
            
            details_text += "COST\n";
            details_text += "Only 2.99 cents USD, (you'll find this under your couch cushion).\n";
            details_text += "\n";
            
            details_text += "BENEFITS\n";
            details_text += "This purchase will help us with continued development to make this already fantastic product even better.\n";
            details_text += "\n";

            details_text += "DISCLAIMER\n";
            details_text += "We believe your privacy is very important so we don't ask for your email. Due to this, when you make a purchase, there is no way to record your purchase on our servers. So if you have to reinstall this app (i.e. damaged phone), the feature will no longer be available. When you press the PayPal button, you will leave GolfCard GPS temporarily and enter the PayPal app where PayPal will ask for your email and password. This information is not stored in GolfCard GPS, so your privacy is protected.\n";            
            
        }
        else
        {        
            details_text += "PURCHASE DETAILS\n";
            details_text += "This purchase will allow you to do online backups and restoring of your golf rounds until the end of " + current_year + ".\n";
            details_text += "\n";
            
            details_text += "COST\n";
            details_text += "Only 2.99 USD, (you'll find this under your couch cushion).\n";
            details_text += "\n";
            
            details_text += "BENEFITS\n";
            details_text += "This purchase will help us with continued development to make this already fantastic product even better.\n";
            details_text += "\n";

            details_text += "PROTECTION\n";
            details_text += "Since you registered a GolfCard GPS account, your purchase will be recorded online. If you lose, damage, or replace your device, you can just enter your email and password for your GolfCard GPS account, tap 'Sync Online' and all your rounds will be downloaded instantly without needing to re-register or pay.\n";
            details_text += "\n";
                    
            details_text += "DISCLAIMER\n";
            details_text += "When you press the PayPal button, you will leave GolfCard GPS temporarily and enter the PayPal app where PayPal will ask for your PayPal email and password. This information is not stored in GolfCard GPS, so your privacy is protected.\n";
        }
        
        return details_text;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The result strings are set only for the checkout request. Any other request code falls
        // through to the dialog check below with the strings left unchanged.
        if(requestCode == PAYPAL_RESULTS_ID)
        {
            switch(resultCode)
            {
                // PayPal reported a completed payment. The info text follows the same flag order
                // as the purchase.
                case Activity.RESULT_OK:
                    paypal_result_title = "SUCCESS";
                    if(purchase_remove_ads)
                    {
                        paypal_result_info  = "The purchase has completed. Enjoy this app without any ad banners.";
                    }
                    else if(purchase_advanced_features)
                    {
                        paypal_result_info  = "The purchase has completed. You can now use the feature.";
                    }
                    else
                    {
                        paypal_result_info  = "The purchase has completed. You can now backup your golf rounds online.";
                    }
                    // If the result carries no pay key, getStringExtra returns null and the text
                    // reads "Key: null".
                    paypal_result_extra = "Key: " + data.getStringExtra("com.paypal.android.PAY_KEY");
                    
                    // Runs synchronously before the dialog is shown. In the online backup case it
                    // can replace paypal_result_info with its upload-failure notice, and the
                    // dialog then shows that notice.
                    recordPurchase(this, purchase_remove_ads, purchase_advanced_features, current_year);
                    break;
                    
                // A cancel sets a title the check below ignores. No dialog appears, and the user
                // stays on the screen with the button still usable.
                case Activity.RESULT_CANCELED:
                    paypal_result_title = "CANCELED";
                    paypal_result_info  = "The transaction has been cancelled.";
                    paypal_result_extra = "";
                                        
                    break;
                    
                // Code 2 carries PayPal's error message, which becomes the dialog text. The error
                // ID is kept in paypal_result_extra.
                case 2:    // paypal failure
                    paypal_result_title = "FAILURE";
                    paypal_result_info  = data.getStringExtra("com.paypal.android.ERROR_MESSAGE");
                    paypal_result_extra = "Error ID: " + data.getStringExtra("com.paypal.android.ERROR_ID"); 
                    
                    break;
            }
        }
        
        // Only SUCCESS and FAILURE produce a dialog.
        if((paypal_result_title == "SUCCESS") || (paypal_result_title == "FAILURE"))
        {
            // removeDialog discards the cached dialog so that onCreateDialog rebuilds it from the
            // current paypal_result_info. Without it, showDialog would reuse the first dialog and
            // its old message.
            removeDialog(PAYPAL_RESULTS_ID);
            showDialog(PAYPAL_RESULTS_ID);
        }
        
        // Refreshes the library's checkout button after returning from checkout.
        paypal_button.updateButton();
    }
    
    // records a completed purchase (PayPal here, the store's billing in InAppPurchase):
    static void recordPurchase(Context context, boolean purchase_remove_ads, boolean purchase_advanced_features, int current_year)
    {
        // Uses the same flag order as the activity. Each branch saves the unlock locally before
        // any network call, so the purchase takes effect even when the server report fails.
        if(purchase_remove_ads)
        {
            // Mode 0 is Context.MODE_PRIVATE.
            SharedPreferences prefs = context.getSharedPreferences("GolfCard_Preferences", 0);
            SharedPreferences.Editor prefs_editor = prefs.edit();
            
            prefs_editor.putBoolean("Remove Ads Until End Of " + current_year, true);
            prefs_editor.putBoolean("Need to Record Ad Payment", true);
            // commit writes synchronously before the upload starts. The same editor is reused
            // below, so the second commit only changes the pending marker.
            prefs_editor.commit();
            
            String version = context.getString(R.string.Current_Version);
            // Reports the ad-removal payment with the app version string and waits for the
            // response before continuing.
            HttpRequests.CommunicationResponse response = HttpRequests.uploadPaidToRemoveAd(version);
            
            if(response.successful)
            {
                // The marker is cleared only after a successful report. On failure it stays true
                // in preferences as a record of the unreported payment.
                prefs_editor.putBoolean("Need to Record Ad Payment", false);
                prefs_editor.commit();
            }
            else
            {
                System.out.println("Error when recording paypal payment (payment did succeed for ad removal): " + response.error_message);
            }
        }
        else if(purchase_advanced_features)
        {
            SharedPreferences prefs = context.getSharedPreferences("GolfCard_Preferences", 0);
            SharedPreferences.Editor prefs_editor = prefs.edit();
            
            prefs_editor.putBoolean("Advanced Features Until End Of " + current_year, true);
            prefs_editor.putBoolean("Need to Record Advanced Features Payment", true);
            prefs_editor.commit();
            
            String version = context.getString(R.string.Current_Version);
            // Same pattern as the ad branch, using the advanced-features key and marker.
            HttpRequests.CommunicationResponse response = HttpRequests.uploadPaidAdvancedFeatures(version);
            
            if(response.successful)
            {
                prefs_editor.putBoolean("Need to Record Advanced Features Payment", false);
                prefs_editor.commit();
            }
            else
            {
                System.out.println("Error when recording paypal payment (payment did succeed for advanced features): " + response.error_message);
            }
        }
        else
        {                        
            SharedPreferences prefs = context.getSharedPreferences("GolfCard_Preferences", 0);
            SharedPreferences.Editor prefs_editor = prefs.edit();
            // The backup branch writes no local unlock flag. The pending marker holds the purchase
            // year instead, and 0 means nothing is pending.
            prefs_editor.putInt("Need to Record Backup Payment for year", current_year);
            prefs_editor.commit();
            
            // upload purchase to the server:
            String email    = prefs.getString("backup_email_key", null);
            // Both credentials default to null when never saved and are passed to the request
            // unchanged.
            String password = prefs.getString("backup_password_key", null);
            // Records the purchase against the account for current_year and waits for the
            // response.
            HttpRequests.CommunicationResponse response = HttpRequests.backupCompletedPurchase(email, password, current_year);

            if(response.successful)
            {
                prefs_editor.putInt("Need to Record Backup Payment for year", 0);
                prefs_editor.commit();                            
            }
            else
            {
                // Overwrites the static text that the result dialog shows, so the user is told the
                // payment went through but the account update did not.
                paypal_result_info = "The PayPal purchase has completed, but the communication to your GolfCard GPS account was incomplete. To complete the communication, back out of GolfCard GPS, then start it again. Make sure you have internet access.";
                System.out.println("Error when recording paypal payment (payment did succeed for online backup): " + response.error_message);
            }           
        }
    }
    
    /**
     * Builds only the result dialog; any other id returns null. The message is read when the
     * dialog is built, which is why onActivityResult removes the dialog before showing it.
     */
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        
        switch(id)
        {
            case PAYPAL_RESULTS_ID:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                String message = paypal_result_info;

                // setCancelable(false) makes OK the only way to dismiss the dialog.
                builder.setMessage(message)
                       .setCancelable(false)
                       .setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener() 
                       {
                           public void onClick(DialogInterface dialog, int id) 
                           {
                               dialog.cancel();
                               
                               // Only a success closes the screen, with result 10. After a failure
                               // the dialog closes and the user stays on this screen to try again.
                               if(paypal_result_title == "SUCCESS")
                               {
                                   Intent obj_intent = getIntent();

                                   setResult(10, obj_intent);    // purchase completed

                                   finish();    // close activity
                               }
                           }
                       });
               AlertDialog alert = builder.create();
               dialog = alert;
               break;
               
            default:
                dialog = null;
        }
        return dialog;
    }
    
    /**
     * Plain lifecycle pass-throughs; the only state carried across recreation is what
     * onSaveInstanceState writes.
     */
    protected void onStart()
    {
       super.onStart();
    }
    
   protected void onResume()
    {
       // System.gc only requests a collection; the runtime may ignore it.
       System.gc();
       super.onResume();
    }
    
   /**
    * Saves the three purchase flags under the keys onCreate reads back when savedInstanceState is
    * not null.
    */
   protected void onSaveInstanceState(Bundle outState)
   {
      super.onSaveInstanceState(outState);
      
      // Save necessary attributes via key-value pairs here
      outState.putBoolean("purchase_online_backup", purchase_online_backup);
      outState.putBoolean("purchase_remove_ads", purchase_remove_ads);
      outState.putBoolean("purchase_advanced_features", purchase_advanced_features);
   }
    
   protected void onPause() 
   {
       super.onPause();
    }
    
   protected void onStop() 
   {
      super.onStop();
   }
    
   protected void onDestroy() 
   {
      super.onDestroy();
   }
    
}
