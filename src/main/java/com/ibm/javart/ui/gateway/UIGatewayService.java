package com.ibm.javart.ui.gateway;

/**
 * The UI gateway service, the REST service through which a browser drives a UI program turn by
 * turn. Only its name is used so far: the service dispatcher (ProxyEventHandler) keeps state for
 * it when the descriptor marks it stateful. Its functions belong to the UI gateway work.
 */
public class UIGatewayService {
}
