package com.ibm.javart.ui.gateway;

import com.ibm.javart.services.ProxyServlet;

import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.catalina.startup.Tomcat;

/**
 * A test server: embedded Tomcat on 127.0.0.1 with the proxy servlet at /app, which serves the UI
 * gateway service at /app/gateway. As a program it prints "port N" and stops when its standard
 * input ends; the debug test starts it so in a JVM of its own, in debug mode.
 */
public class UIGatewayHost {

	public static Tomcat start() throws Exception {
		Logger.getLogger("org.apache").setLevel(Level.SEVERE);
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(Files.createTempDirectory("tomcat").toString());
		tomcat.setPort(0);
		tomcat.getConnector().setProperty("address", "127.0.0.1");
		Context context = tomcat.addContext("/app", null);
		Wrapper servlet = Tomcat.addServlet(context, "proxy", new ProxyServlet());
		servlet.addInitParameter("/gateway", UIGatewayService.class.getName() + ", stateful");
		context.addServletMappingDecoded("/*", "proxy");
		tomcat.start();
		return tomcat;
	}

	public static void main(String[] args) throws Exception {
		Tomcat tomcat = start();
		System.out.println("port " + tomcat.getConnector().getLocalPort());
		System.out.flush();
		while (System.in.read() >= 0) {
			// runs until the test closes the pipe
		}
		tomcat.stop();
		tomcat.destroy();
	}
}
