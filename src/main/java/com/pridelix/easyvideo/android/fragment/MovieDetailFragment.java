/*
 * Uses the same player-state overlay scheme as LivePlayerFragment but is hosted by NewMovieDetail:
 * the integer "key" argument picks the playing (zero, negative or absent), loading, buffering,
 * pause, prepare, error or second prepare layout. Tapping the loading overlay shows the player
 * controls. The key 4 play button chooses between mobile playback and normal playback based on
 * network and carrier state. showPercent updates the buffering percentage only when the key 2
 * layout was built.
 */
package com.pridelix.easyvideo.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridelix.easyvideo.android.NewMovieDetail;
import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.utils.NetworkUtils;

public class MovieDetailFragment extends Fragment {
	NewMovieDetail activity;
	/**
	 * Stays null unless the buffering layout was inflated, which makes showPercent a no-op for the
	 * other states.
	 */
	TextView percentText;

	public void showPercent(int percent) {
		if (percentText != null) {
			percentText.setText(percent + "%");
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (NewMovieDetail) activity;
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		Bundle bundle = getArguments();
		int key = -1;
		if (bundle != null) {
			key = bundle.getInt("key");
		}
		// "key" selects which player state layout is shown
		if (key <= 0) {
			view = layoutInflater.inflate(R.layout.playing_player, null);
		} else if (key == 1) {
			view = layoutInflater.inflate(R.layout.loading_player, null);
			// A tap anywhere on the loading overlay, not only on a button, brings the player
			// controls back.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					activity.setControlsVisible(true);
				}

			});
		} else if (key == 2) {
			view = layoutInflater.inflate(R.layout.buffering_player, null);
			percentText = (TextView) view.findViewById(R.id.buffering_per);
		} else if (key == 3) {
			view = layoutInflater.inflate(R.layout.pause_player, null);
			ImageView playImage = (ImageView) view.findViewById(R.id.start_play_1);
			playImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					activity.togglePlayPause();
				}

			});
		} else if (key == 4) {
			view = layoutInflater.inflate(R.layout.prepare_player, null);
			ImageView playImage = (ImageView) view.findViewById(R.id.start_play);
			playImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// With a network and carrier status 0, the tap goes to playWithMobile. Any
					// other status, or no network at all, goes straight to startPlayback.
					if (NetworkUtils.isNetworkAvailable(activity)) {
						if (activity.getCarrierStatus() == 0) {
							activity.playWithMobile();
						} else {
							activity.startPlayback();
						}
					} else {
						activity.startPlayback();
					}
				}

			});
		} else if (key == 5) {
			view = layoutInflater.inflate(R.layout.error_player, null);
			TextView reloadText = (TextView) view.findViewById(R.id.reload);
			reloadText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					activity.resumePlayback();
				}

			});
		} else if (key == 6) {
			// Key 6 reuses the prepare layout but always calls startPlayback, with no network or
			// carrier check.
			view = layoutInflater.inflate(R.layout.prepare_player, null);
			ImageView playImage = (ImageView) view.findViewById(R.id.start_play);
			playImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					activity.startPlayback();
				}

			});
		}

		// The layouts were inflated with a null root, so fill-parent params are set here to make
		// the overlay cover its container.
		view.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		return view;
	}

}
