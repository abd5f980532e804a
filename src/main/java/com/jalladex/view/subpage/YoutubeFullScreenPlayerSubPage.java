/*
 * Plays a YouTube video in immersive landscape full screen through a UIBVYoutubePlayer block.
 * initComponents sets up the block for the given video id in full-screen mode. Leaving full screen
 * inside the player calls closeSubPage. That override then runs
 * onYoutubeFullScreenPlayerPageClosed, a hook that does nothing by default and is meant for
 * subclasses.
 */
package com.jalladex.view.subpage;

import android.view.View;

import androidx.annotation.NonNull;

import com.oohlala.uclasol.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.uicomponents.uiblock.UIBVYoutubePlayer;
import com.jalladex.view.uicomponents.uiblock.UIBYoutubePlayer;

public class YoutubeFullScreenPlayerSubPage extends SubPage {

	private @NonNull final String videoId;

	private UIBVYoutubePlayer uibvYouTubePlayer;

	public YoutubeFullScreenPlayerSubPage(@NonNull MainView mainView, @NonNull final String videoId) {
		super(mainView);
		this.videoId = videoId;
	}
	
	/*
	 * ############################################
	 * ################ Handle Back Stack Movements
	 * ############################################
	 */
	
	@Override
	public boolean interceptBackButtonAction() {
		// Back presses go to the player first, and returning true reports the press as handled by
		// the page.
		uibvYouTubePlayer.onSystemBackButtonClicked();
		return true;
	}

	@Override
	public void closeSubPage() {
		super.closeSubPage();

		// The hook runs after the superclass has closed the page, whether the close came from the
		// player callback or from elsewhere.
		onYoutubeFullScreenPlayerPageClosed();
	}
	
	@Override
	public boolean isFullScreen() {
		return true;
	}
	
	@Override
	protected boolean isImmersiveLandscapeFullScreen() {
		return true;
	}
	
	@Override
	public int getInAnimation() {
		return 4;
	}

	@Override
	public int getOutAnimation() {
		return 4;
	}

	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.YOUTUBE_FULLSCREEN_PLAYER;
	}

	/*
	 * ############################################
	 * ################ Subclassing Methods
	 * ############################################
	 */

	/**
	 * 
	 * @return The layout used by this SubPage 
	 */
	@Override
	protected int getLayoutID(){
		return R.layout.subpage_youtube_fullscreen_player;
	}

	/**
	 * Method called when views are available to initialize and setup all UI blocks and custom views.
	 * 
	 * @param v this page's root view
	 */
	@Override
	protected void initComponents(View v) {
		uibvYouTubePlayer = (UIBVYoutubePlayer) v.findViewById(R.id.subpage_youtube_fullscreen_player_uib);
		// Exiting full screen in the player closes this page, which also triggers the closed hook.
		uibvYouTubePlayer.setParams(new UIBYoutubePlayer.Params(controller.getMainActivity()).setFullScreenView(true).setVideoId(videoId).setOnFullScreenExited(new Runnable() {
			@Override
			public void run() {
				closeSubPage();
			}
		}));
	}

	protected void onYoutubeFullScreenPlayerPageClosed() {
	}

}
