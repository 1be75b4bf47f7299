/*
 * Loads a native library by name, and when the system loader fails, extracts it and a companion
 * library from the app's own APK into a lib folder under the files directory, then loads the
 * extracted copy by absolute path. Device paths chain from the files directory to its lib folder
 * to a file in it, while APK entries are read from lib/<abi>/<name>. loadAccelerateLib returns 0
 * on failure, 1 when the system loader succeeds and 2 when the extracted copy loads.
 */
package lornevia.theme;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class NativeLibLoader {

	public static String getFilesDirPath(Context context)
	{
		// A null context yields null, and every path helper passes that null on.
		if(context == null)
		{
			return null;
		}
		
		return context.getFilesDir().getAbsolutePath();
	}
	
	public static String getLibDirPath(Context context)
	{
		String filesDir = null;
		if(context == null)
		{
			return null;
		}
		
		filesDir = getFilesDirPath(context);
		if(TextUtils.isEmpty(filesDir))
		{
			return null;
		}
		
		// For a files directory F the result is F/lib, and getLibFilePath appends /name to it.
		return filesDir + "/lib";
	}
	
	public static String getLibFilePath(Context context, String libName)
	{
		String libDir = null;

		if(context == null || TextUtils.isEmpty(libName))
		{
			return null;
		}
		
		libDir = getLibDirPath(context);
		if(TextUtils.isEmpty(libDir))
		{
			return null;
		}
		
		return libDir + "/" + libName;
	}
	
	private static String getAbiLibDirPath(Context context)
	{
		String abiLibDir = null;
		String abi = null;
		
		if(context == null)
		{
			return null;
		}
		
		abi = DeviceInfo2.getCpuAbi();
		if(TextUtils.isEmpty(abi))
		{
			abi = "armeabi";
		}
		// Matches the APK layout of native libraries, so ABI x86 gives lib/x86, and an empty ABI
		// gives lib/armeabi.
		abiLibDir = "lib/" + abi;
		
		return abiLibDir;
	}
	
	private static String getAbiLibFilePath(Context context, String libName)
	{
		String abiLibDir = null;
		String libPath = null;

		if(context == null || TextUtils.isEmpty(libName))
		{
			return null;
		}
		
		abiLibDir = getAbiLibDirPath(context);
		if(TextUtils.isEmpty(abiLibDir))
		{
			return null;
		}
		
		libPath = abiLibDir + "/" + libName;
		
		return libPath;
	}
	
	public static int loadAccelerateLib(Context context)
	{
		if(context == null)
		{
			return 0;
		}
		try
		{
			// The system loader looks up lib<name>.so on the standard library paths, and an
			// UnsatisfiedLinkError sends control to extraction.
			System.loadLibrary("acceleratecoreproxy");
			return 1;
		}
		catch(UnsatisfiedLinkError e)
		{
			if(tryExtractAndLoad(context))
			{
				return 2;
			}
		}
		
		return 0;
	}
	
	private static boolean tryExtractAndLoad(Context context)
	{
		if(context == null)
		{
			return false;
		}
		
		// Loading is attempted only after extraction succeeds, and a failure at either step gives
		// false.
		if(extractLibs(context))
		{
			if(!loadLib(context))
			{
				return false;
			}
		}
		else
		{
			return false;
		}
		
		return true;
	}
	
	private static boolean extractLibs(Context context)
	{
		ZipFile zipFile = null;
		String[] libList = null;
		
		if(context == null)
		{
			return false;
		}
		
		try
		{
			// Precondition: the context must be the Application object, otherwise the
			// ClassCastException is caught below and extraction returns false.
			Application applicationContext = (Application)context;
			// The package resource path is the APK file, opened as a zip to read the library
			// entries.
			zipFile = new ZipFile(new File(applicationContext.getPackageResourcePath()));
			// Both libraries are extracted, but only the first is loaded here.
			libList = new String[] {"libacceleratecoreproxy.so", "libacceleratecore.so"};

			(new File(getLibDirPath(context))).mkdir();
			
			// One buffer is reused for both copies.
			byte[] buf = new byte[DeviceInfo2.bufferSize];
			for(String libName : libList)
			{
				int readLen = 0;
				
				File libFile = new File(getLibFilePath(context, libName));
				// A library with no entry for this ABI is skipped without error.
				ZipEntry libEntry = zipFile.getEntry(getAbiLibFilePath(context, libName));

				//just extract lib if it is updated by size
				if(libEntry != null)
				{
					if(libFile.exists())
					{
						long fileLen = libFile.length();
						long entryLen = libEntry.getSize();
						// A file of the same size as the entry counts as current and is kept, so a
						// 10240-byte file against a 10240-byte entry is skipped; any size mismatch
						// deletes the file and copies it again.
						if(fileLen == entryLen)
						{
							continue;
						}
						else
						{
							libFile.delete();
						}
					}
					
					final OutputStream os = new FileOutputStream(libFile);
					// The nested finally blocks close the input and then the output even if the
					// copy throws.
					try
					{
						final InputStream is = zipFile.getInputStream(libEntry);
						try
						{
							// read returns -1 at end of stream, and the loop also stops on a
							// 0-byte read.
							while ((readLen = is.read(buf)) > 0)
							{
							    os.write(buf, 0, readLen);
							}
						}
						finally
						{
							is.close();
						}
					}
					finally
					{
						os.close();
					}

					// Mode 744 gives the owner read, write and execute and everyone else read;
					// waitFor blocks until chmod exits.
					Process chmod = Runtime.getRuntime().exec("chmod 744 " + getLibFilePath(context, libName));
					chmod.waitFor();
					chmod.destroy();
				}
			}

			// true means no exception occurred, not that either entry was found.
			return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(zipFile != null)
			{
				try
				{
					zipFile.close();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		return false;
	}
	
	private static boolean loadLib(Context context)
	{
		String productFilePath = null;
		
		if(context == null)
		{
			return false;
		}

		try
		{
			productFilePath = getLibFilePath(context, "libacceleratecoreproxy.so");
			// System.load needs the absolute path, which getLibFilePath builds from the files
			// directory.
			System.load(productFilePath);
			return true;
		}
		catch(UnsatisfiedLinkError e)
		{
			e.printStackTrace();
		}
		
		return false;
	}
}
