/*
 * Downloads one MP3 per ayah to external storage, either for a single surah or for every surah,
 * and shows a foreground notification with a progress bar while it works. onStartCommand routes
 * each intent by its action. A download request first checks the network, then shows the
 * notification and runs DownloadRecitationFiles with a flag that picks a full or single download.
 * The task walks the ayahs in order, skips files already on disk and fetches the rest with
 * downloadFromUrl; the first result other than -1 ends the walk. After that it fetches the
 * audhubillah and bismillah files, and its completion callbacks stop the service and show a toast.
 */
package com.Lanrera.IslamQuran.recitation;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.Lanrera.IslamQuran.PreferencesWrapper;
import com.Lanrera.IslamQuran.R;
import com.Lanrera.IslamQuran.util.ToastNotification;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Locale;

import org.apache.http.util.ByteArrayBuffer;

public class RecitationDownloadService extends Service
{

	/**
	 * Built by showNotificationProgressBar and then edited and reposted by updateProgressBar, so
	 * the notification must be shown before any progress update.
	 */
	private Notification		notification;
	private NotificationManager	mNotificationManager;
	private PreferencesWrapper	pref;
	/**
	 * Read once in onCreate from the preference "recitationReciterFolder", which defaults to 1; it
	 * names both the local folder and the URL segment.
	 */
	private int					reciterFolder;
	/**
	 * Set by getReciterFolderPath in onPreExecute; getFilePath, getBismillahPath and
	 * getAudhubillahPath build on it, so they only work after that call.
	 */
	private String				reciterFolderPath;
	protected Context			context;
	/**
	 * For a single download this comes from the intent extra; a full download overwrites it for
	 * each surah, and the file names, folder and notification title all read it.
	 */
	private int					surahID;
	protected ToastNotification	toastMessage;
	protected int				NOTIFICATION_ID			= 101;
	/**
	 * Set by getFolderPath; downloadFullQuran lists this folder to count the files already
	 * present.
	 */
	File						surahFolderPath;
	protected File				SDcardRoot;
	protected DownloadRecitationFiles asyncDownloadFile;
	public static final String ACTION_DOWNLOAD_FULL	= "com.iandroidxa.quranzoka.recitation.action.DOWNLOAD_FULL";

	public static final String ACTION_DOWNLOAD_SINGLE	= "com.Lanrera.IslamQuran.recitation.action.DOWNLOAD_SINGLE";
	public static final String ACTION_STOP_DOWNLOAD	= "com.iandroidxa.quranzoka.recitation.action.STOP_DOWNLOAD";

	/**
	 * Result of the latest checkNetworkStatus call; onDestroy reads it to decide whether to cancel
	 * the task.
	 */
	private Boolean networkStatus;

	ConnectivityManager connManager;
	NetworkInfo mMobile;
	NetworkInfo mWifi;

	/**
	 * Each file URL is this base plus "/" + reciterFolder + "/" + file name.
	 */
	protected String			url	= "Http://recitations.example/recitation/separate";

	@Override
	public void onCreate()
	{
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		pref = new PreferencesWrapper(this);
		toastMessage = new ToastNotification(this);

		reciterFolder = pref.getPrefObj().getInt("recitationReciterFolder", 1);
		SDcardRoot = Environment.getExternalStorageDirectory();
		connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		context = this;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		pref = new PreferencesWrapper(this);
		// An action that matches none of the three branches does nothing, and the service keeps
		// running.
		String action = intent.getAction();
		if (action.equals(ACTION_DOWNLOAD_SINGLE))
		{
			processDownloadSingleRequest(intent);

		}
		else
			if (action.equals(ACTION_DOWNLOAD_FULL))
			{
				processDownloadFullRequest(intent);
			}
			else
				if (action.equals(ACTION_STOP_DOWNLOAD))
				{
					processStopRequest(true);
				}
		return START_NOT_STICKY;
	}

