/*
 * Builds one player-state overlay for the host LiveActivity, chosen by the integer "key" argument:
 * zero, negative or absent gives the playing layout, 1 loading, 2 buffering, 3 pause, 4 and 6 the
 * prepare layout, and 5 the error layout. The pause, prepare and error overlays pass their button
 * tap to the activity (togglePlayPause, resumeOrAsk, startPlayback, resumePlayback), so onAttach
 * must have stored the activity before any tap.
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

import com.pridelix.easyvideo.android.LiveActivity;
import com.pridelix.easyvideo.android.R;

public class LivePlayerFragment extends Fragment {
	LiveActivity activity;
	/**
	 * Set only when the buffering layout (key 2) is built; for other keys it stays null and
	 * showPercent does nothing.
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
		this.activity = (LiveActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		Bundle bundle = getArguments();
		// Missing arguments leave key at -1, and getInt gives 0 when the bundle has no "key"; both
		// cases fall into the playing layout.
		int key = -1;
		if (bundle != null) {
			key = bundle.getInt("key");
		}
		if (key <= 0) {
			view = layoutInflater.inflate(R.layout.playing_player, null);
		} else if (key == 1) {
			view = layoutInflater.inflate(R.layout.loading_player, null);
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
			// Keys 4 and 6 share the prepare layout and differ only in their action: 4 calls
			// resumeOrAsk, 6 calls startPlayback.
			view = layoutInflater.inflate(R.layout.prepare_player, null);
			ImageView playImage = (ImageView) view.findViewById(R.id.start_play);
			playImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					activity.resumeOrAsk();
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
			view = layoutInflater.inflate(R.layout.prepare_player, null);
			ImageView playImage = (ImageView) view.findViewById(R.id.start_play);
			playImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					activity.startPlayback();
				}

			});
		}

		// The layouts were inflated with a null root and so carry no parent layout params; this
		// makes the overlay fill its container both ways.
		view.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		return view;
	}

}
