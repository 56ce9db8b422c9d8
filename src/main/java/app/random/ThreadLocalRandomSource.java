/*
 * Gives Kotlin's AbstractPlatformRandom a java.util.Random per thread. Each thread's Random is
 * created on that thread's first getImpl call, so threads do not share an instance.
 */
package app.random;

import java.util.Random;

import kotlin.jvm.internal.Intrinsics;
import kotlin.random.AbstractPlatformRandom;

public final class ThreadLocalRandomSource extends AbstractPlatformRandom{
	 private final ThreadLocal<Random> implStorage = ThreadLocal.withInitial(Random::new);

	    @Override
	    public Random getImpl() {
	    	Random random = implStorage.get();
	    	Intrinsics.checkNotNullExpressionValue(random,
	                "implStorage.get()");
	    	
	        return random;
	    }
}