	/**
	 * When the Wi-Fi-only preference is set, only a Wi-Fi connection counts; otherwise Wi-Fi or
	 * mobile will do. On failure it shows a toast, calls stopSelf and returns false.
	 * processFileDownload also calls it before each ayah.
	 */
	private Boolean checkNetworkStatus()
	{
		Boolean returnValue = false;
		// Fresh snapshots: the network may have changed since the service was created.
		mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (pref.getVWirelessDownload())
		{
			if (mWifi.isConnected())
			{
				returnValue = true;
			}
			else
			{
				toastMessage.show(R.drawable.toast_error, R.string.recitationDownloadWirelessNotConnected);
				stopSelf();
			}
		}
		else
		{
			if (mWifi.isConnected() || mMobile.isConnected())
			{
				returnValue = true;
			}
			else
			{
				toastMessage.show(R.drawable.toast_error, R.string.recitationDownloadNetworkUnreachable);
				returnValue = false;
				stopSelf();
			}

		}
		return returnValue;
	}

	private void processDownloadFullRequest(Intent intent)
	{
		// The notification and task start only when the check passes; a failed check has already
		// stopped the service.
		networkStatus = checkNetworkStatus();
		if (networkStatus)
		{
			showNotificationProgressBar();
			asyncDownloadFile = new DownloadRecitationFiles();
			asyncDownloadFile.execute(true);
		}
	}

	private void processDownloadSingleRequest(Intent intent)
	{
		networkStatus = checkNetworkStatus();

		if (networkStatus)
		{
			// surahID must be set before showNotificationProgressBar, because the notification
			// title is looked up by surahID.
			surahID = intent.getExtras().getInt("recitationSurahFolder");
			showNotificationProgressBar();
			asyncDownloadFile = new DownloadRecitationFiles();
			asyncDownloadFile.execute(false);
		}
	}

	/**
	 * The stop action passes true. The task's own callbacks pass false, because the task is
	 * already finishing.
	 */
	private void processStopRequest(boolean cancelAsynTask)
	{
		// A stop can come when no download task was ever started.
		if (cancelAsynTask && asyncDownloadFile != null)
		{
			// cancel(true) also interrupts the background thread, so a blocked read can end early.
			asyncDownloadFile.cancel(true);
		}
		mNotificationManager.cancel(NOTIFICATION_ID);
		stopSelf();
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
		// networkStatus holds the latest check, which processFileDownload also refreshes for each
		// ayah; it is null when no download was requested.
		if (Boolean.TRUE.equals(networkStatus))
		{
			asyncDownloadFile.cancel(true);
		}

	}

	private String getReciterFolderPath()
	{
		// For reciterFolder 3 this gives ".../recitation/separate/3/" under external storage;
		// mkdirs creates any missing parent folders.
		String reciterFolderDir = "/iandroidquran/recitation/separate/" + reciterFolder + "/";
		File path = new File(Environment.getExternalStorageDirectory() + reciterFolderDir);
		if (!path.isDirectory())
		{
			path.mkdirs();
		}
		reciterFolderPath = SDcardRoot + reciterFolderDir;
		return reciterFolderPath;
	}

	private String getFolderPath()
	{
		// For reciter 3 and surah 2 this gives ".../separate/3/2/".
		String surahFolderDir = "/iandroidquran/recitation/separate/" + reciterFolder + "/" + surahID + "/";
		surahFolderPath = new File(Environment.getExternalStorageDirectory() + surahFolderDir);
		if (!surahFolderPath.isDirectory())
		{
			surahFolderPath.mkdirs();
		}
		return SDcardRoot + surahFolderDir;
	}

	private String getFileName(int ayahID)
	{
		// Create string for download surah and ayah number files
		// (Surah 1 = 001, Ayah 1 = 001, Surah 10 Ayah 21 = 010021)
		String surahIdWithLeadingZeros = String.format(Locale.ENGLISH, "%03d", surahID);
		String ayahIdWithLeadingZeros = String.format(Locale.ENGLISH, "%03d", ayahID);
		String ayahFileName = surahIdWithLeadingZeros + ayahIdWithLeadingZeros;
		// For example, surah 10 and ayah 21 give "010021.mp3".
		ayahFileName = ayahFileName + ".mp3"; // add file extension
		return ayahFileName;
	}

	private String getFilePath(int ayahID)
	{
		// Joins the reciter folder, surah number and file name. For surah 10, ayah 21 this gives
		// reciterFolderPath + "/10/010021.mp3".
		return reciterFolderPath + "/" + surahID + "/" + getFileName(ayahID);
	}

	private String getBismillahPath()
	{
		return reciterFolderPath + "bismillah.mp3";
	}

	private String getAudhubillahPath()
	{
		return reciterFolderPath + "audhubillah.mp3";
	}

