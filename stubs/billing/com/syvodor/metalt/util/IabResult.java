// Stand-in for the app store's billing result (the billing service can't be had here).
package com.syvodor.metalt.util;

public class IabResult {

	boolean exito;
	String mensaje;

	public IabResult(boolean exito, String mensaje) {
		this.exito = exito;
		this.mensaje = mensaje;
	}

	public boolean isSuccess() {
		return exito;
	}

	public boolean isFailure() {
		return !exito;
	}
}
