package com.ibm.javart.debug;

import java.io.Serializable;

import javax.el.ELException;
import javax.el.MethodExpression;
import javax.faces.context.FacesContext;
import javax.faces.el.EvaluationException;
import javax.faces.el.MethodBinding;
import javax.faces.el.MethodNotFoundException;

/**
 * A method binding of a page under the debugger (#{handler.function}): the handler function is
 * called through the expression language of the running JSF implementation, with the
 * parameter types the binding was made for.
 */
public class InterpretedMethodBinding extends MethodBinding implements Serializable
{
	private static final long serialVersionUID = 70L;

	private final String methodName;
	private final String functionClass;
	private final String expression;
	private final Class[] params;
	/**
	 * Made on the first use.
	 */
	private transient MethodExpression methodExpression;

	public InterpretedMethodBinding(String methodName, String functionClass, String expression, Class[] params)
	{
		this.methodName = methodName;
		this.functionClass = functionClass;
		this.expression = expression;
		this.params = params == null ? new Class[0] : params;
	}

	private MethodExpression methodExpression(FacesContext context)
	{
		if (methodExpression == null)
		{
			methodExpression = context.getApplication().getExpressionFactory().createMethodExpression(
				context.getELContext(), expression, Object.class, params);
		}
		return methodExpression;
	}

	/**
	 * Calls the function; an exception that it throws comes back as the cause of an
	 * EvaluationException.
	 */
	public Object invoke(FacesContext context, Object[] args) throws EvaluationException, MethodNotFoundException
	{
		try
		{
			return methodExpression(context).invoke(context.getELContext(), args);
		}
		catch (javax.el.MethodNotFoundException e)
		{
			throw notFound(e);
		}
		catch (ELException e)
		{
			Throwable cause = e.getCause() != null ? e.getCause() : e;
			throw new EvaluationException(cause.getMessage(), cause);
		}
	}

	public Class getType(FacesContext context) throws MethodNotFoundException
	{
		try
		{
			return methodExpression(context).getMethodInfo(context.getELContext()).getReturnType();
		}
		catch (ELException e)
		{
			throw notFound(e);
		}
	}

	public String getExpressionString()
	{
		return expression;
	}

	private MethodNotFoundException notFound(ELException e)
	{
		return new MethodNotFoundException("Function " + methodName + " of " + functionClass + " (" + expression
			+ ") cannot be called: " + e.getMessage(), e);
	}
}
