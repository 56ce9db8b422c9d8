package app.random;

import java.util.Random;

import kotlin.jvm.internal.Intrinsics;
import kotlin.random.AbstractPlatformRandom;

public final class ThreadLocalRandomSource extends AbstractPlatformRandom{
	 private final ThreadLocal<Random> implStorage = ThreadLocal.withInitial(Random::new);

	    @Override
	    public Random getImpl() {
	    	Object obj = implStorage.get();
	    	Intrinsics.checkNotNullExpressionValue(obj,
	                "implStorage.get()");
	    	
	        // A stored value that is not a Random fails here with ClassCastException.
	        return (Random)obj;
	    }
}
