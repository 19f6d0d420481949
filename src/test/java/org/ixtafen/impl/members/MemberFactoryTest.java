/*
 * Checks that MemberFactory builds method members from text forms and that their entries print in
 * the kind(...) form. Each member is built from strings for modifiers, name, declaring type,
 * parameter types, parameter names, exception types and return type. The member is then wrapped in
 * an entry with a kind and a number. The helper entryOf fixes the name to m and the kind to
 * method-execution, so each test can vary one part at a time.
 */
package org.ixtafen.impl.members;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import common.lang.runtime.info.Descriptor;
import org.ixtafen.api.ValueSource;
import org.ixtafen.api.members.MethodInfo;
import org.junit.Test;

/** Building members (newMember, newEntry, create) and the rules of their text forms. **/
public class MemberFactoryTest {

	private final MemberFactory factory = new MemberFactory("Player.java", MemberFactoryTest.class);

	/** The entry's string form for a member built from the given text form. **/
	private String entryOf(String modifiers, String declaringType, String parameterTypes, String returnType){
		MethodInfo member = factory.newMember(modifiers, "m", declaringType, parameterTypes, "", "", returnType);
		return factory.newEntry("method-execution", member, 0).toString();
	}

	// A method member, numbered as an entry, wrapping a value.
	@Test
	public void memberEntryAndValueDescribeTheMethod(){
		MethodInfo member = factory.newMember("401", "play", "java.lang.Runnable",
				"int:java.lang.String", "pos:path", "java.io.IOException", "void");
		Descriptor entry = factory.newEntry("method-execution", member, 12);
		Object value = new Object();
		// The holder must print exactly like its entry and must hand back the identical value
		// object, which is checked with assertSame rather than equals.
		ValueSource holder = MemberFactory.create(entry, this, value);

		String expected = "execution(public abstract void java.lang.Runnable.play(int, java.lang.String))";
		assertEquals(expected, entry.toString());
		assertEquals(expected, holder.toString());
		assertSame(value, holder.getValue());
	}

	// Modifiers are hexadecimal bits.
	@Test
	public void modifiersAreReadAsHex(){
		// 0x401 is the abstract bit 0x400 plus public 0x1. 0x19 is final 0x10 plus static 0x8 plus
		// public 0x1. A value of 0 prints no modifier words.
		assertEquals("execution(public abstract void java.lang.Runnable.m())",
				entryOf("401", "java.lang.Runnable", "", "void"));
		assertEquals("execution(public static final long java.lang.Math.m())",
				entryOf("19", "java.lang.Math", "", "long"));
		assertEquals("execution(int java.lang.Math.m())", entryOf("0", "java.lang.Math", "", "int"));
	}

	// Separators: empty lists give no parameters, doubled separators no empty entries.
	@Test
	public void emptyAndDoubledSeparatorsGiveNoEmptyParameters(){
		assertEquals("execution(void java.lang.Math.m())", entryOf("0", "java.lang.Math", "", "void"));
		// "int::long" has an empty part between its separators, which must be skipped. Leading and
		// trailing colons likewise give no empty parameter.
		assertEquals("execution(void java.lang.Math.m(int, long))", entryOf("0", "java.lang.Math", "int::long", "void"));
		assertEquals("execution(void java.lang.Math.m(boolean, double))",
				entryOf("0", "java.lang.Math", ":boolean:double:", "void"));
	}

	// Type names: "*" is no type, unknown names become the ClassNotFoundException type.
	@Test
	public void starIsNoTypeAndUnknownNamesAreClassNotFound(){
		assertEquals("execution(* *.m(*))", entryOf("0", "*", "*", "*"));
		// An unknown name, whether for the owner, a parameter or the return type, prints as
		// ClassNotFoundException, while a primitive such as char still resolves. resolveClass
		// behaves the same with a null or a real class loader, and it resolves void to Void.TYPE.
		assertEquals("execution(java.lang.ClassNotFoundException java.lang.ClassNotFoundException.m("
				+ "java.lang.ClassNotFoundException, char))",
				entryOf("0", "no.such.Owner", "no.such.Param:char", "no.such.Result"));
		assertSame(ClassNotFoundException.class, MemberFactory.resolveClass("no.such.Type", null));
		assertSame(ClassNotFoundException.class,
				MemberFactory.resolveClass("no.such.Type", MemberFactoryTest.class.getClassLoader()));
		assertSame(Void.TYPE, MemberFactory.resolveClass("void", null));
	}

	// Kinds: only the part after the last '-' is shown.
	@Test
	public void kindIsFormattedToItsLastPart(){
		MethodInfo member = factory.newMember("1", "m", "java.lang.Math", "", "", "", "void");
		// Both "method-call" and a plain "call" print as call, and the entry number never appears
		// in the text.
		assertEquals("call(public void java.lang.Math.m())", factory.newEntry("method-call", member, 0).toString());
		assertEquals("call(public void java.lang.Math.m())", factory.newEntry("call", member, 1).toString());
	}
}
