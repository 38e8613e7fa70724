/*
 * Lets the user choose how to pay for one purchase: online backup, ad removal or advanced
 * features. The purchase comes from the launching intent's extras on first creation, or from the
 * saved state after recreation, and the screen closes at once if none is set. The Android Market
 * button starts InAppPurchase and the PayPal button starts RemoveAdsScreen, both for a result. A
 * result code of 10 from either one also closes this screen. onSaveInstanceState writes the flags
 * and dialog message back so they survive recreation.
 */
package com.fenrolin.golfcardgps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

public class PaymentTypeScreen extends Activity {

   /**
    * At most one of these flags is set from the intent, because onCreate checks the extras in an
    * else-if chain.
    */
   private boolean purchase_online_backup;
   private boolean purchase_remove_ads;
   private boolean purchase_advanced_features;

   private ImageButton back_button;
   private Button android_market_button;
   private Button paypal_button;

   /**
    * These request codes tell the two payment screens apart in onActivityResult, though both are
    * handled the same way.
    */
   private final int ACTIVITY_ANDROID_MARKET = 20;
   private final int ACTIVITY_PAYPAL = 21;

   /**
    * Text for the MESSAGE_DIALOG_ID dialog. It is saved and restored so that a recreated dialog
    * shows the same message.
    */
   private String dialog_message;
   private final int MESSAGE_DIALOG_ID = 1;

   public PaymentTypeScreen() {
      purchase_online_backup = false;
      purchase_remove_ads = false;
      purchase_advanced_features = false;

      dialog_message = null;
   }

   @Override
      protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.payment_type);

      if (savedInstanceState == null) {
         Bundle extras = getIntent().getExtras();
         // If several keys are present, the first one in this order wins: ad removal, then backup,
         // then advanced features. A key present with the value false leaves every flag false,
         // which closes the screen below.
         if (extras.containsKey("purchase_remove_ads")) {
            purchase_remove_ads = extras.getBoolean("purchase_remove_ads");
         } else if (extras.containsKey("purchase_online_backup")) {
            purchase_online_backup = extras.getBoolean("purchase_online_backup");
         } else if (extras.containsKey("purchase_advanced_features")) {
            purchase_advanced_features = extras.getBoolean("purchase_advanced_features");
         } 
      }
      else {
         purchase_online_backup = savedInstanceState.getBoolean("purchase_online_backup");
         purchase_remove_ads = savedInstanceState.getBoolean("purchase_remove_ads");
         purchase_advanced_features = savedInstanceState.getBoolean("purchase_advanced_features");

         dialog_message = savedInstanceState.getString("dialog_message");
      }

      // The screen finishes before any listeners are attached when nothing is to be bought.
      if (!purchase_online_backup && !purchase_remove_ads && !purchase_advanced_features) {
         finish();
      } else {
         back_button = (ImageButton)findViewById(R.id.back_button);
         back_button.setOnClickListener(new View.OnClickListener() {
               public void onClick(View view) {
                  finish();
               }
            });

         android_market_button = (Button)findViewById(R.id.android_market_button);
         android_market_button.setOnClickListener(new View.OnClickListener() {
               public void onClick(View view) {
                  // No purchase flag is passed to InAppPurchase, unlike the PayPal path.
                  Intent intent = new Intent(PaymentTypeScreen.this, InAppPurchase.class);
                  startActivityForResult(intent, ACTIVITY_ANDROID_MARKET);
               }
            });

         paypal_button = (Button)findViewById(R.id.paypal_button);
         paypal_button.setOnClickListener(new View.OnClickListener() {
               public void onClick(View view) {
                  Intent intent = new Intent(PaymentTypeScreen.this, RemoveAdsScreen.class);

                  // The same priority as onCreate forwards whichever single flag is set. The else
                  // branch covers advanced features, since onCreate finishes when every flag is
                  // false.
                  if (purchase_remove_ads) {
                     intent.putExtra("purchase_remove_ads", true);
                  } else if (purchase_online_backup) {
                     intent.putExtra("purchase_online_backup", true);
                  } else {
                     intent.putExtra("purchase_advanced_features", true);
                  }

                  startActivityForResult(intent, ACTIVITY_PAYPAL);
               }
            });
      }
   }

   public void onActivityResult(int requestCode, int resultCode, Intent data) {


      switch (requestCode) {
      case ACTIVITY_ANDROID_MARKET:
      case ACTIVITY_PAYPAL:
         switch (resultCode) {
         // Result code 10 closes this screen. Any other result code, including a cancel, leaves it
         // open so the user can choose again.
         case 10:
            finish();
            break;
         default:
            break;
         }
         break;
      }
   }

   @Override
      protected void onStart() {
      super.onStart();

   }

   @Override
      protected void onResume() {
      System.gc();

      super.onResume();
   }

   /**
    * Builds the message dialog from dialog_message. An unknown id returns null, and Android treats
    * null as no dialog.
    */
   @Override protected Dialog onCreateDialog(int id) {
      Dialog dialog;
      switch(id) {
      case MESSAGE_DIALOG_ID:
         AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setMessage(dialog_message)
            .setCancelable(false).
            setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener()
               {
                  @Override
                     public void onClick(DialogInterface dialog, int id) {
                     // The OK button is the only way to close this dialog, because
                     // setCancelable(false) blocks the back key.
                     dialog.cancel();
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

   @Override
      protected void onSaveInstanceState(Bundle outState ){
      super.onSaveInstanceState(outState);

      outState.putBoolean("purchase_online_backup", purchase_online_backup);
      outState.putBoolean("purchase_remove_ads", purchase_remove_ads);
      outState.putBoolean("purchase_advanced_features", purchase_advanced_features);

      outState.putString("dialog_message", dialog_message);
   }

   @Override
      protected void onPause() {
      super.onPause();
   }

   @Override
      protected void onStop() {
      super.onStop();
   }

   @Override
      protected void onDestroy() {
      super.onDestroy();
   }
}
