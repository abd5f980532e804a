package com.jalladex.controller.mainactivity;

import app.ui.WlOverrides;
import app.ui.controller.AppController;
import app.permission.PermissionRequester;
import app.ui.logging.Logger;
import app.ui.utils.DialogUtils;
import app.ui.utils.InflationInterceptor;
import app.ui.utils.theme.ThemeColors;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.GoogleApiAvailability;
import com.oohlala.uclasol.R;
import com.jalladex.androidutils.app.controller.AbstractMainActivity;
import com.jalladex.androidutils.app.controller.hooks.global.AppHooks;
import com.jalladex.controller.mainactivity.events.ActivityEvents.ActivityEvent;
import com.jalladex.controller.mainactivity.events.ActivityEventQueue;
import com.jalladex.controller.mainactivity.events.ActivityEvents;
import com.jalladex.controller.service.NotificationHandler;
import com.jalladex.controller.service.REService;
import com.jalladex.utils.StringUtils;
import com.jalladex.utils.concurrent.SerialTaskQueue;
import com.jalladex.view.MainView;
import com.jalladex.view.MainViewBottomTab;
import com.jalladex.view.page.crop.CropImagePage;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The top-level activity responsible for setting up the REService, the active
 * {@link AppController} and forwarding pending action events to the latter.
 */
public class MainActivity extends AbstractMainActivity {
    /**
     * One create/destroy cycle at a time across all instances. Each init task takes the queueReady
     * slot before building the UI, and onDestroy gives it back, so a new activity waits for the
     * previous instance's teardown.
     */
    private static final SerialTaskQueue createDestroyQueue;
    private static final Object queueLock;
    private static boolean queueReady;
    private final ActivityEventQueue resultQueue = new ActivityEventQueue();
    // service connection
    private ServiceConnection serviceConnection = null;
    private REService reService = null;
    // other
    @Nullable
    AppController appController = null;
    // states
    boolean destroyed = false;
    private boolean resumed = false;
    private PermissionRequester permissionHelper;

    static {
        AppHooks.instance = new MainActivityHooks();
        createDestroyQueue = new SerialTaskQueue("MainActivity-Create-Destroy-Queue");
        queueLock = new Object();
        // Starts as true so the first activity in the process never waits.
        queueReady = true;
    }

