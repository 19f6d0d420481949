package org.ixtafen.impl.members;

import common.lang.runtime.info.Descriptor;
import org.ixtafen.api.ValueSource;

/** Holds a value together with the descriptor that gives its string form. **/
final class ValueHolder implements ValueSource {
	
	//Fields
	/** Descriptor used for the string representation. **/
	private Descriptor source;
	
	/** An object value. **/
	private Object value;
	
	
	//Constructor
	/** Constructor of the class. **/
	public ValueHolder(Descriptor source, Object target, Object value, Object[] args){
		
		this.source = source;
		
		this.value = value;
	}
	
	
	//Methods
	/** Return the string representation of the descriptor. **/
	@Override
	public final String toString(){
		
		// The string form comes from the descriptor, not from the held value. A null descriptor
		// throws here.
		return this.source.toString();
	}
	
	/** Return the held value. **/
	@Override
	public final Object getValue() {
		
		// Returns the value given at construction.
		return this.value;
	}
}
