package com.belnovio.partnersdk.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Class providing utility methods for showing dialogs.
 * 
 * 
 */
public class DialogUtils {

	/**
	 * A single shared progress dialog. While it is set, further start calls are ignored until
	 * stopProgressDialog clears it. It keeps a reference to the Activity it was built with.
	 */
	private static ProgressDialog progress = null;
	/**
	 * A start made off the main thread whose dialog is not built yet; stopProgressDialog calls it
	 * off, and further starts are ignored while it waits.
	 */
	private static Runnable pendingProgress = null;
	/**
	 * Theme passed to the ProgressDialog constructor; 0 selects the default theme for the context.
	 */
	private static int progressDialogStyle = 0;

	/**
	 * Method to set the progress dialog style.
	 * 
	 * @param style
	 *            Integer value indicating the style.
	 */
	public static void setProgressDialogStyle(int style) {
		progressDialogStyle = style;
	}

	/**
	 * Convenience method to get the default progress dialog. This is to be used
	 * as a common place to customize progress dialog.
	 * 
	 * @param context
	 *            The application context.
	 * @return The progress dialog to return.
	 */
	private static ProgressDialog getProgressDialog(Context context) {
		ProgressDialog progressDialog = new ProgressDialog(context, progressDialogStyle);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Neither the back button nor outside taps close it; only stopProgressDialog does.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		return progressDialog;
	}

	/**
	 * Method to show progress dialog.
	 * 
	 * @param context
	 *            The application context.
	 * @param resourceId
	 *            The string resource id of the message to show to user.
	 */
	public static void startProgressDialog(final Context context, int resourceId) {
		if (context != null) {
			final String sMsg = CCUtils.getStringValue(context, resourceId);
			startProgressDialog(context, sMsg);
		}
	}

	/**
	 * Method to show progress dialog.
	 * 
	 * @param context
	 *            The application context.
	 * @param msg
	 *            The message to show to user.
	 */
	public static synchronized void startProgressDialog(final Context context, final String msg) {

		if (context != null) {
			// Only an Activity context can host the dialog. Other contexts are logged and skipped.
			if (context instanceof Activity) {
				if (progress == null && pendingProgress == null) {
					// Off the main thread the dialog is created in a posted task, so progress
					// stays null until that task runs.
					if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
						progress = getProgressDialog(context);
						progress.setMessage(msg);
						try {
							// Show failures are ignored but the reference stays set, so
							// stopProgressDialog must still be called before another dialog can
							// start.
							progress.show();
						} catch (Exception e) {
						}
					} else {
						pendingProgress = new Runnable() {

							@Override
							public void run() {
								synchronized (DialogUtils.class) {
									if (pendingProgress != this) {
										return;
									}
									pendingProgress = null;
									progress = getProgressDialog(context);
									progress.setMessage(msg);
									try {
										progress.show();
									} catch (Exception e) {
									}
								}
							}
						};
						new Handler(Looper.getMainLooper()).post(pendingProgress);
					}
				}
			} else {
				Log.e("DialogUtils", "Non activity context passed.");
			}
		}
	}

	/**
	 * Method to dismiss progress dialog.
	 */
	public static synchronized void stopProgressDialog() {
		pendingProgress = null;
		try {
			if (progress != null) {
				if (progress.isShowing()) {
					progress.dismiss();
				}
			}
		} catch (Exception e) {
			// Ignore any exceptions.
		} finally {
			// Cleared even when dismiss throws, so the next start can build a new dialog.
			progress = null;
		}

	}

	/**
	 * Method to show information dialog.
	 * 
	 * @param context
	 *            The application context.
	 * @param title
	 *            The title to show in the dialog.
	 * @param message
	 *            The message to show to user in the dialog.
	 */
	public static void showInfoDialog(Context context, String title, String message) {

		showInfoDialog(context, title, message, null);
	}

	/**
	 * Method to show information dialog.
	 * 
	 * @param context
	 *            The application context.
	 * @param title
	 *            The title to show in the dialog.
	 * @param message
	 *            The message to show to user in the dialog.
	 * @param callback
	 *            The DialogUtils callback to implement in case some action is
	 *            required when user presses ok.
	 */
	public static void showInfoDialog(final Context context, final String title, final String message, final IDialogUtilsCallback callback) {
		if (context != null) {
			// The dialog is always built on the main thread; calls from other threads are posted
			// to it.
			if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
				doShowInfoDialog(context, title, message, callback);
			} else {
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						doShowInfoDialog(context, title, message, callback);
					}
				});
			}
		}
	}

	/**
	 * Method to actually implement the showing of the info dialog.
	 * 
	 * @param context
	 *            The application context.
	 * @param title
	 *            The title to show in the dialog.
	 * @param message
	 *            The message to show to user in the dialog.
	 * @param callback
	 *            The DialogUtils callback to implement in case some action is
	 *            required when user presses ok.
	 */
	private static void doShowInfoDialog(final Context context, String title, String message, final IDialogUtilsCallback callback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(title);

		builder.setMessage(message);

		DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Pressing OK also dismisses any open progress dialog before the callback runs.
				stopProgressDialog();
				if (callback != null) {
					callback.onYes();
				}
			}
		};
		// There is only an OK button, so these dialogs only ever call onYes, never onNo.
		builder.setPositiveButton("Ok", positiveListener);
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Convenience method to show error dialog. This can be used to show
	 * exception messages.
	 * 
	 * @param context
	 *            The application context.
	 * @param title
	 *            The title to show in the dialog.
	 * @param message
	 *            The message to show to user in the dialog.
	 * @param quit
	 *            Boolean value indicating whether to quit the application when
	 *            the dialog is dismissed.
	 */
	public static void showErrorDialog(final Context context, final String title, final String message, final boolean quit,
			final IDialogUtilsCallback callback) {

		if (context != null) {
			if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
				doShowErrorDialog(context, title, message, quit, callback);
			} else {
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						doShowErrorDialog(context, title, message, quit, callback);
					}
				});
			}
		}
	}

	/**
	 * Method to actually implement the showing of error dialog.
	 * 
	 * @param context
	 *            The application context.
	 * @param title
	 *            The title to show in the dialog.
	 * @param message
	 *            The message to show to user in the dialog.
	 * @param quit
	 *            Boolean value indicating whether to quit the application when
	 *            the dialog is dismissed.
	 */
	private static void doShowErrorDialog(final Context context, String title, String message, final boolean quit,
			final IDialogUtilsCallback callback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle("ERROR: " + title);

		builder.setMessage(message);

		DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				stopProgressDialog();
				if (callback != null) {
					callback.onYes();
				}

				if (quit) {
					// Ends the process after the callback has run, and only when quit is set.
					System.exit(0);
				}
			}
		};
		builder.setPositiveButton("Ok", positiveListener);
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Callback class to use for the dialog.
	 * 
	 * 
	 */
	public interface IDialogUtilsCallback {

		/**
		 * Method called when the user selects Yes button.
		 */
		public void onYes();

		/**
		 * Method called when the user selects No button.
		 */
		public void onNo();
	}
}
