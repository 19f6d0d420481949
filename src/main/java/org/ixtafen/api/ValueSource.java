package org.ixtafen.api;

/** A source of one value. **/
public interface ValueSource {
	
	//Methods
	/** Return the value. **/
	Object getValue();
}
