package org.ixtafen.api;

/** Information about a member of a class. **/
public interface MemberInfo {
	
}
