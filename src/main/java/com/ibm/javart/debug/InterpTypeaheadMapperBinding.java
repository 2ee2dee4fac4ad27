package com.ibm.javart.debug;

/**
 * The binding of the type-ahead mapper of a field, #{handler.field_typeaheadMapper['key']}: the handler
 * supplies the mapper, so the expression is resolved as written through the expression
 * language, like any other value binding.
 */
public class InterpTypeaheadMapperBinding extends InterpValueBinding
{
	private static final long serialVersionUID = 70L;

	public InterpTypeaheadMapperBinding(String property, String expression)
	{
		super(property, expression);
	}
}
