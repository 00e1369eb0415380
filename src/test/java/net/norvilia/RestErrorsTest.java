/*
 * Checks how failed HTTP answers surface. RestTemplateResponseErrorHandler is fed hand-made
 * responses and must turn error statuses into MerchantpulseException messages. RestConsumer,
 * signed in to a local HeadOfficeServer, must report a refused stock scan answer or order status
 * update as unsuccessful.
 */
package net.norvilia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import headoffice.HeadOfficeServer;

import net.norvilia.exceptions.MerchantpulseException;
import net.norvilia.exceptions.RestTemplateResponseErrorHandler;
import net.norvilia.model.rest.LoginDetails;
import net.norvilia.model.rest.stockscan.StockScanProductResponse;
import net.norvilia.rest.RestConsumer;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;

class RestErrorsTest {

    /**
     * A fixed response with the given status, a UTF-8 body and no headers. getBody builds a new
     * stream on each call, so the body can be read more than once.
     */
    private static ClientHttpResponse response(HttpStatus status, String body) {
        return new ClientHttpResponse() {
            public HttpStatus getStatusCode() {
                return status;
            }

            public int getRawStatusCode() {
                return status.value();
            }

            public String getStatusText() {
                return status.getReasonPhrase();
            }

            public void close() {
            }

            public InputStream getBody() {
                return new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
            }

            public HttpHeaders getHeaders() {
                return new HttpHeaders();
            }
        };
    }

    /**
     * Returns the message of the exception that handleError must throw for that status, with
     * "details" as the body.
     */
    private static String message(HttpStatus status) {
        return assertThrows(MerchantpulseException.class,
                () -> new RestTemplateResponseErrorHandler().handleError(response(status, "details"))).getMessage();
    }

    @Test
    void errorAnswersBecomeMerchantpulseExceptionsWithTheirMessages() throws Exception {
        RestTemplateResponseErrorHandler handler = new RestTemplateResponseErrorHandler();
        // Only 4xx and 5xx statuses count as errors; a 302 redirect does not.
        assertFalse(handler.hasError(response(HttpStatus.OK, "")));
        assertFalse(handler.hasError(response(HttpStatus.FOUND, "")));
        assertTrue(handler.hasError(response(HttpStatus.BAD_REQUEST, "")));
        assertTrue(handler.hasError(response(HttpStatus.BAD_GATEWAY, "")));

        // 401 and 404 get fixed messages that drop the body. Another client error such as 409 gets
        // the body plus the reason phrase. 500 gets the body appended with no space before it.
        assertEquals("Unauthorised access. Please contact administrator.", message(HttpStatus.UNAUTHORIZED));
        assertEquals("No resource found error. Please contact administrator.", message(HttpStatus.NOT_FOUND));
        assertEquals("Error occured while calling rest service. Please contact administrator. details Response Status is: Conflict",
                message(HttpStatus.CONFLICT));
        assertEquals("Server Error. Please contatct administrator.details", message(HttpStatus.INTERNAL_SERVER_ERROR));
    }

    @Test
    void aStockScanAnswerOrOrderStatusThatTheServerRefusesIsReportedAsFailed() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getPort.
        HeadOfficeServer server = new HeadOfficeServer(0, StandIns.SAMPLE_DATA, "store1", "secret");
        try {
            RestConsumer consumer = new RestConsumer("http://localhost:" + server.getPort() + "/");
            // Signing in first is required, since the server answers 401 to any other call that
            // lacks its token.
            consumer.signIn(new LoginDetails("store1", "secret"));
            StockScanProductResponse scan = new StockScanProductResponse();
            scan.setStockscanid(999L);

            // The server answers success false only when it holds no stock scan or order with that
            // id. So 999 is absent for both, and order 31 is present in the sample data.
            assertFalse(consumer.sendStockScanResponse(scan).isSuccess());
            assertFalse(consumer.updateItobOrderStatus("999").isSuccess());
            assertTrue(consumer.updateItobOrderStatus("31").isSuccess());
        } finally {
            // Stopped in finally, so the port is released even when an assertion fails.
            server.stop();
        }
    }
}
