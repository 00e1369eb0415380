/*
 * Decides which HTTP responses count as errors and turns them into MerchantpulseException.
 * hasError flags any 4xx or 5xx status, and Spring's RestTemplate then calls handleError, which
 * logs every header at debug level and throws with a message chosen by status series.
 */
package net.norvilia.exceptions;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.stereotype.Component;
import org.springframework.web.client.ResponseErrorHandler;

@Component
public class RestTemplateResponseErrorHandler implements ResponseErrorHandler {

    private static Logger logger = Logger.getLogger(RestTemplateResponseErrorHandler.class);

    @Override
    public boolean hasError(ClientHttpResponse httpResponse)
            throws IOException {

        return (httpResponse.getStatusCode().series() == HttpStatus.Series.CLIENT_ERROR
                || httpResponse.getStatusCode().series() == HttpStatus.Series.SERVER_ERROR);
    }

    @Override
    public void handleError(ClientHttpResponse httpResponse)
            throws IOException {
        // Headers with several values produce one debug line per value, so two Set-Cookie values
        // log two key=value lines.
        httpResponse.getHeaders().entrySet().stream().forEach(action -> action.getValue().stream().forEach(values -> logger.debug(action.getKey() + "=" + values)));

        if (httpResponse.getStatusCode().series() == HttpStatus.Series.SERVER_ERROR) {

            StringBuilder s = new StringBuilder();
            s.append("Server Error. Please contatct administrator.");
            if (httpResponse.getBody() != null) {
                // The body is appended straight after the fixed text with no separator, so a 500
                // whose body is oops yields a message ending in administrator.oops.
                s.append(IOUtils.toString(httpResponse.getBody(), StandardCharsets.UTF_8));
            }
            throw new MerchantpulseException(s.toString());
        } else if (httpResponse.getStatusCode().series() == HttpStatus.Series.CLIENT_ERROR) {

            // 404 and 401 get fixed messages and the body is not read; any other 4xx, such as 400,
            // includes the body and the status text in the message.
            if (httpResponse.getStatusCode() == HttpStatus.NOT_FOUND) {
                throw new MerchantpulseException("No resource found error. Please contact administrator.");
            } else if (httpResponse.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                throw new MerchantpulseException("Unauthorised access. Please contact administrator.");
            }
            StringBuilder s = new StringBuilder();
            if (httpResponse.getBody() != null) {
                s.append(IOUtils.toString(httpResponse.getBody(), StandardCharsets.UTF_8));
            }
            throw new MerchantpulseException("Error occured while calling rest service. Please contact administrator. " + s.toString() + " Response Status is: " + httpResponse.getStatusText());
        }
    }


}
