/*
 * Shows the user's campus health pass card and closes it by itself once its time runs out.
 * viewAdded triggers refreshUI, whose implementation asks the request controller for the pass
 * through a HealthPassLoader. If no user is signed in, it closes the page with a 404 code instead.
 * showPass fills the banner, texts and description from the User and HealthPass, then starts a
 * countdown that ticks once a second through RefreshHandler. The views showPass writes to are
 * looked up in initComponents and must exist before it runs.
 */
package com.jalladex.view.health;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebImageView;
import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.HealthPass;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.subresource.ColorGradientData;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.StringUtils;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;

import app.ui.utils.DialogUtils;

import java.util.List;

public class HealthPassSubPage extends SubPage {


    private View topBanner;
    private WebImageView statusIcon;
    private View bannerSeparator;
    private TextView labelText;
    private TextView dateText;
    private TextView studentNameText;
    private TextView studentIdText;
    private TextView titleText;
    private View descriptionContainer;
    private TextView descriptionText;

    /**
     * Seconds left before the page closes itself. It starts at Integer.MAX_VALUE, so nothing
     * expires until showPass sets a real value.
     */
    private int remainingSeconds = Integer.MAX_VALUE;
    /**
     * WeakHandler subclass that calls countDown on each delayed message while the page is alive.
     */
    private final MainActivity.WeakHandler<HealthPassSubPage> refreshHandler = new RefreshHandler(this);

    public HealthPassSubPage(@NonNull MainView mainView) {
        super(mainView);
    }

    private static Drawable createBannerDrawable(@NonNull HealthPass pass) {
        return new GradientDrawable(getGradientOrientation(pass), getGradientColors(pass));
    }

    @UiThread
    final void showPass(@NonNull User user, @NonNull HealthPass pass) {
        // The pass stays up for at least 60 seconds: valid_for 30 gives 60, and valid_for 300
        // gives 300. countDown then subtracts one per second and closes the page on the tick that
        // finds zero, about that many seconds later.
        remainingSeconds = Math.max(60, pass.valid_for);
        countDown();

        DialogUtils.setBackground(topBanner, createBannerDrawable(pass));
        statusIcon.setBitmapUrl(pass.icon_url);
        labelText.setText(pass.label);
        String dateString = getDateText(pass);
        // An empty date, as for default passes, hides the separator, the date and the label
        // together. The label is then hidden even when it has text.
        if (StringUtils.isEmpty(dateString)) {
            bannerSeparator.setVisibility(View.GONE);
            dateText.setVisibility(View.GONE);
            labelText.setVisibility(View.GONE);
        } else {
            bannerSeparator.setVisibility(View.VISIBLE);
            dateText.setVisibility(View.VISIBLE);
            labelText.setVisibility(View.VISIBLE);
            dateText.setText(dateString);
        }
        studentNameText.setText(user.username);
        studentIdText.setText(user.student_identifier);
        titleText.setText(pass.name);
        if (StringUtils.isEmpty(pass.description) == true) {
            descriptionContainer.setVisibility(View.GONE);
        } else {
            descriptionContainer.setVisibility(View.VISIBLE);
            descriptionText.setText(pass.description);
        }


        setWaitViewVisible(false);
    }

    /**
     * Default passes get no date. Any other pass shows the current device date formatted by
     * RETimeFormatter, not a date carried by the pass.
     */
    private String getDateText(@NonNull HealthPass pass) {
        if (pass.is_default == true) {
            return null;
        }
        return RETimeFormatter.dateToString(controller.getMainActivity(), System.currentTimeMillis(), false);
    }

    private void countDown() {
        // A killed page ends the chain, so no tick is scheduled or closes anything after that.
        if (isKilled()) {
            return;
        }
        if (remainingSeconds <= 0) {
            closeSubPageAsAutomaticAction();
        } else {
            remainingSeconds -= 1;
            refreshHandler.scheduleDelayed(1000L);
        }
    }

