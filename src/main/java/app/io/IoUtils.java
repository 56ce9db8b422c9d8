/*
 * Closes a Closeable: without a pending exception, close failures propagate; with one, they are
 * attached to it as suppressed and swallowed.
 */
package app.io;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import kotlin.ExceptionsKt;

public abstract class IoUtils
{
	public static final void closeAndSuppress(Closeable closeable, Throwable e) throws IOException, IllegalAccessException, InvocationTargetException
	{
		if (closeable != null)
		{
			if (e == null)
				closeable.close();
			else
			{
				try
				{
					closeable.close();
				} catch (Throwable ignore)
				{
					ExceptionsKt.addSuppressed(e, ignore);
				}
			}
		}
	}
}
