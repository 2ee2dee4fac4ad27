/*
 * Wraps a JSF Application and forwards the component, converter, validator, locale, handler and
 * resolver calls to it unchanged. Only createMethodBinding and createValueBinding differ, building
 * their bindings through ApplicationHelper. It holds no state besides the wrapped application.
 * EGLApplicationFactory installs it when DebugUtilities.isTomcatDebug holds, isWASDebug does not,
 * and none of the three debug-mode system properties it reads is "true".
 */
package com.ibm.javart.debug;

import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

import javax.faces.FacesException;
import javax.faces.application.Application;
import javax.faces.application.NavigationHandler;
import javax.faces.application.StateManager;
import javax.faces.application.ViewHandler;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.el.MethodBinding;
import javax.faces.el.PropertyResolver;
import javax.faces.el.ReferenceSyntaxException;
import javax.faces.el.ValueBinding;
import javax.faces.el.VariableResolver;
import javax.faces.event.ActionListener;
import javax.faces.validator.Validator;

/**
 * Overrides only the methods declared here; any other Application method, such as
 * getExpressionFactory or createComponent with a ValueExpression, is inherited from the base class
 * and not forwarded to backingApp.
 */
public class EGLApplicationImpl extends Application implements EGLApplication
{
	
	/**
	 * Set once in the constructor; all settings, including locales, handlers and resolvers, are
	 * read from and written to this instance.
	 */
	private final Application backingApp;
	
	public EGLApplicationImpl(Application backingApp)
	{
		this.backingApp = backingApp;
	}
	
	/**
	 * Exposes the application this wrapper was built around, so code holding only the
	 * EGLApplication interface can reach it.
	 */
	public Application getBackingApplication()
	{
		return backingApp;
	}
	
	public void addComponent(String componentType, String componentClass)
	{
		backingApp.addComponent(componentType, componentClass);
	}
	
	public void addConverter(String converterId, String converterClass)
	{
		backingApp.addConverter(converterId, converterClass);
	}
	
	public void addConverter(Class targetType, String converterClass)
	{
		backingApp.addConverter(targetType, converterClass);
	}
	
	public void addValidator(String validatorId, String validatorClass)
	{
		backingApp.addValidator(validatorId, validatorClass);
	}
	
	public UIComponent createComponent(String componentType) throws FacesException
	{
		return backingApp.createComponent(componentType);
	}
	
	/**
	 * Forwards the ValueBinding as given; no conversion is applied here.
	 */
	public UIComponent createComponent(ValueBinding valueBinding, FacesContext facesContext, String componentType) throws FacesException
	{
		return backingApp.createComponent(valueBinding, facesContext, componentType);
	}
	
	public Converter createConverter(String converterId)
	{
		return backingApp.createConverter(converterId);
	}
	
	public Converter createConverter(Class targetClass)
	{
		return backingApp.createConverter(targetClass);
	}
	
	public Validator createValidator(String validatorId) throws FacesException
	{
		return backingApp.createValidator(validatorId);
	}
	
	public ActionListener getActionListener()
	{
		return backingApp.getActionListener();
	}
	
	public Iterator getComponentTypes()
	{
		return backingApp.getComponentTypes();
	}
	
	public Iterator getConverterIds()
	{
		return backingApp.getConverterIds();
	}
	
	public Iterator getConverterTypes()
	{
		return backingApp.getConverterTypes();
	}
	
	public Locale getDefaultLocale()
	{
		return backingApp.getDefaultLocale();
	}
	
	public String getDefaultRenderKitId()
	{
		return backingApp.getDefaultRenderKitId();
	}
	
	public String getMessageBundle()
	{
		return backingApp.getMessageBundle();
	}
	
	public NavigationHandler getNavigationHandler()
	{
		return backingApp.getNavigationHandler();
	}
	
	public PropertyResolver getPropertyResolver()
	{
		return backingApp.getPropertyResolver();
	}
	
	public StateManager getStateManager()
	{
		return backingApp.getStateManager();
	}
	
	public Iterator getSupportedLocales()
	{
		return backingApp.getSupportedLocales();
	}
	
	public Iterator getValidatorIds()
	{
		return backingApp.getValidatorIds();
	}
	
	public VariableResolver getVariableResolver()
	{
		return backingApp.getVariableResolver();
	}
	
	public ViewHandler getViewHandler()
	{
		return backingApp.getViewHandler();
	}
	
	/**
	 * Each setter changes the wrapped application, and the matching getter reads from it, so a
	 * value set through either object is visible through both.
	 */
	public void setActionListener(ActionListener listener)
	{
		backingApp.setActionListener(listener);
	}
	
	public void setDefaultLocale(Locale locale)
	{
		backingApp.setDefaultLocale(locale);
	}
	
	public void setDefaultRenderKitId(String renderKitId)
	{
		backingApp.setDefaultRenderKitId(renderKitId);
	}
	
	public void setMessageBundle(String bundleName)
	{
		backingApp.setMessageBundle(bundleName);
	}
	
	public void setNavigationHandler(NavigationHandler navigationHandler)
	{
		backingApp.setNavigationHandler(navigationHandler);
	}
	
	public void setPropertyResolver(PropertyResolver resolver)
	{
		backingApp.setPropertyResolver(resolver);
	}
	
	public void setStateManager(StateManager manager)
	{
		backingApp.setStateManager(manager);
	}
	
	public void setSupportedLocales(Collection locales)
	{
		backingApp.setSupportedLocales(locales);
	}
	
	public void setVariableResolver(VariableResolver resolver)
	{
		backingApp.setVariableResolver(resolver);
	}
	
	public void setViewHandler(ViewHandler handler)
	{
		backingApp.setViewHandler(handler);
	}
	
	/**
	 * Ignores backingApp and builds the binding from the reference and parameter types alone
	 * through ApplicationHelper.
	 */
	public MethodBinding createMethodBinding(String ref, Class[] params) throws ReferenceSyntaxException
	{
		return ApplicationHelper.createMethodBinding(ref, params);
	}
	
	/**
	 * Passes backingApp to ApplicationHelper together with the reference, giving the helper access
	 * to the wrapped application while it builds the binding.
	 */
	public ValueBinding createValueBinding(String ref) throws ReferenceSyntaxException
	{
		return ApplicationHelper.createValueBinding(backingApp, ref);
	}
}
