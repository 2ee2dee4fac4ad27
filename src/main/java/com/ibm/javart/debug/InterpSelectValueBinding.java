package com.ibm.javart.debug;

import java.lang.reflect.Array;
import java.util.Collection;

import javax.faces.context.FacesContext;
import javax.faces.el.EvaluationException;
import javax.faces.el.PropertyNotFoundException;
import javax.faces.model.SelectItem;

/**
 * The binding of #{selectitems.handler.field}: the choices of a selection list, made from the
 * value of #{handler.field}. Each element of an array or collection is one choice whose value
 * and label are the element (a SelectItem stays as it is); any other value is a single choice,
 * and null is none. It is read-only.
 */
public class InterpSelectValueBinding extends InterpValueBinding
{
	private static final long serialVersionUID = 70L;

	private static final String PREFIX = "selectitems.";

	public InterpSelectValueBinding(String property, String expression)
	{
		super(property, expression);
	}

	protected String resolvedExpression()
	{
		return "#{" + property.substring(PREFIX.length()) + "}";
	}

	public Object getValue(FacesContext context) throws EvaluationException, PropertyNotFoundException
	{
		Object value = super.getValue(context);
		if (value == null)
		{
			return new SelectItem[0];
		}
		if (value instanceof Collection)
		{
			value = ((Collection)value).toArray();
		}
		if (!value.getClass().isArray())
		{
			return new SelectItem[] { selectItem(value) };
		}
		SelectItem[] items = new SelectItem[Array.getLength(value)];
		for (int i = 0; i < items.length; i++)
		{
			items[i] = selectItem(Array.get(value, i));
		}
		return items;
	}

	private static SelectItem selectItem(Object element)
	{
		return element instanceof SelectItem ? (SelectItem)element : new SelectItem(element, String.valueOf(element));
	}

	public void setValue(FacesContext context, Object value) throws EvaluationException, PropertyNotFoundException
	{
		throw new EvaluationException(expression + " is read-only.");
	}

	public boolean isReadOnly(FacesContext context) throws EvaluationException, PropertyNotFoundException
	{
		return true;
	}

	public Class getType(FacesContext context) throws EvaluationException, PropertyNotFoundException
	{
		return SelectItem[].class;
	}
}
