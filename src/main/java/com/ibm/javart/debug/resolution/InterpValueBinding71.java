package com.ibm.javart.debug.resolution;

import com.ibm.javart.debug.InterpValueBinding;

import javax.faces.application.Application;
import javax.faces.context.FacesContext;

/**
 * A value binding of a page under the debugger (the resolution since JSF 1.2): the expression
 * is resolved through the expression language of the application it was made for, which is
 * the backing application of a debug Application; records the interpreter built are maps to
 * that language.
 */
public class InterpValueBinding71 extends InterpValueBinding
{
	private static final long serialVersionUID = 70L;

	/**
	 * Not kept when the binding is serialized; then the context's application is used.
	 */
	private final transient Application app;

	public InterpValueBinding71(String expression, Application app)
	{
		super(expression.startsWith("#{") && expression.endsWith("}") ? expression.substring(2, expression.length() - 1) : expression, expression);
		this.app = app;
	}

	protected Application application(FacesContext context)
	{
		return app != null ? app : super.application(context);
	}
}
