/*
 * Wraps a generated web service proxy class whose name comes from the WebBinding, creating it on
 * first use by any method that needs it. Each invocation first reapplies default HTTP basic
 * credentials from the run unit properties. It then forwards to the generated proxy, copies out
 * and return values back into the program's parameters, and finally resets the timeout to -1.
 * Failures are turned into EGL service invocation exceptions by handleException.
 */
package com.ibm.javart.services;

import com.ibm.javart.JavartException;
import com.ibm.javart.calls.MethodParameter;
import com.ibm.javart.operations.Assign;
import com.ibm.javart.resources.JavartProperties;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.RunUnit;
import com.ibm.javart.security.TeaEncrypter;
import com.ibm.javart.util.JavartUtil;
import com.ibm.javart.util.ServiceUtilities;
import com.ibm.websphere.webservices.soap.SOAPException;

import egl.core.ServiceInvocationException_Ex;
import egl.core.ServiceLib_Lib;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;

public class WASWebProxy implements com.ibm.javart.services.WebServiceReference2 {

  private static final long serialVersionUID = 70L;

  protected Program program;
  protected WebBinding binding;
  /**
   * Created by instantiateWASProxy and null until the first call that needs it.
   */
  protected ServiceReference reference = null;

  public WASWebProxy(Program program, WebBinding binding) {
    this.program = program;
    this.binding = binding;
  }

  @Override
  public Object ezeInvoke(String componentName, String funcName, Object[] params) throws Exception {
    Object rval = null;
    if (reference == null)
      instantiateWASProxy();
    try {
      checkDefault();
      rval = reference.ezeInvoke(componentName, funcName, params);
      // Walks the parameters after the call. IN ones are skipped; a RETURN one receives a non-null
      // result through AssignService, and that assigned value becomes the one returned; every
      // non-IN one, RETURN included, is pushed back with updateProgram. For params [IN, 2, 2,
      // RETURN], where the first kind-2 value has an extra out parameter, index 2 is filled from
      // index 1 and skipped, then index 3 takes the result.
      for (int i = 0; i < params.length; ++i) {
        int kind = ((MethodParameter) params[i]).parameterKind();
        if (kind == MethodParameter.IN) {
          continue;
        }
        if (kind == MethodParameter.RETURN && rval != null) {
          rval = AssignService.run(program, ((MethodParameter) params[i]).parameter(), rval);
        }
        JavartUtil.updateProgram(program, ((MethodParameter) params[i]).parameter());
        if (kind == 2) {
          if (ServiceUtilities.hasExtraOutParameter(((MethodParameter) params[i]).parameter())) {
            if ((i + 1) < params.length && ((MethodParameter) params[i + 1]).parameterKind() == 2) {
              // params[++i] advances i before params[i - 1] is read, so the target is the next
              // parameter and the source is the one just handled.
              Assign.run(program, ((MethodParameter) params[++i]).parameter(), ((MethodParameter) params[i - 1]).parameter());
              JavartUtil.updateProgram(program, ((MethodParameter) params[i]).parameter());
            }

          }

        }
      }

      return rval;
    } catch (Exception e) {
      handleException(e, componentName, funcName);
    } finally {
      // Runs on success and failure alike, and creates the proxy if it still does not exist.
      this.setTimeout(-1);
    }
    // Reached only if handleException returns normally, giving the result held before the failure,
    // which is null if reference.ezeInvoke did not complete.
    return rval;
  }

  /**
   * Rethrows ServiceInvocationException_Ex unchanged and maps other types to EGL invocation
   * errors. SOAP and remote faults become EGL1621E with the component and endpoint, and anything
   * else becomes EGL1622E.
   */
  protected void handleException(Exception e, String componentName, String funcName) throws Exception {
    if (e instanceof ServiceInvocationException_Ex) {
      throw e;
    }
    if (e instanceof JavartException) {
      JavartException je = (JavartException) e;
      JavartUtil.throwEglServiceInvocationException(program, je.getMessageID(), je.getMessage(), "", "", "");
    } else if (e instanceof SOAPException) {
      SOAPException se = (SOAPException) e;
      String detail = se.getFaultString();
      String msg = ServiceLib_Lib.getMessage(se);
      // The detail joins the fault string and the library message with a newline, unless one of
      // them is missing or both are equal.
      if (detail == null)
        detail = msg;
      else if (!detail.equals(msg))
        detail += '\n' + msg;
      ServiceUtilities.throwInvocationException(program, "EGL1621E", new Object[]{componentName, getEndpoint()}, se.getFaultCode().getLocalPart(), se.getFaultActor(), detail);
    } else if (e instanceof RemoteException) {
      RemoteException re = (RemoteException) e;
      String detail = re.detail != null ? re.detail.getMessage() : null;
      String msg = ServiceLib_Lib.getMessage(re);
      if (detail == null)
        detail = msg;
      else if (!detail.equals(msg))
        detail += '\n' + msg;
      ServiceUtilities.throwInvocationException(program, "EGL1621E", new Object[]{componentName, getEndpoint()}, re.getMessage(), re.getCause() != null ? re.getCause().getMessage() : null, detail);
    } else {
      // Reports funcName without its first six characters, together with the proxy's program name;
      // this cast requires the generated proxy to be a Program.
      JavartUtil.throwEglServiceInvocationException(program, "EGL1622E", new Object[]{funcName.substring(6), ((Program) reference)._name()}, "", "", e);
    }
  }

