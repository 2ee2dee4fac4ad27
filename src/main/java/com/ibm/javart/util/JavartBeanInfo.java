/*
 * Builds JavaBeans property descriptors for the bean class whose name is this subclass's name
 * minus its last eight characters. Subclasses register properties through the addProperty methods
 * from initProperties, which the constructor calls; the collected list then becomes the descriptor
 * array. If the bean class cannot be loaded or any descriptor fails introspection, the instance is
 * disabled and getPropertyDescriptors falls back to SimpleBeanInfo's default.
 */
package com.ibm.javart.util;

import java.beans.IndexedPropertyDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.io.Serializable;
import java.util.ArrayList;

public abstract class JavartBeanInfo extends SimpleBeanInfo implements Serializable
{
	private static final long serialVersionUID = 70L;
	
	protected Class beanclass;
	
	protected ArrayList tmpproperties = new ArrayList();
	
	private PropertyDescriptor[] properties;
	
	protected boolean disabled;

	public JavartBeanInfo()
	{
		super();
		// The bean class name is this class name without the "BeanInfo" suffix
		String clsName = getClass().getName();
		// For example, "a.FooBeanInfo" gives "a.Foo".
		String beanClassName = clsName.substring(0,clsName.length() - 8);
		try
		{
			beanclass = Class.forName(beanClassName);
		} catch (ClassNotFoundException ex)
		{
		}
		
		if( beanclass == null ){
			disabled = true;
		}
		// This runs inside the constructor, so subclass field initializers have not run yet when
		// initProperties executes.
		this.initProperties();
		
		if( !disabled ){
			// This is skipped once any registration failed, which leaves properties null, but
			// getPropertyDescriptors never returns it then.
			properties = (PropertyDescriptor[]) tmpproperties.toArray(new PropertyDescriptor[tmpproperties.size()]);
		}
	}
	
	protected abstract void initProperties();
	
	protected void addProperty( String name ){
		addProperty(name, true, true);
	}

	protected void addProperty( String name, boolean hasGet, boolean hasSet ){
		// The name is prefixed as given, so "Name" maps to getName and setName; a null accessor
		// means the property has no getter or setter.
		addProperty(name, ((hasGet)?"get"+name:null), ((hasSet)?"set"+name:null));
		
	}
	protected void addProperty( String name, String getmethod, String setmethod ){
		if( disabled ){
			return;
		}
		try
		{
			tmpproperties.add(new PropertyDescriptor(name, beanclass, getmethod, setmethod));
		} catch (IntrospectionException ex)
		{
			// A single failing descriptor disables the whole bean info.
			disabled = true;
		}
	}

	protected void addIndexedProperty( String name ){
		addIndexedProperty(name, true, true);
	}

	protected void addIndexedProperty( String name, boolean hasGet, boolean hasSet ){
		addIndexedProperty(name, ((hasGet)?"get"+name:null), ((hasSet)?"set"+name:null));
		
	}

	
	protected void addIndexedProperty( String name, String getmethod, String setmethod ){
		if( disabled ){
			return;
		}
		try
		{
			// The same method names serve as the indexed accessors, relying on overloads that take
			// an int index.
			tmpproperties.add(new IndexedPropertyDescriptor(name, beanclass,
					getmethod, setmethod, getmethod, setmethod));
		} catch (IntrospectionException ex)
		{
			disabled = true;
		}
	}


	@Override
	public java.beans.PropertyDescriptor[] getPropertyDescriptors()
	{
		if( disabled ){
			return super.getPropertyDescriptors();
		}
		return properties;
	}
}
