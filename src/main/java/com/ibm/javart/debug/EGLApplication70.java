/*
 * Wraps another JSF Application and forwards almost every call to it unchanged, changing only how
 * expressions and bindings are built. getExpressionFactory wraps the backing application's factory
 * in an InterpExpressionFactory on first use and caches it in a field. The three-argument
 * createComponent that takes a ValueExpression sends other kinds of expression through that
 * factory before delegating. createMethodBinding and createValueBinding go to ApplicationHelper
 * instead of the backing application, and only the latter passes the backing application along.
 * The wrapper holds no state besides the backing reference and the cached factory, so settings,
 * listeners and subscriptions all live in the backing application.
 */
package com.ibm.javart.debug;

import com.ibm.javart.debug.resolution.InterpExpressionFactory;
import com.ibm.javart.debug.resolution.InterpValueExpression;

import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.el.ELContextListener;
import javax.el.ELResolver;
import javax.el.ExpressionFactory;
import javax.el.ValueExpression;
import javax.faces.FacesException;
import javax.faces.application.Application;
import javax.faces.application.NavigationHandler;
import javax.faces.application.ProjectStage;
import javax.faces.application.Resource;
import javax.faces.application.ResourceHandler;
import javax.faces.application.StateManager;
import javax.faces.application.ViewHandler;
import javax.faces.component.UIComponent;
import javax.faces.component.behavior.Behavior;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.el.MethodBinding;
import javax.faces.el.PropertyResolver;
import javax.faces.el.ReferenceSyntaxException;
import javax.faces.el.ValueBinding;
import javax.faces.el.VariableResolver;
import javax.faces.event.ActionListener;
import javax.faces.event.SystemEvent;
import javax.faces.event.SystemEventListener;
import javax.faces.validator.Validator;

/**
 * Implements EGLApplication so callers can recognise the wrapper and reach the wrapped instance
 * through getBackingApplication; EGLApplicationFactory checks for this interface so an application
 * is not wrapped twice.
 */
public class EGLApplication70 extends Application implements EGLApplication
{
	
	/**
	 * The application every call is forwarded to; it is set once in the constructor and never
	 * replaced, so locales, handlers, resolvers and listeners are read from and written to it.
	 */
	private final Application backingApp;
	/**
	 * Null until getExpressionFactory first runs; from then on the same wrapper is returned on
	 * each call.
	 */
	private ExpressionFactory factory;
	
	/**
	 * Stores the given application as is, with no null check, so a null argument only surfaces
	 * when a forwarded method is called.
	 */
	public EGLApplication70(Application backingApp)
	{
		this.backingApp = backingApp;
	}
	
	/**
	 * Returns the wrapped instance itself, which lets callers skip the expression handling added
	 * by this class.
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
	 * Forwards the older ValueBinding form as given, without the conversion applied to
	 * ValueExpression arguments further down.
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
	 * Setters change the wrapped application, and the getters above read from it, so a value set
	 * through either object is seen through both.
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
	 * Builds the binding from the reference and parameter types alone through ApplicationHelper;
	 * the backing application is not consulted.
	 */
	public MethodBinding createMethodBinding(String ref, Class[] params) throws ReferenceSyntaxException
	{
		return ApplicationHelper.createMethodBinding(ref, params);
	}
	
	/**
	 * Unlike createMethodBinding, hands the backing application to ApplicationHelper together with
	 * the reference string.
	 */
	public ValueBinding createValueBinding(String ref) throws ReferenceSyntaxException
	{
		return ApplicationHelper.createValueBinding(backingApp, ref);
	}
	
	public void addELContextListener(ELContextListener listener)
	{
		backingApp.addELContextListener(listener);
	}
	
	public void addELResolver(ELResolver resolver)
	{
		backingApp.addELResolver(resolver);
	}
	
	/**
	 * Makes sure the component-binding expression given to the backing application is an
	 * InterpValueExpression. Any other expression, for example one made by another factory for
	 * "#{bean.comp}", is rebuilt from its expression string and expected type with the context's
	 * ELContext before the component is created.
	 */
	public UIComponent createComponent(ValueExpression componentExpression, FacesContext context, String componentType ) throws FacesException
	{
		if (!(componentExpression instanceof InterpValueExpression))
		{
			// Calls getExpressionFactory rather than reading the field, so the factory is created
			// here if this is its first use.
			componentExpression = getExpressionFactory().createValueExpression(context.getELContext(), componentExpression.getExpressionString(), componentExpression.getExpectedType());
		}
		return backingApp.createComponent(componentExpression, context, componentType);
	}
	
