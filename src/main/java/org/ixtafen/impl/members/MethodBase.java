package org.ixtafen.impl.members;

import org.ixtafen.api.members.MethodInfo;

/** An abstract base class that extends BaseMember and implements the MethodInfo interface. **/
abstract class MethodBase extends BaseMember implements MethodInfo {
	
	//Fields
	/** Hold the information associated with parameter types.**/
	Class[] paramTypes;
	
	/** Hold the information associated with exceptiontypes.**/
	Class[] exceptionTypes;
	
	
	//Constructor
	/** Constructor of the method base.**/
	MethodBase(int modifiers, String name, 
		Class declaringType,
		Class[] paramTypes, String[] paramNames,
		Class[] exceptionTypes){
		
		super(modifiers, name, declaringType);
		
		// The arrays are stored by reference, so later changes made by the caller show through
		// here. paramNames is not kept.
		this.paramTypes = paramTypes;
		
		this.exceptionTypes = exceptionTypes;
	}
}