	/**
	 * Show a notification while this service is running.
	 */
	private void showNotificationProgressBar()
	{

		// The notification title is looked up in the surah name table by surahID.
		String currentSurah = RecitationAyahCount.surahEnglishNames[surahID];
		String currentDownload = getText(R.string.recitationCurrenltyDownloading) + " " + currentSurah;

		// Set the icon, scrolling text and timestamp
		notification = new Notification(android.R.drawable.stat_sys_download, currentDownload, System.currentTimeMillis());

		// Set flags
		notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_ONLY_ALERT_ONCE;
		notification.contentView = new RemoteViews(getPackageName(), R.layout.notification_download_layout);
		notification.contentView.setImageViewResource(R.id.notification_image, R.drawable.recitation_download_icon_large);
		notification.contentView.setTextViewText(R.id.notification_title, currentSurah);
		notification.contentView.setTextViewText(R.id.notification_percentage, "0 %");
		notification.contentView.setProgressBar(R.id.status_progress, 100, 0, false);

		// The PendingIntent to launch our activity if the user selects this
		// notification
		Intent notificationIntent = new Intent(this, RecitationConfirmDialog.class);
		// Tapping the notification opens RecitationConfirmDialog.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		notification.contentIntent = contentIntent;

		// Send the notification.
		startForeground(NOTIFICATION_ID, notification);
	}

	private void updateProgressBar(int totalAyahs, int currentAyah, boolean hideNotification)
	{
		if (!hideNotification)
		{
			// Integer percentage, for example ayah 3 of 7 gives 300 / 7 = 42.
			int p = currentAyah * 100 / totalAyahs;
			notification.contentView.setTextViewText(R.id.notification_percentage, p + " %");
			notification.contentView.setProgressBar(R.id.status_progress, 100, p, false);
			// Posting again under the same id replaces the shown notification with the new
			// progress.
			startForeground(NOTIFICATION_ID, notification);
		}
	}

	/**
	 * Returns -1 on success; otherwise it returns a string resource id that the caller shows as
	 * the error toast. The whole body is read into memory before the output file is opened, so a
	 * failed read writes no file. That matters because processFileDownload treats any existing
	 * file as already downloaded.
	 */
	private int downloadFromUrl(String fromLink, File file)
	{
		int msg = R.string.recitationDownloadNetworkUnreachable;
		try
		{
			URL url = new URL(fromLink);
			URLConnection ucon = url.openConnection();
			InputStream is = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayBuffer baf = new ByteArrayBuffer(50);

			int current = 0;

			try
			{
				// The stream is read one byte at a time until read() returns -1 at end of stream.
				while ((current = bis.read()) != -1)
				{
					baf.append((byte) current);
				}
			}
			finally
			{
				bis.close();
			}

			FileOutputStream fos = new FileOutputStream(file);
			try
			{
				fos.write(baf.toByteArray());
			}
			finally
			{
				fos.close();
			}
			// -1 is the success value that every caller checks for.
			return -1;
		}

		catch (SocketException e)
		{
			// Socket and unknown-host errors return at once. The later catches only set msg, which
			// is returned after them.
			return R.string.recitationDownloadNetworkUnreachable;
		}
		catch (UnknownHostException e)
		{
			return R.string.recitationDownloadServerUnreachable;
		}
		catch (FileNotFoundException e)
		{
			// Raised when the remote file is missing, or when the local file can't be opened for
			// writing.
			msg = R.string.recitationDownloadFileNotFound;
		}
		catch (MalformedURLException e)
		{
			msg = R.string.recitationDownloadServerUnreachable;
		}
		catch (IOException e)
		{
			// This catch must come last, since the exceptions above are all subclasses of
			// IOException.
			msg = R.string.recitationDownloadIOError;
		}
		return msg;
	}

	/**
	 * Takes one Boolean (true for a full download) and returns -1 or an error message resource id.
	 */
	public class DownloadRecitationFiles extends AsyncTask< Boolean, Void, Integer >
	{
		/**
		 * Set to true by onCancelled so that later progress calls stop reposting the notification.
		 */
		Boolean	hideNotification	= false;

		@Override
		protected void onPreExecute()
		{
			toastMessage.show(R.drawable.toast_download, R.string.recitationDownloadStarted);
			// Runs on the main thread before doInBackground, so reciterFolderPath is ready for the
			// file paths.
			getReciterFolderPath();
		}

