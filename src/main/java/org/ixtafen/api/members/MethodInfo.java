package org.ixtafen.api.members;

import org.ixtafen.api.MemberInfo;

/** Information about a method member. **/
public interface MethodInfo extends MemberInfo {
	
}
