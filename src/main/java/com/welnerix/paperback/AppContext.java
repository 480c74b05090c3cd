package com.welnerix.paperback;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Process-wide holder. getSourceDir reads the stored context, so setContext must be called first.
 */
public class AppContext {
	private static Context context;

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context context) {
		AppContext.context = context;
	}

	
	private static String sourceDir;
	
	/**
	 * Retrieves the path to the current APKs source directory information giving us access to assets
	 * @return the dir path
	 */
	public static String getSourceDir() {
		// Resolved once and cached. A failed lookup throws and leaves the cache null, so the next
		// call tries again.
		if (sourceDir == null) {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai;
			try {
			    ai = pm.getApplicationInfo( context.getPackageName(), 0);
			} catch (final PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			    throw new RuntimeException( "Unable to locate assets, aborting..." );
			}
			
			sourceDir = ai.sourceDir;
		}
		
		return sourceDir;
	}
	
}
