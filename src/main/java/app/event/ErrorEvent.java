/*
 * Error event that stores a throwable's printed stack trace and an error type, and on
 * serialization adds environment details for types 2 and 3.
 */
package app.event;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

import app.sdk.SdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.EnvReporter;
import app.common.JsonUtils;

public final class ErrorEvent extends BaseEvent
{
	private String stackTrace;
	private int errorType;
	private int maxStackLength = 100;
	private Thread thread = null;

	/**
	 * Used when a thread is given; records type 2 and passes no config to the base.
	 */
	public ErrorEvent(Context context, int sessionIndex, Throwable throwable, Thread thread)
	{
		super(context, sessionIndex, null);
		recordError(2, throwable);
		this.thread = thread;
	}

	public ErrorEvent(Context context, int sessionIndex, Throwable throwable, SdkConfig config)
	{
		super(context, sessionIndex, config);
		recordError(99, throwable);
	}

	private void recordError(int errorType, Throwable throwable)
	{
		// A null throwable leaves stackTrace null and errorType 0.
		if (throwable != null)
		{
			StringWriter writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			throwable.printStackTrace(printWriter);
			stackTrace = writer.toString();
			this.errorType = errorType;
			printWriter.close();
		}
	}

	@Override
	public final EventType getEventType()
	{
		return EventType.ERROR;
	}

	@Override
	public final boolean fillFields(JSONObject json) throws JSONException
	{
		JsonUtils.putString(json, "er", stackTrace);
		json.put("ea", errorType);
		// For type 2 the thread given to the constructor is passed along with the environment.
		if (errorType == 2 || errorType == 3)
		{
			EnvReporter reporter = new EnvReporter(context);
			reporter.appendEnv(json, thread);
		}
		return true;
	}

}
