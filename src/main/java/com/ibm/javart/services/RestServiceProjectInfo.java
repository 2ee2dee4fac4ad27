package com.ibm.javart.services;

import java.util.HashMap;
import java.util.Map;

/**
 * The REST services of a web application, from its descriptor entries: for each service path the
 * service class (its binding name; the implementation is that name plus "_Impl"), whether it is
 * a host program service and whether it keeps state across calls. An entry maps a path to
 * "className[, hostProgram][, stateful]", e.g. "/calc" to "test.Calc". The services take and
 * give JSON-RPC (encoding 0) and are called with POST, which the dispatcher checks.
 */
public class RestServiceProjectInfo {

	private final Map<String, ServiceFunctionInfo> services = new HashMap<String, ServiceFunctionInfo>();

	public RestServiceProjectInfo(Map<String, String> entries) {
		for (Map.Entry<String, String> entry : entries.entrySet()) {
			String[] parts = entry.getValue().split(",");
			ServiceFunctionInfo info = new ServiceFunctionInfo(parts[0].trim());
			for (int i = 1; i < parts.length; i++) {
				info.hostProgram |= parts[i].trim().equalsIgnoreCase("hostProgram");
				info.stateful |= parts[i].trim().equalsIgnoreCase("stateful");
			}
			services.put(entry.getKey(), info);
		}
	}

	/**
	 * The service whose path is the path info or its start up to a '/', the longest such path;
	 * null when there is none.
	 */
	public ServiceFunctionInfo getServiceFunctionInfo(String pathInfo, String method) {
		ServiceFunctionInfo found = null;
		int length = -1;
		for (Map.Entry<String, ServiceFunctionInfo> service : services.entrySet()) {
			String path = service.getKey();
			if ((pathInfo.equals(path) || pathInfo.startsWith(path + "/")) && path.length() > length) {
				found = service.getValue();
				length = path.length();
			}
		}
		return found;
	}

	/** One service of the descriptor. */
	public static class ServiceFunctionInfo {
		private final String className;
		private boolean hostProgram;
		private boolean stateful;

		ServiceFunctionInfo(String className) {
			this.className = className;
		}

		public String getClassName() {
			return className;
		}

		/** The encoding of the request: 0, JSON-RPC. */
		public int getInEncoding() {
			return 0;
		}

		/** The encoding of the response: 0, JSON-RPC. */
		public int getOutEncoding() {
			return 0;
		}

		public boolean isHostProgramService() {
			return hostProgram;
		}

		public boolean isStatefulService() {
			return stateful;
		}
	}
}
