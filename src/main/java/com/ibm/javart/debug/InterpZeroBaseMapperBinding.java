package com.ibm.javart.debug;

/**
 * The binding of the zero-based index mapper of a field, #{handler.field_zeroBaseMapper['key']}: the handler
 * supplies the mapper, so the expression is resolved as written through the expression
 * language, like any other value binding.
 */
public class InterpZeroBaseMapperBinding extends InterpValueBinding
{
	private static final long serialVersionUID = 70L;

	public InterpZeroBaseMapperBinding(String property, String expression)
	{
		super(property, expression);
	}
}
