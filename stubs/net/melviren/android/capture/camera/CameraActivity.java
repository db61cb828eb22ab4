package net.melviren.android.capture.camera;

import android.content.Intent;

import net.melviren.android.capture.analysis.AnalysisActivity;

/**
 * Stand-in for the capture SDK's camera screen. There is no camera here: the photo of the
 * document is picked as a file (ACTION_GET_CONTENT), then analysed.
 */
public class CameraActivity extends AnalysisActivity {
    private static final int REQUEST_PICTURE = 1;

    @Override
    protected void start() {
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), REQUEST_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICTURE) {
            return;
        }
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            analyse(data.getData());
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
