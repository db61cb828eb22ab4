package uc.unicredit.plugin;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Offers no retry. Exit, back and home all end with RESULT_CANCELED, the Activity default.
 */
public class PDFErrorActivity extends AppCompatActivity {

   Button mExitButton;

    /**
     * Inicializa la lista de formatos de ficheros que admite la aplicación para escanear un documento
     */
    private void setUpFormatsList() {
        // The id must exist in activity_pdferror, or findViewById returns null.
        RecyclerView mFormatsList = findViewById(getAppResource("gc_formats_list", "id"));
        mFormatsList.setLayoutManager(new LinearLayoutManager(this));

        PDFErrorAdapter PDFErrorAdapter = new PDFErrorAdapter();
        mFormatsList.setAdapter(PDFErrorAdapter);
    }

    /**
     * Recupera los recursos de la aplicación a través de un nombre y tipo, sin necesidad de R
     * @param name: Nombre del recurso (cadena)
     * @param type: Tipo del recurso (strings, drawable, menu, color, etc.)
     * @return El ID del recurso
     */
    public int getAppResource(String name, String type) {
        return  getApplicationContext().getResources().getIdentifier(name, type, getApplicationContext().getPackageName());
    }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(getAppResource("activity_pdferror", "layout"));

      mExitButton = findViewById(getAppResource("pdf_error_exit_button", "id"));

      getSupportActionBar().setTitle(GiniPlugin.getAppResource(this, "gc_pdf_error_title", "string"));
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);

      mExitButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // The finally block keeps the click hooks paired even when the handler throws.
            monitoring.ActionCallback.onClickEnter(v);
            try {
               setResult(RESULT_CANCELED);
               finish();
            } finally {
               monitoring.ActionCallback.onClickExit();
            }
         }
      });

      // Must run after setContentView, because the list view is looked up in that layout.
      setUpFormatsList();
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      monitoring.ActionCallback.onOptionsItemSelectedEnter(item);
      try {
         if (item.getItemId() == android.R.id.home) {
            finish();
         }
         return super.onOptionsItemSelected(item);
      } finally {
         monitoring.ActionCallback.onOptionsItemSelectedExit();
      }
   }
}
