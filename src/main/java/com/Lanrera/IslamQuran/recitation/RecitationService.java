/*
 * Plays downloaded ayah files for one surah in order with a MediaPlayer, keeping the current ayah
 * number in preferences so that the player and the screen share it. onStartCommand routes play,
 * pause and stop actions. Each completed file either repeats the same ayah or moves to the next
 * one, following the repeat preference, and the last ayah ends playback. mState decides which
 * player calls are allowed and which notification icon appears. The service tells
 * DisplaySurah.RecitationReceiver to show the current ayah, or that recitation has stopped. Audio
 * focus changes are mapped onto the same play, pause and stop paths.
 */
package com.Lanrera.IslamQuran.recitation;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.RemoteViews;

import com.Lanrera.IslamQuran.DisplaySurah;
import com.Lanrera.IslamQuran.PreferencesWrapper;
import com.Lanrera.IslamQuran.R;
import com.Lanrera.IslamQuran.util.ToastNotification;

import java.io.File;
import java.util.Locale;

public class RecitationService extends Service implements MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener
{

	/**
	 * Counts finished plays of the current ayah; it is set back to 0 whenever the ayah number
	 * moves on.
	 */
	private int ayahRepeatcount = 0;

	protected int NOTIFICATION_ID = 100;
	AudioManager mAudioManager;
	MediaPlayer mPlayer = null;

	/**
	 * Starts as Stopped; it is set to Playing in playNextAyah, to Paused in processPauseRequest
	 * and to Stopped on stop.
	 */
	State mState = State.Stopped;
	private NotificationManager mNotificationManager;
	private PreferencesWrapper pref;

	public static final String ACTION_PLAY = "com.iandroidxa.quranzoka.recitation.action.PLAY";
	public static final String ACTION_PAUSE = "com.iandroidxa.quranzoka.recitation.action.PAUSE";
	public static final String ACTION_STOP = "com.iandroidxa.quranzoka.recitation.action.STOP";
	protected int surahID;
	ToastNotification toastMessage;

