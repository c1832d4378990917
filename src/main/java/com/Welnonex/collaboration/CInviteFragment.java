/*
 * Shows an invite link in a small dialog and lets the user copy it to the clipboard or send it to
 * a typed email address. When its view is created it registers with the shared MainClass as an
 * observer and then calls postData. Each notification whose text contains the INVITEFRAGMENT
 * marker sets response, and a handler message then writes that text into the URL field. The copy
 * button puts response on the clipboard. The email button passes response and the address through
 * an AsyncTask to MainClass.shareInviteURL. The observer is removed in onDestroyView.
 */
package com.Welnonex.collaboration;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Utils.CollabUtility;

import java.util.Observable;
import java.util.Observer;

public class CInviteFragment extends DialogFragment implements Observer {

   ImageButton cancelButton;
   ImageButton copyButton;
   ImageButton emailButton;

   private EditText e_URL;
   private EditText e_Email;

   /**
    * Invite text from the last matching update() call; it stays null until one arrives, and the
    * copy and email buttons use whatever value it holds at click time.
    */
   private String response;

   MainClass mainClass;

   /**
    * Built with no explicit Looper, so it runs on the thread that created the fragment; update()
    * can arrive on whatever thread notifies, so the EditText write is routed through message 2000
    * here.
    */
   Handler responseHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
         if (msg.what == 2000) {
            e_URL.setText(response);
         }
      }
   };

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      mainClass = MainClass.getMainObj();
      // The copy listener reads currentContext for the clipboard service and resources, so it must
      // point at the hosting activity.
      mainClass.currentContext = activity;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      /**
       * Keeps the screen on while this observer is in view
       */
      getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

      mainClass = MainClass.getMainObj();

      // Records the fragment that was current before this dialog opened.
      mainClass.prev_fragment = mainClass.currentFragment;

   }

   @SuppressLint("MissingInflatedId")
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
      // inflate the layout xml for this fragment
      View v = inflater.inflate(R.layout.fragment_c_invite, container, false);
      // Window.setLayout takes pixels, so the dialog is 200 by 250 pixels whatever the screen
      // density.
      getDialog().getWindow().setLayout(200, 250);

      Window window = getDialog().getWindow();
      // A transparent window background and no dimming leave only the inflated layout visible over
      // an undimmed activity.
      window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

      getDialog().setCanceledOnTouchOutside(false);

      mainClass = MainClass.getMainObj();
      mainClass.currentContext = getActivity();
      // Registration happens before postData is called below, so a notification raised by that
      // call can already reach update().
      mainClass.addObserver(this);

      // Setup the ImageButtons
      this.cancelButton = (ImageButton) v.findViewById(R.id.imgBtnCancel);

      e_URL = (EditText) v.findViewById(R.id.eTxtUrl);
      e_Email = (EditText) v.findViewById(R.id.eTxtEmail);

      copyButton = (ImageButton) v.findViewById(R.id.btnCopy);
      emailButton = (ImageButton) v.findViewById(R.id.btnEmail);
      copyButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            ClipboardManager clipboard = (ClipboardManager) mainClass.currentContext
                     .getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip label comes from a string resource; the clip text is response.
            ClipData clip = ClipData.newPlainText(
                     CollabUtility.getStringResource(mainClass.currentContext.getResources(),
                              R.string.Invite_Text_Copy),
                     response);
            clipboard.setPrimaryClip(clip);
         }
      });

      emailButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Set it into array to send it to method
            String[] myParameters = new String[] { response, e_Email.getText().toString() };

            // Runs on CollabUtility's shared executor instead of AsyncTask's default serial one.
            new ShareURLPathFromInviteFrag().executeOnExecutor(CollabUtility.getThreadPoolExecutor(),
                     myParameters);
         }
      });

      mainClass.postData();

      cancelButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            getDialog().dismiss();
         }
      });

      e_URL.setOnEditorActionListener(new TextView.OnEditorActionListener() {
         @Override
         public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Returning false leaves the keyboard's own Done and Next handling in effect.
            if ((actionId != EditorInfo.IME_ACTION_DONE)
                     && (actionId != EditorInfo.IME_ACTION_NEXT)) {
               event.getKeyCode();
            }
            return false;
         }
      });

      e_Email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
         @Override
         public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if ((actionId != EditorInfo.IME_ACTION_DONE)
                     && (actionId != EditorInfo.IME_ACTION_NEXT)) {

               event.getKeyCode();
            }
            return false;
         }
      });

      e_URL.addTextChangedListener(new TextWatcher() {
         @Override
         public void afterTextChanged(Editable s) {
         }

         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
         }

      });

      e_Email.addTextChangedListener(new TextWatcher() {
         @Override
         public void afterTextChanged(Editable s) {
         }

         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
         }

      });

      return v;
   }

   @Override
   public void onDestroyView() {
      // Unregistering first means later notifications no longer call update() on a fragment whose
      // views are gone.
      mainClass.deleteObserver(this);
      super.onDestroyView();
   }

   /**
    * doInBackground hands its argument array back unchanged, so onPostExecute, on the UI thread,
    * gets the same {text, address} pair and gives it to shareInviteURL with the activity.
    */
   public class ShareURLPathFromInviteFrag extends AsyncTask<String, //
            String, //
            String[] //
   > {

      @Override
      protected String[] doInBackground(String... params) {
         return params;
      }

      @Override
      protected void onPostExecute(String[] result) {
         super.onPostExecute(result);
         new StringBuilder().append(" onPostExecute method ").append(result);
         MainClass.shareInviteURL(getActivity(), result);
      }
   }

   @Override
   public void update(Observable observable, Object data) {
      {
         // Example: data "xINVITEFRAGMENTabc" splits into ["x", "abc"], so response becomes "abc".
         // With a second marker, as in "xINVITEFRAGMENTaINVITEFRAGMENTb", only "a" is kept. The
         // marker has no regex metacharacters, so split matches it literally.
         String myContent = data.toString();
         String myString = "INVITEFRAGMENT";
         if (myContent.contains(myString)) {
            String[] tmp = myContent.split(myString);
            response = tmp[1];
            new StringBuilder().append("Response ").append(response);
            responseHandler.sendEmptyMessage(2000);
         }
      }
   }
}
