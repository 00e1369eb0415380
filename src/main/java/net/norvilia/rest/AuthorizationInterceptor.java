package net.norvilia.rest;

import java.io.IOException;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

/**
 * Sends the token of the last sign-in as a bearer token with every request. Until a token is set,
 * requests go out without one.
 */
public class AuthorizationInterceptor implements ClientHttpRequestInterceptor {

	private volatile String token;

	public void setToken(String token) {
		this.token = token;
	}

	@Override
	public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution)
			throws IOException {
		if (token != null) {
			request.getHeaders().set(HttpHeaders.AUTHORIZATION, "Bearer " + token);
		}
		return execution.execute(request, body);
	}
}
