/*
 * Loads the YouTube embed page for the Params' video id into a JavaScript-enabled WebView, or a
 * blank page when there is no id. The owner must call onSystemBackButtonClicked on a back press.
 * That call blanks the page and, only in full screen mode, runs onFullScreenExited.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;

/**
 * Plays a YouTube video in an embedded web player. In full screen mode the system back button
 * leaves full screen, which the params' runnable is told about.
 */
public class UIBYoutubePlayer extends AbstractUIBlock<UIBYoutubePlayer.Params> {

	@NonNull
	private final WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	public UIBYoutubePlayer(@NonNull Context context) {
		super(context);
		webView = findView(R.id.uib_youtube_player_webview);
		webView.getSettings().setJavaScriptEnabled(true);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.uib_youtube_player;
	}

	@Override
	protected void bind(@NonNull Params params) {
		if (params.videoId == null) {
			webView.loadUrl("about:blank");
			return;
		}
		// The id is URI-encoded before it goes into the path, and full screen mode adds the
		// autoplay and full-screen query options.
		webView.loadUrl("https://www.youtube.com/embed/" + Uri.encode(params.videoId) + (params.fullScreenView ? "?autoplay=1&fs=1" : ""));
	}

	public void onSystemBackButtonClicked() {
		// Read once into a local, which is null when no params have been bound yet.
		Params params = this.params;
		// Loading a blank page stops playback, in full screen mode or not.
		webView.loadUrl("about:blank");
		if (params != null && params.fullScreenView && params.onFullScreenExited != null) {
			params.onFullScreenExited.run();
		}
	}

	public static class Params extends AbstractUIBParams<UIBYoutubePlayer, Params> {

		boolean fullScreenView = false;
		@Nullable
		String videoId;
		@Nullable
		Runnable onFullScreenExited;

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setFullScreenView(boolean fullScreenView) {
			this.fullScreenView = fullScreenView;
			return this;
		}

		public Params setVideoId(@Nullable String videoId) {
			this.videoId = videoId;
			return this;
		}

		public Params setOnFullScreenExited(@Nullable Runnable onFullScreenExited) {
			this.onFullScreenExited = onFullScreenExited;
			return this;
		}
	}
}
