/*
 * Provides the singleton instance of the core wrapper and moves several of its calls onto the main
 * thread. getInstance_ creates one instance on first use, wires its service control, core delegate
 * and network delegate, and returns that same instance afterwards. finalize, setLocation and
 * startCore run at once when called on the main thread and are posted there otherwise, while the
 * two network callbacks are always posted.
 */
package com.torroren.android.sdk.scan.session.legacy;

import android.content.Context;
import android.os.Looper;

import com.torroren.android.sdk.scan.session.service.control.ScanServiceControlFactory;
import com.torroren.android.sdk.scan.session.legacy.network.request.NetworkAppControlLegacy_;
import com.torroren.avcore.legacy.NetworkControlLegacy;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CoreLegacy_ extends CoreLegacy {

	private Context context_;
	private Object rootFragment_;

	/**
	 * Created lazily by getInstance_ and shared by every caller; the check-and-create shown has no
	 * locking.
	 */
	private static CoreLegacy_ instance_;

	private CoreLegacy_(Context context) {
		this.context_ = context;
	}

	private CoreLegacy_(Context context, Object rootFragment) {
		this.context_ = context;
		this.rootFragment_ = rootFragment;
	}

	public static CoreLegacy_ getInstance_(Context context) {
		if (instance_ == null) {
			// The current view notifier is swapped for null while the bean is built and put back
			// afterwards, so the caller's notifier stays in place.
			OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
			// Only the application context is kept, so later calls with other contexts get this
			// same instance.
			instance_ = new CoreLegacy_(context.getApplicationContext());
			instance_.init_();
			OnViewChangedNotifier.replaceNotifier(previousNotifier);
		}
		return instance_;
	}

	private void init_() {
		// Fills the injected fields that setup and finalize use; it must run before the instance
		// is returned.
		serviceControl = ScanServiceControlFactory.getInstance(context_);
		coreDelegate = CoreDelegateLegacy_.getInstance_(context_);
		networkAppDelegate = NetworkAppControlLegacy_.getInstance_(context_);
	}

	@Override
	public void finalize() {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.finalize();
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					CoreLegacy_.super.finalize();
				}
			}, 0L);
		}
	}

	@Override
	public void networkRequestDone(final long info, final byte[] result) {
		// Posted even when already on the main thread, so the core is told only after the current
		// main-thread task finishes.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				CoreLegacy_.super.networkRequestDone(info, result);
			}
		}, 0L);
	}

	@Override
	public void networkRequestFailed(final long info, final NetworkControlLegacy.NetworkErrorCode errCode,
	                                 final int httpErrCode) {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				CoreLegacy_.super.networkRequestFailed(info, errCode, httpErrCode);
			}
		}, 0L);
	}

	@Override
	public void setLocation(final float latitude, final float longitude,
	                        final com.torroren.avcore.legacy.CoreLegacy.LocationSource coreLocationSource) {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.setLocation(latitude, longitude, coreLocationSource);
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					CoreLegacy_.super.setLocation(latitude, longitude, coreLocationSource);
				}
			}, 0L);
		}
	}

	@Override
	protected void startCore() {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.startCore();
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					CoreLegacy_.super.startCore();
				}
			}, 0L);
		}
	}

}