	/**
	 * Passes the expression string straight to the backing application; it is not rebuilt here,
	 * unlike in createComponent.
	 */
	public Object evaluateExpressionGet(FacesContext facesContext, String expression, Class type)
	{
		return backingApp.evaluateExpressionGet(facesContext, expression, type);
	}
	
	public ELContextListener[] getELContextListeners()
	{
		return backingApp.getELContextListeners();
	}
	
	public ELResolver getELResolver()
	{
		return backingApp.getELResolver();
	}
	
	/**
	 * Fetches the backing application's factory only once, on the first call, and keeps the
	 * wrapper, so every later caller, including createComponent, parses expressions through the
	 * same InterpExpressionFactory.
	 */
	public ExpressionFactory getExpressionFactory()
	{
		if (factory == null)
			factory = new InterpExpressionFactory( backingApp.getExpressionFactory() );
		return factory;
	}
	
	public ResourceBundle getResourceBundle(FacesContext facesContext, String name)
	{
		return backingApp.getResourceBundle(facesContext, name);
	}
	
	public void removeELContextListener(ELContextListener listener)
	{
		backingApp.removeELContextListener(listener);
	}
	
	public ResourceHandler getResourceHandler()
	{
		return backingApp.getResourceHandler();
	}
	
	public void setResourceHandler(ResourceHandler resourceHandler)
	{
		backingApp.setResourceHandler(resourceHandler);
	}

	/**
	 * The behavior, default-validator, resource, project-stage and event methods from here on
	 * forward to the backing application unchanged, so subscriptions and published events are
	 * handled there.
	 */
	public void addBehavior(String behaviorId, String behaviorClass)
	{
		backingApp.addBehavior(behaviorId, behaviorClass);
	}

	public void addDefaultValidatorId(String validatorId)
	{
		backingApp.addDefaultValidatorId(validatorId);
	}

	public Behavior createBehavior(String behaviorId) throws FacesException
	{
		return backingApp.createBehavior(behaviorId);
	}

	public UIComponent createComponent(FacesContext i_facesContext, Resource resource)
	{
		return backingApp.createComponent(i_facesContext,  resource);
	}

	public UIComponent createComponent(
		FacesContext i_facesContext,
		String componentType,
		String rendererType)
	{
		return backingApp.createComponent(i_facesContext, componentType, rendererType);			
	}

	/**
	 * Passes the expression through unchanged; only the three-argument ValueExpression overload
	 * turns it into an InterpValueExpression.
	 */
	public UIComponent createComponent(
		ValueExpression componentExpression,
		FacesContext context,
		String componentType,
		String rendererType)
	{
	
		return backingApp.createComponent(componentExpression, context, componentType, rendererType);
	}

	public Iterator<String> getBehaviorIds()
	{
		return backingApp.getBehaviorIds()	;
	}

	public ProjectStage getProjectStage()
	{
		return backingApp.getProjectStage()	;
	}

	public Map<String, String> getDefaultValidatorInfo()
	{
		return backingApp.getDefaultValidatorInfo();
	}

	public void publishEvent(
		FacesContext i_facesContext,
		Class<? extends SystemEvent> eventClass,
		Class<?> sourceBaseType,
		Object source)
	{
		backingApp.publishEvent(i_facesContext, eventClass, sourceBaseType, source);		
	}

	public void publishEvent(FacesContext i_facesContext, Class<? extends SystemEvent> eventClass, Object source)
	{
		backingApp.publishEvent(i_facesContext, eventClass, source);
	}

	public void subscribeToEvent(
		Class<? extends SystemEvent> eventClass,
		Class<?> sourceClass,
		SystemEventListener listener)
	{
		backingApp.subscribeToEvent(eventClass, sourceClass, listener);		
	}

	public void subscribeToEvent(Class<? extends SystemEvent> eventClass, SystemEventListener listener)
	{
		backingApp.subscribeToEvent(eventClass,  listener);
	}

	public void unsubscribeFromEvent(
		Class<? extends SystemEvent> eventClass,
		Class<?> sourceClass,
		SystemEventListener listener)
	{
		backingApp.unsubscribeFromEvent(eventClass, sourceClass, listener);		
	}

	public void unsubscribeFromEvent(Class<? extends SystemEvent> eventClass, SystemEventListener listener)
	{
		backingApp.unsubscribeFromEvent(eventClass,  listener);		
	}
}
