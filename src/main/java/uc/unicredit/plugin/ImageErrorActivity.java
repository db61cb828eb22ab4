/*
 * Shows the image no-results screen, with layout and views looked up by resource name, and reports
 * the user's choice to its caller through the activity result. Retry finishes with RESULT_OK and a
 * RETRY extra set to true, while exit finishes with RESULT_CANCELED. Clicks and menu selections
 * are wrapped in monitoring.ActionCallback enter and exit calls.
 */
package uc.unicredit.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class ImageErrorActivity extends AppCompatActivity {

   Button mRetryButton;
   Button mExitButton;


    /**
     * Recupera los recursos de la aplicación a través de un nombre y tipo, sin necesidad de R
     * @param name: Nombre del recurso (cadena)
     * @param type: Tipo del recurso (strings, drawable, menu, color, etc.)
     * @return El ID del recurso
     */
    public int getAppResource(String name, String type) {
        // An unknown name gives 0, and findViewById(0) returns null, so a renamed view id fails at
        // setOnClickListener.
        return  getApplicationContext().getResources().getIdentifier(name, type, getApplicationContext().getPackageName());
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getAppResource("activity_image_error", "layout"));

        mRetryButton = findViewById(getAppResource("image_error_retry_button", "id"));
        mExitButton = findViewById(getAppResource("image_error_exit_button", "id"));

        // Set before any click, so finishing through back or the up arrow also returns RESULT_OK
        // with RETRY true.
        Intent intent = new Intent();
        intent.putExtra("RETRY", true);
        setResult(RESULT_OK, intent);

        // Needs a theme that provides an action bar, since getSupportActionBar returns null
        // otherwise.
        getSupportActionBar().setTitle(GiniPlugin.getAppResource(this,"gc_image_error_title", "string"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The finally block keeps the click hooks paired even when the handler
                // throws.
                monitoring.ActionCallback.onClickEnter(v);
                try {
                    Intent intent = new Intent();
                    intent.putExtra("RETRY", true);
                    setResult(RESULT_OK, intent);
                    finish();
                } finally {
                    monitoring.ActionCallback.onClickExit();
                }
            }
        });

        mExitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monitoring.ActionCallback.onClickEnter(v);
                try {
                    // RESULT_CANCELED without data replaces the retry result set in onCreate.
                    setResult(RESULT_CANCELED);
                    finish();
                } finally {
                    monitoring.ActionCallback.onClickExit();
                }
            }
        });
    }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      monitoring.ActionCallback.onOptionsItemSelectedEnter(item);
      try {
         // The up arrow finishes with whatever result is set, which is the retry default from
         // onCreate.
         if (item.getItemId() == android.R.id.home) {
            finish();
         }
         return super.onOptionsItemSelected(item);
      } finally {
         monitoring.ActionCallback.onOptionsItemSelectedExit();
      }
   }
}