		private int processFileDownload(int totalAyahs, int ayahID)
		{
			// Checked again before each ayah; a lost connection stops the service from here.
			networkStatus = checkNetworkStatus();
			String filePath = getFilePath(ayahID);
			File file = new File(filePath);

			if (file.exists())
			{
				// For files already on disk, progress is only redrawn on ayahs 7, 14, 21 and so
				// on, which cuts down reposts while skipping ahead.
				if (ayahID % 7 == 0)
				{
					updateProgressBar(totalAyahs, ayahID, hideNotification);
				}
				return -1;
			}

			updateProgressBar(totalAyahs, ayahID, hideNotification);
			return downloadFromUrl(url + "/" + reciterFolder + "/" + getFileName(ayahID), file);
		}

		/**
		 * The results of both downloads are ignored; a missing file is just tried again on the
		 * next run.
		 */
		private void processInitialAyahs()
		{
			String audhubillahPath = getAudhubillahPath();
			String bismillahPath = getBismillahPath();
			// check for audhubillah.mp3 and bismillah.mp3
			File audhubillahFile = new File(audhubillahPath);
			if (!audhubillahFile.exists())
			{
				downloadFromUrl(url + "/" + reciterFolder + "/" + "audhubillah.mp3", audhubillahFile);
			}
			File bismillahFile = new File(bismillahPath);
			if (!bismillahFile.exists())
			{
				downloadFromUrl(url + "/" + reciterFolder + "/" + "bismillah.mp3", bismillahFile);
			}
		}

		@Override
		protected Integer doInBackground(Boolean... full)
		{
			Integer result;
			if (full[0])
			{
				result = downloadFullQuran();
			}
			else
			{
				// Creates the surah's folder when it is missing.
				getFolderPath();
				result = downloadSingleSurah(RecitationAyahCount.getAyahCount(surahID));
			}
			// Runs after both kinds of download, even when the main download ended with an error
			// or was cancelled.
			processInitialAyahs();
			return result;
		}

		private Integer downloadFullQuran()
		{
			int result = -1;
			// download full quran
			int surahList = RecitationAyahCount.ayahCount.length;
			// The loop starts at 1 and stops before the table's length, so entries 1 to length-1
			// are used as surah numbers.
			for (int i = 1; i < surahList; i++)
			{

				surahID = i;
				getFolderPath();
				// A surah counts as complete when its folder holds exactly as many files as it has
				// ayahs. Otherwise every ayah is revisited, and existing files are skipped. A folder
				// that can't be listed counts as empty.
				File[] ayahFiles = surahFolderPath.listFiles();
				int folderAyahNumber = ayahFiles == null ? 0 : ayahFiles.length;
				int actualAyahNumber = RecitationAyahCount.getAyahCount(i);

				if (folderAyahNumber != actualAyahNumber)
				{
					// The notification is rebuilt so that its title shows the new surahID, and the
					// progress bar starts again at 0.
					showNotificationProgressBar();
					result = downloadSingleSurah(actualAyahNumber);
					if (isCancelled())
					{
						return result;
					}
					// Any error ends the whole run, and later surahs are not tried.
					if (result != -1)
					{
						return result;
					}
				}
			}
			return result;
		}

		private int downloadSingleSurah(int actualAyahNumber)
		{
			int result = -1;
			// Ayahs are numbered 1 to actualAyahNumber; the first non -1 result is returned at
			// once.
			for (int i = 1; i <= actualAyahNumber; i++)
			{
				result = processFileDownload(actualAyahNumber, i);
				if (isCancelled())
				{
					return result;
				}
				if (result != -1)
				{
					return result;
				}
			}

			return result;
		}

		protected void onProgressUpdate(Integer... progress)
		{
		}

		@Override
		protected void onCancelled()
		{
			// processStopRequest(false) does not cancel the task again, because it is already
			// cancelled.
			hideNotification = true;
			processStopRequest(false);
			toastMessage.show(R.drawable.toast_warning, R.string.recitationDownloadCancelled);
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			if (!isCancelled())
			{
				processStopRequest(false);
				// -1 means every file was fetched or already present; any other value is the
				// resource id of the error message.
				if (result == -1)
				{
					toastMessage.show(R.drawable.toast_success, R.string.recitationDownloadCompleted);
				}
				else
				{
					toastMessage.show(R.drawable.toast_error, result);
				}
			}
		}
	}
}
