package org.ixtafen.impl.members;

import common.lang.runtime.info.Descriptor;

/** This class is used to hold the information of a name and an index. **/
final class NamedIndex implements Descriptor {

	//Fields
	/** Name of the index. **/
	private String name;
	
	/** Index value. **/
	private int index;
	
	
	//Constructor
	/** Construct of the object. **/
	NamedIndex(Class owner, String name, int index){
		
		this.name = name;
		
		this.index = index;
	}
	
	
	//Methods
	/** Return the string representation as name:index.**/
	@Override
	public final String toString(){
		
		// For example, the name "init" with index 3 gives "init:3". A null name appears as "null".
		return new StringBuffer()
			.append(name) //append
			.append(":") //append
			.append(index).toString();  //append and toString
	}
}
