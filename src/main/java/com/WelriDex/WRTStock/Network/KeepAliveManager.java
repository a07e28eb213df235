/*
 * Runs a 5-second timer that measures time since the last touch and the last keep-alive. After two
 * hours without activity, or three failed sends in a row, it calls onTimeout. Otherwise it sends a
 * keep-alive once ten seconds have passed since the previous one. NetworkFacade.send calls touch,
 * and stop cancels the timer.
 */
package com.WelriDex.WRTStock.Network;

import common.util.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class KeepAliveManager {
	private static final String TAG = "a";
	
	private static KeepAliveManager instance = null;
	private Timer timer = null;

	private long lastActivityTime = 0;
	private long lastAliveTime = 0;
	
	private KeepAliveManager() {}
	
	public static KeepAliveManager getInstance() {
		if(instance == null) {
			instance = new KeepAliveManager();
		}
		return instance;
	}

	public void start(final KeepAliveListener listener) {
		touch();

		if(Logger.DEBUG){ Logger.debug(TAG, "startKeepAliveTimer"); }
		
		TimerTask task = new TimerTask() {
			// Belongs to each new task, so a restart counts from zero.
			private int failCount = 0;

			@Override
			public void run() {
				long currentTime = System.currentTimeMillis();
				long recentTime = currentTime - lastActivityTime;
				long recentAliveTime = currentTime - lastAliveTime;
				
				if(Logger.DEBUG){ Logger.debug(TAG, "recentTime=" + recentTime + ", recentAliveTime=" + recentAliveTime); }
				
				// 7,200,000 ms is two hours. The timer keeps running after this, so onTimeout
				// fires on every later tick until touch or stop.
				if(recentTime >= 7200000) {
					if(listener != null) listener.onTimeout();
					return;
				}
				else if(recentAliveTime >= 10000) {
					try {
						// Stamped before sending, so a failed send waits another ten seconds
						// before the next attempt.
						lastAliveTime = System.currentTimeMillis();
						sendKeepAlive();
						failCount = 0;
					} catch(Exception e) {
						failCount++;
						Logger.info(TAG, "sendKeepAlive", e);
					}
				}
				
				if(failCount >= 3) {
					// 3번이상 실패하면 종료
					if(listener != null) listener.onTimeout();
				}
			}
		};
		
		// A repeated start cancels the running timer first, so only one task runs at a time.
		if(timer != null) {
			stop();
		}
		
		timer = new Timer();
		timer.scheduleAtFixedRate(task, 5000, 5000);
	}

	private void sendKeepAlive() {
		if(Logger.DEBUG){ Logger.debug(TAG, "sendKeepAlive"); }
	}

	public void touch() {
		lastActivityTime = System.currentTimeMillis();
		lastAliveTime = lastActivityTime;
	}
	
	/**
	 * Also resets both clocks, so a later start begins from a fresh idle period.
	 */
	public final void stop() {
		touch();
		
		if(Logger.DEBUG){ Logger.debug(TAG, "stopKeepAliveTimer"); }

		if(timer != null) {
			try {
				timer.cancel();
				timer.purge();
			} catch(Exception e) {

			}
			timer = null;
		}
	}

	public interface KeepAliveListener {
 		public void onTimeout();
	}
}
