package common.lang.runtime.info;

/** Something described by its string form. **/
public interface Descriptor {
	
}