  /**
   * Reads the default user and password before building the proxy. A password prefixed with
   * crypto: is decrypted from the trimmed text after those seven characters. Credentials are set
   * on the new proxy only for a non-empty user ID.
   */
  void instantiateWASProxy() throws JavartException {
    JavartProperties properties = program._runUnit().getProperties();
    String id = properties.get("vgj.service.default.httpbasic.user.id");
    String pass = properties.get("vgj.service.default.httpbasic.user.password");
    if (pass != null) {
      if (pass.startsWith("crypto:")) {
        TeaEncrypter enc = new TeaEncrypter();
        pass = enc.decrypt(pass.substring(7).trim());
      }
    }

    String className = ServiceUtilities.getClassName(binding) + "_Proxy";
    try {
      // Load the generated proxy class by name and construct it reflectively
      Class<?> cls = Class.forName(className);
      Class<?> params[] = new Class[]{RunUnit.class};
      Object oparams[] = new Object[]{program._runUnit()};
      Constructor<?> cons = cls.getConstructor(params);
      if (cons != null)
        reference = (ServiceReference) cons.newInstance(oparams);

      if (id != null && id.length() > 0) {
        ((WebServiceReference) reference).setUserID(id);
        ((WebServiceReference) reference).setPassword(pass);
      }
    } catch (IllegalAccessException e) {
      // Every reflective failure is reported as EGL1603E with the class name and the library's
      // message.
      ServiceUtilities.throwEglInvocationException(program, "EGL1603E", new Object[]{className, ServiceLib_Lib.getMessage(e)});
    } catch (InvocationTargetException e) {
      ServiceUtilities.throwEglInvocationException(program, "EGL1603E", new Object[]{className, ServiceLib_Lib.getMessage(e)});
    } catch (ClassNotFoundException e) {
      ServiceUtilities.throwEglInvocationException(program, "EGL1603E", new Object[]{className, ServiceLib_Lib.getMessage(e)});
    } catch (NoSuchMethodException e) {
      ServiceUtilities.throwEglInvocationException(program, "EGL1603E", new Object[]{className, ServiceLib_Lib.getMessage(e)});
    } catch (InstantiationException e) {
      ServiceUtilities.throwEglInvocationException(program, "EGL1603E", new Object[]{className, ServiceLib_Lib.getMessage(e)});
    }
  }

  @Override
  public String getEndpoint() throws JavartException {
    if (reference == null)
      instantiateWASProxy();
    return ((WebServiceReference) reference).getEndpoint();
  }

  @Override
  public void setEndpoint(String location) throws JavartException {
    if (reference == null)
      instantiateWASProxy();
    ((WebServiceReference) reference).setEndpoint(location);
  }

  @Override
  public void setUserID(String id) throws JavartException {
    if (reference == null)
      instantiateWASProxy();
    ((WebServiceReference) reference).setUserID(id);
  }

  @Override
  public void setPassword(String pass) throws JavartException {
    if (reference == null)
      instantiateWASProxy();
    ((WebServiceReference) reference).setPassword(pass);
  }

  @Override
  public MethodParameter[] parameters(String componentName) throws JavartException {
    if (reference == null)
      instantiateWASProxy();
    return ((WebServiceReference) reference).parameters(componentName);
  }

  @Override
  public void setTimeout(int i) throws JavartException {
    if (reference == null)
      instantiateWASProxy();
    // Proxies not implementing WebServiceReference2 ignore the timeout.
    if (reference instanceof WebServiceReference2) {
      ((WebServiceReference2) reference).setTimeout(i);
    }
  }

  ServiceReference getReference() {
    return reference;
  }

  /**
   * Reapplies the default credentials on every invocation. Whenever the default user ID is
   * non-empty, they overwrite values set earlier through setUserID or setPassword, and the
   * password is passed even when null.
   */
  private void checkDefault()
    throws JavartException {
    JavartProperties properties = program._runUnit().getProperties();
    String id = properties.get("vgj.service.default.httpbasic.user.id");
    String pass = properties.get("vgj.service.default.httpbasic.user.password");
    if (id != null && id.length() > 0) {
      setUserID(id);
      if (pass != null) {
        if (pass.startsWith("crypto:")) {
          TeaEncrypter enc = new TeaEncrypter();
          pass = enc.decrypt(pass.substring(7).trim());
        }
      }
      setPassword(pass);
    }
  }
}
