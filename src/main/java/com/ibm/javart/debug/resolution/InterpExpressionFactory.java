package com.ibm.javart.debug.resolution;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

import javax.el.ELContext;
import javax.el.ELException;
import javax.el.ELResolver;
import javax.el.ExpressionFactory;
import javax.el.MethodExpression;
import javax.el.ValueExpression;

/**
 * The expression factory of pages under the debugger: value expressions of the running
 * expression language's factory, wrapped as InterpValueExpression. Made around the
 * application's factory by EGLApplication70, or by name through the property
 * javax.el.ExpressionFactory (DebugInitializationListener); then it looks for the factory of
 * the expression language itself (its service entry, else a known implementation class), never
 * through ExpressionFactory.newInstance(), which would make this class again.
 */
public class InterpExpressionFactory extends ExpressionFactory
{
	/**
	 * Classes of the expression languages of Tomcat and Jetty, and of GlassFish.
	 */
	private static final String[] IMPLEMENTATIONS = { "org.apache.el.ExpressionFactoryImpl", "com.sun.el.ExpressionFactoryImpl" };

	private ExpressionFactory delegate;

	public InterpExpressionFactory()
	{
	}

	public InterpExpressionFactory(ExpressionFactory delegate)
	{
		this.delegate = delegate;
	}

	private synchronized ExpressionFactory delegate()
	{
		if (delegate == null)
		{
			delegate = findFactory();
		}
		return delegate;
	}

	private static ExpressionFactory findFactory()
	{
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null)
		{
			loader = InterpExpressionFactory.class.getClassLoader();
		}
		try
		{
			for (Iterator it = ServiceLoader.load(ExpressionFactory.class, loader).iterator(); it.hasNext(); )
			{
				Object factory = it.next();
				if (!(factory instanceof InterpExpressionFactory))
				{
					return (ExpressionFactory)factory;
				}
			}
		}
		catch (ServiceConfigurationError e)
		{
			// a broken entry: try the known classes
		}
		for (int i = 0; i < IMPLEMENTATIONS.length; i++)
		{
			try
			{
				return (ExpressionFactory)Class.forName(IMPLEMENTATIONS[i], true, loader).getConstructor().newInstance();
			}
			catch (Exception e)
			{
				// not this one
			}
		}
		throw new ELException("No expression language implementation was found for " + InterpExpressionFactory.class.getName() + ".");
	}

	public ValueExpression createValueExpression(ELContext context, String expression, Class expectedType)
	{
		return new InterpValueExpression(delegate().createValueExpression(context, expression, expectedType));
	}

	public ValueExpression createValueExpression(Object instance, Class expectedType)
	{
		return new InterpValueExpression(delegate().createValueExpression(instance, expectedType));
	}

	public MethodExpression createMethodExpression(ELContext context, String expression, Class expectedReturnType, Class[] expectedParamTypes)
	{
		return delegate().createMethodExpression(context, expression, expectedReturnType, expectedParamTypes);
	}

	public Object coerceToType(Object obj, Class targetType)
	{
		return delegate().coerceToType(obj, targetType);
	}

	public ELResolver getStreamELResolver()
	{
		return delegate().getStreamELResolver();
	}

	public Map<String, Method> getInitFunctionMap()
	{
		return delegate().getInitFunctionMap();
	}
}
