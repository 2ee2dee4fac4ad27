package com.ibm.javart.services;

import com.ibm.javart.resources.Program;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

abstract class EglHttpConnection {
	/**
	 * Null when proxy use is off or no proxy fits, so openConnection falls back to a direct
	 * connection.
	 */
	protected HttpURLConnection getHttpProxyConnection(HttpRequest request) throws IOException {
		if(useProxy()){
			return getProxyConnection(request);
		}
		return null;
	}
	
	protected HttpURLConnection openConnection(HttpRequest request)throws IOException {
		//first check if the call must go through a proxy
		HttpURLConnection conn = getHttpProxyConnection(request);
		if(conn==null){
			//proxy not enabled, or no valid proxy configured
			conn = (HttpURLConnection)new URL(request.getURL()).openConnection();
		}
		return conn;		
	}
    
    private boolean useProxy(){
		// Only the exact string "true" turns proxy use on; the property is read again on every
		// connection.
		return "true".equals(program()._runUnit().getProperties().get("com.ibm.egl.service.invocation.useProxy"));
    }

    protected abstract Program program();
    
    private static HttpURLConnection getProxyConnection(HttpRequest request) throws IOException {
    	String url = request.getURL();
		Proxy proxy = getProxy(url);
		if(proxy!=null){
			// The chosen proxy is recorded on the request before connecting.
			request.setProxy("Using Proxy(" + proxy.toString() + "):::");
			return (HttpURLConnection)new URL(url).openConnection(proxy);
		}
		return null;
    }

    /**
     * Returns a java.net.Proxy object that can be used for the connection.
     * If multiple proxies have been specified than check for HTTP, and SOCKS types only
     * Use the first HTTP proxy return if found, otherwise use the first SOCKS proxy if found.
     * 
     * @return java.net.Proxy
     */
    private static Proxy getProxy(String url) {
    	
    	Proxy proxy = null;

    	// An HTTP proxy is returned at once; the first SOCKS proxy is kept as a fallback; other
    	// types are ignored. A malformed URL gives null, so the caller connects directly.
    	ProxySelector ps = ProxySelector.getDefault();
    	
        try {
			List list = ps.select(new URI(url));
			if (list != null && list.size()  > 0) {
				
				for(int i = 0; i < list.size(); i++) {
					Proxy prox = (Proxy)list.get(i);
					if (prox.type() == Proxy.Type.HTTP)
						return prox;
					else if (prox.type() == Proxy.Type.SOCKS){
						if(proxy == null){
							//take the first socks proxy found only once. 
							proxy = prox;
						}
					}
				}
			}
		} catch (URISyntaxException e) {
    	}
        return proxy;
    }
}
