package org.ixtafen.impl.members;

import java.util.Hashtable;
import java.util.StringTokenizer;

import common.lang.runtime.info.Descriptor;
import org.ixtafen.api.ValueSource;
import org.ixtafen.api.members.MethodInfo;

/** The MemberFactory class creates method members, numbered entries and value holders. **/
public final class MemberFactory {
	
	//Fields
	/** Name passed on to the index of each created entry. **/
	private String name;	
	
	/** The class this factory was created for.**/
	private Class owner;
	
	/** Number given to the next created entry. **/
	private int counter;	
	
	/** The loader of the owner class, used to resolve type names. **/
	private ClassLoader loader;
	
	/** Map the names of the primitive types and void to Class objects. **/
	private static Hashtable primitiveTypes;
	
	/** Cached ClassNotFoundException type, used for names that cannot be resolved. **/
	private static Class classNotFoundType;
	
	/** Empty argument array handed to each value holder. **/
	private static Object[] noArgs;
	
	
	//Constructor
	/** Construct a MemberFactory with the given name for the given class. **/
	public MemberFactory(String name, Class owner){
		
		this.name = name;
		
		this.owner = owner;
		
		counter = 0;
		
		// This is null for classes from the bootstrap loader. In that case resolveClass falls back
		// to Class.forName(name).
		loader = owner.getClassLoader();
		
	}
	
	
	//Methods
	/** Load a class by name, turning a missing class into a NoClassDefFoundError. **/
	private static Class loadClass(String name){
		try{
			return Class.forName(name);
		}catch(ClassNotFoundException e){
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	/** Resolve a type name to a Class; "*" gives null and unknown names give the ClassNotFoundException type. **/
	static Class resolveClass(String name, ClassLoader loader){
		if(name.equals("*"))
			return null;

		// Primitive and void names are looked up first, because Class.forName cannot load them.
		Class type = (Class)primitiveTypes.get(name);
		if(type == null)
			try{
				// Without a loader the calling class's loader is used. With a loader, the class is
				// loaded without being initialized.
				if(loader == null)
					return Class.forName(name);
				else
					return Class.forName(name, false, loader);
			}catch(ClassNotFoundException e){
				// The ClassNotFoundException class is loaded once and cached. An unknown name
				// therefore resolves to that type instead of throwing.
				if(classNotFoundType == null){
					type = loadClass("java.lang.ClassNotFoundException");
					classNotFoundType = type;
				}
				else 
					type = classNotFoundType;
			}

		return type;
	}

	/** Create a value holder for the given descriptor, target and value. **/
	public static ValueSource create(Descriptor entry, Object target, Object value){
		
		return new ValueHolder(entry, target, value, noArgs);
	}
	
	/** Create a numbered entry, indexed by this factory's name and the given position. **/
	public final Descriptor newEntry(String name, org.ixtafen.api.MemberInfo info, int pos){
		
		// Each call takes the next number, starting at 0 for every factory.
		return new NamedEntry(counter++, name, info, new NamedIndex(owner, this.name, pos));
	}
	
	/** Create a method member from its hex modifiers, name, declaring type,
	 * 			colon-separated parameter types, parameter names and exception types,
	 * 			and its return type.**/
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public final MethodInfo newMember(String modifiers, String name, 
			String declaringType, String parameterTypes, String parameterNames, 
			String exceptionTypes, String returnType){
		
		// The modifiers are hexadecimal, for example "9" gives 9 and "401" gives 1025.
		int mod = Integer.parseInt(modifiers, 16);
		
		Class declaringClass = resolveClass(declaringType, loader);
		
		// StringTokenizer skips empty tokens, so "" gives a zero-length array and "int::long"
		// gives two entries.
		StringTokenizer tokens = new StringTokenizer(parameterTypes, ":");
		
		int size = tokens.countTokens();
		
		Class[] parameterClasses = new Class[size];
		
		for(int i=0; i<size; ++i)
			parameterClasses[i] = resolveClass(tokens.nextToken(), loader);

		tokens = new StringTokenizer(parameterNames, ":");
		
		size = tokens.countTokens();
		
		String[] parameterNameArray = new String[size];
		
		for(int i=0; i<size; ++i)
			parameterNameArray[i] = tokens.nextToken();

		tokens = new StringTokenizer(exceptionTypes, ":");
		
		size = tokens.countTokens();
		
		Class[] exceptionClasses = new Class[size];
		
		for(int i=0; i<size; ++i)
			exceptionClasses[i] = resolveClass(tokens.nextToken(), loader);

		// A return type of "*" yields null.
		Class returnClass = resolveClass(returnType, loader);
		
		return new MethodImpl(mod, name, declaringClass,
				parameterClasses, parameterNameArray,
				exceptionClasses, returnClass);
	}
	
	
	//Static Initializer Method
	/** The initializer. **/
	static {

		// This runs before any use of the class, so resolveClass can rely on the table being
		// filled.
		primitiveTypes = new Hashtable();

		primitiveTypes.put("void", Void.TYPE);

		primitiveTypes.put("boolean", Boolean.TYPE);
		primitiveTypes.put("byte", Byte.TYPE);
		primitiveTypes.put("char", Character.TYPE);
		primitiveTypes.put("short", Short.TYPE);
		primitiveTypes.put("int", Integer.TYPE);
		primitiveTypes.put("long", Long.TYPE);
		primitiveTypes.put("float", Float.TYPE);
		primitiveTypes.put("double", Double.TYPE);

		noArgs = new Object[0];
	}
	
}
