/*
 * Downloads album songs listed in the app cache for offline playback. onStartCommand reads the
 * album, artist and settings extras. getAlbumDetails then filters the cached rows and calls
 * downloandFiles for each row while internal storage has a free block. downloandFiles either
 * records a file that is already present or starts an asynchronous AQuery download whose callback
 * records the song, checks whether the album is complete and updates the progress notification.
 * The fileWithinMyDir and songExist fields are overwritten for each row, so both are read
 * synchronously before the next row replaces them.
 */
package com.apps.playmusaic;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.IBinder;
import android.os.StatFs;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.soltadex.caching.SoltadexCaching;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Started service that downloads the cached AlbumDetail songs of the album it is given (of every
 * album when none is given) into files/Songs/<songId> and records each one in the OfflineSongs
 * table, reporting progress through notification 9999.
 */
public class MusicOfflineService extends Service
{
	private File SDCardRoot;
	private Context context;
	private AQuery aquery;
	private File fileWithinMyDir;
	private String finalUrl;
	private ByteArrayOutputStream baos ;
	String filePath = null;
	private String postAlbumId,songId,songExist,lastValue,postArtistId, IN_ALBUM_ID_OFFLINE_DATA,IN_ARTIST_ID,IS_FROM_SETTINGS;
	private ArrayList<HashMap<String, String>> albumDetailData;

	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}
	
	@Override
    public void onCreate() 
	{
        super.onCreate();
		context = this;
		aquery = new AQuery(context); 
		// An empty album id makes getAlbumDetails take every cached album until a start intent
		// supplies one.
		IN_ALBUM_ID_OFFLINE_DATA="";
    }
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) 
	{
		if(intent != null)
		{
			// A null intent, as on a sticky restart, leaves the ids from the previous start in
			// place.
			IN_ALBUM_ID_OFFLINE_DATA = intent.getStringExtra("IN_ALBUM_ID_OFFLINE_DATA");
			IN_ARTIST_ID = intent.getStringExtra("IN_ARTIST_ID");
		}
		try
		{
			// A null intent or a missing extra is not a start from settings.
			if(intent != null && "IS_FROM_SETTINGS".equals(intent.getStringExtra("IS_FROM_SETTINGS")))
			{
				IS_FROM_SETTINGS ="SETTINGS";
			}
			else
			{
				IS_FROM_SETTINGS ="";
			}
		}
		catch (Throwable e)
		{
		}
		try
		{
			getAlbumDetails(IN_ALBUM_ID_OFFLINE_DATA,IN_ARTIST_ID);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}		
		// Starts from settings return START_NOT_STICKY, so the system does not restart the service
		// after killing it; every other start returns START_STICKY.
		return IS_FROM_SETTINGS!= null && IS_FROM_SETTINGS.length() > 0 ? IS_FROM_SETTINGS.equals("SETTINGS") ?  START_NOT_STICKY: START_STICKY : START_STICKY;
    }
	
	private void getAlbumDetails(String IN_ALBUM_ID_OFFLINE_DATA,String IN_ARTIST_ID)
	{
		try
		{
			albumDetailData = new SoltadexCaching(context).getDataFromCacheFromService(context, "AlbumDetail");
			if(IN_ALBUM_ID_OFFLINE_DATA!=null && !TextUtils.isEmpty(IN_ALBUM_ID_OFFLINE_DATA))
			{
				// Rows are removed through the iterator, because removing from the list inside a
				// for-each loop would throw ConcurrentModificationException.
				for (Iterator<HashMap<String, String>> rows = albumDetailData.iterator(); rows.hasNext();)
				{
					if (!IN_ALBUM_ID_OFFLINE_DATA.equals(rows.next().get("albumId")))
					{
						rows.remove();
					}
				}
			}
			if(albumDetailData!=null && albumDetailData.size()>0)
			{
				// i counts only rows processed while memory was free, so the row marked "1" is the
				// last list row only if every earlier row passed the check.
				int i=0;
				for (HashMap<String, String> data : albumDetailData)
				{
					
					 fileWithinMyDir = new File(context.getFilesDir()+ File.separator+"Songs",data.get("songId"));
					 // Any positive count of free blocks passes, whatever the song's size.
					 if(calculateAvailableInternalMemory()>0)
					 {
						 // Read before downloandFiles, which checks it with this row's file.
						 songExist = new SoltadexCaching(context).getDataFromCacheBlob("OfflineSongs", "Select * from OfflineSongs where songId ="+sqlLiteral(data.get("songId")));
						 if(i==albumDetailData.size()-1)
						 {
							 downloandFiles(data.get("song"), data.get("songId"), "1", data.get("albumId"),data.get("artistId"), fileWithinMyDir.getPath(), albumDetailData.size());
						 }
						 else
						 {
							 downloandFiles(data.get("song"), data.get("songId"), "0", data.get("albumId"),data.get("artistId"), fileWithinMyDir.getPath(), albumDetailData.size());
						 }
						 
						 // For one album the progress message appears only for songs not yet in
						 // OfflineSongs; for all albums it appears for every row.
						 if(IN_ALBUM_ID_OFFLINE_DATA!=null && !TextUtils.isEmpty(IN_ALBUM_ID_OFFLINE_DATA))
						 {
							 if(songExist==null ||TextUtils.isEmpty(songExist))
							 {
								 setOfflineNotification(getString(R.string.app_name), "Please Wait,Preparing Songs For Playing Offline.");
							 }
						 }
						 else
						 {
							 setOfflineNotification(getString(R.string.app_name), "Please Wait,Enabling offline Playing Of Songs.");
						 }
						 
						 i=i+1;
					 }
					
				}
			}
			else
			{
				// An empty cache for one album ends silently; for all albums the user is told, and
				// the app's background processes are killed.
				if(IN_ALBUM_ID_OFFLINE_DATA!=null && !TextUtils.isEmpty(IN_ALBUM_ID_OFFLINE_DATA))
				{
					
				}
				else
				{
					setOfflineNotification(getString(R.string.app_name), "No Data Available For Playing Songs Offline.");	

					ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) 
				    {
				        if (getPackageName().equals(service.service.getPackageName())) 
				        {
				            Log.i("Service already","running");
				            manager.killBackgroundProcesses(getPackageName());
				        }
				    }
				    	Log.i("Service not","running");				
				}
				
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	
	private void downloandFiles(String finalUrl,final String  songId,final String lastValue,final String postAlbumId, final String postArtistId,final String filePath, final int count)
	{
		System.out.println("FILE PATH ::::::::"+fileWithinMyDir.getPath());
		try
		{
			// TextUtils.isEmpty(null) is true, so this test holds for any non-null lookup result,
			// empty included; such an existing file is recorded in OfflineSongs without
			// downloading.
			if(fileWithinMyDir.exists() && (songExist!=null || !TextUtils.isEmpty(songExist)))
			{
				SoltadexCaching caching = new SoltadexCaching(context);
				ContentValues dataToInsert = new ContentValues();
				dataToInsert.put("songPath",filePath);
				dataToInsert.put("songId", songId);
				dataToInsert.put("album_id", postAlbumId);
				dataToInsert.put("artistId", postArtistId);
				caching.insertData("OfflineSongs", dataToInsert,songId);
			}
			else
			{
				// The download runs asynchronously; the callback rebuilds the file from songId
				// because the shared fileWithinMyDir field may already point at a later row.
				aquery.download(finalUrl, fileWithinMyDir, new AjaxCallback<File>()
				{
					@Override
					public void callback(String url, File file, AjaxStatus status) 
					{
						
						if (file != null)
						{
							SoltadexCaching caching = new SoltadexCaching(context);
							ContentValues dataToInsert = new ContentValues();
							
							System.out.println("::::::::::: FILE PSTH :::::::::::"+filePath);
							
							dataToInsert.put("songPath",filePath);
							dataToInsert.put("songId", songId);
							dataToInsert.put("album_id", postAlbumId);
							dataToInsert.put("artistId", postArtistId);
							caching.insertData("OfflineSongs", dataToInsert,songId);
							
							if(filePath!=null)
							{
								// Completion example: an album of 5 rows reports done when this
								// count of OfflineSongs rows for its album id reaches 5, which
								// happens in the callback of the fifth download to finish.
								int offlineSongCount = new SoltadexCaching(context).getDataFromCacheCount("OfflineSongs", "Select * from OfflineSongs where album_id = "+sqlLiteral(postAlbumId));
								
								System.out.println("::::::::::: OFFLINE :::::::::"+String.valueOf(offlineSongCount));
								System.out.println("::::::::::: count :::::::::"+String.valueOf(count));
								
								if(offlineSongCount==count)
								{
									setOfflineNotification(getString(R.string.app_name), "Now You Can Play Songs Offline.");										
								}
							}
							else
							{
								try
								{
									((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(9999);
								}
								catch (Throwable e) 
								{
									e.printStackTrace();
								}
								File fileWithinMyDir = new File(context.getFilesDir()+File.separator+"Songs", songId);
								if(!fileWithinMyDir.exists())
								{									
									setOfflineNotification(getString(R.string.app_name), "Offline Playing Of Songs Failed.");
								}								
							}							
						}	
						else
						{
							// A failed download clears the progress notification and reports
							// failure only when no earlier copy of the song file is present.
							try
							{
								((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(9999);
							}
							catch (Throwable e) 
							{
								e.printStackTrace();
							}
							File fileWithinMyDir = new File(context.getFilesDir()+File.separator+"Songs", songId);
							if(!fileWithinMyDir.exists())
							{									
								setOfflineNotification(getString(R.string.app_name), "Offline Playing Of Songs Failed.");
							}																
						}	
					 }
				});
			}
		
		}
		catch (Throwable e) 
		{
			// Any exception while starting the download takes the same path as a failed callback.
			e.printStackTrace();
			try
			{
				((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(9999);
			}
			catch (Throwable e1) 
			{
				e1.printStackTrace();
			}
			File fileWithinMyDir = new File(context.getFilesDir()+File.separator+"Songs", songId);
			if(!fileWithinMyDir.exists())
			{									
				setOfflineNotification(getString(R.string.app_name), "Offline Playing Of Songs Failed.");
			}									
		}
	}
	
	private static String sqlLiteral(String value)
	{
		// sqlEscapeString wraps the value in single quotes and doubles inner quotes, so O'Neil
		// becomes 'O''Neil'; a null becomes the quoted text 'null', not SQL NULL.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	private void createLock(String fileName,String filePath) 
	{
		RandomAccessFile file = null;
		try 
		{
			// Mode "rw" creates the file when it is missing; if opening fails the method returns
			// without locking.
			file = new RandomAccessFile(filePath , "rw");
		} 
		catch (Throwable e) 
		{
			e.printStackTrace();
			return;
		}
		try
		{
			FileChannel fileChannel = file.getChannel();
			// tryLock does not wait: it returns null when another program holds an overlapping
			// lock, and only a held lock leads to the read.
			FileLock fileLock = fileChannel.tryLock();
			if (fileLock!=null)
			{
				System.out.println("File is locked");
				accessTheLockedFile(filePath);
			}
		} 
		catch (Throwable e) 
		{
			e.printStackTrace();
		}
	}

	static void accessTheLockedFile(String filePath) 
	{
		try 
		{
			FileInputStream readFileStream = new FileInputStream(filePath);

		    // Reads and prints only the first byte, or -1 for an empty file.
		    int data = readFileStream.read();
		    System.out.println(data);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	private void setOfflineNotification(String notificationTitle, String notificationMessage) 
	{
		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(),0); 
		
		NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(context);

		Notification n = nBuilder
				.setContentIntent(pendingIntent)
				.setSmallIcon(R.drawable.notification_icon)
				.setWhen(System.currentTimeMillis())
				.setContentTitle(getString(R.string.app_name))
				.setContentText(notificationMessage)
				.build();

		// Auto cancel dismisses it when tapped, and the shared id 9999 makes each message replace
		// the previous one.
		n.flags |= Notification.FLAG_AUTO_CANCEL;		
		notificationManager.notify(9999, n);
	}
	
	public long calculateAvailableInternalMemory() 
	{
         StatFs stat = new StatFs(context.getFilesDir().getPath());
         // The method returns the count of free blocks available to the app, not bytes, and
         // blockSize is only logged. With 4096-byte blocks and 1000 free, the result is 1000,
         // about 4 MB.
         long blockSize = stat.getBlockSize();
         long availableBlocks = stat.getAvailableBlocks();
             System.out.println("::::::::::: BLOCK SIZE ::::::::::"+blockSize);
             System.out.println("::::::::::: availableBlocks SIZE ::::::::::"+availableBlocks);
         return availableBlocks;
	}
}
