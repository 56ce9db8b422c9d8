package app.random;

import java.util.Random;

import s4.m_2;

public final class ThreadLocalRandomSource extends RandomSource{
	 private final RandomStorage implStorage = new RandomStorage();

	    @Override
	    public Random getRandom() {
	    	Object obj = implStorage.get();
	    	m_2.d(obj,
	                "implStorage.get()");
	    	
	        // A stored value that is not a Random fails here with ClassCastException.
	        return (Random)obj;
	    }
}
