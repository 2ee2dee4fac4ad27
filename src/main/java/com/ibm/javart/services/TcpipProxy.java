/*
 * Routes service calls over TCP/IP. The five-argument constructor builds a CallOptions from fixed
 * defaults plus the given host and port. ezeInvoke then hands each call to the ServiceTcpipCaller,
 * passing this proxy so the caller can read those options, the component name and the program
 * through the getters.
 */
package com.ibm.javart.services;

import com.ibm.javart.JavartException;
import com.ibm.javart.calls.CallOptions;
import com.ibm.javart.calls.MethodParameter;
import com.ibm.javart.calls.ServiceTcpipCaller;

public class TcpipProxy implements com.ibm.javart.services.ServiceReference {

  private static final long serialVersionUID = 70L;

  private String alias;
  private int linkType;
  private int parmForm;
  private String packageName;
  private String conversionTable;
  private String ctgKeyStore;
  private String ctgKeyStorePassword;
  private String ctgLocation;
  private String ctgPort;
  private String library;
  private int luwControl;
  private int remotePgmType;
  private String providerURL;
  private String componentName;

  protected com.ibm.javart.resources.Program program;
  private ServiceTcpipCaller caller;
  protected CallOptions options;

  /**
   * Sets the empty or zero defaults that the other constructor copies into CallOptions. options
   * and caller stay null here, so setHost, setPort, getHost, getPort and ezeInvoke need the
   * five-argument form.
   */
  public TcpipProxy(com.ibm.javart.resources.Program program) {
    alias = "";
    linkType = 0;
    parmForm = 0;
    packageName = "";
    conversionTable = "";
    ctgKeyStore = "";
    ctgKeyStorePassword = "";
    ctgLocation = "";
    ctgPort = "0";
    library = "";

    luwControl = 0;
    remotePgmType = 0;
    providerURL = "";
    this.program = program;
  }

  public TcpipProxy(com.ibm.javart.resources.Program program, String componentName, String host, String port, ServiceTcpipCaller caller) {
    this(program);
    this.componentName = componentName;
    this.caller = caller;

    // Host goes into the location slot and port into the server ID slot, which are the same values
    // that setHost/setPort change and getHost/getPort read.
    options = new CallOptions(alias, linkType, parmForm, packageName, conversionTable, ctgKeyStore, ctgKeyStorePassword, ctgLocation, ctgPort, library, host, luwControl, remotePgmType, port, providerURL, "", "", 29);
  }

  @Override
  public Object ezeInvoke(String programName, String functionName, Object args[]) throws JavartException {
    // args must really be a MethodParameter array, not just an Object array holding
    // MethodParameter items, or this cast throws ClassCastException. An empty array returns null.
    caller.call(programName, functionName, this, (MethodParameter[]) args);
    // A trailing parameter of kind 0 carries the value returned to the caller.
    if (args.length > 0 && ((MethodParameter)args[args.length-1]).parameterKind() == MethodParameter.RETURN) {
      return ((MethodParameter) args[args.length - 1]).parameter();
    } else return null;
  }

  public void setHost(String string) {
    options.setLocation(string);
  }

  public void setPort(String port) {
    options.setServerID(port);
  }

  public String getHost() {
    return options.getLocation();
  }

  public String getPort() {
    return options.getServerID();
  }

  public String getComponentName() {
    return componentName;
  }

  public com.ibm.javart.resources.Program getProgram() {
    return program;
  }

  public CallOptions getOptions() {
    return options;
  }

}
