package com.ibm.javart.services;

import com.ibm.javart.JavartException;
import com.ibm.javart.calls.CallOptions;
import com.ibm.javart.calls.CallerUtil;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.RunUnit;
import com.ibm.javart.resources.Trace;

/**
 * HostProgramService wraps the actual target classes for service invocation.
 * Calls are forwarded to the proxy returned by getProxy().
 * Host Services have a user id and password field that can be set.
 */

public abstract class HostProgramService extends Program implements ServiceCore2 {
	
		// Host Services must have a user id and password that can be initialized.
		protected boolean isStateful;
		/**
		 * Set through _setUserid and _setPassword; null until set.
		 */
		protected String userid;
		protected String password;

		/**
		 * Constructor
		 * @param packageName program name
		 * @param progAlias program alias (or null)
		 * @param ru the run unit
		 * @param isAllocateVars true to allocate variables, false if already allocated
		 * @param isFirstTime
		 *            true if program first time
		 * @param isStateful
		 *            true if stateful
		 */
		public HostProgramService(String packageName, String progAlias, RunUnit ru, boolean isAllocateVars, boolean isFirstTime,
				boolean isStateful) throws JavartException {
			super(packageName, progAlias, ru, isAllocateVars, isFirstTime,
					6);
			this.isStateful = isStateful;
		}

		/**
		 * Returns a proxy to the service. This method must be implemented in the
		 * derived class.
		 * 
		 * @return a proxy to the service
		 * @throws Exception
		 */
		public abstract ServiceReference getProxy() throws Exception;

		public Object ezeInvokeByOperationName(String operationName,
				String functionSignature, Object[] parms) throws Exception {
			// The signature is not used; the operation name fills both positions.
			return ezeInvoke(operationName, operationName, parms);
		}
		
		public Object ezeInvoke(String operationName, String functionSignature,
				Object[] parms) throws Exception {

			Trace trace = _runUnit().getTrace();	
			if (trace.traceIsOn(Trace.CALLS)) {
				trace.put("invoke service function " + operationName+" isStateful:"+String.valueOf(isStateful));
			}
		
			// The proxy is fetched again on every invocation.
			ServiceReference javaproxy = getProxy();
			
			//If we have a JAVA program proxy (Java400Proxy) then we need to see if the host credentials should be overriden.
			if (javaproxy instanceof Java400Proxy) {
				CallOptions opts = ((Java400Proxy)javaproxy).getOptions();
				String hostUserId = opts.getUserId();
				// Decrypted so it can be compared with the plain marker below.
				String hostPassword = CallerUtil.decrypt(opts.getPassword());

				
				//*HTTP in both user id and password means no host credentials were given; use the ones set on this service.
				if ("*HTTP".equalsIgnoreCase(hostUserId) && "*HTTP".equalsIgnoreCase(hostPassword)) {

					opts.setUserId(userid);
					opts.setPassword(password);
					
				}
				if (trace.traceIsOn(Trace.CALLS)) {
					// Traced after any override, so the trace shows the credentials actually used.
					trace.put(opts);
				}

			}
			

			return javaproxy.ezeInvoke(operationName, functionSignature, parms);
			
			
		}
		
		public String _getUserid() {
			return userid;
		}
		public void _setUserid(String userid) {
			this.userid = userid;
		}
		public String _getPassword() {
			return password;
		}
		public void _setPassword(String password) {
			this.password = password;
		}

}