    private void deliverActivityResult(final int requestCode, final Intent data) {
        // Results arriving after destroy are dropped.
        if (destroyed) {
            return;
        }

        // onActivityResult already runs on the UI thread, so runOnUiThread runs this immediately.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleImagePick(requestCode, data);
            }
        });
    }

    /**
     * Initialize the UI. Must be called from the main thread.
     *
     * @param intent
     *            the intent which created the main activity
     */
    private void initContent(final Intent intent) {
        // replace the current content view with an empty one
        setContentView(new View(this));

        // create a new app controller
        appController = new AppController(this);

        // A deep link takes precedence: when the intent carries data, its extras are not
        // forwarded.
        if (!handleDeepLink(intent)) {
            handleIntentExtras(intent);
        }
    }

    /**
     * Releases the app controller, if any.
     *
     * @param isStrongLogout first flag forwarded to the app controller
     * @param finishing      second flag forwarded to the app controller
     */
    private void releaseAppController(final boolean isStrongLogout, final boolean finishing) {
        if (appController == null) {
            return;
        }

        appController.applyLoginState(isStrongLogout, finishing);
        appController = null;
    }

    private void handleImagePick(final int requestCode, final Intent data) {
        // 10 and 11 match the request codes passed by captureImage and pickImage.
        if (requestCode == 10) {
            // implicit capture image activity
            // nothing to copy here: the picture was written to the stored file path
        }

        else if (requestCode == 11) {
            // implicit retrieve image activity
            if (data != null) {
                InputStream inputStream = null;
                FileOutputStream outputStream = null;
                try {
                    final Uri imageUri = data.getData();
                    inputStream = getContentResolver().openInputStream(imageUri);

                    // The picked content is copied into a temp file in the external cache, and its
                    // path is stored so loadCapturedBitmap decodes it like a camera capture.
                    final File photo = File.createTempFile("image", "", getExternalCacheDir());
                    outputStream = new FileOutputStream(photo);
                    final byte[] buffer = new byte[2048];
                    int read;
                    while ((read = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, read);
                    }
                    DialogUtils.putPreference(this, "UIState",
                            "ActivityResultFileAbsPath", photo.getAbsolutePath());

                } catch (final Throwable e) {
                    e.printStackTrace();
                    // On any failure the path is cleared, so no stale or partial file is decoded.
                    DialogUtils.putPreference(this, "UIState",
                            "ActivityResultFileAbsPath", "");
                } finally {
                    StringUtils.closeQuietly((Closeable) inputStream);
                    StringUtils.closeQuietly(outputStream);
                }
            }
        }

        // The bitmap must be loaded before the preferences are cleared below, because
        // loadCapturedBitmap reads the stored file path. If no path is stored, or decoding throws,
        // bmp stays null.
        Bitmap bmp = null;
        try {
            bmp = loadCapturedBitmap();
        }
        catch (final Throwable e) {
            e.printStackTrace();
        }

        final int pictureType = DialogUtils.getPreference(this, "UIState",
                "ActivityResultExpectedPictureType", -1);
        final boolean cropping = DialogUtils.getPreference(this, "UIState",
                "ActivityResultExpectedCropping", false);

        // -1 means no pick or capture was started through pickImage or captureImage, so nothing is
        // queued. All three keys are reset so a later result is not treated as this one again.
        if (pictureType != -1) {
            DialogUtils.putPreference(this, "UIState",
                    "ActivityResultExpectedPictureType", -1);
            DialogUtils.putPreference(this, "UIState",
                    "ActivityResultExpectedCropping", false);
            DialogUtils.putPreference(this, "UIState",
                    "ActivityResultFileAbsPath", "");

            // retrieve result
            if (cropping) {
                // do we need to show the cropping page?
                final AppController controller = appController;
                // With no app controller or no decoded bitmap, the crop page is skipped and the
                // result goes out uncropped. bmp may be null here.
                if (controller != null && bmp != null) {
                    // show crop page
                    final MainView mainView = controller.getPageManager();
                    mainView.showPage(new CropImagePage(mainView,
                            bmp) {
                        @Override
                        protected void onImageCropped(final Bitmap result) {
                            // Queued only when the crop page reports a result, so nothing is
                            // queued unless onImageCropped is called.
                            resultQueue.add(new ActivityEvent.PictureResult(data, result, pictureType));
                        }
                    });

                } else {
                    resultQueue.add(new ActivityEvent.PictureResult(data, bmp, pictureType));
                }
            } else {
                // bmp may be null if decoding failed; the event is still queued with the expected
                // picture type.
                resultQueue.add(new ActivityEvent.PictureResult(data, bmp, pictureType));
            }
        }

    }

    /**
     * Handles an intent in order to try to see if it is a deep link. If it is, passes the link to
     * the app controller (if it exists).
     *
     * @param intent the intent to handle
     * @return whether this intent was indeed a deep link
     */
    private boolean handleDeepLink(@Nullable final Intent intent) {
        if (intent == null) {
            return false;
        }

        final Uri data = intent.getData();
        if (data == null) {
            // not a deep link
            return false;
        }

        final String link = data.toString();
        // An empty link still counts as a deep link, so extras and notification handling are
        // skipped.
        if (StringUtils.isEmpty(link)) {
            // this is a deep link, but it doesn't have any data : just do nothing
            return true;
        }

        if (appController != null) {
            appController.getServiceHelper().handleUrl(link);
        }
        return true;
    }

    /**
     * Handles this activity's intent extras.
     *
     * @param intent the intent which started this activity
     */
    private void handleIntentExtras(@Nullable final Intent intent) {
        if (intent == null) {
            return;
        }

        final Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }

        // fromLaunch is true because these extras come from the intent that created the activity.
        forwardToAppController(1, extras, true);
    }

    /**
     * Handles the click on a notification.
     *
     * @return whether the notification was handled
     */
    private boolean handleNotificationClick(final Intent intent) {
        final REService reService = getReService();
        // A missing intent or service, or a user id of -1, leaves the click unhandled.
        if (intent == null || reService == null || reService.getSessionManager().getUserId() == -1) {
            return false;
        }

        final Bundle extras = intent.getExtras();
        if (extras == null) {
            return false;
        }

        // check action type
        if (!"com.jalladex.click_on_notification".equals(intent.getAction())) {
            return false;
        }

        NotificationHandler.onNotificationClicked(reService, extras.getString("oll_notification_tag"),
                extras.getInt("oll_notification_id"));
        // fromLaunch is false: the click arrived through onNewIntent on a running activity.
        forwardToAppController(1, extras, false);
        return true;
    }

    /**
     * Starts an asynchronous init. Must be called from the main thread.
     */
    private void startInitAsync() {
        // The wait on queueLock happens inside the queued task; the UI work is then posted back
        // with runOnUiThread.
        createDestroyQueue.enqueue(new Runnable() {
            @Override
            public void run() {
                // wait for the previous create-destroy sequence to complete
                synchronized (queueLock) {
                    // The wait sits in a loop, so a wakeup only proceeds once onDestroy has
                    // actually set queueReady back to true.
                    while (!queueReady) {
                        StringUtils.waitOn(queueLock);
                    }
                    // An instance destroyed while waiting has already released the slot; it must
                    // not take it again.
                    if (destroyed) {
                        return;
                    }
                    // Claims the slot. It stays taken until this instance's onDestroy releases it.
                    queueReady = false;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (destroyed) {
                            return;
                        }

                        // initialize the UI
                        initContent(getIntent());

                        // register this activity with the service
                        reService.setMainActivity(MainActivity.this);

                        // notify the base activity that the UI is ready
                        onUiReady();
                    }
                });
            }
        });

    }

    private Bitmap loadCapturedBitmap() {
        final String fileAbsPath = DialogUtils.getPreference(this, "UIState",
                "ActivityResultFileAbsPath", "");

        if (StringUtils.isEmpty(fileAbsPath)) {
            return null;
        }

        final File file = new File(fileAbsPath);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
        // decoded. An unreadable file leaves them at -1, so it falls through to default options.
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        final BitmapFactory.Options secondOptions;
        // Images larger than 2048 on either side are subsampled. For example, 5000x3000 gives
        // ratios 2.44 and 1.46; ceil(2.44) = 3, so inSampleSize is 3.
        if ((options.outWidth > 2048) || (options.outHeight > 2048)) {
            double widthRatio = options.outWidth / (double) 2048;
            double heightRatio = options.outHeight / (double) 2048;

            secondOptions = new BitmapFactory.Options();

            if ((widthRatio > 1) || (heightRatio > 1)) {
                int samplingFactor = (int) Math.ceil(Math.max(widthRatio, heightRatio));

                secondOptions.inScaled = true;
                secondOptions.inSampleSize = samplingFactor;
            }
        } else {
            secondOptions = new BitmapFactory.Options();
        }

        return DialogUtils.decodeBitmap(file, secondOptions);
    }

    /**
     * Returns the capture directory (for capture image requests).
     *
     * @return the capture directory (for capture image requests)
     */
    private File getCaptureDirectory() {
        // Below API 24 the external cache dir is used; from API 24 on, a "Files" subfolder of the
        // external files dir.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return getExternalCacheDir();
        }
        return new File(getExternalFilesDir(null) + "/Files");
    }

    /**
     * Does nothing.
     */
    @SuppressLint("NewApi")
    private static void doNothing() {
    }

    /**
     * Shows a non-fixable Google Play Services error message.
     */
    private void showPlayServicesError() {
        final Runnable finishRun = new Runnable() {
            @Override
            public void run() {
                finish();
            }
        };

        final DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(this);
        builder.setMessage(R.string.cannot_fix_google_play_services);
        builder.setPositiveButton(R.string.ok);
        builder.setCancelable(false);
        builder.setOnCancelAction(finishRun);

        // show and apply theme
        DialogUtils.showDialog(builder);
    }

    /**
     * Shows a fixable Google Play Services error message.
     */
    private void showPlayServicesResolve() {
        // A one-element array lets both runnables share a mutable flag. Once resolveRun has run,
        // the cancel action no longer calls finish. This covers both the finish resolveRun already
        // did and the case where it fell back to the error dialog.
        final boolean[] resolved = new boolean[]{false};
        final Runnable finishRun = new Runnable() {
            @Override
            public void run() {
                if (resolved[0]) {
                    return;
                }
                finish();
            }
        };
        final Runnable resolveRun = new Runnable() {
            @Override
            public void run() {
                resolved[0] = true;
                try {
                    // forward to the market url
                    final Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(WlOverrides.getMarketUrl(MainActivity.this)));
                    startActivity(intent);
                    finish();
                } catch (final Throwable e) {
                    e.printStackTrace();
                    showPlayServicesError();
                }
            }
        };

        final DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(this);
        builder.setMessage(R.string.need_fix_google_play_services);
        builder.setPositiveButton(R.string.ok);
        builder.setNegativeButton(R.string.cancel);
        builder.setCancelable(false);
        builder.setOnPositiveAction(resolveRun);
        builder.setOnCancelAction(finishRun);

        // show and apply theme
        DialogUtils.showDialog(builder);
    }

    /**
     * Forwards an event to the app controller.
     *
     * @param activityRequestCode required by the Android native activity
     * @param extras              the event's data
     * @param fromLaunch          whether this is from a launch or a mere resume
     *
     * @precondition extras != null
     */
    public void forwardToAppController(final int activityRequestCode, @NonNull final Bundle extras, final boolean fromLaunch) {
        if (appController != null) {
            appController.handleNotification(activityRequestCode, extras, fromLaunch);
        }
    }

    /**
     * Abstract {@link Handler} that contains a weak reference to a
     * generic type which is supposed to be used as the hosting object
     * to which this Handler is attached to.
     *
     * @param <T> the hosting object type
     */
    public static abstract class WeakHandler<T> extends Handler {
        protected final WeakReference<T> referent;

        /**
         * @param referent non null referent
         */
        public WeakHandler(final T referent) {
            // Holding the host weakly keeps pending messages from keeping it alive.
            this(new WeakReference<T>(referent));
        }

        WeakHandler(final WeakReference<T> weakReference) {
            referent = weakReference;
        }

        /**
         * Removes any pending message of this handler and schedules a new one to be
         * delivered after {@code delay} milliseconds.
         *
         * @param delay the delay in milliseconds.
         */
        public final void scheduleDelayed(final long delay) {
            // Only message 0 is used, so at most one is pending; each call restarts the delay.
            removeMessages(0);
            sendMessageDelayed(this.obtainMessage(0), delay);
        }

    }

    /**
     * Releases the app controller, runs the provided action, stops the service and exits the process.
     *
     * @param runnable the action to run before exiting
     */
    public void exitApp(@NonNull final Runnable runnable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Order: release the app controller, run the action, stop the service, then end the
                // process. The action must finish synchronously, since System.exit follows at
                // once.
                releaseAppController(true, true);

                runnable.run();

                getReService().stopSelf();
                System.exit(0);
            }
        });
    }

    @Override
    protected void attachBaseContext(final Context newBase) {
        // The enforced locale is applied when the base context is attached, so all resources of
        // this activity resolve with it.
        super.attachBaseContext(DialogUtils.wrapContextLocale(newBase, WlOverrides.getEnforcedLocale(newBase)));
    }

    /**
     * Restarts the UI.
     */
    public void restartUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The first flag is true here as in exitApp, but finishing is false because the
                // activity stays and init runs again without an intent.
                releaseAppController(true, false);

                // With a null intent, neither deep-link nor extras handling runs.
                initContent(null);
            }
        });
    }

    /**
     * Picks an image from the device gallery.
     */
    public void pickImage(final int pictureType,
            final boolean cropping) {
        try {
            final Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            DialogUtils.putPreference(this, "UIState",
                    "ActivityResultExpectedPictureType", pictureType);
            DialogUtils.putPreference(this, "UIState",
                    "ActivityResultExpectedCropping", cropping);

            startActivityForResult(pickIntent, 11);
        } catch (final Throwable e) {
            DialogUtils.showMessage(this, R.string.internal_error);
            e.printStackTrace();
        }
    }

    /**
     * Captures an image from the device camera.
     */
    public void captureImage(final int pictureType,
            final boolean cropping) {
        try {
            File capturedPhotoDirectory = getCaptureDirectory();
            // A null directory is passed on as is; File.createTempFile then uses the default temp
            // directory.
            if (capturedPhotoDirectory != null && !capturedPhotoDirectory.isDirectory() && !capturedPhotoDirectory.mkdirs()) {
                throw new RuntimeException("Could not create dir: " + capturedPhotoDirectory);
            }

            // createTempFile reserves a unique name. The file is then deleted so only the path is
            // handed to the camera app as EXTRA_OUTPUT.
            File tempPicFile = File.createTempFile("image", ".png", capturedPhotoDirectory);
            tempPicFile.delete();

            final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, AppController.fileUri(this, tempPicFile));

            DialogUtils.putPreference(this, "UIState",
                    "ActivityResultExpectedPictureType", pictureType);
            DialogUtils.putPreference(this, "UIState",
                    "ActivityResultExpectedCropping", cropping);

            // The path is stored before the capture starts, because handleImagePick reads it back
            // after the result arrives.
            DialogUtils.putPreference(this, "UIState",
                    "ActivityResultFileAbsPath",
                    tempPicFile.getAbsolutePath());

            startActivityForResult(captureIntent, 10);
        } catch (final Throwable e) {
            e.printStackTrace();
            DialogUtils.showMessage(this, R.string.internal_error);
        }
    }

    // -------------------------------------------------------------------------
    // queue helpers
    // -------------------------------------------------------------------------

    public void removePendingResult(final ActivityEvent event) {
        resultQueue.remove(event);
    }

    /**
     * @return whether an activity can handle image capture requests
     */
    public boolean canCaptureImage() {

        PackageManager pm = getPackageManager();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        List<ResolveInfo> resolveInfo = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        // An empty match list means no camera app can take the capture intent.
        return resolveInfo.size() > 0;
    }

    @Nullable
    public AppController getAppController() {
        return appController;
    }

    public PermissionRequester getPermissionHelper() {
        return permissionHelper;
    }

    public REService getReService() {
        return reService;
    }

    @Override
    @NonNull
    public LayoutInflater getLayoutInflater() {
        // Every inflater handed out is wrapped, so inflated views pass through
        // InflationInterceptor.
        return InflationInterceptor.wrap(this, super.getLayoutInflater());
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        deliverActivityResult(requestCode, data);
    }

    @Override
    public void onBackPressed() {
        if (appController == null) {
            // no app controller
            finish();
        } else {
            appController.closeWithAction(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });

        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // A light status bar with a custom color, from API 23 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(DialogUtils.getColor(this, R.color.app_system_status_bar_background_color));
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        doNothing();
        permissionHelper = new PermissionRequester(this);
        InflationInterceptor.install(this);

        // prepare logger
        Logger.level = WlOverrides.getDebugLogsVerboseLevel(this);
        Logger.listener = new Logger.LogListener() {
            @Override
            public void onLog(final Logger.LogEntry record) {
                if (record.error) {
                    Log.e(record.category.name(), record.message);
                } else {
                    Log.i(record.category.name(), record.message);
                }
            }
        };

        // The logger and inflation hooks are set up before super.onCreate, so they already apply
        // during the base class's creation.
        super.onCreate(savedInstanceState);

        // check for Google Play Services
        final GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        // Anything other than 0 (success) shows the resolve dialog and stops onCreate before the
        // service is started or bound. serviceConnection then stays null, so onDestroy skips the
        // unbind.
        if (availability.isGooglePlayServicesAvailable(this) != 0) {
            showPlayServicesResolve();
            return;
        }

        // start the REService
        startService(new Intent(this, REService.class));

        // create service connection
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(final ComponentName name, final IBinder service) {
                // The bind can complete after this activity was destroyed; in that case the
                // connection is released and no init starts.
                if (destroyed) {
                    // we are no longer in use
                    unbindService(this);
                    return;
                }

                // reService is set before startInitAsync, so the init task can register with it.
                reService = ((REService.LocalBinder) service).getService();
                startInitAsync();
            }

            @Override
            public void onServiceDisconnected(final ComponentName name) {
                // do nothing
            }
        };

        // connect to the service, trying up to 3 times
        int i;
        // bindService is retried up to 3 times. i reaches n only if every attempt returned false.
        int n = 3;
        for (i = 0; i < n; i++) {
            if (bindService(new Intent(this, REService.class), serviceConnection, Context.BIND_AUTO_CREATE)) {
                break;
            }
        }

        if (n == i) {
            // something went wrong - stop here
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checked by deliverActivityResult and onServiceConnected so late callbacks are dropped.
        destroyed = true;

        if (reService != null) {
            reService.setMainActivity(null);
        }

        // A plain destroy passes false for both flags. exitApp passes true, true and restartUi
        // passes true, false.
        releaseAppController(false, false);

        // unbind service
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }

        // perform the queue release using a synchronized block
        synchronized (queueLock) {
            // Runs on every destroy, even if init never took the slot (for example after the Play
            // Services early return). The flag is only set, never counted, so an extra release is
            // harmless.
            queueReady = true;
            queueLock.notifyAll();
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        if (handleDeepLink(intent)) {
            // this is a deep link: we don't handle it as a notification
            return;
        }

        handleNotificationClick(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;

        // stop delivering queued results while paused
        resultQueue.setActive(false);

        // inform the service
        final REService reService = getReService();
        if (reService != null) {
            reService.getAppStateManager().onActivityPaused();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;

        // deliver events that occurred during pause
        resultQueue.setActive(true);

    }

    @Override
    public void setContentView(final int layoutResID) {
        // Resource-based inflation is bracketed so the interceptor knows when it starts and ends.
        InflationInterceptor.beginInflation();
        super.setContentView(layoutResID);
        InflationInterceptor.endInflation();
    }

    @Override
    protected void onViewCreated(@Nullable final View view) {
        super.onViewCreated(view);
        // Null views are ignored. Only the header container and bottom tabs get theme colors.
        if (view == null) {
            return;
        }

        if (view.getId() == R.id.component_header_container) {
            // header
            view.setBackgroundColor(ThemeColors.getHeaderBackgroundColor(view.getContext()));

        } else if (view instanceof MainViewBottomTab) {
            ((MainViewBottomTab) view).applyTheme();
        }
    }

    public void addPendingResult(final ActivityEvent event) {
        resultQueue.add(event);
    }

    /**
     * The listener is told when the activity resumes or pauses and gets the results of the
     * activities it started.
     */
    public void addActivityListener(final ActivityEvents listener) {
        resultQueue.addListener(listener);
    }

    public void removeActivityListener(final ActivityEvents listener) {
        resultQueue.removeListener(listener);
    }

}
