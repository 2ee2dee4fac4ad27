/*
 * Routes HTTP requests from a Rich UI browser either to external REST or SOAP services (proxy
 * mode) or to EGL services run in this runtime, and wraps each result or error into an
 * HttpResponse with a status. The public runProxy picks one of three paths (dedicated call,
 * proxied external call, or local EGL service call), and each path builds a RestServiceDelegate
 * through an overridable factory. The Program and Trace are created lazily on first use and then
 * reused. elapseTime is one field per instance, so each traceElapsedTime(true) must be followed by
 * traceElapsedTime(false) before another call starts timing. Protected no-op or pass-through
 * methods are hooks that subclasses can override.
 */
package com.ibm.javart.services;

import com.ibm.javart.IntValue;
import com.ibm.javart.JavartException;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.Trace;
import com.ibm.javart.ui.gateway.UIGatewayService;
import com.ibm.javart.util.JavartUtil;
import com.ibm.javart.util.ServiceUtilities;

import egl.core.ServiceBindingException_Ex;
import egl.core.ServiceInvocationException_Ex;
import egl.core.ServiceKind;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ProxyEventHandler extends EglHttpConnection {

	// request header holding the response timeout
	private static String HTTP_RESPONSE_TIMEOUT = "EGL_TIMEOUT";
	
	/**
	 * Holds the start time in milliseconds between traceElapsedTime(true) and
	 * traceElapsedTime(false), and afterwards the computed duration that gets traced.
	 */
	private long elapseTime;
	
	/**
	 * When false, runProxy never takes the ___proxy branches. It also selects the program name.
	 */
	private boolean isProxy;
	
	/**
	 * Created on demand by program(). Use program() rather than this field unless program() has
	 * already run.
	 */
	private Program program;
	private String programName;
	
	private Trace tracer;	

	/**
	 * Maps path info and HTTP method to service details. When it is null, eglServiceCall does no
	 * service lookup for REST RPC posts.
	 */
	private RestServiceProjectInfo restServiceProjectInfo;
	
    public static Map clientSession2ServiceSessionId = new HashMap();

    
	/**
	 * Proxy mode with no REST service project info.
	 */
	public ProxyEventHandler() {
		this(null, true);
	}
	
	public ProxyEventHandler(RestServiceProjectInfo restServiceProjectInfo, boolean isProxy) {
		this.restServiceProjectInfo = restServiceProjectInfo;
		this.isProxy = isProxy;
		// Computed once here, and used when program() first creates the Program.
		programName = programName(isProxy);
	}
	
	@Override
	protected Program program() {
		// Lazy creation. isJ2EE() is passed so that a subclass can choose the runtime environment.
		if (program == null) {
			program = ServiceUtilities.programInstance(programName, isJ2EE());
		}
		return program;
	}
	
	protected void purgeWsdlCache() {
		RuntimeBindings.purgeWsdlCache();
	}

	/**
	 * Both ___proxy branches need the substring in the URL and isProxy true. Any other request,
	 * such as "/app/svc" or any URL when isProxy is false, goes to eglServiceCall.
	 */
	public HttpResponse runProxy(String URL, RuiBrowserHttpRequest rbHttpRequest, HttpRequest httpRequest) {

		HttpResponse response = new HttpResponse();
		trace( rbHttpRequest );
			
		// Checked before the general proxy branch because both share the ___proxy condition, so
		// reversing them would never reach dedicated calls.
		if (URL.indexOf("___proxy") != -1  && isProxy && RestServiceUtilities.isEGLDedicatedCall(httpRequest)){
			response = eglDedicatedServiceCall(rbHttpRequest, httpRequest);
		} else if (URL.indexOf("___proxy") != -1  && isProxy) {
			// Only affects the kind recorded in error messages built below.
			IntValue serviceKind = RestServiceUtilities.isSoapCall(httpRequest) ? ServiceKind.WEB : ServiceKind.REST;
			try {								
				HttpResponse xfHttpResponse = this.runProxy(httpRequest);					
				// A null result from the private runProxy is turned into a failed inner response
				// carrying an EGL1545E message for the request's exception URL.
				if (xfHttpResponse == null) {
					xfHttpResponse = new HttpResponse();
					xfHttpResponse.setStatus(RestServiceUtilities.HTTP_STATUS_FAILED);									
					String eglMessage = RestServiceUtilities.buildServiceInvocationException(program(),"EGL1545E", new String[]{httpRequest.getExceptionURL()}, null, serviceKind);
					xfHttpResponse.setBody(eglMessage);								
				}						
				// On this path the outer response is always OK. Success or failure of the target
				// service is carried in the inner response placed in the body.
				response.setStatus(RestServiceUtilities.HTTP_STATUS_OK);	
				response.setStatusMessage(RestServiceUtilities.HTTP_STATUS_MSG_OK);
				response.setBody(xfHttpResponse);
			} catch (ServiceBindingException_Ex e) {
				response.setStatus(RestServiceUtilities.HTTP_STATUS_FAILED);
				response.setStatusMessage(RestServiceUtilities.HTTP_STATUS_MSG_FAILED);
				response.setBody(e);							    	
			} catch (ServiceInvocationException_Ex e) {
				response.setStatus(RestServiceUtilities.HTTP_STATUS_FAILED);		
				response.setStatusMessage(RestServiceUtilities.HTTP_STATUS_MSG_FAILED);				    		
				response.setBody(e);			
            } catch (Throwable e) {  
            	String eglMessage = RestServiceUtilities.buildServiceInvocationException(
						this.program(),"EGL1538E",new Object[]{},e, serviceKind);
            	response.setBody(eglMessage);
            	response.setStatus(RestServiceUtilities.HTTP_STATUS_FAILED);		
				response.setStatusMessage(RestServiceUtilities.HTTP_STATUS_MSG_FAILED);
            }			
		} else {
			response = this.eglServiceCall(URL, rbHttpRequest, httpRequest);			
		}
		
		// Runs on every path once the response is complete. This trace overload swallows its own
		// exceptions.
		trace( program(), response );
		
		return response;
	}
	
	/**
	 * Uses the SOAP path only when the method matches the JSON-RPC post id and an EGLSOAP header
	 * is present. Otherwise the request is validated, invoked as REST, and its body is replaced by
	 * the trimmed JSON string.
	 */
	private HttpResponse runProxy(HttpRequest httpRequest) throws Exception
	{
		HttpResponse response = null;
		Map header = httpRequest.getHeaders();
		
		if ( RestServiceUtilities.JSON_RPC_POST_METHOD_ID.equalsIgnoreCase(httpRequest.getMethod()) && header != null &&
			 header.get("EGLSOAP") != null ) {
			response = this.soapServiceCall(httpRequest.getBody(), header);
		} else {
			RestServiceInvoker restServiceInvoker = new RestServiceInvoker(this.program());	
			// Reads the field directly. This relies on program() having been called on the
			// previous line.
			RestServiceUtilities.validateUrl(this.program, httpRequest);							
			response = restServiceInvoker.invokeRestService(httpRequest, this);				
			String result = response.getBody(program());
			result = RestServiceUtilities.trimJSON(result);
			response.setBody(result);
		}
		
		return response;
	}

	/**
	 * Hook for subclasses to add header values to a service response.
	 * @param response where additional header values might be placed.
	 */
	protected void addHeaderValues(HttpResponse response) {}
	
	/**
	 * Hook called with true before a local service call and with false in a finally block
	 * afterwards.
	 */
	protected void updateInUse(boolean isInUse) {}
		
	//Detects an error by matching the JSON error prefix in the result string
	protected boolean resultContainsError(String result) {
		// Plain substring test with exact spacing. For example, "{\"error\" : {\"code\":1}}"
		// matches, but "{\"error\":{" does not. Callers pass strings from wrapperProxyReturn,
		// which are never null.
		if (result.indexOf("{\"error\" : {") != -1) {
			return true;
		} else {
			return false;
		}
		
	}
	/**
	 * Handles requests without the proxy marker. SOAP posts and REST RPC posts are invoked
	 * locally, and any other method produces EGL1573E. A ServiceInvocationException_Ex is turned
	 * into a FAILED response instead of propagating.
	 */
	private HttpResponse  eglServiceCall(String URL, RuiBrowserHttpRequest rbHttpRequest, HttpRequest httpRequest) {
		
		String method = rbHttpRequest.getMethod();
		String body =  rbHttpRequest.getContent();
		Map header = rbHttpRequest.getHeaders();
		HttpResponse response = null; 
		String responseOfSerivce = null;
		RestServiceDelegate restServiceDelegate  = null;
		
		// Paired with the finally block, so the in-use flag is cleared even when an exception is
		// thrown.
		updateInUse(true);
		try {							
			//Check if this is a soap call.
			if ( RestServiceUtilities.JSON_RPC_POST_METHOD_ID.equalsIgnoreCase(method) && header != null && header.get("EGLSOAP") != null ) {
				response = soapServiceCall(body, header);				
			}else if (RestServiceUtilities.JSON_RPC_POST_METHOD_ID.equalsIgnoreCase(method)) {
				
				// this is an EGL REST RPC service
				trace("this is an EGL REST RPC service");
				
				String pathInfo = null;
				// httpRequest may be null, in which case path info is always derived from the URL.
				if (httpRequest != null) {
					pathInfo = httpRequest.getPathInfo();
				}
	    		
	    		if(pathInfo == null || pathInfo.length() == 0){
	    			// derive the path info from the URL; the first part of the path is the context root, the second is the application name
	    			String path;
	    			try {
	    				path = new URL(URL).getPath();
	    			} catch (MalformedURLException e) {
	    				// A string that is not a full URL, such as "/ctx/app/svc", is treated as
	    				// the path itself.
	    				path = URL;
	    			}
	    			// Finds the third slash. For "/ctx/app/svc/fn", the slashes are at 0, 4 and 8,
	    			// giving pathInfo "/svc/fn". For "/ctx/app" there is no third slash, so index
	    			// becomes the length and pathInfo is empty.
	    			int index = path.indexOf('/', path.indexOf('/', path.indexOf('/') + 1) + 1);
	    			if (index == -1) {
	    				index = path.length();
	    			}
		    		pathInfo = path.substring(index);	    		
	    		}
	    		
	    		RestServiceProjectInfo.ServiceFunctionInfo serviceInfo = null;
	    		if (restServiceProjectInfo != null) {
	    			// Looked up by both path info and HTTP method, so the same path with a
	    			// different method can resolve differently.
	    			serviceInfo = restServiceProjectInfo.getServiceFunctionInfo(pathInfo, method);
	    			if(tracer().traceIsOn(Trace.CALLS) && serviceInfo != null){
	    				this.trace("invoking service " +  serviceInfo.getClassName());	    			
	    				this.trace("    request encoding:" + serviceInfo.getInEncoding());
	    				this.trace("    response encoding:" + serviceInfo.getOutEncoding());
	    				this.trace("    hostProgramService?:" + serviceInfo.isHostProgramService());
	    				this.trace("    body:" + body);
	    			}
	    			
	    			response = new HttpResponse();
	    			
	    			// Plain EGL service branch. Host program services take the next branch, and an
	    			// unknown service ends in EGL1543E.
	    			if(serviceInfo != null && !serviceInfo.isHostProgramService()){
	    				
	    				//basic service
	    				boolean isStateful = serviceInfo.isStatefulService() && UIGatewayService.class.getName().equals(serviceInfo.getClassName());

	    				// isStateful is true only for a stateful service whose class is
	    				// UIGatewayService. The default factory ignores the flag.
	    				restServiceDelegate = this.getRestServiceDelegate(isStateful);
	    				
	    				// Timing covers both decoding the request and invoking the service.
	    				traceElapsedTime(true);
	    				RestServiceDelegate.FunctionInfo functionInfo = restServiceDelegate.getFunctionInfo(serviceInfo.getInEncoding(), serviceInfo.getOutEncoding(), 
	    																								body, 
	    																								new EGLBinding("eglBinding", serviceInfo.getClassName(), "", new ProtocolLOCAL("")));
	    				// A null return is sent as "{}", and any other value as its toString().
	    				responseOfSerivce = this.wrapperProxyReturn(restServiceDelegate.invokeEglService(functionInfo));
	    				traceElapsedTime(false);
	    				
	    				if(tracer().traceIsOn(Trace.CALLS)){
	    					this.trace("returned from service" + (responseOfSerivce==null?"null":responseOfSerivce));
	    				}
	    				response.setBody(responseOfSerivce);
	    				
	    				this.addHeaderValues(response);
	    				
	    				// Errors from the service arrive only as JSON text, so the status is
	    				// derived from the body.
	    				boolean error = this.resultContainsError(responseOfSerivce);
	    				response.setStatus(error?RestServiceUtilities.HTTP_STATUS_FAILED:RestServiceUtilities.HTTP_STATUS_OK);
	    				response.setStatusMessage(error?"FAILED":"OK");

	    			}else if(serviceInfo != null && serviceInfo.isHostProgramService()){
	    				
	    				//host program service
	    				restServiceDelegate = this.getRestServiceDelegate(serviceInfo.isStatefulService());
	    				
	    				// Authentication from the browser headers must be set on the delegate
	    				// before the host program is invoked.
	    				RestServiceUtilities.setAuthentication(restServiceDelegate, header);
	    				
	    				traceElapsedTime(true);
	    				RestServiceDelegate.FunctionInfo functionInfo = restServiceDelegate.getFunctionInfo(serviceInfo.getInEncoding(), serviceInfo.getOutEncoding(), 
	    						body,
	    						new EGLBinding("eglBinding",serviceInfo.getClassName(), "", new ProtocolLOCAL("")));

	    				responseOfSerivce = this.wrapperProxyReturn(restServiceDelegate.invokeHostProgramService(functionInfo));
	    				traceElapsedTime(false);
	    				if(tracer().traceIsOn(Trace.CALLS)){
	    					this.trace("returned from host program service" + (responseOfSerivce == null?"null":responseOfSerivce));
	    				}
	    				response.setBody(responseOfSerivce);
	    				
	    				boolean error = this.resultContainsError(responseOfSerivce);
	    				response.setStatus(error?RestServiceUtilities.HTTP_STATUS_FAILED:RestServiceUtilities.HTTP_STATUS_OK);
	    				response.setStatusMessage(error?"FAILED":"OK");

	    			}else{
	    				//service info is null
	    				ServiceInvocationException_Ex ex = null;
	    				// If building the message itself throws a JavartException, ex stays null,
	    				// nothing is thrown, and the response created above is returned without a
	    				// status.
	    				try{
	    					String messageText = JavartUtil.errorMessage(program(), 
	    														"EGL1543E",
	    														new String[]{URL});
	    					ex = ServiceUtilities.buildInvocationException(program(), "EGL1543E", messageText, "", "", "", ServiceKind.WEB.getValue());	    				
	    				}catch(JavartException e){
	    					
	    				}
	    				if(ex != null){
	    					throw ex;
	    				}
	    			}
	    		}
				
			}else {
				// Any method other than the JSON-RPC post id, for example GET, is rejected with
				// EGL1573E naming that method.
				ServiceInvocationException_Ex ex = null;
				try{
					String messageText = JavartUtil.errorMessage(this.program(), 
														  "EGL1573E",
														  new String[]{method});
					ex = ServiceUtilities.buildInvocationException(this.program(), "EGL1573E", messageText, "", "", "", ServiceKind.WEB.getValue());					
				}catch(JavartException e){
					
				}
				if(ex != null){
					throw ex;
				}
			}
		}catch(ServiceInvocationException_Ex ex){
			// Response is still null when the exception comes from the unsupported-method branch.
			if(response == null){
				response = new HttpResponse();
			}
			response.setBody(ex);
			response.setStatus(RestServiceUtilities.HTTP_STATUS_FAILED);
			response.setStatusMessage("FAILED");						
		} finally {
			updateInUse(false);
		}
		return response;
	}
	
	/**
	 * The browser content is itself a serialized HTTP request. Its body is decoded with encodings
	 * 0 and 0 and invoked as an EGL service without project info. The result is wrapped in an
	 * outer OK response.
	 */
	private HttpResponse  eglDedicatedServiceCall(RuiBrowserHttpRequest rbHttpRequest, HttpRequest httpRequest) {
		if (tracer().traceIsOn(Trace.CALLS)){
			this.trace("Dedicated service.");
		}
		
		HttpResponse response = new HttpResponse();
		
		String content = rbHttpRequest.getContent();			
				
		HttpResponse xfHttpResponse = new HttpResponse();
		String responseOfSerivce = null;
		RestServiceDelegate restServiceDelegate  = null;

		updateInUse(true);
		try {
			// HttpRequest.create parses the embedded request, and any parsing failure is reported
			// through the Throwable handler.
			HttpRequest xfHttpRequest = HttpRequest.create(content);
			String methodBody = xfHttpRequest.getBody();
	    	
			restServiceDelegate = this.getRestServiceDelegate(false);
			traceElapsedTime(true);
			       						
	    	RestServiceDelegate.FunctionInfo functionInfo = restServiceDelegate.getFunctionInfo(0, 0, methodBody);
	    	if(tracer().traceIsOn(Trace.CALLS)){
	    		this.trace("  invoking function " + (functionInfo != null && functionInfo.getOperationName() != null?functionInfo.getOperationName():"null"));
	    	}
	    		    	
			responseOfSerivce = this.wrapperProxyReturn(restServiceDelegate.invokeEglService(functionInfo));
			traceElapsedTime(false);
			if(tracer().traceIsOn(Trace.CALLS)){
				String returnData = "return data from dedicated service:" + (responseOfSerivce==null?"null":responseOfSerivce); 
				this.trace(returnData);
			}
			xfHttpResponse.setBody(responseOfSerivce);
					
			boolean error = this.resultContainsError(responseOfSerivce);
			xfHttpResponse.setStatus(error?RestServiceUtilities.HTTP_STATUS_FAILED:RestServiceUtilities.HTTP_STATUS_OK);
			xfHttpResponse.setStatusMessage(error?"FAILED":"OK");					
		        
			if (xfHttpResponse == null) {
				xfHttpResponse = new HttpResponse();
				xfHttpResponse.setStatus(RestServiceUtilities.HTTP_STATUS_FAILED);									
				String eglMessage = RestServiceUtilities.buildServiceInvocationException(program(),"EGL1545E", new String[]{httpRequest.getExceptionURL()}, null, ServiceKind.EGL);
				xfHttpResponse.setBody(eglMessage);								
			}
        } catch (ServiceInvocationException_Ex e) {
        	xfHttpResponse.setStatus(RestServiceUtilities.HTTP_STATUS_FAILED);
        	xfHttpResponse.setStatusMessage(RestServiceUtilities.HTTP_STATUS_MSG_FAILED);
        	xfHttpResponse.setBody(e);
        } catch (Throwable e) {  
        	String eglMessage = RestServiceUtilities.buildServiceInvocationException(
						this.program(),"EGL1538E",new Object[]{},e, ServiceKind.EGL);
        	xfHttpResponse.setBody(eglMessage);
        	xfHttpResponse.setStatus(RestServiceUtilities.HTTP_STATUS_FAILED);		
        	xfHttpResponse.setStatusMessage(RestServiceUtilities.HTTP_STATUS_MSG_FAILED);
		} finally {								
        	// In the finally block, so the outer response is OK even when the inner one failed.
        	// The client reads the real outcome from the inner response.
        	response.setStatus(RestServiceUtilities.HTTP_STATUS_OK);	
        	response.setStatusMessage(RestServiceUtilities.HTTP_STATUS_MSG_OK);
        	response.setBody(xfHttpResponse);				    								
			updateInUse(false);
        }				       			
		return response;
	}

	
	/**
	 * Default environment flag passed when the Program is created. Subclasses return true for
	 * J2EE.
	 */
	protected boolean isJ2EE() {
        return false;
    }

    /**
     * Invokes a SOAP service through a fresh delegate. The optional timeout, authentication and
     * SOAP headers from the request headers are applied before the call, and custom SOAP response
     * headers are copied back.
     */
    protected HttpResponse soapServiceCall(String body, Map header) {

    	if(tracer().traceIsOn(Trace.CALLS)){
    		this.trace("SOAP service invocation");
    	}

		String responseData = null;

		RestServiceDelegate restServiceDelegate = this.getRestServiceDelegate(false);		

		//set response timeout.
		int timeout = -1;
		// A missing header makes parseInt(null) throw, and a non-numeric value such as "abc" also
		// throws. Both are caught and leave the delegate's timeout unchanged. A value of "30000"
		// sets 30000.
		try{
			String timeoutStr = (String)header.get(HTTP_RESPONSE_TIMEOUT);
			timeout = Integer.parseInt(timeoutStr);
			restServiceDelegate.setTimeout(timeout);
			if(tracer().traceIsOn(Trace.CALLS)){
				this.trace("    response timeout set to:" + String.valueOf(timeout));
			}
		}catch(Exception e){
			//no configured timout set
		}
		
		// Authentication and SOAP headers must be on the delegate before the invocation below.
		RestServiceUtilities.setAuthentication(restServiceDelegate, header);
		
		RestServiceUtilities.setSOAPRequestHeaders(restServiceDelegate, header);
		
		HttpResponse result = new HttpResponse();
		
		try {
			traceElapsedTime(true);

			// The default hook passes the body through unchanged. A subclass may use the EGLSOAP
			// header value to rewrite it.
			RestServiceDelegate.FunctionInfo functionInfo = restServiceDelegate.getFunctionInfo(0, 0, 
					                                           this.getWsdlFileName4Ide(body, (String)header.get("EGLSOAP")));
			
			responseData = this.wrapperProxyReturn(restServiceDelegate.invokeSoapService(functionInfo));
			
			traceElapsedTime(false);
			
			if(tracer().traceIsOn(Trace.CALLS)){
				String returnData = "return data from soap service:" + (responseData==null?"null":responseData); 
				this.trace(returnData);
			}
			result.setBody(responseData);					
			
			// Custom SOAP response headers are forwarded to the browser under a single header
			// name.
			if(restServiceDelegate.getCustomSOAPResponseHeaders() != null) {
				result.addHeader(RestServiceUtilities.CUSTOM_EGLSOAP_RESPONSE_HEADER, restServiceDelegate.getCustomSOAPResponseHeaders());
			}
			
			//An EGL exception is only detectable by looking at the returned data.
			boolean error = this.resultContainsError(responseData);
			result.setStatus(error?RestServiceUtilities.HTTP_STATUS_FAILED:RestServiceUtilities.HTTP_STATUS_OK);
			result.setStatusMessage(error?"FAILED":"OK");
						
		}catch(ServiceInvocationException_Ex ex){
			result.setBody(ex);
			result.setStatus(RestServiceUtilities.HTTP_STATUS_FAILED);
			result.setStatusMessage("FAILED");
		
		}
		return result;
    }	


    
	/**
	 * Normalizes a service return value to a non-null string, using "{}" for null.
	 */
	private String wrapperProxyReturn(Object result){
		if(result == null){
			result = "{}";
		}else{
			result = result.toString();
		}
		return (String)result;
	}
	
	protected String getWsdlFileName4Ide(String body, String wsdlURL) {
		return body;
	}
	
	/**
	 * writeUTF sends a two-byte length followed by modified UTF-8, and it throws when the encoded
	 * text exceeds 65535 bytes. The flush pushes each message out at once.
	 */
	protected static void write(DataOutputStream send, String text) throws IOException {
		send.writeUTF(text);
		send.flush();
	}
	
	/**
	 * The acknowledgement is the single byte 1.
	 */
	protected static void writeAck(DataOutputStream send) throws IOException {
		send.write(1);
		send.flush();
	}
	
	protected static String read(DataInputStream receive) throws IOException {
		return receive.readUTF();
	}
	/**
	 * Returns the byte read, or -1 at end of stream.
	 */
	protected static int readAck(DataInputStream receive) throws IOException {
		return receive.read();
	}
		
	
	/**
	 * The message is built even when CALLS tracing is off. Only the final write is skipped.
	 */
	protected void trace(RuiBrowserHttpRequest httpRequest) {
		StringBuffer traceMsg = new StringBuffer();
		traceMsg.append(" Request URL:");
		traceMsg.append(httpRequest.getURL());
		traceMsg.append(" method:");
		traceMsg.append(httpRequest.getMethod());
		traceMsg.append(" header:");
		traceMsg.append(RestServiceUtilities.convert(httpRequest.getHeaders()));		
		traceMsg.append(" content:");
		traceMsg.append(httpRequest.getContent());
		this.trace(traceMsg.toString());
	}
	
	/**
	 * Any failure while formatting, including reading the body, is ignored so that tracing cannot
	 * alter the response.
	 */
	protected void trace(Program program, HttpResponse httpResponse) {
		try{
			StringBuffer traceMsg = new StringBuffer();
			traceMsg.append(" Response Status:");
			traceMsg.append(String.valueOf(httpResponse.getStatus()));
			traceMsg.append(" status msg:");
			traceMsg.append(httpResponse.getStatusMessage());
			traceMsg.append(" header:");
			traceMsg.append(RestServiceUtilities.convert(httpResponse.getHeaders()));
			
			traceMsg.append(" body:");
			traceMsg.append(httpResponse.getBody(program));
			this.trace(traceMsg.toString());
		}catch(Exception e){}
	}
	
	protected void traceElapsedTime(boolean start) {
		
		if(start){
			this.elapseTime = System.currentTimeMillis();
		}else{
			this.elapseTime = System.currentTimeMillis() - this.elapseTime;
			this.trace("Service response time:" + String.valueOf(this.elapseTime));
		}
		
	}
	
	/**
	 * Taken from the program's run unit on first use, which also creates the Program if needed.
	 */
	private Trace tracer() {
		if (tracer == null) {
			tracer = this.program()._runUnit().getTrace();
		}
		return tracer;
	}
	
	protected void trace(String msg) {
		if(tracer().traceIsOn(Trace.CALLS)){
			this.tracer().put(msg);
		}
	}
	
	/**
	 * A new delegate for each call. The isStateful flag is ignored here, so a subclass must
	 * override this to keep state between calls.
	 */
	protected RestServiceDelegate getRestServiceDelegate(boolean isStateful) {
		return new RestServiceDelegate(this.program());
	}

	
	/**
	 * Name used to create the Program, chosen by whether this handler runs as the proxy or as the
	 * REST service servlet.
	 */
	static String programName(boolean isProxy) {
		return isProxy?"EGL Rich UI Proxy":"EGL REST Service servlet"; 
	}
	
}
