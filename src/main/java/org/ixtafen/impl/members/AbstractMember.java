/*
 * Package-private base holding the three fields every member shares. Subclasses read them directly
 * and supply describe to turn them into text.
 */
package org.ixtafen.impl.members;

/** A member described by its modifiers, its name and its declaring type. **/
abstract class AbstractMember {
	
	//Fields
	/** The modifier bits, as in java.lang.reflect.Modifier. **/
	int modifiers;
	
	/** Name of the member. **/
	String name;
	
	/** The type that declares the member; null when given as "*". **/
	Class declaringType;
	
	
	//Constructor
	/** Constructor of the class. **/
	AbstractMember(int modifiers, String name, Class declaringType){
		
		// The values are stored as given, with no checks, including a null declaringType.
		this.modifiers = modifiers;
		
		this.name = name;
		
		this.declaringType = declaringType;
	}
	
	
	//Methods
	/** Return the description of the member in the given format. **/
	abstract String describe(NameFormat format);
}
