/*
 * Shows a resume tip or a next-episode tip in one PlayTipLayout and hides it after a delay through
 * messages on one Handler. Callers poll isShowBeforePlayTips with the position, call
 * showBeforePlayTips when it returns true, and report menu changes to updateTipVisibility. The two
 * flags shared with the handler decide whether the tip may come back, and reset() clears them and
 * any pending message.
 */
package com.pridelix.easyvideo.android.views;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

/**
 * 和播放tip相关的逻辑处理
 */
public class PlayTipManager
{
	/** 发送提示及隐藏提示的事件 */
	private static final int TIP_DISPLAY = 1;
	private static final int TIP_HIDDEN = 2;

	/** 短提示显示的时长 */
	private final int shortTipDelay = 2000;
	/** 长提示显示的时长 */
	private final int longTipDelay = 10000;

	/** 第一个tip隐藏时间：总时长小于30000时取总时长的1/2，否则取总时长减20000 */
	private long firstTipHideTime;

	/** 初始跨过的进度条时间次数 */

	private final int initialSkipCount = 2;

	/**
	 * Counts down once per isShowBeforePlayTips call, so the first two calls after reset never
	 * allow the resume tip.
	 */
	private int skipCount = initialSkipCount;

	/** tip显示的布局 */
	private PlayTipLayout playTipLayout;

	/** 当前是否显示提示 */
	private boolean isTipDisplay = false;

	/** tip是否已经隐藏 */
	private boolean isTipHIdden = false;

	public PlayTipManager(PlayTipLayout playTipLayout)
	{
		playTipLayout.setOnCloseListener(new PlayTipLayout.CloseListener()
		{
			@Override
			public void onClose(boolean isEpisodeClose)
			{
				// Closing the episode tip only hides it, while any other close ends the tip the
				// same way the short-tip timeout does.
				if (isEpisodeClose)
				{
					handler.sendEmptyMessage(TIP_HIDDEN);
				}
				else
				{
					handler.sendEmptyMessage(TIP_DISPLAY);
				}
			}
		});
		this.playTipLayout = playTipLayout;
	}

	/** 重置 */
	public void reset()
	{
		skipCount = initialSkipCount;
		isTipDisplay = false;
		isTipHIdden = false;
		handler.removeMessages(TIP_DISPLAY);
		handler.removeMessages(TIP_HIDDEN);
		playTipLayout.setVisibility(View.GONE);
	}

	public void setFirstTipHideTime(long firstTipHideTime)
	{
		if (firstTipHideTime < 30000)
		{
			// For example, a total of 20000 gives 10000, and 50000 gives 30000.
			this.firstTipHideTime = firstTipHideTime/2;
		}
		else
		{
			this.firstTipHideTime = firstTipHideTime-20000;
		}
	}

	public void showNextEpisodeTips(String tipInfo)
	{
		if (!TextUtils.isEmpty(tipInfo))
		{
			playTipLayout.setNextEpisodeTipInfo(tipInfo);

			isTipDisplay = true;
			isTipHIdden = false;
			handler.removeMessages(TIP_HIDDEN);
			// Removing a pending TIP_HIDDEN first restarts the full 10 second timer when a new
			// episode tip arrives.
			handler.sendEmptyMessageDelayed(TIP_HIDDEN, longTipDelay);
		}
	}

	/** 更新tip的显示和隐藏 */
	public void updateTipVisibility(boolean isMenuShowing)
	{
		if (isMenuShowing)
		{
			if (isTipDisplay)
			{
				playTipLayout.setVisibility(View.GONE);
			}
		}
		else
		{
			if (isTipDisplay && !isTipHIdden)
			{
				playTipLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 是否显示之前没看完的提示
	 */
	public boolean isShowBeforePlayTips(int position)
	{
		// Returns true only after skipCount reaches zero, the position is past firstTipHideTime
		// and no tip is showing. With firstTipHideTime 10000, a third call at 12000 returns true.
		if (skipCount > 0)
		{
			skipCount--;
		}
		else if (position > firstTipHideTime && !isTipDisplay)
		{
			return true;
		}
		return false;
	}

	/**
	 * 显示继续上次并且播放的tip
	 */
	public void showBeforePlayTips(int seekPosition)
	{

		
		// seekPosition is in milliseconds, so 125000 gives 2 and anything under 60000 gives 0,
		// which picks the under-one-minute text.
		int minite=(int) (seekPosition / 60000);
		
		String beforePlayInfo =(minite>0)?"上次观看到"+minite+"分钟, 现在为您继续播放":"上次观看不足1分钟, 现在为您继续播放";
				
		
		

		playTipLayout.setBeforePlayTipInfo(beforePlayInfo);
		isTipDisplay = true;
		isTipHIdden = false;

		// 先取消隐藏的消息
		handler.removeMessages(TIP_DISPLAY);
		handler.sendEmptyMessageDelayed(TIP_DISPLAY, shortTipDelay);
	}

	/** 用于显示和隐藏提示的消息处理 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case TIP_HIDDEN:
				playTipLayout.setVisibility(View.GONE);
				isTipHIdden = true;
				break;

			case TIP_DISPLAY:
				// Unlike TIP_HIDDEN, this also clears isTipDisplay, so updateTipVisibility will
				// not show the tip again and isShowBeforePlayTips may return true again.
				playTipLayout.setVisibility(View.GONE);
				isTipDisplay = false;
				isTipHIdden = true;
				break;
			default:
				break;
			}
		}
	};
}
