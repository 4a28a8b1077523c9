/*
 * Keeps a static reference to the running Application and, when it is created, installs a
 * process-wide default uncaught-exception handler that wraps whichever handler was already set.
 */
package framework;

import android.annotation.TargetApi;
import android.app.Application;
import android.os.Build;

import data.Database;

import helpers.LogFile;

public final class BaseApplication extends Application
{
	private static final class ExceptionLogger implements Thread.UncaughtExceptionHandler
	{
		private Thread.UncaughtExceptionHandler mParentHandler;
		
		public ExceptionLogger(Thread.UncaughtExceptionHandler parentHandler)
		{
			super();
			mParentHandler = parentHandler;
		}

		/**
		 * The exception is logged and the shared database closed before it is handed on to the
		 * earlier handler, so both happen first.
		 */
		@Override
		public void uncaughtException(Thread aThread, Throwable aException)
		{
			//log exception
			LogFile.log(aException);
			
			 //close database
			Database.getSingleton().close();
			
			// call parent handler
			if(null != mParentHandler)
				mParentHandler.uncaughtException(aThread, aException);
		}
	}
	
	private static BaseApplication sInstance;

	@Override
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void onCreate()
	{
		super.onCreate();

		// singleton
		sInstance = this;
		
		// configure uncaught exception handler
		Thread.UncaughtExceptionHandler parentHandler = Thread.getDefaultUncaughtExceptionHandler();
		// Chaining keeps the previous handler's behaviour; if none was set, parentHandler is null
		// and the logger only logs and closes.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionLogger(parentHandler));
		
		if(Build.VERSION_CODES.GINGERBREAD <= Build.VERSION.SDK_INT)
		{
		}
		else
		{
		}
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static BaseApplication getInstance()
	{
		return sInstance;
	}
}
