package org.ixtafen.impl.members;

import org.ixtafen.api.MemberInfo;

/** An abstract member built from modifiers, a name and a type. **/
abstract class BaseMember extends AbstractMember implements MemberInfo {
	
	//Constructor
	/** Construct of the class. **/
	BaseMember(int modifiers, String name, Class declaringType){
		// Passes everything to AbstractMember and adds only the MemberInfo type.
		super(modifiers, name, declaringType);
	}

}
