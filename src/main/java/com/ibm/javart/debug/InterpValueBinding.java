package com.ibm.javart.debug;

import java.io.Serializable;

import javax.el.ELException;
import javax.el.ValueExpression;
import javax.faces.application.Application;
import javax.faces.context.FacesContext;
import javax.faces.el.EvaluationException;
import javax.faces.el.PropertyNotFoundException;
import javax.faces.el.ValueBinding;

/**
 * A value binding of a page under the debugger, for the old resolution: the expression is
 * resolved through the expression language of the running JSF implementation, where the
 * handler (generated, or a record the interpreter built) supplies the value. The subclasses
 * change which expression is resolved and how its value is shown.
 */
public class InterpValueBinding extends ValueBinding implements Serializable
{
	private static final long serialVersionUID = 70L;

	/**
	 * The expression without its #{ and }.
	 */
	protected final String property;
	protected final String expression;
	/**
	 * Made on the first use, from the expression that resolvedExpression gives.
	 */
	private transient ValueExpression valueExpression;

	public InterpValueBinding(String property, String expression)
	{
		this.property = property;
		this.expression = expression;
	}

	/**
	 * The application whose expression factory makes the expression: the one of the context.
	 */
	protected Application application(FacesContext context)
	{
		return context.getApplication();
	}

	/**
	 * The expression that is resolved: the one the binding was made for.
	 */
	protected String resolvedExpression()
	{
		return expression;
	}

	protected ValueExpression valueExpression(FacesContext context)
	{
		if (valueExpression == null)
		{
			valueExpression = application(context).getExpressionFactory().createValueExpression(
				context.getELContext(), resolvedExpression(), Object.class);
		}
		return valueExpression;
	}

	public Object getValue(FacesContext context) throws EvaluationException, PropertyNotFoundException
	{
		try
		{
			return valueExpression(context).getValue(context.getELContext());
		}
		catch (ELException e)
		{
			throw translate(e);
		}
	}

	public void setValue(FacesContext context, Object value) throws EvaluationException, PropertyNotFoundException
	{
		try
		{
			valueExpression(context).setValue(context.getELContext(), value);
		}
		catch (ELException e)
		{
			throw translate(e);
		}
	}

	public boolean isReadOnly(FacesContext context) throws EvaluationException, PropertyNotFoundException
	{
		try
		{
			return valueExpression(context).isReadOnly(context.getELContext());
		}
		catch (ELException e)
		{
			throw translate(e);
		}
	}

	public Class getType(FacesContext context) throws EvaluationException, PropertyNotFoundException
	{
		try
		{
			return valueExpression(context).getType(context.getELContext());
		}
		catch (ELException e)
		{
			throw translate(e);
		}
	}

	public String getExpressionString()
	{
		return expression;
	}

	/**
	 * The JSF 1.x exception for an exception of the expression language: an unknown property
	 * stays one.
	 */
	protected EvaluationException translate(ELException e)
	{
		if (e instanceof javax.el.PropertyNotFoundException)
		{
			return new PropertyNotFoundException(e.getMessage(), e);
		}
		return new EvaluationException(e.getMessage(), e);
	}
}
