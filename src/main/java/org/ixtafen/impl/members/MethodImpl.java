/*
 * Member type for methods that adds a return type to MethodBase and prints a one-line signature
 * from the shared fields.
 */
package org.ixtafen.impl.members;

import java.lang.reflect.Modifier;

/** A method member: a method base with a return type. **/
final class MethodImpl extends MethodBase {
	
	//Fields
	/** The return type; null when given as "*". **/
	Class returnType;
	
	
	//Constructor
	/** Constructor of the method member. **/
	MethodImpl(int modifiers, String name, 
		Class declaringType,
		Class[] paramTypes, String[] paramNames,
		Class[] exceptionTypes, Class returnType){
		
		super(modifiers, name, declaringType, paramTypes, paramNames, exceptionTypes);
		
		this.returnType = returnType;
	}
	
	
	//Methods
	/** Return "modifiers returnType declaringType.name(parameterTypes)"; a missing type shows as "*". **/
	@Override
	final String describe(NameFormat format){
		
		StringBuffer buf = new StringBuffer();
		
		// With modifiers 0 nothing is appended and the text starts at the return type; 9
		// (PUBLIC|STATIC) gives 'public static '.
		String mods = Modifier.toString(modifiers);
		if(mods.length() > 0)
			buf.append(mods).append(" ");
		
		buf.append(typeName(returnType)).append(" ")
			.append(typeName(declaringType)).append(".")
			.append(name).append("(");
		
		// Example: parameters int and String give '(int, java.lang.String)', and no parameters
		// give '()'.
		for(int i=0; i<paramTypes.length; ++i){
			if(i > 0)
				buf.append(", ");
			buf.append(typeName(paramTypes[i]));
		}
		
		return buf.append(")").toString();
	}
	
	/** Return the name of a type as newMember takes it, "*" for none. **/
	private static String typeName(Class type){
		
		// Class.getName shows arrays in descriptor form, such as '[I'.
		return type == null ? "*" : type.getName();
	}
}