	@Override
	public void onCreate()
	{
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Focus is taken as soon as the service is created and given back in processStopRequest.
		mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		pref = new PreferencesWrapper(this);
		// Read only once, so the surah stays fixed for the life of this service.
		surahID = pref.getPrefObj().getInt("recitationSurahNumber", 1);
		toastMessage = new ToastNotification(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		String action = intent.getAction();
		if (action.equals(ACTION_PLAY))
		{
			processPlayRequest();
		}
		else
			if (action.equals(ACTION_PAUSE))
			{
				processPauseRequest();
			}
			else
				if (action.equals(ACTION_STOP))
				{
					processStopRequest();
				}
		return START_NOT_STICKY;
	}

	enum State
	{
		Stopped, Preparing, // This state is the time when the object is preparing MediaPlayer
		Playing, Paused
	}

	/**
	 * The first call creates and sets up the player; later calls reset it so that setDataSource
	 * can be called again.
	 */
	void createMediaPlayerIfNeeded()
	{
		if (mPlayer == null)
		{
			mPlayer = new MediaPlayer();
			mPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.setOnCompletionListener(this);

		}
		else
		{
			mPlayer.reset();
		}

	}

	private void processStopRequest()
	{
		// stop() is only called in Paused or Playing, because in the other states the player may
		// not exist or may not be prepared.
		if (mState == State.Paused || mState == State.Playing)
		{
			mPlayer.stop();
		}
		mState = State.Stopped;
		mNotificationManager.cancel(NOTIFICATION_ID);
		mAudioManager.abandonAudioFocus(this);
		sendRecitationBroadcast("stopRecitation");
		// stopSelf leads to onDestroy, which releases the player.
		stopSelf();
	}

	private void sendRecitationBroadcast(String broadcast)
	{
		// Explicit broadcast to the receiver class, with the command in the "recitationControl"
		// extra.
		Intent intent = new Intent(this, DisplaySurah.RecitationReceiver.class);
		intent.putExtra("recitationControl", broadcast);
		sendBroadcast(intent);
	}

	private void processPauseRequest()
	{
		if (mState == State.Playing)
		{
			mPlayer.pause();
		}
		pref.setStringPref("recitationStatus", "paused");
		// The state becomes Paused even when nothing was playing, so the notification shows the
		// pause icon.
		mState = State.Paused;
		showNotification();
	}

	private void processPlayRequest()
	{
		// Surahs 1 and 9 start directly at the stored ayah. For other surahs, ayah 1 plays the
		// bismillah first as ayah 0. For example, surah 2 at ayah 1 plays bismillah.mp3, then
		// onCompletion moves to ayah 1 and plays 002001.mp3.
		int ayahID = pref.getPrefObj().getInt("recitationAyahNumber", 1);
		String filename;
		if (surahID == 1 || surahID == 9)
		{
			filename = getFilePath();
		}
		else
		{

			if (ayahID == 1)
			{
				filename = playBismillah();
			}
			else
			{
				filename = getFilePath();
			}
		}
		// A new data source is set each time, so play after a pause starts the current ayah again
		// from its beginning.
		playNextAyah(filename);
		showNotification();
	}

	@Override
	public void onCompletion(MediaPlayer player)
	{
		int ayahID = pref.getPrefObj().getInt("recitationAyahNumber", 1);
		int ayahRepeatMax = pref.getPrefObj().getInt("recitationAyahRepeatMax", 1);
		ayahRepeatcount++;
		// Counts finished plays of the current ayah. With a maximum of 3, an ayah plays three
		// times before the number advances. The bismillah (number 0) plays once, since it has no
		// ayah file of its own to repeat.
		if (ayahRepeatcount >= ayahRepeatMax || ayahID == 0)
		{
			pref.setIntPref("recitationAyahNumber", ayahID + 1);
			ayahRepeatcount = 0;
		}

		// The last ayah stops the recitation only once its repeats are done.
		if (ayahID != RecitationAyahCount.getAyahCount(surahID) || ayahRepeatcount > 0)
		{
			// Uses the number that may have just advanced, so this plays either the next ayah or
			// the same ayah again. With a maximum of 2 on the last ayah 7, the first completion
			// replays ayah 7. The second sets the number to 8 and the count to 0, so the else
			// branch stops playback.
			String filename = getFilePath();
			playNextAyah(filename);
		}
		else
		{
			processStopRequest();
		}
	}

	private String getFilePath()
	{
		// Reciter and ayah are read from preferences on each call, so changes made elsewhere take
		// effect on the next file.
		int reciterFolder = pref.getPrefObj().getInt("recitationReciterFolder", 1);
		int ayahID = pref.getPrefObj().getInt("recitationAyahNumber", 1);

		// Create string for download surah and ayah number files
		// (Surah 1 = 001, Ayah 1 = 001, Surah 10 Ayah 21 = 010021)
		String surahIdWithLeadingZeros = String.format(Locale.ENGLISH, "%03d", surahID);
		String ayahIdWithLeadingZeros = String.format(Locale.ENGLISH, "%03d", ayahID);
		String ayahFileName = surahIdWithLeadingZeros + ayahIdWithLeadingZeros;

		File SDCardRoot = Environment.getExternalStorageDirectory();
		// For reciter 3, surah 10, ayah 21: ".../separate/3/10/010021.mp3", the same layout the
		// download service writes.
		String filePath = SDCardRoot + "/iandroidquran/recitation/separate/" + reciterFolder + "/" + surahID + "/" + ayahFileName + ".mp3";
		return filePath;
	}

	private String playBismillah()
	{
		// Ayah 0 marks the bismillah as current, and onCompletion always advances past it.
		pref.setIntPref("recitationAyahNumber", 0);
		int reciterFolder = pref.getPrefObj().getInt("recitationReciterFolder", 1);

		File SDCardRoot = Environment.getExternalStorageDirectory();
		String filePath = SDCardRoot + "/iandroidquran/recitation/separate/" + reciterFolder + "/bismillah.mp3";
		return filePath;
	}

	/**
	 * A missing file or a failed prepare shows an error toast and stops the whole recitation.
	 */
	private void playNextAyah(String filePath)
	{
		File recitationFile = new File(filePath);
		if (recitationFile.exists())
		{
			mState = State.Playing;
			createMediaPlayerIfNeeded();

			try
			{
				mPlayer.setDataSource(filePath);
				// prepare() is synchronous, so start() can be called right after it.
				mPlayer.prepare();

			}
			catch (Exception e)
			{
				// An unplayable file ends the recitation; the player was never prepared, so it is
				// not stopped.
				toastMessage.show(R.drawable.toast_error, R.string.recitationMediaPlayerError);
				mState = State.Stopped;
				processStopRequest();
				return;
			}
			pref.setStringPref("recitationStatus", "playing");
			mPlayer.start();

			// Sent only after start() succeeds, so the screen highlights an ayah that is really
			// playing.
			sendRecitationBroadcast("displayCurrentAyah");

		}
		else
		{
			toastMessage.show(R.drawable.toast_error, R.string.recitationFileDoesNotExist);
			processStopRequest();
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onDestroy()
	{
		mNotificationManager.cancel(NOTIFICATION_ID);
		if (mPlayer != null)
		{
			// The player exists only if playNextAyah has run at least once.
			mPlayer.release();
		}
	}

	/**
	 * Show a notification while this service is running.
	 */
	public void showNotification()
	{

		String currentRecitationSurah = getText(R.string.recitationCurrenltyReciting) + " " + pref.getPrefObj().getString("recitationSurahName", "");

		// Set the icon, scrolling text and timestamp
		int icon = swapShowNotification(android.R.drawable.ic_media_play, android.R.drawable.ic_media_pause);
		int largeIcon = swapShowNotification(R.drawable.tools_bar_play_normal, R.drawable.tools_bar_pause_normal);

		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, currentRecitationSurah, when);
		notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_ONLY_ALERT_ONCE;

		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_general_layout);
		contentView.setImageViewResource(R.id.notification_image, largeIcon);
		contentView.setTextViewText(R.id.notification_title, getText(R.string.recitationCurrenltyReciting));
		contentView.setTextViewText(R.id.notification_text, pref.getPrefObj().getString("recitationSurahName", ""));
		notification.contentView = contentView;

		// The PendingIntent to launch our activity if the user selects
		// this notification
		Intent notificationIntent = new Intent(this, DisplaySurah.class);
		// The notification opens the surah at the ayah stored at the time it was built.
		notificationIntent.putExtra("surahID", pref.getPrefObj().getInt("recitationSurahNumber", 1));
		notificationIntent.putExtra("bookmark", pref.getPrefObj().getInt("recitationAyahNumber", 1));
		notificationIntent.putExtra("activity", "home");
		// FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so the
		// ayah shown is the latest one.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = contentIntent;

		// Send the notification.
		startForeground(NOTIFICATION_ID, notification);
	}

	private int swapShowNotification(int playing, int paused)
	{
		if (mState == State.Playing)
		{
			return playing;
		}
		return paused;
	}

	@Override
	public void onAudioFocusChange(int focusChange)
	{

		switch (focusChange)
		{

			case AudioManager.AUDIOFOCUS_GAIN:
				// Regaining focus goes through processPlayRequest, which restarts the current ayah
				// from its start.
				processPlayRequest();
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
				// Lost focus for an unbounded amount of time: stop playback
				processStopRequest();
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				// Lost focus for a short time, but we have to stop
				// playback. We don't release the media player because playback
				// is likely to resume

				processPauseRequest();
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				// Lost focus for a short time, but it's ok to keep playing
				// at an attenuated level
				processPauseRequest();
				// Ducking is handled as a pause, the same as a transient loss.
				break;
		}

	}

}