    /**
     * A gradient needs at least two colours. A missing gradient, or one with fewer than two
     * entries, falls back to a fixed pair. Each colour string is parsed with the first fallback
     * colour passed as its default.
     */
    private static int[] getGradientColors(@NonNull HealthPass pass) {
        ColorGradientData color_gradient_data = pass.color_gradient_data;
        if (color_gradient_data == null || color_gradient_data.colors.size() < 2) {
            return new int[]{
                    0xffdcdcdc,
                    0xffe2e2e2,
            };
        }
        List<String> colors = pass.color_gradient_data.colors;
        int[] colorInts = new int[colors.size()];
        for (int i = 0; i < colorInts.length; i++) {
            colorInts[i] = DialogUtils.parseColor(colors.get(i),  0xffdcdcdc);
        }
        return colorInts;
    }

    @NonNull
    private static GradientDrawable.Orientation getGradientOrientation(@NonNull HealthPass pass) {
        ColorGradientData color_gradient_data = pass.color_gradient_data;
        if (color_gradient_data == null) {
            return GradientDrawable.Orientation.LEFT_RIGHT;
        }
        // Only 90, 180 and 270 map to other directions. An angle of 0, any other angle and a
        // missing gradient all draw left to right.
        switch (color_gradient_data.angle) {
            case 90: return GradientDrawable.Orientation.BOTTOM_TOP;
            case 180: return GradientDrawable.Orientation.RIGHT_LEFT;
            case 270: return GradientDrawable.Orientation.TOP_BOTTOM;
            default: return GradientDrawable.Orientation.LEFT_RIGHT;
        }
    }

    @NonNull
    @Override
    public AnalyticsContext getAnalyticsCurrentContext() {
        return AnalyticsContext.HEALTH_PASS;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.subpage_health_pass;
    }

    @Override
    protected void initComponents(View v) {
        topBanner = v.findViewById(R.id.subpage_health_pass_top_banner);
        statusIcon = v.findViewById(R.id.subpage_health_pass_status_icon);
        bannerSeparator = v.findViewById(R.id.subpage_health_pass_banner_separator);
        labelText = v.findViewById(R.id.subpage_health_pass_label_textview);
        dateText = v.findViewById(R.id.subpage_health_pass_date_textview);
        studentNameText = v.findViewById(R.id.subpage_health_pass_student_name_textview);
        studentIdText = v.findViewById(R.id.subpage_health_pass_student_id_textview);
        titleText = v.findViewById(R.id.subpage_health_pass_title);
        descriptionContainer = v.findViewById(R.id.subpage_health_pass_description_container);
        descriptionText = v.findViewById(R.id.subpage_health_pass_description);

    }

    @Override
    protected void refreshUIImpl(@NonNull Runnable currentRefreshNumberCallback) {
        User user = controller.getUserSession().getCurrentUser();
        if (user == null) {
            // Without a signed-in user there is nothing to request, so the page closes with a 404
            // code instead of loading.
            closeSubPageWithHttpErrorCode(404);
            return;
        }
        // The loader receives this page, the user read above and the refresh callback. The
        // response is handled there, not in this method.
        controller.getRequestController().getHealthPass(new HealthPassLoader(this, user, currentRefreshNumberCallback));
    }

    @Override
    protected int getTitleStringResId() {
        return R.string.my_campus_pass;
    }
    @Override
    public void viewAdded() {
        super.viewAdded();
        refreshUI();
    }

    /**
     * Holds the page only through referent. handleMessage skips the tick when get() returns null
     * or the page is killed.
     */
    private static class RefreshHandler extends MainActivity.WeakHandler<HealthPassSubPage> {
        RefreshHandler(HealthPassSubPage healthPassSubPage) {
            super(healthPassSubPage);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            HealthPassSubPage instance = referent.get();
            if (instance != null && instance.killed == false) {
                instance.countDown();
            }
        }
    }

}
