/*
 * Holds the single standard format and a static helper that trims a hyphenated kind name.
 */
package org.ixtafen.impl.members;

/** The format of the names in a description. **/
final class NameFormat {
	
	//Fields
	/** The standard format: modifiers, then full type names as newMember takes them. **/
	static final NameFormat STANDARD = new NameFormat();
	
	
	//Methods
	/** Format a kind name: the part after its last '-', so "method-execution" gives "execution". **/
	static String formatName(String name){
		
		// Without a '-', lastIndexOf gives -1, so the whole name is returned.
		return name.substring(name.lastIndexOf('-') + 1);
	}
}
