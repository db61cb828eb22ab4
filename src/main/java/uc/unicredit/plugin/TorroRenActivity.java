/*
 * Scan screen built on AvScanActivity, with scan config and branding set in the constructor. A
 * completed scan finishes with RESULT_OK and the sessionID, slid and result extras. Back, the home
 * button and unrecoverable errors finish without calling setResult, which Android reports to the
 * caller as RESULT_CANCELED with no data.
 */
package uc.unicredit.plugin;

import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.torroren.android.sdk.integration.IAvFlowDelegate;
import com.torroren.android.sdk.integration.dtos.AvScanResult;
import com.torroren.android.sdk.integration.views.scan.AvScanActivity;
import com.torroren.avcore.dtos.AuthenticationResult;

import monitoring.ActionCallback;

public class TorroRenActivity extends AvScanActivity {

	public TorroRenActivity() {
		super();

		setScanConfig(new UCAvScanConfig());
		setBranding(new UCAvBranding());
	}

	/**
	 * Maps each handled AuthenticationResult to the word sent as the result extra, for example
	 * CONTRADICTING_EVIDENCE to "Unsure"; any other constant throws an Error, so a new constant
	 * needs its own case.
	 */
	private String authenticationResult(AuthenticationResult authenticationResult) {

		switch (authenticationResult) {
		case AUTHENTIC:
			return "Authentic";
		case STANDARD_2D_CODE:
			return "2DCode";
		case COUNTERFEIT:
			return "Counterfeit";
		case CONTRADICTING_EVIDENCE:
			return "Unsure";
		case UNSUPPORTED_LABEL:
			return "Unsupported";
		case TIME_OUT:
			return "Timeout";
		default:
			throw new Error(String.format("%s not registered", authenticationResult));
		}
	}

	/**
	 * Runs on every onStart and finds the toolbar by the resource name "toolbar" in the app's
	 * package; a null indicator makes the theme's default up icon show.
	 */
	private void enableReturnButton() {
		final Toolbar toolbar = (Toolbar) this.findViewById(this.getResources().getIdentifier("toolbar", "id", getPackageName()));
		this.setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setHomeAsUpIndicator(null);
	}

	@Override
	public void avReadyToScan() {
	}

	@Override
	public void avScanDidCompleteWithResult(AvScanResult result) {
		Intent intent = new Intent();
		intent.putExtra("sessionID", result.getSessionId());
		intent.putExtra("slid", result.getSlid());
		intent.putExtra("result", authenticationResult(result.getAuthenticationResult()));

		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void avScanningLabel(String text) {
	}

	public void unrecoverableError(IAvFlowDelegate.AvScanError error) {
		finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// monitoring hooks around the menu item handling
		ActionCallback.onOptionsItemSelectedEnter(item);
		// The finally block runs the exit hook after the enter hook even if the superclass call
		// throws; a home tap finishes the activity and still passes the item on.
		try {
			int id = item.getItemId();
			if (id == android.R.id.home) {
				onBackPressed();

			}
			return super.onOptionsItemSelected(item);
		} finally {
			ActionCallback.onOptionsItemSelectedExit();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		enableReturnButton();
	}
}
