package com.ibm.javart.debug.resolution;

import javax.el.ELContext;
import javax.el.ValueExpression;
import javax.el.ValueReference;

/**
 * A value expression of a page under the debugger, made by InterpExpressionFactory: it is
 * evaluated by the expression of the running expression language that it wraps.
 * EGLApplication70 tests for it so that it does not rebuild an expression twice.
 */
public class InterpValueExpression extends ValueExpression
{
	private static final long serialVersionUID = 70L;

	private final ValueExpression delegate;

	public InterpValueExpression(ValueExpression delegate)
	{
		this.delegate = delegate;
	}

	public Object getValue(ELContext context)
	{
		return delegate.getValue(context);
	}

	public void setValue(ELContext context, Object value)
	{
		delegate.setValue(context, value);
	}

	public boolean isReadOnly(ELContext context)
	{
		return delegate.isReadOnly(context);
	}

	public Class getType(ELContext context)
	{
		return delegate.getType(context);
	}

	public Class getExpectedType()
	{
		return delegate.getExpectedType();
	}

	public ValueReference getValueReference(ELContext context)
	{
		return delegate.getValueReference(context);
	}

	public String getExpressionString()
	{
		return delegate.getExpressionString();
	}

	public boolean isLiteralText()
	{
		return delegate.isLiteralText();
	}

	public boolean equals(Object obj)
	{
		return obj instanceof InterpValueExpression && delegate.equals(((InterpValueExpression)obj).delegate);
	}

	public int hashCode()
	{
		return delegate.hashCode();
	}
}
