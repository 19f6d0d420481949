package org.ixtafen.impl.members;

import common.lang.runtime.info.Descriptor;
import org.ixtafen.api.MemberInfo;

/** Describes an entry by its name and the member it belongs to. **/
final class NamedEntry implements Descriptor {
	
	
	//Fields
	/** A string variable for storing name of an object. **/
	private String name;

	/** The member this entry belongs to. **/
	private MemberInfo owner;
	
	
	//Constructor
	/** Constructor of the class. **/
	public NamedEntry(int count, String name, MemberInfo owner, Descriptor index){
		
		this.name = name;
		
		this.owner = owner;
	}
	
	
	//Methods
	/** Return the string representation of the entry. **/
	@Override
	public final String toString(){
		
		NameFormat classNamer = NameFormat.STANDARD;
		
		// Builds "<formatted name>(<owner description>)". The owner must be an AbstractMember, or
		// the cast throws ClassCastException.
		return new StringBuffer()
			.append(NameFormat.formatName(name))
			.append("(") //append
			.append(((AbstractMember)owner).describe(classNamer))
			.append(")").toString(); //append and return toString
	}
	
	
}
