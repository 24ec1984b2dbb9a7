/*
 * Fetches a remote text file in the background into downloading.txt under the database path and,
 * when a non-empty file arrives, renames it to check.txt, replacing the old one, and stamps
 * AppPrefs.lastSucessfulDownloadDate. Back on the UI thread it starts UpdateCheckTask with the
 * time the download began. Failures are only logged or printed, and the result is always 10000;
 * onDownloadProgress is an empty hook, and downloadFile never publishes progress.
 */
package com.raldanex.pearbible.asv.lite;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import app.core.AppConstants;
import app.core.AppPrefs;

public class CrossDownloadTask extends AsyncTask<Void, Integer, Integer>
{

		protected Context context = null;
		protected Activity activity = null;		
		/**
		 * Set when downloadFile starts and passed on to UpdateCheckTask afterwards.
		 */
		protected long startTime = 0;
		
		CrossDownloadTask(Activity activity, Context context)
		{
			this.activity = activity;
			this.context = context;
		}
		
		@Override
		protected void onPreExecute()
		{				
			
		}
		
		@Override
		protected Integer doInBackground(Void... params)
		{
			return downloadFile(params);
		}
		
		@Override
		protected void onProgressUpdate(Integer... params)
		{
			onDownloadProgress(params);
		}
		
		@Override
		protected void onPostExecute(Integer res)
		{
			onDownloadFinished(res);
		}
			
		protected void onDownloadProgress(Integer... params)
		{
		}
		
		protected void onDownloadFinished(Integer res)
		{
			// Runs on the UI thread after every download attempt, successful or not, and uses
			// main.appContext rather than the context field.
			new UpdateCheckTask(activity, main.appContext, startTime).execute();
		}
	
		// Returns null when the connection could not be opened
		HttpURLConnection openConnection(URL url)
		{
			HttpURLConnection connection = null;
			try 
			{
				// openConnection only creates the connection object; no network traffic happens
				// until getInputStream, which is where these timeouts first apply.
				connection = (HttpURLConnection) url.openConnection();
				// Connecting and each read wait at most 3000 ms.
				connection.setConnectTimeout(3000);
				connection.setReadTimeout(3000);
			}
			catch (SocketTimeoutException e) 
			{
				if(connection != null)
					connection.disconnect();
				connection = null;
		    }
			catch (MalformedURLException e) 
			{
				if(connection != null)
					connection.disconnect();
				connection = null;
		    }
			catch (IOException e) 
			{
				if(connection != null)
					connection.disconnect();
				connection = null;
		    }
			
			return connection;
		}
		
		protected Integer downloadFile(Void... params)
		{	
			startTime = System.currentTimeMillis();
			
			File dbDir = new File(AppConstants.databasePath);
			
			if(!dbDir.exists())
			{
				dbDir.mkdirs();
			}
		
			File tmpFile = new File(AppConstants.databasePath + "/downloading.txt");
			
			// A leftover temp file is removed first, so a failed run can't rename an old partial
			// download into place.
			if(tmpFile.exists()) tmpFile.delete();
			
			URL url = null;
			HttpURLConnection connection = null;
			
			try 
			{
		        url = new URL("https://download.vendor.example/restricted/cross/asv_cross.txt");
		        // A malformed URL throws an IOException, which is logged and leaves connection
		        // null, so the copy is skipped.
		        connection = openConnection(url);
		    } 
			catch (IOException ioe)
			{
		    	Log.e("100500", ioe.toString());
		    }
			
			if(connection != null)
			{					
				FileOutputStream outStream = null;
				InputStream in = null;
				
				try {
					// If getInputStream fails after the file was created, the stream is closed and
					// an empty file remains, which the length check below rejects.
					outStream = new FileOutputStream(tmpFile);
					in = connection.getInputStream();
				} catch (IOException e1) {					
					e1.printStackTrace();
					try { outStream.close(); } catch (IOException | NullPointerException e) { }
				}
				
				int nRead = 0;
				
				if(in != null)
				{
					byte[] data = new byte[4096];

					// Copies in 4096-byte chunks until read returns -1 at the end of the stream or
					// an error sets nRead to 0.
					while(true)
					{
						try {
							nRead = in.read(data);
						} catch (IOException | NullPointerException e) {
							e.printStackTrace();
							// A read error ends the download. The partial file is deleted, so it
							// can't replace check.txt.
							tmpFile.delete();
							// Setting 0 makes the check below leave the loop.
							nRead = 0;
						}
						
						if(nRead > 0)
						{
			                 try {
			                	 outStream.write(data, 0, nRead);      
			                 } catch (IOException | NullPointerException e) {
			                	 e.printStackTrace();
			                	 tmpFile.delete();
			                	 break;
			                 }
			             }
						else break;
			         } 
				    try             
				    {                
				    	outStream.flush();
				        // Syncs the bytes to storage before the rename, so check.txt is complete
				        // once it appears.
				        outStream.getFD().sync();
				        outStream.close();
				    }             
				    catch (IOException ioe)             
				    {                        
				    	// bytes that did not reach storage are not taken
				    	tmpFile.delete();
				    	try { outStream.close(); } catch (IOException e) { }
				    }
					catch (NullPointerException npe) 
					{
						npe.printStackTrace();
					}
				    
				    try 
				    {
				   		in.close();
				    }
				    catch (IOException ioe)
				    {
				    }
				    catch (NullPointerException npe) 
					{
						npe.printStackTrace();
					}
				}							
				
				connection.disconnect();
			}
				
            File downloadedFile = null;
            File checkFile = new File(AppConstants.databasePath + "/check.txt");
            
            downloadedFile = new File(AppConstants.databasePath + "/downloading.txt");

			// Only a non-empty download replaces the previous check file
			if (downloadedFile.exists() && downloadedFile.length() > 0) {
				
				if (checkFile.exists()) {
					checkFile.delete();
				}

				// Neither the rename's result nor the delete's result is checked; the timestamp is
				// set either way.
				downloadedFile.renameTo(checkFile);

				AppPrefs.lastSucessfulDownloadDate = System.currentTimeMillis();
	    	}			
			
			// The same value is returned on every path, whatever happened above.
			return 10000;
		}
}
